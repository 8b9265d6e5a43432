package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Choice;
import com.obvivia.asn1.RelaySafeChoice;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Primitive object used for encoding and decoding relay-safe choices: the
 * encoding of an alternative unknown to the type is kept in the choice, with
 * this coder as its relay ID, and is written back unchanged.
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
      RelaySafeChoice ch = (RelaySafeChoice)data;
      try {
	 // A flag beyond the known alternatives stands for the unknown one kept while decoding.
	 if (ch.getChosenFlag() <= ((ChoiceInfo)info).getFields().count()) {
	    return super.encode (coder, data, info, out);
	 }
      }
      catch (MetadataException e) {
	 throw EncoderException.wrapException(e);
      }
      byte[] ext = ch.getUnknownExtension();
      if (ext == null) {
	 throw new EncoderException
	    (ExceptionDescriptor._bad_choice, null, ch.getChosenFlag());
      }
      coder.checkRelayID(ch.getRelayID(), "extension");
      if (coder.tracingEnabled()) {
	 coder.traceUnknownExtension(ext);
      }
      return coder.writeBytes (ext, ext.length, out);
   }

   /**
    * Keeps the tag, length and contents of the unknown alternative.
    */
   protected void skipContents(BerCoder coder, DecoderInputStream in,
                               Choice chObj)
         throws DecoderException, IOException
   {
      ((RelaySafeChoice)chObj).addUnknownExtension
	 (coder.decodeUnknownExtension(in), coder.toString());
   }

   /**
    * Returns the tag at the start of the kept encoding of the unknown
    * alternative, 0 if there is none.
    */
   public short getUnknownExtensionTag(BerCoder coder, AbstractData data) {
      byte[] ext = ((RelaySafeChoice)data).getUnknownExtension();
      try {
	 return (ext == null) ? 0 : coder.decodeTag(ext);
      }
      catch (IOException e) {
	 return 0;
      }
   }
}
