/*
 * Writes and reads the elements of a SEQUENCE OF or SET OF one after another, delegating each
 * element to the coder's encodeValue or decodeValue. Both directions pick a per-element tag name
 * by the same rule, but only when the element primitive is not an XML value list or encodes empty.
 * Encoding adds indentation and newlines only when that primitive emits no newline of its own,
 * while decoding always indents.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

/**
 * Handles SEQUENCE OF and SET OF.
 */
class XerContainer extends XerPrimitive {

	public static XerContainer c_primitive = new XerContainer();

	protected XerContainer() {
	}

	public void encode (XerCoder coder, AbstractData value, TypeInfo containerInfo, XerWriter dest)
		throws EncoderException, IOException
	{
		AbstractContainer container = (AbstractContainer) value;
		ContainerInfo cinfo = (ContainerInfo) containerInfo;

		try {
			int count = container.getSize();
			TypeInfo elemInfo = cinfo.getElementType();

			String containerElementTag = null;
		
			// An empty container writes nothing, not even the closing newline that a non-empty one
			// ends with.
			if (count == 0) {
				return;
			}
			else {
				AbstractData element = container.getElement(0);
				// Only the first element's primitive is consulted, and its answers set the tag
				// name and indentation for every element.
				XerPrimitive primitive = coder.primitive(element);

				boolean indentElements = !primitive.doesNewline();

				if (!primitive.isXMLValueList() || primitive.encodingIsEmpty()) {
					// The tag name is the member name from metadata if present. Otherwise it is
					// the ASN.1 type name for a type outside the builtin module, or the coder's
					// XML name for a builtin type.
					containerElementTag = cinfo.getElementName();
					if (containerElementTag == null) {
						if (!elemInfo.getASN1ModuleName().equalsIgnoreCase("builtin")) {
							containerElementTag = elemInfo.getASN1TypeName();
						}
						else {
							containerElementTag = coder.asn1TypeNameToXml(element.getBuiltinTypeInfo().getASN1TypeName());							
						}
					}
				}

				if (indentElements)
					coder.indent();
			
for (int i = 0; i < count; ++i) {
	int index = i;
	if (indentElements)
		coder.newline(dest);
	coder.encodeValue(container.getElement(index), elemInfo, dest, null, index, containerElementTag);
}

				if (indentElements)
					coder.undent();

				if (indentElements && (count > 0)) {
					coder.newline(dest);
				}
			}

		} catch (MetadataException e) {
			throw EncoderException.wrapException(e);
		}
	}

	public AbstractData decode (XerCoder coder, AbstractData value, TypeInfo containerInfo, XerReader src)
		throws DecoderException, IOException
	{

		try {
			ContainerInfo cinfo = (ContainerInfo) containerInfo;
			TypeInfo elemInfo = cinfo.getElementType(coder.getProject());
			String containerElementTag = null;
			AbstractContainer container = (AbstractContainer) value;
			AbstractData element = null;
			int seq = 0;

			// This instance serves both to choose the tag name and as the first decoded element.
			element = container.createInstance();
			XerPrimitive primitive = coder.primitive(element);

			if (!primitive.isXMLValueList() || primitive.encodingIsEmpty()) {
				containerElementTag = cinfo.getElementName();
				if (containerElementTag == null) {
					if (!elemInfo.getASN1ModuleName().equalsIgnoreCase("builtin")) {
						containerElementTag = elemInfo.getASN1TypeName();
					}
					else {
						containerElementTag = coder.asn1TypeNameToXml(element.getBuiltinTypeInfo().getASN1TypeName());
					}
				}
			}
			
			coder.indent();

			if (!coder.isEmptyElement()) for (;;) {
				coder.decodeTag(src);
				// An end tag is pushed back and left for the caller to read; a start tag is pushed
				// back so decodeValue reads it itself.
				if (coder. isEndTag()) {
					coder.pushBack();
					break;
				}
				coder.pushBack();
				if (element == null) {
					element = container.createInstance();
				}
				// The last argument is true exactly when no element tag name was chosen.
				AbstractData result = coder.decodeValue(element, elemInfo, src, null, seq++, containerElementTag, containerElementTag == null);
				container.addElement(result);

				// Clearing element forces a fresh instance on the next pass, because the previous
				// one now belongs to the container.
				element = null;
			}

			coder.undent();

			return value;

		} catch (MetadataException e) {
			throw DecoderException.wrapException(e);
		}
	}

}
