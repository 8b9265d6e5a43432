/*
 * Encodes the components of SEQUENCE- and SET-like values as BER contents, and holds the shared
 * hooks and helpers that subclasses use for extensions, default values and relay-safe unknown
 * extensions. encode() first checks the order of present extensions, then walks the field
 * metadata, skips fields that must not appear, and hands each remaining component to the coder's
 * encodeValue. Relay-safe values keep unknown extensions either as byte arrays (RelaySafe) or in
 * byte storage (HugeRelaySafe), and the static helpers pick the matching path. Subclasses change
 * behaviour by overriding needSkipField, checkUnknownExtensions and skipContents.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractOpenType;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.HugeRelaySafe;
import com.obvivia.asn1.RelaySafe;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BerCollection extends BerPrimitive
{
    protected BerCollection() {
    }; 

    /**
     * Returns the number of content bytes written for all present components. It expects data to
     * be an AbstractCollection and typeInfo a CollectionInfo; metadata failures are rethrown as
     * EncoderException.
     */
    public long encode (BerCoder encoder,
                        AbstractData data,
                        TypeInfo typeInfo,
                        OutputStream ber_encoded)
        throws EncoderException, IOException
    {
        long encoded = 0;

        AbstractCollection c = (AbstractCollection) data;
        CollectionInfo collectionInfo = (CollectionInfo) typeInfo;

        Fields fields = collectionInfo.getFields();
        try {
	        int num_fields = fields.count();
	        // The extension order check runs only when the type is extensible and declares at
	        // least one known extension.
	        if (collectionInfo.isExtensible() && collectionInfo.numberOfKnownExtensions() > 0)  
	            checkExtensions(c, fields);
	        // Fields are visited from last to first, matching the back-to-front output of the
	        // other BER encoders here; from first to last when written forwards.
	        for(int i = 0; i < num_fields; i++){
	            // For example, with 3 fields and definite lengths, i = 0, 1, 2 gives j = 2, 1, 0.
	            int j = encoder.usingDefiniteLength() ? num_fields - i - 1 : i;
	            FieldInfo fi = fields.getFieldInfo (j);
	            int fidx = fi.getFieldId();
		        if (fi.isRemoved())
		        	continue;
	        	// An absent optional field produces no bytes at all.
	        	if (fi.isOptional() && !c.componentIsPresent(fidx))
	        		continue;
	            // An absent extension is skipped even when it is not optional; checkExtensions has
	            // already rejected an absent mandatory extension that is followed by a present
	            // one.
	            if (fi.isExtension()) {
	            	if (!c.componentIsPresent(fidx))
	            		continue;
	            }
	            // Hook for subclasses; the base version never skips.
	            if (needSkipField(c, fi)) 
	                continue;
	            // The trace is written backwards with the encoding.
	            if (!encoder.usingDefiniteLength())
	                trace(encoder, fi.getFieldName());
	            // The field info goes along with the value and the index is -1, where BerContainer
	            // passes the element position and BerChoice the alternative number.
	            encoded += encoder.encodeValue (c.getComponent (fidx),
	                                            fi.getTypeInfo(),
	                                            ber_encoded,
	                                            fi, -1);
	            if (encoder.usingDefiniteLength())
	                trace(encoder, fi.getFieldName());
	        }
	        return encoded;
        }
        catch (MetadataException e) {
            throw EncoderException.wrapException (e);
        }
    }

	/**
	 * Walks the fields in declaration order and remembers the first absent, non-optional,
	 * non-removed extension. If a later extension is present, it throws _mandatory_field naming
	 * that earlier one. For example, with E1 mandatory and absent and E2 present, the error names
	 * E1; with both absent there is no error unless checkUnknownExtensions reports true.
	 */
	protected void checkExtensions(AbstractCollection c, Fields fields) throws EncoderException, MetadataException {
		FieldInfo missingMandatoryField = null;
		for (int fidx = 0, num = fields.count(); fidx < num; ++fidx) {
			FieldInfo fi = fields.getFieldInfo(fidx);
			int id = fi.getFieldId();
	        if (!fi.isRemoved() && fi.isExtension()) {
	            if (c.componentIsPresent(id)) {
                    if (missingMandatoryField != null) {
	                    throw new EncoderException(ExceptionDescriptor._mandatory_field, null, missingMandatoryField.getFieldName());
	                    }
	            }
	            else if (!fi.isOptional() && missingMandatoryField == null) {
	            	missingMandatoryField = fi;
	            }
	        }
		}
		// checkUnknownExtensions returns false here, so this check fires only in subclasses that
		// override it.
		if (checkUnknownExtensions(c) && missingMandatoryField != null) 
			throw new EncoderException(ExceptionDescriptor._mandatory_field, null, missingMandatoryField.getFieldName());
	}
	
	/**
	 * Hook for skipping the contents of an element that is not recognised; the base version lets
	 * the coder skip it, passing true.
	 */
	protected void skipContents(BerCoder decoder, DecoderInputStream ber_decoded, AbstractCollection c) throws DecoderException, IOException {
		decoder.skipContents (ber_decoded, true);
	}
	
    /**
     * Returns false, so every present field is encoded; subclasses can override it to leave out
     * fields such as those equal to their default.
     */
    protected boolean needSkipField(AbstractCollection c, FieldInfo fi)
    {
    	return false;
    }

    /**
     * Returns true only when the field has a default and the component matches it; a field without
     * a default always gives false.
     */
    public boolean fieldIsEqualToDefaultValue (AbstractCollection c,
                                               FieldInfo fi)
    {
        int fidx = fi.getFieldId();
    	if (fi.hasDefault()) {
    		// A deferred field holds an open type, so the default is compared with its decoded
    		// value; if it has not been decoded, the result is false.
    		if (fi.isDeferred()) {
    			AbstractOpenType opentype = (AbstractOpenType)c.getComponent(fidx);
	    		AbstractData d = opentype.getDecodedValue();
	    		if (d == null || !fi.getDefaultValue().abstractEqualTo(d))
	    			return false;
	    		return true;
    		}
    		else if (fi.getDefaultValue().abstractEqualTo(c.getComponent(fidx)))
    			return true;
    	}
    	return false;
    }
        
    /**
     * Traces the name of the field whose value is coded next.
     */
    public void trace(BerCoder decoder, String label){
    	if (decoder.tracingEnabled())
    		decoder.trace(new BerTraceField(label));
    };
    
    /**
     * Tracing of unknown extensions is delegated to the coder; encodeUnknownExtension calls these
     * only when tracing is enabled.
     */
    protected void traceUnknownExtension(BerCoder decoder, byte[] value) {
    	decoder.traceUnknownExtension(value);
    }
    /**
     * Default: no extra check of unknown extensions in checkExtensions.
     */
    protected boolean checkUnknownExtensions(AbstractCollection c) {
    	return false;
    }
    protected void traceHugeUnknownExtension(BerCoder decoder, int extensionlength){
    	decoder.traceHugeUnknownExtension(extensionlength);
    };

    /**
     * Returns the number of unknown extensions a relay-safe value keeps, in memory (RelaySafe)
     * or in storage (HugeRelaySafe); 0 for any other value.
     */
    protected static int numberOfUnknownExtensions(AbstractData c) {
    	return (c instanceof RelaySafe) ? ((RelaySafe)c).numberOfUnknownExtensions()
    		: (c instanceof HugeRelaySafe) ? ((HugeRelaySafe)c).numberOfUnknownExtensions() : 0;
    }

    /**
     * Returns the tag at the start of the i.th unknown extension of a relay-safe value,
     * 0 if it cannot be decoded.
     */
    protected static short getUnknownExtensionTag(BerCoder coder, AbstractData c, int i)
        throws IOException
    {
    	if (c instanceof RelaySafe)
    		return coder.decodeTag(((RelaySafe)c).getUnknownExtension(i));
    	// Any value that is not a RelaySafe is treated as a HugeRelaySafe; the storage reader is
    	// closed in the finally block even when decodeTag throws.
    	InputStream extension = ((HugeRelaySafe)c).getUnknownExtension(i).getReader();
    	try {
    		return coder.decodeTag(extension);
    	}
    	finally {
    		extension.close();
    	}
    }

    /**
     * Writes the i.th unknown extension of a relay-safe value unchanged, from memory
     * (RelaySafe) or from storage (HugeRelaySafe), and traces it.
     */
    protected long encodeUnknownExtension(BerCoder encoder, AbstractData c, int i, OutputStream out)
        throws EncoderException, IOException
    {
    	// Storage sizes are longs, but the trace takes the size cast to int.
    	if (c instanceof HugeRelaySafe) {
    		ByteStorage extension = ((HugeRelaySafe)c).getUnknownExtension(i);
    		if (encoder.tracingEnabled())
    			traceHugeUnknownExtension(encoder, (int)extension.getSize());
    		return encoder.writeStorage(extension, extension.getSize(), out);
    	}
    	byte[] extension = ((RelaySafe)c).getUnknownExtension(i);
    	if (encoder.tracingEnabled())
    		traceUnknownExtension(encoder, extension);
    	return encoder.writeBytes(extension, extension.length, out);
    }

    /**
     * Collection contents are always encoded in constructed form.
     */
    public boolean isConstructed(AbstractData data)
    {
        return true;
    }
}
