/*
 * Encodes and decodes ASN.1 BOOLEAN values as XML, either as character content or as an empty
 * element named after the value, such as <true/>. nameForValue supplies the spelling for both
 * directions, taking a namelist member name for 1 or 0 when the XER instructions provide one. The
 * shared instance is reached through getInstance.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

final class EXerBOOLEAN extends EXerPrimitive {

    static EXerPrimitive getInstance() {
        return c_primitive;
    }

    @Override
    protected void encode(EXerCoder pCoder, AbstractData pADO, TypeInfo pTI, EXerWriter pWriter) throws EncoderException {
        try {
            BOOLEAN lBO = (BOOLEAN) pADO;
            XTags props = pCoder.getXERInstructions(pTI);

            if (pCoder.tracingEnabled()) {
                pCoder.trace(new EXerTraceContents(lBO.booleanValue() ? "TRUE" : "FALSE"));
            }
            if (props != null
                    && (props.isModifiedEncodings() || props.isText())) {
                pWriter.characters(nameForValue(lBO.booleanValue(), props));
            } else {
                pWriter.emptyElement(nameForValue(lBO.booleanValue(), props), null);
            }
        } catch (Exception lExc) {
            throw EncoderException.wrapException(lExc);
        }

    }

    /**
     * Falls back to "true" or "false" when there is no namelist or it has no member for this
     * value.
     */
    String nameForValue(boolean pValue, XTags pProperties) {
        if (pProperties != null && pProperties.hasNamelist()) {
            String s = pProperties.getProperties().getXMLNames().getMemberName(pValue ? 1L : 0L);
            if (s != null) {
                return s;
            }
        }
        return pValue ? "true" : "false";
    }

    @Override
    protected AbstractData decode(EXerCoder pCoder, AbstractData pADO, TypeInfo pTI, EXerReader pReader) throws DecoderException, IOException {
        BOOLEAN lBO = (BOOLEAN) pADO;
        String raw = null;
        XTags props = pCoder.getXERInstructions(pTI);
        // Outside a list this branch is entered only with props non-null, so the props calls in
        // the flags choice cannot meet null.
        if (pCoder.isInList()
                || (props != null
                && (props.isModifiedEncodings() || props.isText() || props.isAttribute()))) {
            int flags;
            // List items use flag 128. Otherwise flag 1 is used, plus 0x20 for text whose
            // whitespace is replaced but not collapsed, or plus 0x40 when the value is not text or
            // collapse is set.
            if (pCoder.isInList()) {
                flags = 128;
            } else {
                flags = 1;
                if (props.isText() && !props.isWhitespaceCollapse()) {
                    if (props.isWhitespaceReplace()) {
                        flags |= 0x20;
                    }
                } else {
                    flags |= 0x40;
                }
            }

            raw = pCoder.getString(pReader, flags);
        } else {
            ETokenizer.Tag tag = pCoder.decodeEmptyElementTag(pReader);
            if (tag.numberOfAttributes() > 0) {
                pCoder.checkAttributes(pTI, props);
            }

            raw = tag.getLocalName();
        }
        boolean b;
        // Accepted inputs are the two names from nameForValue plus "1" and "0". With a namelist
        // member for 1, the word "true" no longer matches the first test.
        if (raw.equals(nameForValue(true, props))) {
            b = true;
        } else if (raw.equals(nameForValue(false, props))) {
            b = false;
        } else if (raw.equals("1")) {
            b = true;
        } else if (raw.equals("0")) {
            b = false;
        } else {
            throw new DecoderException(ExceptionDescriptor._xml_boolean_value, null, raw);
        }
        lBO.setValue(b);
        if (pCoder.tracingEnabled()) {
            pCoder.trace(new EXerTraceContents(b ? "TRUE" : "FALSE"));
        }

        return lBO;
    }

    @Override
    public boolean isXMLValueList() {
        return true;
    }

    static EXerPrimitive c_primitive = new EXerBOOLEAN();
}
