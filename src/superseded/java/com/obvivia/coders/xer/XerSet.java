package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.Coder;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SetInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BitSet;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

//----------------------------------------------------------//
// public class XerSet 
//----------------------------------------------------------
public class XerSet extends XerCollection {
//----------------------------------------------------------

    public static XerSet c_primitive = new XerSet();

//----------------------------------------------------------
// Construct a XerSet object. 
// This primitve handles encoding of an XER SET element
// from its corresponding metadata information and data store.
//----------------------------------------------------------
    protected XerSet() {
    }

//----------------------------------------------------------
// Do a raw XER decode of a SET element.
// The following arguments are supplied:
// coder - the current XER codec
// data - the encoded input to decode.  The actual type of
// object handled by this decoder object must be the same 
// type of object returned by this instance of
// createInstance() method.
// type - the ASN.1 type metadata for this element.
// stream - the XER input stream.
// This method will do the following:
// 1) Read the encoded input matching the SET fields.
// 2) Make sure all mandatory fields are present.   
//----------------------------------------------------------
    public AbstractData decode( XerCoder coder, AbstractData data, TypeInfo type, XerReader stream) throws DecoderException, IOException {

        try {

            SetInfo set = (SetInfo)type;

            // Get the Fields of the SET
            Fields fields = set.getFields();
            // Get the number of SET fields
            int n = fields.count( coder.getProject() );

            // Set up the field mask to record the presence of each field.
            BitSet absent = new BitSet(n); 

            // Bookmark the current tag variables
            if (type.isScope()) {
                coder.openScope(type);
            }

            // Get the tag decoders for the SET fields
            TagDecoder decoder = set.getTagDecoder();
            // True if the SET is extensible
            boolean allowExt = set.isExtensible();
            // Make a reference to the data object as a collection object
            AbstractCollection collection = (AbstractCollection)data;
            
            // True if the extensible SET has encountered an unknown field
            boolean sawExt = false;

            // Open type stream gathers 'raw binary' when an unknown tag is encountered
            OpenTypeDecoderStream unknownOt = new OpenTypeDecoderStream(stream);

            // An empty element has no field contents to read
            if (!coder.isEmptyElement()) {
                ElementContentsLoop: 
                for (;;) {
            
                    // Reset 'back-over storage' for in-line open types
                    unknownOt.reset();

                    // Index of the field for the current element; it stays -1 until resolved.
                    int newepoint = -1;
                
                    // The tag is read through unknownOt so that its text is kept if the element
                    // turns out to be an unknown extension.
                    String tag = coder.decodeTag(unknownOt);

                    if (coder.isEndTag() ) { 
                        coder.pushBack();
                        break ElementContentsLoop;
                    }

                    if ((decoder != null) && (decoder.count() != 0)) {

                        // Search for the field index that corresponds to the tag.
                        newepoint = decoder.getFieldIndex(tag, fields);

                        if (newepoint < 0) {

                            // SET does not allow unknown fields
                            if (!allowExt) {
                                throw new DecoderException(ExceptionDescriptor._unknown_field, null);
                            }
                            else {
                                // Recorded so that verifyFieldsPresence applies the extension gap
                                // rules even if no known extension field was present.
                                sawExt = true;
                        
                                skipContents(coder,stream, unknownOt, collection);
                        
                                continue;
                            }
                        }
                    }
                    else {
                        // Without a tag decoder, every element maps to field 0, so a second
                        // element is reported as _field_repeat.
                        newepoint = (n == 0) ? -1 : 0;

                        if (newepoint < 0) {
                            // SET does not allow unknown fields
                            if (!allowExt) {
                                throw new DecoderException(ExceptionDescriptor._unknown_field, null);
                            }
                            sawExt = true;

                            skipContents(coder,stream, unknownOt, collection);

                            continue;
                        }
                    }

                    FieldInfo fieldInfo = fields.getFieldInfo(newepoint);

                    if (!fieldInfo.isRemoved()) {
                
                        // A second occurrence of the same field raises _field_repeat.
                        if (!absent.get(newepoint)) {
                            // Set the field to present
                            absent.set(newepoint);
                        }
                        else {
                            String errorData = "field '" +
                                fieldInfo.getFieldName() + "'";
                            throw new DecoderException(ExceptionDescriptor._field_repeat, errorData);
                        }

                        int fieldId = fieldInfo.getFieldId();
                    
                        collection.setComponent(coder.decodeValue( collection.createInstance(fieldId), fieldInfo.getTypeInfo(coder.getProject()), stream, fieldInfo, -1, tag, true), fieldId);

                
                    }
                    else {
                        String errorData = "field '" + fieldInfo.getFieldName() + "'";
                        // A removed field that appears in the input is rejected by name.
                        throw new DecoderException(ExceptionDescriptor._ber_field_removed, errorData);
                    }

                }  // Element contents loop
            }

            // Runs after the end tag has been pushed back, once every element is consumed.
            verifyFieldsPresence(coder, fields, absent, sawExt);

            if (type.isScope()) {
                coder.closeScope(type);
            }

        }
        catch (MetadataException e) {
            throw DecoderException.wrapException(e);
        }

        return data;

    }
    

//----------------------------------------------------------
// Verify all set mandatory fields are present.
//----------------------------------------------------------
    protected void verifyFieldsPresence(Coder coder, Fields fields, BitSet present, boolean sawExt) throws MetadataException, DecoderException {

        int n = fields.count( coder.getProject() );
        // gapPoint is the index of the first missing mandatory extension field not yet checked; n
        // means none.
        int gapPoint = n;
        int i = 0;

        while (i < n) {
            FieldInfo fieldInfo = fields.getFieldInfo(i);

            // A missing mandatory extension is an error only if a later extension is present.
            // Example: e1 is mandatory and absent, and e2 is present, so e1 is reported. If e2 is
            // absent too, there is no error.
            if (fieldInfo.isExtension()) {
                boolean sawExtField = false;
                // True if the gap starts at a missing mandatory field of a version bracket group
                boolean groupGap = false;

                if (fieldInfo.isGrouped()) {
                    // The group runs while the following fields match the first member's group
                    // kind.
                    boolean vbGroup = fieldInfo.isGroup();

                    do {
                        boolean isPresent = present.get(i);

                        sawExtField = sawExtField || isPresent;

                        if (!isPresent && !(fieldInfo.isOptional() || fieldInfo.hasDefault())) {
                            if (!groupGap && (i < gapPoint)) {
                                // Only the first missing mandatory member of a group is recorded;
                                // the check below rescans from there.
                                gapPoint = i;
                                groupGap = true;
                            }
                        }

                        // The guard keeps getFieldInfo from being called past the last field.
                        if (++i < n)
                            fieldInfo = fields.getFieldInfo(i);
                    } while ((i < n) && fieldInfo.isGroup(vbGroup));
                }
                else {
                    boolean isPresent = present.get(i);

                    sawExtField = sawExtField || isPresent;

                    if ((!isPresent && !(fieldInfo.isOptional() || fieldInfo.hasDefault())) && (i < gapPoint)) {
                        gapPoint = i;
                    }

                    i++;
                }

                // An unknown extension seen during decoding also triggers the check.
                if ((sawExtField || sawExt) && (i > gapPoint)) {
                    FieldInfo gapInfo;

                    while (gapPoint < i) {
                        gapInfo = fields.getFieldInfo(gapPoint);

                        if (!present.get(gapPoint)) {
                            if (!(gapInfo.isOptional() || gapInfo.hasDefault())) {
                                String errorData = "field '" + gapInfo.getFieldName() + "'";

                                // The error code depends on whether the gap started inside a
                                // version bracket group.
                                if (groupGap) {
                                    throw new DecoderException(ExceptionDescriptor._ber_mandatory_field_in_group, errorData);
                                }
                                else {
                                    throw new DecoderException( ExceptionDescriptor._mandatory_field, errorData);
                                }
                            } 
                        }
                        
                        gapPoint++;
                    }

                    // Everything up to i has been checked, so the pending gap is cleared.
                    gapPoint = n;
                } 
            }
            else {
                // Root fields must be present unless they are optional or have a default.
                if (!present.get(i) && !(fieldInfo.isOptional() || fieldInfo.hasDefault())) {
                    String errorData = "field '" + fieldInfo.getFieldName() + "'";

                    throw new DecoderException( ExceptionDescriptor._field_omit, errorData);
                } 
                i++;
            }
        }
    }
}
