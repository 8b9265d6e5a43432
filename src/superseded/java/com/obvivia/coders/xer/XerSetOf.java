package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

//----------------------------------------------------------//
// public class XerSetOf extends XerContainer 
//----------------------------------------------------------//
class XerSetOf extends XerContainer {

    public static XerSetOf c_primitive = new XerSetOf();

//----------------------------------------------------------
// Construct a XerSetOf encoder object.
// This primitve handles the encoding of an XER SET OF element
// from its corresponsing metadata information and data store.
//----------------------------------------------------------
    protected XerSetOf() {
    }

//----------------------------------------------------------
// Do a raw XER encode of a Set-Of collection.
//----------------------------------------------------------
    public void encode(XerCoder coder, AbstractData data, TypeInfo type, XerWriter stream) 
        throws EncoderException, IOException {

        // Outside basic mode, element encodings are collected in a SetOfEncodings and written
        // together by flush instead of being streamed directly.
        if (coder.isBasic()) {
            super.encode(coder, data, type, stream);
            return;
        }

        AbstractContainer container = (AbstractContainer)data;
        ContainerInfo set = (ContainerInfo)type;
        AbstractData element;
        TypeInfo elementType;

        try {
            int size = container.getSize();
            elementType = set.getElementType();

            String elementName = null;
            XerPrimitive primitive;

            if (size == 0) {
                // Start tag was already output; an empty SET OF has no contents.
                return;
            }
            else {
                // get the first element and determine it's primitive
                element = container.getElement(0);
                // The first element's primitive decides the naming for every element, so all
                // elements are expected to encode the same way.
                primitive = coder.primitive(element);
            }

            // If the elements aren't encoded as an XML value list, or their encoding is empty,
            // use an element name for each element.
            if (!primitive.isXMLValueList() || primitive.encodingIsEmpty()) {
                elementName = set.getElementName();

                // With no element name in the metadata, use the user type name, or the XML name of
                // the builtin type for builtin types.
                if (elementName == null) {
                    if (!elementType.getASN1ModuleName().equalsIgnoreCase("builtin")) {
                        elementName = elementType.getASN1TypeName();
                    }
                    else {
                        elementName = coder.asn1TypeNameToXml(element.getBuiltinTypeInfo().getASN1TypeName());
                    }
                }
            }

            // The element count and name are fixed before encoding; each markElement call closes
            // one entry.
            SetOfEncodings enc = new SetOfEncodings(stream, size, elementName);

            for (int i = 0; i < size; i++) {
                element = container.getElement(i);

                // The element index i is passed through to encodeValue.
                coder.encodeValue(element, elementType, enc, null, i, elementName);

                // Mark end of this element                
                enc.markElement();
            }

            // Write out the collected element encodings
            enc.flush();
            
        } catch (MetadataException e) {
            // Metadata failures are reported as EncoderException.
            throw EncoderException.wrapException(e);
        }
    }
}
