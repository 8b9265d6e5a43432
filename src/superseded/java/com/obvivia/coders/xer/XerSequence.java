package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

//----------------------------------------------------------
// XerSequence
//----------------------------------------------------------
public class XerSequence extends XerCollection {
//----------------------------------------------------------
    public static XerSequence c_primitive = new XerSequence();

//----------------------------------------------------------
// Construct a XerSequence encoder object.
// This primitve handles the encoding of an XER Sequence element
// from its corresponsing metadata information and data store.
//----------------------------------------------------------
    protected XerSequence() {
    }

//----------------------------------------------------------
// Do a raw XER decode of a sequence element.
// The following arguments are supplied:
// coder - the current XER codec
// data - the encoded input to decode.  The actual type of
// object handled by this decoder object must be the same as
// the type of object returned by this instance of
// createInstance() method.
// type - the ASN.1 type metadata for this element.
// stream - the XER input stream.
// This method will do the following:
// (1) Read the encoded XML harvesting field contents until there
// is no more contents to read.
// (2) Make sure all mandatory fields are present.
//----------------------------------------------------------
    public AbstractData decode(XerCoder coder, AbstractData data, TypeInfo type, XerReader stream ) throws DecoderException, IOException {

        try {
            // Get the Sequence information from the root element
            SequenceInfo sequence = (SequenceInfo)type;

            // List of the fields of the SEQUENCE 
            Fields fields = ((SequenceInfo)sequence).getFields();
            // Save the count of the number of fields in the SEQUENCE
            int n = fields.count(coder.getProject());
            
            // The current index into the list of fields
            int i = 0;


            // Bookmark the current tag variables
            if (type.isScope()) {
                coder.openScope(type);
            }

            // List of tag decoders for all the fields of the SEQUENCE 
            TagDecoders decoders = ((SequenceInfo)sequence).getTagDecoders();

            // True if the SEQUENCE is extensible
            boolean allowExt = sequence.isExtensible();

            // Make a reference to the data object as a collection object
            AbstractCollection collection = (AbstractCollection)data;

            // Open type stream gathers 'raw binary' when an unknown tag is encountered
            OpenTypeDecoderStream unknownOt = new OpenTypeDecoderStream(stream);

            // Index at which unknown extension elements are accepted.
            int insertionPoint = sequence.insertionPoint();

            // An insertion point of 0 means none; use the field count instead.
            if (insertionPoint == 0) {
                insertionPoint = n;
            }
            
            // EMPTY SEQUENCE - <Seq></Seq> or <Seq/> has no field contents to read
            if (!coder.isEmptyElement()) {

                // Tag of the current element encountered by the decoder
                String tag;

                // Element contents go here; we break out of this loop when coder.isEndTag
                // signals the lexical token is an end-tag
                ElementContentsLoop: for (;;) {

                    // Reset 'back-over storage' for in-line open types
                    unknownOt.reset();

                    // The tag is read through unknownOt so that its text is captured in case the
                    // element turns out to be an unknown extension.
                    tag = coder.decodeTag(unknownOt);

                    // Is this the matching end tag?  Push the token back for the caller.
                    if (coder.isEndTag()) {
                        coder.pushBack();
                        break ElementContentsLoop;
                    }

                    // Once all n fields have been consumed, unknown elements are accepted only
                    // when i equals the insertion point. With no explicit point, that means
                    // trailing extensions.
                    if (i >= n) {
                        // Past all known fields, only unknown extensions at the insertion point are accepted
                        if (allowExt && i == insertionPoint) {
                            // i is left unchanged, so any number of further unknown elements are
                            // accepted here.
                            skipContents(coder, stream, unknownOt, collection);
                            continue;
                        }

                        throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null, tag);
                    }

                    int j;

                    // Look for field name with the tag decoder of the current position, or
                    // use the current index directly if there is no tag decoder.
                    TagDecoder decoder = decoders.getTagDecoder(i, coder.getProject());

                    // With no tag decoder for position i, the element is taken to be field i
                    // whatever its name.
                    if (decoder != null && (decoder.count() != 0)) {
                        
                        j = decoder.getFieldIndex(tag, fields);

                    }
                    else {
                        j = i;
                    }

                
                    // A negative j means the tag matched no field that can follow position i.
                    if (j < 0) {
                        // The sequence does not allow unknown fields
                        if (!allowExt) {
                            // In a non-extensible SEQUENCE the error depends on field i: if it is
                            // mandatory, _field_omit names it; if it could be omitted,
                            // _unknown_field is raised.
                            FieldInfo fieldInfo = fields.getFieldInfo(i);
                        
                            if (!(fieldInfo.isOptional() || fieldInfo.hasDefault())) {
                                String errorData = "field '" + fieldInfo.getFieldName() + "'";

                                throw new DecoderException(ExceptionDescriptor._field_omit, errorData);
                            }
                            else {
                                throw new DecoderException(ExceptionDescriptor._unknown_field, null, null);
                            }
                        }
                        
                        // Unknown fields are only allowed at the extension insertion point
                        if (i < insertionPoint) {             
                        
                            // Every field skipped up to the insertion point must be optional
                            while (i < (insertionPoint - 1)) {
                                // For example, i = 0 and insertionPoint = 3 checks fields 0 and 1
                                // and leaves i at 2.
                                FieldInfo fieldInfo = fields.getFieldInfo(i);
                        
                                if (!(fieldInfo.isOptional() || fieldInfo.hasDefault())) {
                                    throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null, tag);
                                }
                                
                                ++i;
                            }
                            
                        }
                        else if (i > insertionPoint) {
                            //  If have already passed extension insertion point then this must be mis-order
                            throw new DecoderException( ExceptionDescriptor._xml_unknown_field, null, tag);
                        }

                        skipContents(coder, stream, unknownOt, collection);
                        continue;
                    }

                    // The next lookup starts after the matched field, so fields are read in
                    // definition order.
                    i = j + 1;

                    // Make a reference to this field's element information; this is the element
                    // that must be decoded.
                    FieldInfo fieldInfo = fields.getFieldInfo(j);

                    // A removed field that appears in the input is rejected, with its name added
                    // to the context trace.
                    if (!fieldInfo.isRemoved()) {
                        int fieldId = fieldInfo.getFieldId();
                
                        // Each field decodes into a fresh instance from createInstance(fieldId),
                        // using the actual tag as its element name.
                        collection.setComponent(coder.decodeValue( collection.createInstance(fieldId), fieldInfo.getTypeInfo(coder.getProject()), stream, fieldInfo, -1, tag, true), fieldId);
                    }
                    else {
                        String errorData = "field '" + fieldInfo.getFieldName() + "'";
                        DecoderException de = new DecoderException(ExceptionDescriptor._ber_field_removed, null);
                        
                        de.appendToContextTrace(errorData);
                        
                        throw de;
                    }
                    
                
                }
            }

            
            // Check version bracket grouping rules for cases where we transition from known constrained
            // fields to the extension addition group. The transition can occur from an extension root or
            // another extension addition group.
            
