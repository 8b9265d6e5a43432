package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.HugeBitString;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class that is used to handle ASN.1 bit strings.
 * This object handles the low level
 * logic dealing with writing bit strings to and from a data stream,
 * also for values held in storage (HugeBitString).
 */
public class BerBitString extends BerPrimitive {
   
   /** Shared BerBitString class instance. */
   public static BerBitString c_primitive = new BerBitString ();

   /**
    * Simple constructor.
    */
   protected BerBitString () { }

   /**
    * Method to encode bit string data values.
    *
    * @param coder		The BER coder object.
    * @param data		The Java data object.
    * @param info		The type info object.
    * @param out		The encoded output stream.
    *
    * @return			The number of bytes encoded.
    *
    * @throws IOException	is thrown if an I/O error occurs.
    * @throws EncoderException	is thrown if some fatal error occurs
    *				during encoding.
    */
   public long encode (BerCoder coder,
		       AbstractData data,
		       TypeInfo info,
		       OutputStream out)
      throws EncoderException, IOException
   {
      long  len = 0;
      if (data instanceof HugeBitString) {
	 return encodeHuge (coder, (HugeBitString)data, out);
      }
      BitString bstr = (BitString)data;
      long bitCount = bstr.getSize ();
      // 10 bits give 2 octets and 6 unused bits. 16 bits give 0 unused bits, and 0 bits give no
      // octets.
      int byteCount = (int) ((bitCount + 7) >> 3);
      byte unused = (byte)(((8 - bitCount) & 7));
      if (!coder.usingDefiniteLength()) {
	 // The length counts the leading unused-bits octet as well as the data octets.
	 len += coder.encodeLength (byteCount + 1, out);
	 out.write ((int) unused);
	 len++;
	 if (coder.tracingEnabled()) {
	    BerDebug.debugBits (bstr.byteArrayValue(), 0, (int)bitCount, byteCount, coder);
	 }
	 if (byteCount > 0) {
	    len += coder.writeBytes (bstr.byteArrayValue(), byteCount - 1, out);
	    // The shift binds tighter than &, so the unused low-order bits of the last octet are
	    // cleared. write() keeps only the low 8 bits of the result.
	    out.write (bstr.byteArrayValue()[byteCount - 1] & 255 << unused);
	    len++;
	 }
      } else {
	 if (coder.tracingEnabled()) {
	    BerDebug.debugBits (bstr.byteArrayValue(), 0, (int)bitCount, byteCount, coder);
	 }
	 if (byteCount > 0) {
	    // In definite-length mode the order is reversed: the last octet is written first, then the
	    // others, then the unused-bits octet.
	    out.write (bstr.byteArrayValue()[byteCount - 1] & 255 << unused);
	    len++;
	    len += coder.writeBytes (bstr.byteArrayValue(), byteCount - 1, out);
	 }
	 out.write ((int) unused);
	 len++;
      }
      return (len);
   }

   /**
    * Method to decode bit string objects.
    *
    * @param coder		The BER coder object.
    * @param data		The Java data object.
    * @param info		The type info object.
    * @param in		The encoded input stream.
    * @return			The decoded Java object.
    *
    * @throws IOException		is thrown if a I/O error occurs.
    * @throws DecoderException	is thrown if some fatal error occurs
    *				during decoding.
    */
   public AbstractData decode (BerCoder coder,
			       AbstractData data,
			       TypeInfo info,
			       DecoderInputStream in)
      throws DecoderException, IOException
   {
      if (data instanceof HugeBitString) {
	 ByteStorage storage = coder.decodeByteStorage (in, true, data);
	 ((HugeBitString)data).setValue (storage, (int)storage.getSize() * 8 - coder.getUnused());
	 return (data);
      }
      BitString obj = (BitString)data;
      byte[] contents = coder.decodeBytes (in, true, true);
      // The bit length is the octet count times 8 minus the coder's unused-bit count, so 2 octets
      // with 6 unused give 10 bits.
      obj.setValue (contents, contents.length * 8 - coder.getUnused());
      if (coder.tracingEnabled()) {
	 BerDebug.debugBits (contents, 0, contents.length * 8 - coder.getUnused(), contents.length, coder);
      }
      return (data);
   }
   
   /**
    * Encodes a bit string held in storage, with definite lengths (CER refuses
    * such values): the octets are written from the storage, the last one read
    * first to clear its unused bits.
    *
    * @param coder		The BER coder object.
    * @param bstr		The bit string.
    * @param out		The encoded output stream.
    *
    * @return			The number of bytes encoded.
    *
    * @throws IOException	is thrown if an I/O error occurs.
    * @throws EncoderException	is thrown if the size of the value is unknown.
    */
   private long encodeHuge (BerCoder coder, HugeBitString bstr, OutputStream out)
      throws EncoderException, IOException
   {
      long len = 0;
      ByteStorage storage = bstr.byteStorageValue();
      long bitCount = (storage == null) ? 0 : bstr.getSize ();
      long byteCount = (bitCount + 7) >> 3;
      int unused = (int)((8 - bitCount) & 7);
      if (unused != 0) {
	 InputStream reader = storage.getReader();
	 try {
	    long skipped = 0;
	    for (long n = --byteCount; n > 0 && (skipped = reader.skip (n)) > 0; n -= skipped);
	    int last = reader.read ();
	    if (last < 0) {
	       throw new EOFException ("the storage holds fewer octets than the bit string");
	    }
	    out.write (last & 255 << unused);
	    len++;
	 }
	 finally {
	    reader.close ();
	 }
      }
      if (byteCount > 0) {
	 len += coder.writeStorage (storage, byteCount, out);
      }
      out.write (unused);
      len++;
      return (len);
   }

   /**
    * Convenience method for writing debugging bit string information.
    *
    * @param buffer		The byte buffer.
    * @param bitCount		The number of bits.
    * @param byteCount		The number of bytes encoded.
    * @param coder		The BerCoder being used.
    */
   protected static void debugBits (byte[] buffer, int bitCount,
      int byteCount, BerCoder coder)
   {
      if (coder.tracingEnabled()) {
	 BerDebug.debugBits (buffer, 0, bitCount, byteCount, coder);
      }
   }
}
