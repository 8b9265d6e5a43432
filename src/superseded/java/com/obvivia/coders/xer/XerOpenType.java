/*
 * Encodes and decodes an ASN.1 open type value in XER, either as already-encoded bytes or as a
 * nested decoded value. encode prefers the stored encoded bytes and writes them verbatim. Only
 * when those bytes are null and a decoded value exists does it encode that value as a nested
 * element, which needs coder option 8 or an override of ignoreAutoEncDecOption. decode, given
 * option 8 and open type metadata, resolves the actual type and decodes a nested value. Otherwise,
 * or when no type resolves, it skips to the matching end tag and keeps the captured XML as the
 * encoded value.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OpenType;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.OpenTypeInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

class XerOpenType extends XerPrimitive {

    static XerOpenType c_primitive = new XerOpenType();

    protected XerOpenType() {
    }

    public void encode( XerCoder coder, AbstractData data, TypeInfo type, XerWriter stream) throws EncoderException, IOException {
        OpenType ot = (OpenType)data;
            
        byte[] encodedData = ot.getEncodedValue();

        AbstractData decodedData = ot.getDecodedValue();

        int dataLength = encodedData == null ? 0 : encodedData.length;

        // Stored encoded bytes win even when a decoded value is also set, because the decoded
        // value is only encoded when the bytes are null.
        if (encodedData == null && decodedData != null) {
            // Do Open Type auto-encoding (option 8 enables automatic encoding/decoding)
            if (!coder.getOption(8) && !ignoreAutoEncDecOption()) {
                throw new EncoderException(ExceptionDescriptor._zero_length_OpenType, null);
            }

            TypeInfo encodedType;
            String elementName;
            
            try {
                encodedType = decodedData.getTypeInfo();
            }
            catch (Exception e) {
                throw EncoderException.wrapException(e);
            }

            // For types in the builtin module, the element name comes from converting the builtin
            // ASN.1 type name with asn1TypeNameToXml; other types use their own type name.
            if (!encodedType.getASN1ModuleName().equalsIgnoreCase("builtin")) {
                elementName = encodedType.getASN1TypeName();
            }
            else {
                elementName = coder.asn1TypeNameToXml(decodedData.getBuiltinTypeInfo().getASN1TypeName());
            }
            
            // The nested element goes on its own indented line, and the undent followed by a
            // newline returns output to the outer level.
            coder.indent();
            coder.newline(stream);
            
            coder.encodeValue(decodedData, encodedType, stream, null, -1, elementName);
            
            coder.undent();
            coder.newline(stream);
        }
        else {
            // Here dataLength is 0 either when both values are null or when the encoded bytes are
            // empty, and both cases are rejected.
            if (dataLength == 0) {
                throw new EncoderException(ExceptionDescriptor._zero_length_OpenType, null);
            }
            else {
                coder.writeBytes(encodedData, dataLength, stream);
                coder.newline(stream);
            }
        }


    }

    public AbstractData decode( XerCoder coder, AbstractData data, TypeInfo type, XerReader stream) throws DecoderException, IOException {
        OpenType dst = (OpenType)data;

        // If auto-decoding is requested and the type can be resolved, decode open type contents into a sub-tree.
        if (coder.getOption(8) && (type instanceof OpenTypeInfo)) {
            try {
                // A null result means no actual type was found, and decoding falls through to
                // capturing the raw XML below.
                TypeInfo resolvedType = coder.getResolver().resolve(dst, (OpenTypeInfo)type);

                if (resolvedType != null) {
                    AbstractData data2 = resolvedType.createInstance(coder.getProject());

                    String elementName;
                    
                    if (!resolvedType.getASN1ModuleName().equalsIgnoreCase("builtin")) {
                        elementName = resolvedType.getASN1TypeName();
                    }
                    else {
                        elementName = coder.asn1TypeNameToXml(data2.getBuiltinTypeInfo().getASN1TypeName());
                    }

                    dst.setDecodedValue(coder.decodeValue(data2, resolvedType, stream, null, -1, elementName, false));
                    
                    // No need to keep encoding since it's decoded
                    dst.setEncodedValue(null);

                    return dst;
                }
            } catch (Exception ex) {
                // Any exception raised during resolution or nested decoding is rethrown through
                // DecoderException.wrapException.
                throw DecoderException.wrapException(ex);
            }
        }

        // Otherwise skip over the contents up to the matching end tag and
        // store the serialized XML of the element as the encoded value.
        boolean needsPushBack = true;
        
        OpenTypeDecoderStream ins;
        // An existing capture stream is reset and reused rather than wrapped again. A new wrapper
        // reads the start tag itself, so that tag is part of what it saves, and that path then
        // skips the pushBack call.
        if (stream instanceof OpenTypeDecoderStream) {
            ins = (OpenTypeDecoderStream)stream;
            
            ins.reset();
        }
        else {
            ins = new OpenTypeDecoderStream(stream);
            
            // backup "start of tag"
            coder.decodeStartTag(ins);
            needsPushBack = false;
        }

        // Skip to end tag for open type tail
        coder.skipContents(ins);

        if (needsPushBack) {
            coder.pushBack();
        }
        
        // The saved bytes become the encoded value, so a later encode writes them back out
        // verbatim through writeBytes.
        dst.setEncodedValue(ins.getSavedBytes());
        
        return dst;

    }

    /**
     * Returning false means encode needs option 8 for auto-encoding, while a subclass that returns
     * true lifts that requirement.
     */
    public boolean ignoreAutoEncDecOption() {
        return false;
    }
}