            if (allowExt && (i > 0) && (i < n)) {
                FieldInfo fieldInfo;

            
                 // Reference type of last known field; the start of a version bracket should have same group type
                boolean isGroupStart = fields.getFieldInfo(i - 1).isGroup();
                
                 // If next field continues the same group, the rest of that group must be optional.
                fieldInfo = fields.getFieldInfo(i);
                
                if (fieldInfo.isGrouped() && fieldInfo.isGroup(isGroupStart)) {
                
                    do {
                        if (!(fieldInfo.isOptional() || fieldInfo.hasDefault())) {
                            String errorData = "field '" + fieldInfo.getFieldName() + "'";
                            
                            throw new DecoderException(ExceptionDescriptor._ber_mandatory_field_in_group, errorData);
                        }
                        
                        i++;
                        fieldInfo = (i < n) ? fields.getFieldInfo(i) : null;
                    } while ((i < n) && fieldInfo.isGroup(isGroupStart));
                }
            }


            

            // Check that none of the remaining non-extension fields is mandatory.

            while (i < n) {
                // Absent extension fields are allowed here; an absent mandatory root field raises
                // _field_omit.
                FieldInfo fieldInfo = fields.getFieldInfo(i);

                if (!(fieldInfo.isOptional() || fieldInfo.hasDefault()) && !fieldInfo.isExtension()) {
                    String errorData = "field '" + fieldInfo.getFieldName() + "'";
                    
                    throw new DecoderException(ExceptionDescriptor._field_omit, errorData);
                }
                else {
                    i++;
                }
            }

            // Matches openScope above and is reached only when decoding succeeds.
            if (type.isScope()) {
                coder.closeScope(type);
            }

            return data;
        }
        catch (MetadataException e) {
            // Metadata lookup failures are reported as DecoderException.
            throw DecoderException.wrapException(e);
        }
    }
}
