/*
 * Decodes an XER SET element into its components, with attributes decoded first. Some mandatory
 * untagged fields are then decoded straight from the stream without element tags: the lone one
 * when it is the only non-attribute field with XER instructions, or each of them while empty
 * content is being decoded. Otherwise each child tag is read, mapped to a field index and decoded,
 * with the hasSet bits catching repeats. Mandatory untagged fields still missing are filled from
 * their empty encoding, and field presence is checked. Every normal return closes the scope opened
 * at the start and clears the empty-content flag set here.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SetInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTagDecoder;
import com.obvivia.metadata.XTags;
import com.obvivia.util.BitSet;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
  * Unless you are working with internals of ASN.1
  * encoding and decoding, 
  * you will never use methods in this class directly.
  */
public
class EXerSet extends EXerCollection {
    /**
     * The shared instance of this class.
     */
    public static EXerSet c_primitive = new EXerSet();
    protected EXerSet() { }
    static EXerPrimitive getInstance()
    {
        return c_primitive;
    }

    /**
     * This method is called by the encodable object during decoding. 
     * @exclude
     */
    protected
    AbstractData decode(final EXerCoder coder,
                final AbstractData data, final TypeInfo type,
                final EXerReader regularStream)
            throws DecoderException, IOException
    {
        try {
            final AbstractCollection obj = (AbstractCollection)data;
            final SetInfo setInfo = (SetInfo)type;
			final XTags setXTags = coder.getXERInstructions(type);
            final Fields fs = setInfo.getFields();
            final int numFields = fs.count(coder.getProject());
            // Bits are indexed by a field's position in fs, not by its field ID; the tag loop and
            // the final fill-in loop both use that position.
            final BitSet hasSet = new BitSet(numFields);
            TagDecoder tagDecoder;
            XTagDecoder xTagDecoder;
            FieldInfo untagged = null;
            boolean skippedUnknown = false;
            int numUntagged = 0;
            tagDecoder = setInfo.getTagDecoder();
            xTagDecoder = setInfo.getXTagDecoder();
            final boolean isExtensible = setInfo.isExtensible();
			final boolean isUntagged =
				(setXTags == null) ? false : setXTags.isUntagged();
			final boolean isEmpty = coder.isEmptyContent();
            if (type.isScope())
                coder.openScope(type);

            // handle attributes first
            if (setXTags != null && (setXTags.hasAttributes() || setXTags.hasAnyAttributes()))
            {
				decodeAttributes(coder, obj, setInfo, regularStream, setInfo.getAttributeTagDecoder(), hasSet);			
            }
            
            // check for untagged
            for (int i = 0; i < numFields; ++i) {
            	final FieldInfo fieldInfo = fs.getFieldInfo(i);
            	final XTags fieldXTags =
            		coder.getXERInstructions(fieldInfo.getTypeInfo(coder.getProject()));
            	if (fieldXTags == null) continue;
            	if (fieldXTags.isAttribute() || fieldXTags.isAnyAttributes()) continue;
            	++numUntagged;
            	if (!fieldXTags.isUntagged()) continue;
            	if (fieldInfo.isOptional() || fieldInfo.hasDefault()) continue;
            	untagged = fieldInfo;
            }
            // The flag is set only for an empty, non-untagged set, and the same conditions clear
            // it before each return.
            if (isEmpty && !isUntagged) coder.setDecodingEmptyContent(true);

            // The single field is decoded from regularStream with no tag, and the method returns
            // without reading any child tag.
            if ((numUntagged == 1) && (untagged != null)) {
            	final FieldInfo fieldInfo = untagged;
            	final TypeInfo fieldType =
            		fieldInfo.getTypeInfo(coder.getProject());
            	final int fieldID = fieldInfo.getFieldId();
            	final AbstractData valueObj =
            		coder.decodeValue(
            				obj.createInstance(fieldID), fieldType,
            				regularStream, fieldInfo, -1, null, false);
            	obj.setComponent(valueObj, fieldID);
            	if (type.isScope())
            		coder.closeScope(type);
    			if (isEmpty && !isUntagged) coder.setDecodingEmptyContent(false);
            	return data;
            }
            // The flag checked here may have been set just above or already by an enclosing value.
            if ((numUntagged > 0) && coder.isDecodingEmptyContent()) {
            	for (int i = 0; i < numFields; ++i) {
                	final FieldInfo fieldInfo = fs.getFieldInfo(i);
                	if (fieldInfo.isOptional() || fieldInfo.hasDefault()) continue;
                	final XTags fieldXTags =
                		coder.getXERInstructions(fieldInfo.getTypeInfo(coder.getProject()));
                	if (fieldXTags == null) continue;
                	if (!fieldXTags.isUntagged()) continue;
                	if (fieldXTags.isAttribute() || fieldXTags.isAnyAttributes()) continue;
                	final FieldInfo pos = fieldInfo;
                	final TypeInfo fieldType =
                		pos.getTypeInfo(coder.getProject());
                	final int fieldID = pos.getFieldId();
                	final AbstractData valueObj =
                		coder.decodeValue(
                				obj.createInstance(fieldID), fieldType,
                				regularStream, pos, -1, null, false);
                	obj.setComponent(valueObj, fieldID);                		
            	}
            	if (type.isScope())
            		coder.closeScope(type);
    			if (isEmpty && !isUntagged) coder.setDecodingEmptyContent(false);
            	return data;
            }
            OpenTypeDecoderStream stream = new OpenTypeDecoderStream(regularStream);
            
            // The tag loop is skipped for an empty element unless the set is untagged.
            if (!coder.isEmptyContent() || isUntagged) {
            for (;;) {
				final ETokenizer.Tag tag = coder.decodeTag(stream);
            	// The end tag is pushed back, not consumed here.
            	if (coder.isEndTag()) {
            		coder.pushbackToken();
                    break;
            	}
            	int p;
                // With no decoder of either kind, or a tag decoder with count 0, every tag maps to
                // field 0; a set with no fields gets -1, so each tag is treated as unknown.
                if (xTagDecoder != null)
                    p = xTagDecoder.getFieldIndex(tag.getNamespace(), tag.getLocalName());
                else if (tagDecoder != null && tagDecoder.count() != 0)
                    p = tagDecoder.getFieldIndex(tag.getNamespace(), tag.getLocalName(), fs);
                else p = numFields == 0 ? -1 : 0;
                
				if (p < 0) {
					// An untagged set stops at the first tag it does not know and pushes it back.
					// A non-extensible set rejects that tag. An extensible set skips the element
					// and records the skip for verifyFieldsPresence.
					if ((setXTags != null) && setXTags.isUntagged()) {
						coder.pushbackToken();
						break;
					}
				    if (!isExtensible) {
						throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null,
							tag.getName());	
					}
					// unknown element - skip it and go on with the next tag
					skippedUnknown = true;
					skipContents(coder, regularStream, stream, obj);
					stream.reset();
				}
				else {
					final FieldInfo fieldInfo = fs.getFieldInfo(p);
					if (fieldInfo.isRemoved()) {
						String description = "field '" +
							fieldInfo.getFieldName() + "'";
						coder.setFatalErrorFound();
						throw new DecoderException(ExceptionDescriptor._ber_field_removed, description);
					}
					// A field seen twice ends the loop for an untagged set, leaving the tag pushed
					// back; in any other set it is a fatal repeat error.
					if (hasSet.get(p)) {
						if (isUntagged) {
							coder.pushbackToken();
							break;
						}
						String description  = "field '" +
							fieldInfo.getFieldName() + "'";
						coder.setFatalErrorFound();
						throw new DecoderException(ExceptionDescriptor._field_repeat, description);
					}
					hasSet.set(p);
					if (fieldInfo.isRemoved()) {
						String description  = "field '" +
							fieldInfo.getFieldName() + "'";
						final DecoderException de =
							new DecoderException(ExceptionDescriptor._ber_field_removed, null);
						de.appendToContextTrace(description);
						coder.setFatalErrorFound();
						throw de;
					}
					final int pos = fieldInfo.getFieldId();
					final AbstractData subObj = obj.createInstance(pos);
					final XTags fieldXTags =
						coder.getXERInstructions(
								fieldInfo.getTypeInfo(coder.getProject()));
					final boolean untaggedField =
						(fieldXTags == null) ?
								false : fieldXTags.isUntagged();
					final boolean anyElementField =
						(fieldXTags == null) ?
								false : fieldXTags.isAnyElement();
					// Any-element fields and untagged open types are decoded from the
					// OpenTypeDecoderStream with no tag passed. Other untagged fields have their
					// tag token pushed back so their own decoding reads it again, and the last
					// argument is false for untagged fields.
					final boolean openType = anyElementField ||
						(untaggedField && coder.isOpenType(subObj));
					if (untaggedField && !openType) coder.pushbackToken();
					AbstractData fieldData;
					try {
						fieldData = coder.decodeValue(
							subObj, 
							fieldInfo.getTypeInfo(coder.getProject()),
							openType ? stream : regularStream,
							fieldInfo,
							-1,
							openType ? null : tag,
							!untaggedField);
					} catch (DecoderException e) {
						// Any decoding failure in a field marks the error fatal before it
						// propagates.
						coder.setFatalErrorFound();
						throw e;
					}
					obj.setComponent(fieldData, pos);
					stream.reset();
				}
            } // end for loop
            }
            
            // check for default untagged fields
            for (int i = 0; i < numFields; ++i) {
            	final FieldInfo fieldInfo = fs.getFieldInfo(i);
            	if (hasSet.get(i)) continue;
            	if (fieldInfo.isOptional() || fieldInfo.hasDefault())
            		continue;
            	final XTags fieldXTags =
            		coder.getXERInstructions(
            				fieldInfo.getTypeInfo(coder.getProject()));
            	if (fieldXTags == null) continue;
            	if (!fieldXTags.isUntagged()) continue;
            	if (fieldXTags.isAttribute() || fieldXTags.isAnyAttributes())
            		continue;
            	if (!coder.hasEmptyEncoding(fieldInfo.getTypeInfo(coder.getProject())))
            		continue;
            	AbstractData subObj;
				try {
					subObj = coder.getDataForEmpty(
					            fieldInfo.getTypeInfo(coder.getProject()));
				} catch (Exception e) {
					throw DecoderException.wrapException(e);
				}
            	obj.setComponent(subObj, fieldInfo.getFieldId());
            	hasSet.set(i);
            }
            
            verifyFieldsPresence(coder, obj, fs, skippedUnknown);
            if (type.isScope())
                coder.closeScope(type);
			if (isEmpty && !isUntagged) coder.setDecodingEmptyContent(false);
            return data;
        }
        catch (final MetadataException e)
        {
            throw DecoderException.wrapException(e);
        }
    }
}
