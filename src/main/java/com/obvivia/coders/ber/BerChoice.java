package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Choice;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Primitive object used for encoding and decoding ASN.1 choices.
 * This is a primitive object although the object's contents may be
 * constructed. The coder will not place an overall length on objects
 * of this type unless a containing object specifies it. A single
 * instance of the BerChoice object is instantiated during
 * startup and is reused for all encoding and decoding operations.
 */
class BerChoice extends BerPrimitive {

   /**
    * BerChoice class instance created at startup.
    */
   static BerChoice c_primitive = new BerChoice();

   /**
    * Simple constructor.
    */
   protected BerChoice() {
   }

   /**
    * Method to encode BER choice data values.
    *
    * @param coder		The BER coder object.
    * @param data		The Java data object to encode.
    * @param info		The type info object.
    * @param out		The encoded output stream.
    *
    * @return			The number of bytes encoded.
    * @throws IOException		Thrown if an I/O error occurs.
    * @throws EncoderException	Thrown if some fatal error occurs
    *					during encoding.
    */
   public long encode (BerCoder coder,
		       AbstractData data,
		       TypeInfo info,
		       OutputStream out)
      throws IOException, EncoderException
   {
      try {
	 long numBytes = 0;
	 Choice ch = (Choice)data;
	 ChoiceInfo chInfo = (ChoiceInfo)info;
	 Fields fields = chInfo.getFields ();
	 int count = fields.count();
	 int flag = ch.getChosenFlag();

	 // The chosen flag is 1-based, so a value below 1 means no alternative is set.
	 if (flag < 1) {
	    throw new EncoderException
	       (ExceptionDescriptor._bad_choice, null,flag);
	 }
	 else
	 if (flag > count) {
	    // A flag beyond the known fields of an extensible CHOICE refers to an unknown extension.
	    // Such an extension cannot be encoded by this method.
	    if (chInfo.isExtensible()) {
	       throw new EncoderException(ExceptionDescriptor._relay_error, null,
		  "relay-safe encoding has not been enabled");
	    }
	    else {
	       throw new EncoderException
		  (ExceptionDescriptor._bad_choice, null, flag);
	    }
	 }

	 // The field list is 0-based, while the flag is 1-based.
	 FieldInfo fInfo = fields.getFieldInfo (flag-1);
	 if (fInfo.isRemoved())
	 {
	    throw new EncoderException
		  (ExceptionDescriptor._bad_choice, null, flag);
	 }

	 // Output the trace message
	 if (!coder.usingDefiniteLength ()) {
	    if (coder.tracingEnabled()) {
	       coder.trace (new BerTraceField (fInfo.getFieldName()));
	    }
         }

	 numBytes += coder.encodeValue
	    (ch.getTrueChosenValue(), fInfo.getTypeInfo(), out, fInfo, flag);

	 // Output the trace message
	 if (coder.usingDefiniteLength ()) {
	    if (coder.tracingEnabled()) {
	       coder.trace (new BerTraceField (fInfo.getFieldName()));
	    }
	 }

	 return numBytes;
      }
      catch (MetadataException e) {
	 throw EncoderException.wrapException(e);
      }
   }

