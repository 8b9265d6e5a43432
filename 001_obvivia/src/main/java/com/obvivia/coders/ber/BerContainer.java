package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OpenType;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes and decodes AbstractContainer values element by element.
 */
public class BerContainer extends BerPrimitive
{
    static BerContainer c_primitive = new BerContainer();

    protected BerContainer() {
    }

    public long encode (BerCoder encoder,
                        AbstractData data,
                        TypeInfo typeInfo,
                        OutputStream ber_encoded)
        throws EncoderException, IOException

    {
        long encoded = 0;

        AbstractContainer ac = (AbstractContainer) data;
        ContainerInfo containerInfo = (ContainerInfo) typeInfo;

        try {
	        int limit = ac.getSize();
	        TypeInfo elementInfo = containerInfo.getElementType();
	
	        // Elements are written last to first, like the fields in BerCollection.
	        for (int i = 0; i < limit; i++) {
	            int j = limit - i - 1;
	            AbstractData obj = ac.getElement (j);
	
	            encoded += encoder.encodeValue (obj, elementInfo,
	                                            ber_encoded, null, j);
	        }
	        return encoded;
        }
        catch (MetadataException e) {
            throw EncoderException.wrapException (e);
        }
    }

    public AbstractData decode (BerCoder decoder,
                                AbstractData data,
                                TypeInfo typeInfo,
                                DecoderInputStream ber_decoded)
        throws DecoderException, IOException
    {
        try {
	        long len = decoder.getLength();
	        // A negative length marks the indefinite form, which ends at an end-of-contents pair
	        // instead of a byte count.
	        boolean definite = len >= 0;
	        TypeInfo elementInfo = ((ContainerInfo)typeInfo).getElementType (decoder.getProject ());
	        Tags tags = elementInfo.getTags();
	        AbstractContainer ac = (AbstractContainer) data;
	
	        int index = 0;
	        boolean isopentype = false;
	        try {
	            AbstractData d = elementInfo.createInstance (decoder.getProject ());
	            // Untagged open-type elements carry whatever tag their content has, so the tag
	            // check below is skipped for them. The instance is built only to learn the
	            // element's type.
	            isopentype = d instanceof OpenType && (tags == null || tags.count()==0);
	        }
	        catch (Exception e)
	        {
	            throw DecoderException.wrapException (e);
	        }
	        long cursor = ber_decoded.count();
	        // A container's contents must use the constructed form.
	        if (!decoder.isConstructed())
	            throw new DecoderException (ExceptionDescriptor._expec_constr_fnd_prim,
	                                        null);
	        while (true) {          // for (elements)
	            if (definite) {
	                long currentCursor = ber_decoded.count();
	                // The remaining length drops by the bytes read since the last pass, and the
	                // container is done once it reaches zero or below. Example: len 10 followed by
	                // a 6-byte element leaves 4.
	                len -= (currentCursor - cursor);
	                cursor = currentCursor;
	
	                if (len <= 0)
	                    return data;
	            }
	
	            decoder.decodeTag (ber_decoded);
	            short tag = decoder.getTag();
	            decoder.decodeLength (ber_decoded);
	            long elementLen = decoder.getLength();
	
	            // Indefinite form: tag 0 with length 0 ends the container, and tag 0 with any
	            // other length is rejected.
	            if (!definite && 0 == tag) {
	                if (0 == elementLen)
	                    return data;
	                else
	                    throw new DecoderException (ExceptionDescriptor._non_std_eoc,
	                                                null);
	            }
	
	            // An end-of-contents pair inside a definite-length container is an error.
	            if (0 == tag && 0 == elementLen)
	                throw new DecoderException (ExceptionDescriptor._expect_tag,
	                                            null);
	
	            // tag mismatch - compute tag and check
	            if (!isopentype && tags != null && tags.count() > 0 &&
	                tag != tags.getTag(0)) {
	                throw new DecoderException (ExceptionDescriptor._tag_mismatch, "element #"+(index+1), BerCoder.formatTag(tag));
	            }
	
	            AbstractData element = decoder.decodeValue (ac.createInstance(),
	                                                        elementInfo,
	                                                        ber_decoded,
	                                                        null, index, true);
	
	            ac.addElement (element);
	            index += 1;
	        }
        }
        catch (Exception e) {
            throw DecoderException.wrapException (e);
        }
    }

    public boolean isConstructed(AbstractData data)
    {
        return true;
    }

    protected void trace(BerCoder decoder, int numElements){};

    static BerPrimitive createInstance() { return c_primitive; }
}
