/*
 * Encodes and decodes BOOLEAN values as the XER empty elements true and false, tracing the value
 * as TRUE or FALSE when tracing is on; the shared instance in c_primitive handles every call.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

class XerBOOLEAN extends XerPrimitive {
    static XerBOOLEAN c_primitive = new XerBOOLEAN();

    protected XerBOOLEAN() {
        super();
    }

    public void encode(XerCoder coder, AbstractData data, TypeInfo info,
                       XerWriter writer) throws EncoderException, IOException {
        BOOLEAN bool = (BOOLEAN) data;

        if (coder.tracingEnabled()) {
            coder.trace(new XerTraceContents(bool.booleanValue() ? "TRUE" : "FALSE"));
        }
        // The value is written only as an empty element named after it, e.g. a true value gives an
        // element named true with no text content.
        writer.emptyElement(bool.booleanValue() ? "true" : "false");
    }

    public AbstractData decode(XerCoder coder, AbstractData data,
                               TypeInfo info, XerReader reader) throws DecoderException,
            IOException {
        BOOLEAN bool = (BOOLEAN) data;
        boolean val;
        // Only the exact names true and false are accepted, so a differently cased name such as
        // TRUE fails with _xml_invalid_bool, and the message quotes the current token.
        String s = coder.decodeEmptyElementTag(reader);
        if (s.equals("true")) {
            val = true;
        } else if (s.equals("false")) {
            val = false;
        } else {
            throw new DecoderException(ExceptionDescriptor._xml_invalid_bool, null, "got " + coder.formatToken());
        }
        bool.setValue(val);
        if (coder.tracingEnabled()) {
            coder.trace(new XerTraceContents(bool.booleanValue() ? "TRUE" : "FALSE"));
        }
        return bool;
    }

    /**
     * Answers true, the same as XerChoice, marking BOOLEAN as an XML value list type for the
     * coder.
     */
    public boolean isXMLValueList() {
        return true;
    }
}
