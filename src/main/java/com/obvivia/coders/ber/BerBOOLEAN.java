package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Primitive object used for encoding and decoding ASN.1 booleans.
 * A single instance of the BerBOOLEAN object is instantiated during
 * startup and is reused for all encoding and decoding operations.
 */
final class BerBOOLEAN extends BerPrimitive {

   /**
    * BerBOOLEAN class instance created at startup.
    */
   static BerBOOLEAN c_primitive = new BerBOOLEAN();

   /**
    * Method to encode BER boolean data values.
    *
    * @param coder		The BER coder object.
    * @param data		The Java data object.
    * @param info		The type info object.
    * @param out		The encoded output stream.
    * @return			The number of bytes encoded.
    * @throws IOException		is thrown if an I/O error occurs.
    * @throws EncoderException		is thrown if some fatal error occurs
    *					during encoding.
    */
   public long encode (BerCoder coder,
		       AbstractData data,
		       TypeInfo info,
		       OutputStream out)
      throws IOException, EncoderException
   {
      long numBytes = 0;
      boolean value = ((BOOLEAN)data).booleanValue();

      // In indefinite mode the one-octet length is written before the contents. In definite-length
      // mode the length is not written here.
      if (!coder.usingDefiniteLength()) {
	 numBytes += coder.encodeLength (1, out);
      }

      if (coder.tracingEnabled()) {
	  coder.trace (new BerTraceContents (value?"TRUE":"FALSE"));
      }

      // True is always encoded as 0xFF and false as 0x00.
      out.write (value? 0xFF : 0x00);
      numBytes += 1;

      return (numBytes);
   }

   /**
    * Decodes BOOLEAN values.
    *
    * @param coder		The BER coder object.
    * @param data		The Java data object.
    * @param info		The type info object.
    * @param in		The encoded input stream.
    *
    * @return			The decoded Java object.
    *
    * @throws DecoderException	Thrown if an error occurs during decoding.
    * @throws IOException	Thrown if an I/O error occurs.
    */
   public AbstractData decode (BerCoder coder,
			       AbstractData data,
			       TypeInfo info,
			       DecoderInputStream in)
      throws DecoderException, IOException
   {
      long length = coder.getLength ();
      BOOLEAN booleanObj = (BOOLEAN)data;

      // A BOOLEAN must have exactly one content octet.
      if (length != 1) {
	 throw (new DecoderException
		(ExceptionDescriptor._inval_enc
                ,null));
      }

      // A constructed encoding is rejected for this primitive type.
      if (coder.isConstructed ()) {
	 throw (new DecoderException
		(ExceptionDescriptor._expec_prim_fnd_constr
                ,null));
      }

      // Any nonzero octet decodes as true, not only 0xFF.
      booleanObj.setValue (in.read () != 0 ? true : false);

      if (coder.tracingEnabled()) {
	  coder.trace (new BerTraceContents (
	     booleanObj.booleanValue()? "TRUE" : "FALSE"));
      }

      return (booleanObj);
   }
}
