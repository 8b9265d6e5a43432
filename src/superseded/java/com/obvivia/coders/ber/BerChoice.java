/*
 * BER coder for CHOICE values. encode checks that the chosen flag names a known, non-removed
 * alternative and encodes only that value, while decode maps the incoming tag to an alternative
 * through the type's TagDecoder and decodes into it. Chosen flags count from 1, so alternative n
 * sits at field index n - 1, and num_fields + 1 marks an unknown extension. A CHOICE has no tag of
 * its own unless it is tagged explicitly, so getDataTag reports the tag of the chosen alternative.
 */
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

class BerChoice extends BerPrimitive
{
    static BerChoice c_primitive = new BerChoice();

    protected BerChoice() {
    }

    /**
     * Returns the number of bytes written for the chosen alternative; metadata failures become
     * EncoderException.
     */
    public long encode (BerCoder encoder,
                        AbstractData data,
                        TypeInfo typeInfo,
                        OutputStream ber_encoded)
        throws EncoderException, IOException
    {
        try {
	        long encoded = 0;
	        Choice choice = (Choice) data;
	        ChoiceInfo choiceInfo = (ChoiceInfo) typeInfo;

	        Fields fields = choiceInfo.getFields();
	        int num_fields = fields.count();
	        int cv = choice.getChosenFlag();
	        // A flag below 1 means no alternative has been chosen.
	        if (cv < 1) {
	            throw new EncoderException (ExceptionDescriptor._bad_choice,
	                                         null, cv);
	        }

	        // A flag beyond the known alternatives on an extensible type means an unknown
	        // extension is held, which needs relay-safe encoding; on other types it is just an
	        // invalid choice.
	        if (cv > num_fields) {
	            if (choiceInfo.isExtensible())
	                throw new EncoderException (ExceptionDescriptor._relay_error,
	                                        null, "relay-safe encoding has not been enabled");
	            else
	                throw new EncoderException (ExceptionDescriptor._bad_choice,
	                                         null, cv);
	        }
	        // Flags count from 1, so flag 3 selects field index 2.
	        FieldInfo fi = fields.getFieldInfo (cv-1);

	
	        if (fi.isRemoved()) {
		        throw new EncoderException (ExceptionDescriptor._bad_choice,
		                                     null, cv);
	        }
	        encoded += encoder.encodeValue (choice.getTrueChosenValue(),
	                                        fi.getTypeInfo(),
	                                        ber_encoded,
	                                        fi, cv);
	        return encoded;
        }
        catch (MetadataException e) {
            throw EncoderException.wrapException (e);
        }
    }

    /**
     * Decodes one alternative into data and returns it, wrapping every exception as
     * DecoderException.
     */
    public AbstractData decode (BerCoder decoder,
                                AbstractData data,
                                TypeInfo typeInfo,
                                DecoderInputStream ber_decoded)
        throws DecoderException, IOException
    {
        try {
	        Choice choice = (Choice) data;
	        ChoiceInfo choiceInfo = (ChoiceInfo) typeInfo;
	
	        Fields fields = choiceInfo.getFields();
	        int num_fields = fields.count(decoder.getProject());
	
	        TagDecoder decoder_table = choiceInfo.getTagDecoder();
	        // Scoped types open a scope on the decoder before the alternative is decoded and close
	        // it after.
	        if (typeInfo.isScope())
	            decoder.openScope(typeInfo);
	        short tag = 0;
	        int index = 0;
	        // The tag and length are read here only if the caller has not read them yet, or if
	        // there is no tag table.
	        if (!decoder.isTagDecoded() || decoder_table == null) {
	            decoder.decodeTag (ber_decoded);
	            decoder.decodeLength (ber_decoded);
	            }
	        tag = decoder.getTag();
	        // Without a tag table the first alternative is always chosen.
	        if (decoder_table == null)
	           index = 0;
	        else {
	           index = decoder_table.getFieldIndex(tag);
	           }
	        // A negative index means the tag matches no known alternative: that is an error unless
	        // the type is extensible. If it is, the contents are skipped and the flag is set to
	        // num_fields + 1.
	        if (index < 0) {
	            if (!choiceInfo.isExtensible()) 
	            	throw new DecoderException (ExceptionDescriptor._unknown_field,
	                                            null, BerCoder.formatTag(tag));
	            else {
	            	skipContents(decoder, ber_decoded, choice);
	            	choice.setChosenFlag(num_fields+1);
	            }
	        }
	        else {
	            FieldInfo fi = fields.getFieldInfo (index);
	            // The field index is made 1-based here, so flag and instance number match those
	            // used by encode.
	            index += 1;
	            if (fi.isRemoved())
	                throw new DecoderException(ExceptionDescriptor._ber_field_removed, "field '"+fi.getFieldName()+"'");
	            choice.setChosenValue(
	            		decoder.decodeValue (choice.createInstance(index),
	                                  fi.getTypeInfo(decoder.getProject()),
	                                  ber_decoded, fi, index, true));
	            choice.setChosenFlag(index);
	        }
	
	        if (typeInfo.isScope())
	            decoder.closeScope(typeInfo);
	        return data;
        }
        catch (Exception e) {
            throw DecoderException.wrapException (e);
        }
    }
	/**
	 * Hook for skipping an unknown alternative; the base version lets the decoder skip the
	 * contents, passing true.
	 */
	protected void skipContents(BerCoder decoder, DecoderInputStream ber_decoded, Choice choice) throws DecoderException, IOException {
		decoder.skipContents (ber_decoded, true);
	}

    public boolean isConstructed(AbstractData data)
    {
        return true;
    }

    /**
     * Reports the CHOICE as tagless, in keeping with getDataTag returning the chosen alternative's
     * tag for untagged types.
     */
    boolean isTagless()
    {
        return true;
    }

    /**
     * Returns the first tag of a tagged CHOICE; otherwise the tag of the chosen alternative, or 0
     * when there is no valid choice or the alternative is removed.
     */
    public short getDataTag (BerCoder encoder,
                             AbstractData data,
                             TypeInfo typeInfo) throws MetadataException
    {
        Tags tags = typeInfo.getTags();
        if (tags == null || tags.count() == 0) {
            Choice choice = (Choice) data;
            ChoiceInfo choiceInfo = (ChoiceInfo) typeInfo;

            Fields fields = choiceInfo.getFields();
            int num_fields = fields.count();
            int cv = choice.getChosenFlag();
            if (cv < 1) 
                return 0;
                
            // An unknown extension's tag comes from getUnknownExtensionTag.
            if (cv > num_fields) 
                return getUnknownExtensionTag(encoder, choice);
                
            FieldInfo fi = fields.getFieldInfo (cv-1);

            if (fi.isRemoved()) {
            	return 0;
            }
            return encoder.getDataTag(choice.getTrueChosenValue(),
                                 fi.getTypeInfo());
        }
        else
            return (short)tags.getTag(0);
    }
    
    /**
     * Returns 0 here; subclasses can override it to report the tag of a stored unknown extension.
     */
    public short getUnknownExtensionTag(BerCoder encoder, AbstractData data) {
    	return 0;
    }
	
}
