package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.Choice;
import com.obvivia.asn1.HugeRelaySafeChoice;
import com.obvivia.asn1.RelaySafeChoice;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Primitive object used for encoding and decoding relay-safe choices: the
 * encoding of an alternative unknown to the type is kept in the choice (in the
 * coder's storage for a HugeRelaySafeChoice), with this coder as its relay ID,
 * and is written back unchanged.
 */
class BerRelaySafeChoice extends BerChoice {

   static BerRelaySafeChoice c_primitive = new BerRelaySafeChoice();

   protected BerRelaySafeChoice() {
   }

   public long encode (BerCoder coder,
		       AbstractData data,
		       TypeInfo info,
		       OutputStream out)
      throws IOException, EncoderException
   {
      Choice ch = (Choice)data;
      boolean huge = data instanceof HugeRelaySafeChoice;
      try {
	 // A flag beyond the known alternatives stands for the unknown one kept while decoding.
	 if (ch.getChosenFlag() <= ((ChoiceInfo)info).getFields().count()) {
	    return super.encode (coder, data, info, out);
	 }
      }
      catch (MetadataException e) {
	 throw EncoderException.wrapException(e);
      }
      Object ext = huge ? (Object)((HugeRelaySafeChoice)ch).getUnknownExtension()
	 : ((RelaySafeChoice)ch).getUnknownExtension();
      if (ext == null) {
	 throw new EncoderException
	    (ExceptionDescriptor._bad_choice, null, ch.getChosenFlag());
      }
      coder.checkRelayID(huge ? ((HugeRelaySafeChoice)ch).getRelayID()
			 : ((RelaySafeChoice)ch).getRelayID(), "extension");
      if (huge) {
	 ByteStorage storage = (ByteStorage)ext;
	 if (coder.tracingEnabled()) {
	    coder.traceHugeUnknownExtension((int)storage.getSize());
	 }
	 return coder.writeStorage (storage, storage.getSize(), out);
      }
      if (coder.tracingEnabled()) {
	 coder.traceUnknownExtension((byte[])ext);
      }
      return coder.writeBytes ((byte[])ext, ((byte[])ext).length, out);
   }

   /**
    * Keeps the tag, length and contents of the unknown alternative.
    */
   protected void skipContents(BerCoder coder, DecoderInputStream in,
                               Choice chObj)
         throws DecoderException, IOException
   {
      if (chObj instanceof HugeRelaySafeChoice)
	 ((HugeRelaySafeChoice)chObj).addUnknownExtension
	    (coder.decodeHugeUnknownExtension(in, chObj), coder.toString());
      else
	 ((RelaySafeChoice)chObj).addUnknownExtension
	    (coder.decodeUnknownExtension(in), coder.toString());
   }

   /**
    * Returns the tag at the start of the kept encoding of the unknown
    * alternative, 0 if there is none.
    */
   public short getUnknownExtensionTag(BerCoder coder, AbstractData data) {
      try {
	 if (!(data instanceof HugeRelaySafeChoice)) {
	    byte[] ext = ((RelaySafeChoice)data).getUnknownExtension();
	    return (ext == null) ? 0 : coder.decodeTag(ext);
	 }
	 ByteStorage ext = ((HugeRelaySafeChoice)data).getUnknownExtension();
	 InputStream in = (ext == null) ? null : ext.getReader();
	 try {
	    return (in == null) ? 0 : coder.decodeTag(in);
	 }
	 finally {
	    if (in != null)
	       in.close();
	 }
      }
      catch (IOException e) {
	 return 0;
      }
   }
}
