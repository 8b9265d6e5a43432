/*
 * Encodes an XER SET OF. In basic mode it defers to the inherited container encoding. Otherwise it
 * picks one element tag name from the type and the first element, then encodes every element
 * through the coder into a SetOfEncodings buffer, marking the end of each. The buffer is flushed
 * to the writer at the end. An empty container writes nothing.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

/**
 * XER SetOf.
 */
  class XerSetOf extends XerContainer {
    /** Singleton primitive instance */
    public static XerSetOf c_primitive = new XerSetOf();

    /**
     * XER set-of.
     */
    protected XerSetOf() {
    }

    /* (non-Javadoc)
     * @see com.obvivia.coders.xer.XerPrimitive#encode(com.obvivia.coders.xer.XerCoder, com.obvivia.asn1.AbstractData, com.obvivia.metadata.TypeInfo, com.obvivia.coders.xer.XerWriter)
     */
    public void encode(XerCoder coder, AbstractData value,
                       TypeInfo info, XerWriter instream)
                       throws EncoderException, IOException {
        if (coder.isBasic())
        {
            super.encode(coder, value, info, instream);
            return;
        }
        AbstractContainer x = (AbstractContainer)value;
        ContainerInfo type = (ContainerInfo)info;
        String elementName = null;
        try {
            int size = x.getSize();
            TypeInfo eltType = type.getElementType();
            if (size == 0) {
                return;
            }
            AbstractData firstElement = x.getElement(0);
            XerPrimitive primitive = coder.primitive(firstElement);

            // The first element's primitive decides for all elements. A name is needed only when
            // elements are not written as an XML value list, or when they encode as empty;
            // otherwise elementName stays null.
            if (!primitive.isXMLValueList() || primitive.encodingIsEmpty())
             {
                elementName = type.getElementName();
                if (elementName == null)
                {
                    // Example: a user-defined element type gives its own ASN.1 type name. A type
                    // from module "builtin" (in any case) takes the builtin name of the first
                    // element, converted to its XML form.
                    if (!eltType.getASN1ModuleName().equalsIgnoreCase("builtin"))
                    {
                        elementName = eltType.getASN1TypeName();
                    }
                    else
                    {
                        elementName = firstElement.getBuiltinTypeInfo().getASN1TypeName();
                        elementName = coder.asn1TypeNameToXml(elementName);
                    }
                 }
            }

            SetOfEncodings setOfEncodings =
                             new SetOfEncodings(instream, size, elementName);
            for (int i=0; i<size; i++)
            {
                int index = i;
                if (coder.tracingEnabled())
                {
                    coder.trace(new XerTraceElement(index));                    
                }
                coder.encodeValue(x.getElement(index), eltType, 
                                  setOfEncodings, null, index, elementName);				    
                // Closes off this element's output in the buffer before the next element starts;
                // flush then follows the last mark.
                setOfEncodings.markElement();
            }
            setOfEncodings.flush();
        }
        catch (MetadataException metaError)
        {
            throw EncoderException.wrapException(metaError);            
        }
  }
}