   /**
    * Decodes Choices.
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
      try
      {
	 Choice chObj = (Choice)data;
	 ChoiceInfo chInfo = (ChoiceInfo)info;
	 Fields fields = chInfo.getFields ();
	 int count = fields.count ();
	 FieldInfo fInfo = null;
	 int index;
	 TagDecoder tagDecoder = chInfo.getTagDecoder();

	 if (info.isScope()) {
	     coder.openScope (info);
	 }
	 // If tags were already decoded, skip decoding them again
	 if (!coder.isTagDecoded() || tagDecoder == null) {
	     coder.decodeTag (in);     // decode tag for this choice
	     coder.decodeLength (in);  // decode length for this choice
	 }
	 short tag = coder.getTag();
	 // With no tag decoder, the first alternative is assumed.
	 index = tagDecoder == null ? 0 : tagDecoder.getFieldIndex (tag);

	 if (index < 0) {
	    if (!chInfo.isExtensible()) {
	       throw new DecoderException(ExceptionDescriptor._unknown_field,
		     null, BerCoder.formatTag(tag));
	    } else { // is extensible
	       // Skip the unknown alternative and record the choice index
	       // as one larger than the last known field.
	       skipContents(coder, in, chObj);
	       // count+1 marks an unknown extension. No chosen value is set, and getDataTag routes
	       // this flag to getUnknownExtensionTag.
	       chObj.setChosenFlag(count+1);
	    }
	 }
	 else {
	    fInfo = fields.getFieldInfo(index);
	    // Choice objects use 1-based indexes, the same as the chosen flag in encode.
	    index += 1;   // 1-based index to use with choice object
	    if (fInfo.isRemoved())
	    {
	       String errPrms = "field '"+fInfo.getFieldName() +"'";
	       throw new DecoderException(ExceptionDescriptor._ber_field_removed,
					  errPrms);
	    }
	    AbstractData obj = chObj.createInstance (index);

	    // Output the trace message
	    if (coder.tracingEnabled()) {
	       coder.trace (new BerTraceField (fInfo.getFieldName()));
	    }

	    obj = coder.decodeValue (obj, fInfo.getTypeInfo(), in,
				     fInfo, index, true);

	    chObj.setChosenValue (obj);  // sets field's value
            // The flag is set only after the value has decoded without error.
            chObj.setChosenFlag(index);
	 }

	 // Every scope opened above is closed here before returning.
	 if (info.isScope()) {
	    coder.closeScope (info);
	 }

	 return data;
      }
      catch (Exception e)
      {
	 // Every failure, including IOException and metadata errors, is rethrown as a
	 // DecoderException.
	 throw DecoderException.wrapException (e);
      }
   }

   /**
    * Skip the contents of a field
    *
    * @param coder		The BER coder object.
    * @param in		The encoded input stream.
    * @param chObj	The Choice object being processed.
    *
    * @throws DecoderException	Thrown if an error occurs during decoding.
    * @throws IOException	Thrown if an I/O error occurs.
    */
   protected void skipContents(BerCoder coder, DecoderInputStream in,
                               Choice chObj)
         throws DecoderException, IOException
   {
      // Subclasses may override this to keep the skipped contents in chObj.
      coder.skipContents(in, true);
   }

   /**
    * Checks that the object is constructed.
    *
    * @param data		The data being checked for 'constructed' state.
    * @return			true if the data is 'constructed'.
    */
   public boolean isConstructed (AbstractData data) {
      // A CHOICE is always reported as constructed, whatever data is given.
      return true;
   }

   /**
    * Checks that the object is tagless
    *
    * @return			true if the object is tagless.
    */
   boolean isTagless () {
      // A CHOICE has no tag of its own, and the chosen alternative's tag is used on the wire.
      return true;
   }

    /**
     * Get the tag of the data object being encoded.
     *
     * @param coder The coder object.
     * @param data The Java data object to encode.
     * @param info Type information.
     * @return The first tag of the object's data.
     * @throws MetadataException
     */
    public short getDataTag(BerCoder coder, AbstractData data, TypeInfo info)
            throws MetadataException {
        // If the type information supplies tags, the first one is returned.
        // Otherwise the tag of the chosen field is returned.
        Tags tags = info.getTags();
        // For an untagged CHOICE the chosen alternative supplies the tag. The result is 0 when
        // nothing valid is chosen.
        if ((tags == null) || (tags.count() == 0)) {
            Choice ch = (Choice) data;
            Fields fields = ((ChoiceInfo) info).getFields();
            int count = fields.count();
            int flag = ch.getChosenFlag();
            if (flag < 1) {
                return 0;
            } else if (flag > count) {
                return getUnknownExtensionTag(coder, ch);
            } else {
                FieldInfo fInfo = fields.getFieldInfo(flag - 1);
                if (fInfo.isRemoved()) {
                    return 0;
                } else {
                    return coder.getDataTag(ch.getTrueChosenValue(),
                            fInfo.getTypeInfo());
                }
            }
        } else {
            // When tags are present, only the first one is returned.
            return tags.getTag(0);
        }
    }
    
    /**
     * Get the tag of the data object assigned to the extension.
     * <p/>
     * The default behavior of the method is to return 0.
     * 
     * @param coder The coder object.
     * @param data The Java data object to encode.
     * @return The tag of the unknown extension, 0 by default.
     */
    public short getUnknownExtensionTag(BerCoder coder, AbstractData data) {
        return 0;
    }

}
