/*
 * Decodes an XER SEQUENCE value from an EXerReader into an AbstractCollection, driven by the
 * SequenceInfo metadata and the XER instructions attached to the type. A USE-QNAME sequence is
 * read as one text value and split into its URI and local-name components. Any other sequence
 * first sets up the leading EMBED-VALUES and USE-ORDER components, splits the fields into element
 * fields and attribute fields, and decodes the attributes. It then handles nil and empty content
 * and passes the element content to decodeUseOrderElements, to a single nil-component decode, or
 * to decodeElements. The coder carries shared state across these calls: scope, the embed-values
 * stack, the empty-content flag and the token pushback, and each is set and restored in matching
 * pairs.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.asn1.AbstractString32;
import com.obvivia.asn1.Enumerated;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.EnumeratedInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XNamespace;
import com.obvivia.metadata.XTagDecoder;
import com.obvivia.metadata.XTagDecoders;
import com.obvivia.metadata.XTags;
import com.obvivia.metadata.XTagsProperties;
import com.obvivia.metadata.XUseOrder;
import com.obvivia.util.BitSet;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * Encoding rules implementation class for XER SEQUENCE
 */
public class EXerSequence extends EXerCollection {
    /** primitive type support object */
    public static EXerSequence c_primitive = new EXerSequence();

    /**
     * Component indexes used only by the USE-QNAME branch of decode: the namespace URI goes into
     * component 0 and the local name into component 1.
     */
    public static int cQNAME_URI_FIELD = 0;
    public static int cQNAME_NAME_FIELD = 1;

    /**
     * This constructor is protected by design.  One object is sufficient for all uses of this class.
     */
    protected EXerSequence() {
    }

    /**
     * This method returns the one instance for this primitive type.
     */
    static EXerPrimitive getInstance() {
        // The single shared instance is returned; the class keeps no per-call state in fields, so
        // every decode call shares it.
        return c_primitive;
    }



    /**
     * Perform the primitive decoding for the type in buf
     * into the AbstractData structure aData provided
     *
     * @param	coder	the decoder object
     * @param	aData	the output decoded value
     * @param	aInfo	the type information for the type to be decoded
     * @param   buf     the input byte source
     *
     * @return  the filled in AbstractData object
     */
    protected AbstractData decode(EXerCoder coder, AbstractData aData,
            TypeInfo aInfo, EXerReader buf) throws DecoderException, IOException
    {
        // MetadataException from any metadata lookup in either branch is caught at the end of this
        // try and rethrown as a DecoderException.
        try {
            ETokenizer.Tag tag = coder.mTag;
            AbstractCollection collection = (AbstractCollection) aData;
            SequenceInfo seqInfo = (SequenceInfo) aInfo;
            XTags xerInfo = coder.getXERInstructions(aInfo);

            //create a BitSet to keep track of components that have been
            //decoded 
            Fields fields = seqInfo.getFields();
            // Index of the first ordinary component; it is raised past the EMBED-VALUES component
            // and then past the USE-ORDER component when those instructions are present, so both
            // of them always come before the regular fields.
            int start = 0;
            int fieldCount = fields.count(coder.getProject());
            // Read once here, because the decoding below can change what the coder reports about
            // the current element's content.
            boolean isEmpty = coder.isEmptyContent();
            if (xerInfo == null || !xerInfo.isUseQname()) {
                // Paired with closeScope before the return below; a USE-QNAME value has no
                // components that open types could refer to.
                if (aInfo.isScope()) {
                    coder.openScope(aInfo);
                }
                AbstractContainer embedValues = null;
                AbstractContainer useOrderValues = null;
                EnumeratedInfo enumInfo = null;
                // One bit per component index. It records the EMBED-VALUES, USE-ORDER and nil
                // components as they are set, and it is also passed to the attribute decoder, so
                // later steps can test which components already hold a value.
                BitSet componentsSet = new BitSet(fieldCount);

                // With no XER instructions on the type, every instruction flag is taken as false.
                boolean embed = xerInfo == null ? false : xerInfo.isEmbedValues();
                boolean useNil = xerInfo == null ? false : xerInfo.isUseNil();
                boolean defaultForEmpty = xerInfo == null ? false : xerInfo.isDefaultForEmpty();
                boolean untagged = xerInfo == null ? false : xerInfo.isUntagged();

                // Both stay -1 unless the field loop finds a matching element field.
                int nilField = -1;
                int defaultField = -1;

                // One slot larger than the field count so decodeElements can always read
                // elemFields[index++] one step past the last element field without leaving the
                // array; the extra slot holds 0 and is then replaced by fieldCount.
                int[] elemFields = new int[fieldCount+1];
                int elemFieldLen = 0;
                int useOrderStart = 0;

                boolean extensible = seqInfo.isExtensible();

                XUseOrder useOrder = null;
                boolean hasUntaggedField = false;
                boolean whitespaceDecoded = coder.isWhitespaceContent();
                boolean checkPresence = false;

                if (embed) {
                    try {
                        // The EMBED-VALUES list is created as component start (0), marked as set
                        // and pushed on the coder, so nested decoding reaches this same list until
                        // the matching popEmbedValues near the end of this method.
                        embedValues = (AbstractContainer) collection.createInstance(start);
                        componentsSet.set(start);
                        collection.setComponent(embedValues, start++);

                        coder.pushEmbedValues(embedValues);
                    }
                    catch (Exception e) {
                        throw DecoderException.wrapException(e);
                    }
                }
                if (xerInfo != null && xerInfo.isUseOrder()) {
                    try {
                        // The USE-ORDER component is a container whose element type is an
                        // enumeration; each decoded element later adds one enumerated value to it,
                        // naming the field that was read.
                        ContainerInfo containerInfo = 
                            (ContainerInfo)fields.getFieldInfo(start).getTypeInfo(coder.getProject());
                        useOrderValues = (AbstractContainer) collection.createInstance(start);
                        enumInfo = (EnumeratedInfo) containerInfo.getElementType(coder.getProject());
                        // Under USE-NIL the ordered fields belong to the nil component's own type
                        // and are numbered from 0 there, so the offset is -1; otherwise
                        // enumeration value v maps to field v + start + 1.
                        useOrderStart = (useNil) ? -1 : start;

                        XTagsProperties xerProps = xerInfo.getProperties();
                        if (xerProps != null)
                            useOrder = xerProps.getUseOrder();

                        componentsSet.set(start);
                        collection.setComponent(useOrderValues, start++);
                    }
                    catch (Exception e) {
                        throw DecoderException.wrapException(e);
                    }
                }

                // Fields whose XER instructions mark them as ATTRIBUTE or ANY-ATTRIBUTES are left
                // out; every other field is an element field. Because each match overwrites them,
                // nilField ends up as the last optional element field and defaultField as the last
                // element field.
                for (int i = start; i < fieldCount; i++) {
                    FieldInfo fInfo = fields.getFieldInfo(i);
                    XTags fInfoXerInfo = coder.getXERInstructions(fInfo.getTypeInfo(coder.getProject()));
                    if (fInfoXerInfo == null || (!fInfoXerInfo.isAttribute() && !fInfoXerInfo.isAnyAttributes())) {
                        if (useNil && fInfo.isOptional()) {
                            nilField = i;
                        }
                        if (defaultForEmpty && !useNil && !embed) {
                            defaultField = i;
                        }
                        // Only untagged fields that are mandatory and have no default count; such
                        // a field may consume content even when the element looks empty.
                        if (fInfoXerInfo != null && fInfoXerInfo.isUntagged() && 
                            !fInfo.isOptional() && !fInfo.hasDefault()) 
                        {
                            hasUntaggedField = true;
                        }
                        elemFields[elemFieldLen++] = i;
                    }
                }

                //check if any attributes have been decoded (independently of
                //untagged members)
                if (xerInfo != null && 
                    (xerInfo.hasAttributes()|| xerInfo.hasAnyAttributes() || useNil))  {
                    // Attributes are decoded through the sequence's attribute tag decoder before
                    // any child element, and each component they fill is marked in componentsSet.
                    decodeAttributes(coder, collection, seqInfo, buf, seqInfo.getAttributeTagDecoder(), componentsSet);
                }

                boolean isNil = false;
                if (useNil) {
                    // The nil state is the bit for the nil component in componentsSet, since
                    // attribute decoding is the only step so far that can set that bit.
                    isNil = componentsSet.get(nilField);
                }
                // A nil value must be an empty element with no whitespace; anything else fails
                // with an end-tag-expected error.
                if (isNil) {
                    //it is an error to have more than the nil attribute when
                    //the content is empty
                    if (!isEmpty)
                        throw new DecoderException(ExceptionDescriptor._xml_end_tag_expected, null, "got: non-empty content");
                    else if (whitespaceDecoded)    //may have been used for the nil value
                        throw new DecoderException(ExceptionDescriptor._xml_end_tag_expected, null, "got: WhitespaceContent");
                }

                if (isEmpty && !untagged) {
                    // Lets nested decoders know they are reading empty content. The same condition
                    // clears the flag before returning, so the two calls always come as a pair.
                    coder.setDecodingEmptyContent(true);
                }

                // This branch reads no element content. It is taken when there are no element
                // fields at all, or when the content is empty or nil, the sequence is not
                // untagged, and a mandatory untagged field (or USE-NIL without nil) is allowed
                // only where DEFAULT-FOR-EMPTY applies without whitespace. For example, an empty
                // non-nil element with USE-NIL but no DEFAULT-FOR-EMPTY skips this branch and
                // decodes the nil component below.
                if (elemFieldLen == 0 ||
                    (isEmpty || isNil) && 
                    (!useNil || isNil || (defaultForEmpty && !whitespaceDecoded)) &&
                    !untagged &&
                    (!hasUntaggedField || (defaultForEmpty && !whitespaceDecoded))) 
                {
                    if (embedValues != null) {
                        // The next token is read and pushed back, so it stays in the stream for
                        // the caller to consume while the coder has passed over any content before
                        // it.
                        if (!isEmpty || whitespaceDecoded) {
                            //an EMBED-VALUES element with content: the next tag
                            //is decoded and pushed back
                            coder.decodeTag(buf);
                            coder.pushbackToken();
                        }
                    }
                    else if (extensible) {
                        // An extensible sequence with nothing to decode still has to pass over any
                        // unknown child elements before the end tag.
                        if (!isEmpty || whitespaceDecoded)
                            skipElements(coder, collection, buf);
                    }

                    // The decoding paths in the else branch check field presence themselves, so
                    // the check runs here only for this branch.
                    checkPresence = true;
                }
                else {
                    if (useOrderValues != null) {
                        SequenceInfo orderInfo = seqInfo;
                        AbstractCollection orderCollection = collection;
                        BitSet orderSet = componentsSet;
                        int[] orderElemFields = elemFields;
                        int orderElemFieldLen = elemFieldLen;
                        // Under USE-NIL the order-driven decode works on the nil component's type.
                        // That type gets its own element-field list and BitSet, and a new nil
                        // component is created and marked set before its elements are read.
                        if (useNil)   //the ordered elements are held by the nil component
                        {
                            //At decoding, the nil component is created as a place holder
                            //for the following element list.
                            orderInfo = (SequenceInfo) fields.getFieldInfo(nilField).getTypeInfo(coder.getProject());
                            Fields nilFields = orderInfo.getFields();
                            int nilFieldCount = nilFields.count(coder.getProject());
                            orderSet = new BitSet(nilFieldCount);
                            orderElemFields = new int[nilFieldCount];
                            orderElemFieldLen = 0;
                            for (int i = 0; i < nilFieldCount; i++) {
                                XTags fInfoXerInfo = coder.getXERInstructions(nilFields.getFieldInfo(i).getTypeInfo(coder.getProject()));
                                if (fInfoXerInfo == null || (!fInfoXerInfo.isAttribute() && !fInfoXerInfo.isAnyAttributes())) {
                                    orderElemFields[orderElemFieldLen++] = i;
                                }
                            }
                            try {
                                orderCollection = (AbstractCollection) collection.createInstance(nilField);
                            }
                            catch (Exception e) {
                                throw DecoderException.wrapException(e);
                            }
                            collection.setComponent(orderCollection, nilField);
                            componentsSet.set(nilField);
                        }
                        decodeUseOrderElements(
                            coder,
                            orderCollection,
                            orderInfo, 
                            buf,
                            useOrderValues,
                            enumInfo,
                            useOrderStart,
                            useOrder,
                            orderSet,
                            orderElemFields,
                            orderElemFieldLen);
                    }
                    else if (useNil) {
                        // USE-NIL without USE-ORDER: all element content belongs to the single nil
                        // component, decoded as one value with no tag handed over.
                        FieldInfo field = fields.getFieldInfo(nilField);
                        int fid = field.getFieldId();
                        AbstractData fieldData = null;
                        fieldData = coder.decodeValue(collection.createInstance(fid), 
                                                      field.getTypeInfo(coder.getProject()), buf, field, -1, null, true);
                        collection.setComponent(fieldData, fid);
                        componentsSet.set(nilField);
                    } 
                    else {
                        decodeElements(
                            coder,
                            collection,
                            seqInfo,
                            buf,
                            tag,
                            xerInfo,
                            elemFields,
                            elemFieldLen,
                            fields,
                            extensible,
                            hasUntaggedField);
                    }
                }

                // With EMBED-VALUES, empty content and no DEFAULT-FOR-EMPTY, an empty string is
                // recorded if nothing was recorded during decoding, so the list always holds one
                // entry for the content.
                if (isEmpty && embedValues != null && !defaultForEmpty && (!useNil || !isNil) && 
                    embedValues.getSize() == 0) 
                {
                    coder.setNextEmbedValue(""); 
                }
                // DEFAULT-FOR-EMPTY applies to empty content without whitespace, or to a nil
                // value; a clone of the default from the XER properties is used, not the instance
                // they hold.
                if (defaultForEmpty && 
                    (isEmpty && !whitespaceDecoded || isNil)) 
                {
                    // If isNil, we can set the default value, since
                    // it may have to be set as it was decoded from
                    // DEFAULT-FOR-EMPTY.
                    AbstractData defValue = (AbstractData) xerInfo.getProperties().getDefaultValue().clone();

                    // With EMBED-VALUES the default is handed to the coder's embed-values
                    // handling, and under USE-NIL a fresh nil component is also stored. Without
                    // EMBED-VALUES the default becomes the nil component when USE-NIL is set and
                    // the value is not nil. When USE-NIL is not set it fills defaultField. A nil
                    // value under USE-NIL stores nothing.
                    if (embedValues != null && !isNil) {
                        coder.setDefaultEmbedValue(defValue);
                        if (useNil) {
                            AbstractData use = null;
                            try {
                                use = collection.createInstance(nilField);
                            }
                            catch (Exception exc) {
                                throw DecoderException.wrapException(exc);
                            }
                            collection.setComponent(use, nilField);
                            componentsSet.set(nilField);
                        }
                    }
                    else { 
                        if (useNil && !isNil) {
                            collection.setComponent(defValue, fields.getFieldInfo(nilField).getFieldId());
                            componentsSet.set(nilField);
                        }
                        else {
                            if (!useNil) {
                                collection.setComponent(defValue, fields.getFieldInfo(defaultField).getFieldId());
                                componentsSet.set(defaultField);
                            }
                        }
                    }
                }

                // Matches the pushEmbedValues done at the start, so outer levels see their own
                // list again; a failure is rethrown as a DecoderException.
                if (embedValues != null) {
                    try {
                        coder.popEmbedValues();
                    }
                    catch (EncoderException ee) {
                        throw DecoderException.wrapException(ee);
                    }
                }
                if (checkPresence) {
                    verifyFieldsPresence(coder, collection, fields, false);
                }

                if (isEmpty && !untagged) {
                    coder.setDecodingEmptyContent(false);
                }
                // Paired with the openScope at the start; the test is the same, so scope opening
                // and closing stay balanced.
                if (aInfo.isScope()) {
                    coder.closeScope(aInfo);
                }

                return aData;
            }
            else {
                //Add handling of the QNAME flag
                EXerCoder.XMLQName xmlobj = coder.parseQName(coder.getString(buf, (coder.isInList()) ? 128 : 1));
                XNamespace ns = xmlobj.getNs();
                String value = xmlobj.getLocalName();
                try {
                    // The URI component is filled only when the name carries a namespace;
                    // otherwise component 0 stays unset.
                    if (ns != null) {
                        AbstractData uri = collection.createInstance(cQNAME_URI_FIELD);
                        // The component may be a 16-bit or 32-bit string type; a component of any
                        // other type is stored without a value assigned.
                        if (uri instanceof AbstractString16) ((AbstractString16) uri).setValue(ns.getURI());
                        else
                            if (uri instanceof AbstractString32) ((AbstractString32) uri).setValue(ns.getURI());
                        collection.setComponent(uri, cQNAME_URI_FIELD);
                    }
                    AbstractData name = collection.createInstance(cQNAME_NAME_FIELD);
                    if (name instanceof AbstractString16) ((AbstractString16) name).setValue(value);
                    else
                        if (name instanceof AbstractString32) ((AbstractString32) name).setValue(value);
                    collection.setComponent(name, cQNAME_NAME_FIELD);
                    return collection;
                }
                catch (Exception e) {
                    // The coder is marked as having hit a fatal error before the exception is
                    // wrapped and rethrown.
                    coder.setFatalErrorFound();
                    throw DecoderException.wrapException(e);
                }
            }
        }


        catch (MetadataException e) {
            throw DecoderException.wrapException(e);
        }
    }


    /**
     * Decodes the child elements of a USE-ORDER sequence in whatever order they appear. Each tag
     * is matched against elemFields, and its position in that list is used as a position in the
     * enumeration list. The enumerated value is then mapped to a field index, either by offset or
     * through the XUseOrder table. The value is appended to useOrderValues after the field
     * decodes, so the list records the order in which the fields were read.
     */
    private void decodeUseOrderElements(
        EXerCoder aCoder,
        AbstractCollection aData,
        SequenceInfo seqInfo,
        EXerReader aBuf,
        AbstractContainer useOrderValues,
        EnumeratedInfo enumInfo,
        int useOrderFieldStart,
        XUseOrder useOrder,
        BitSet componentsSet,
        int[] elemFields,
        int elemFieldLen) throws MetadataException, DecoderException, IOException
    {
        XTags xInfo = aCoder.getXERInstructions(seqInfo);
        MemberList list = enumInfo.getEnumerationList();

        Fields fields = seqInfo.getFields();
        int fieldCount = fields.count(aCoder.getProject());
        boolean empty = false;

        // Only an extensible sequence may contain elements that match no field; they are skipped
        // instead of rejected.
        boolean isElements = seqInfo.isExtensible();

        Enumerated ele = null;
        Enumerated value = null;
        try {
            // A scratch enumeration instance, used only to look up the Enumerated value for each
            // position in the member list.
            ele = (Enumerated)enumInfo.createInstance(aCoder.getProject()); 
        }
        catch (Exception e) {
            throw DecoderException.wrapException(e);
        }

        // Open-type and ANY-ELEMENT fields are decoded from this stream, which holds the element
        // being read; it is reset after each element so the next one starts fresh.
        OpenTypeDecoderStream stream = new OpenTypeDecoderStream(aBuf);
        for (;;) {
            ETokenizer.Tag tag = aCoder.decodeTag(stream);
            // The closing tag of the sequence ends the loop and is pushed back so the caller can
            // consume it.
            if (aCoder.isEndTag()) {
                aCoder.pushbackToken();
                break;
            }

            // The result is a position within elemFields, not a field index, and it picks the
            // enumeration member at the same position.
            int i = resolveTag(aCoder, fields, tag, elemFields, elemFieldLen);
            if (i >= 0) {
                value = ele.lookupValue(list.getValue(i));
                // Without a USE-ORDER table the field index is offset-based. For example, with
                // EMBED-VALUES at 0 and USE-ORDER at 1, useOrderFieldStart is 1 and value 0 gives
                // 0 + 1 + 1 = 2, the first regular field; under USE-NIL the offset is -1 and value
                // 0 gives field 0 of the nil component.
                if (useOrder == null)
                    i = (int) value.longValue() + useOrderFieldStart + 1;
                else
                    i = useOrder.getFieldIndex(value);
            }

            if (i < 0) {
                if (!isElements)
                    throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null, tag.getName());
                // The flag tells verifyFieldsPresence that an unknown element was skipped.
                empty = true;
                skipContents(aCoder, aBuf, stream, aData);
                stream.reset();
                continue;
            }

            FieldInfo field = fields.getFieldInfo(i);
            if (field.isRemoved()) { //check if the field has been removed
                String fieldName = new StringBuffer().append("field '").append(field.getFieldName()).append("'").toString();
                aCoder.setFatalErrorFound();
                throw new DecoderException(ExceptionDescriptor._ber_field_removed, fieldName);
            }
            // Each field may appear only once; a second element for a field that is already set is
            // a repeat error.
            if (componentsSet.get(i)) {
                String fieldName = new StringBuffer().append("field '").append(field.getFieldName()).append("'").toString();
                throw new DecoderException(ExceptionDescriptor._field_repeat, fieldName);
            }
            componentsSet.set(i);
            int fieldID = field.getFieldId();
            AbstractData aData2 = aData.createInstance(fieldID);
            XTags xerField = aCoder.getXERInstructions(field.getTypeInfo(aCoder.getProject()));
            boolean anyElement = xerField != null && xerField.isAnyElement();
            boolean untagged = xerField != null && xerField.isUntagged();
            // An ANY-ELEMENT field, or an untagged field whose value is an open type, is decoded
            // from the stream with no tag; other fields get the already-read tag and decode from
            // the main reader.
            boolean openType = anyElement || untagged && aCoder.isOpenType(aData2);
            try {
                aData2 = aCoder.decodeValue(aData2, field.getTypeInfo(aCoder.getProject()), (openType) ? 
                    stream : aBuf, field, -1, (openType) ? null : tag, true);
            }
            catch (DecoderException e) {
                aCoder.setFatalErrorFound();
                throw e;
            }
            aData.setComponent(aData2, fieldID);

            useOrderValues.addElement(value);
            stream.reset();               
        }
        verifyFieldsPresence(aCoder, aData, fields, empty);
    }


    /**
     * Returns the position in elemFields of the first field whose element name matches the tag, or
     * -1. The name is the XER NAME instruction if there is one, otherwise the field name. The
     * namespace must be the same XNamespace object as the tag's.
     */
    protected int resolveTag(EXerCoder coder, Fields fields, ETokenizer.Tag tag, int[] elemFields, int elemFieldLen) throws MetadataException
    {
        for (int i = 0; i < elemFieldLen; i++) {
            FieldInfo field = fields.getFieldInfo(elemFields[i]);
            XTags xerInfo = coder.getXERInstructions(field.getTypeInfo(coder.getProject()));
            XNamespace ns = null;
            String name = field.getFieldName();
            if (xerInfo != null) {
                ns = xerInfo.getNamespace();
                if (xerInfo.hasName())
                    name = xerInfo.getName();
            }

            if (name.equals(tag.getLocalName()) && ns == tag.getNamespace()) {
                return i;
            }
        }
        return -1;
    }    
   
    
    /**
     * Decodes the child elements of an ordinary sequence in field order. elemIndex is the field
     * expected next and index is the next slot to read from elemFields. Each tag is mapped to a
     * field through the sequence's tag decoders. Fields that are jumped over must be optional,
     * defaulted, or untagged with an empty encoding. Unknown elements are skipped only where the
     * extension insertion point allows. Absent fields are checked at the end.
     */
    private void decodeElements(
        EXerCoder coder,
        AbstractCollection collection,
        SequenceInfo seqInfo, 
        EXerReader aBuf,
        ETokenizer.Tag tag,
        XTags xerInfo,
        int[] elemFields,
        int elemFieldLen,
        Fields fields,
        boolean extensible,
        boolean hasUntaggedField) throws MetadataException, DecoderException, IOException 
    {
        FieldInfo field;
        AbstractData data;

        int index = 0;
        // Callers reach this method only with at least one element field, so slot 0 is always a
        // real field.
        int elemIndex = elemFields[index++];
        int fieldCount = fields.count(coder.getProject());
        boolean untaggedSeq = (xerInfo == null) ? false : xerInfo.isUntagged();

        boolean hasWS = false;
        boolean unknownElement = false;

        // Whitespace content under EMBED-VALUES counts as content to decode, not as an empty
        // element.
        if (coder.levelHasEmbedValues() && coder.isWhitespaceContent()) {
            hasWS = true;
        }

        if (!coder.isEmptyContent() || untaggedSeq || hasUntaggedField || hasWS) {
            // The position where unknown extension elements may appear; 0 is replaced below by
            // fieldCount, so unknown elements are then accepted only after the last field.
            int decodeLevel = seqInfo.insertionPoint();

            // A lone mandatory untagged field takes the whole content: it is decoded with no tag
            // and no wrapping element, and nothing else is read.
            if (elemFieldLen == 1) {
                //a single mandatory untagged element takes the whole content
                field = fields.getFieldInfo(elemIndex);
                TypeInfo fieldType = field.getTypeInfo(coder.getProject());
                XTags fieldXer = coder.getXERInstructions(fieldType);
                if (fieldXer != null && fieldXer.isUntagged() && !field.isOptional() && !field.hasDefault()) {
                    int fID = field.getFieldId();
                    collection.setComponent(coder.decodeValue(collection.createInstance(fID),
                        field.getTypeInfo(coder.getProject()), aBuf, field, -1, null, false), fID);
                    // Under EMBED-VALUES, after an untagged CHOICE with content, the next token is
                    // read and pushed back, leaving it for the caller.
                    if (coder.levelHasEmbedValues() && fieldType instanceof ChoiceInfo
                        && (!coder.isEmptyContent() || coder.isWhitespaceContent())) {
                        coder.decodeTag(aBuf);
                        coder.pushbackToken();
                    }
                    return;
                }
            }

            // With empty content only mandatory untagged fields can have values; each is decoded
            // from the empty content, and the remaining fields are then checked for presence.
            if (coder.isDecodingEmptyContent() && !hasWS) {
                //empty content: only the mandatory untagged elements are decoded
                for (int i = 0; i < elemFieldLen; i++) {
                    field = fields.getFieldInfo(elemFields[i]);
                    if (!field.isOptional() && !field.hasDefault()) {
                        XTags fieldXer = coder.getXERInstructions(field.getTypeInfo(coder.getProject()));
                        if (fieldXer != null && fieldXer.isUntagged()) {
                            int fID = field.getFieldId();
                            collection.setComponent(coder.decodeValue(collection.createInstance(fID),
                                field.getTypeInfo(coder.getProject()), aBuf, field, -1, null, false), fID);
                        }
                    }
                }
                verifyMandatoryElementsPresent(coder, collection, elemFields, elemFieldLen, fields, false);
                return;
            }

            // The XER tag decoders are used first; the generic name-to-field TagDecoders are used
            // for a position only when no XTagDecoder exists for it.
            XTagDecoders tagDecoders = seqInfo.getXTagDecoders();
            TagDecoders name2Fields = seqInfo.getTagDecoders();

            OpenTypeDecoderStream stream = new OpenTypeDecoderStream(aBuf);

            if (decodeLevel == 0)
                decodeLevel = fieldCount;
            for (;;) {
                ETokenizer.Tag currTag = coder.decodeTag(stream);


                if (coder.isEndTag()) {
                    coder.pushbackToken();
                    break;
                }

                // All element fields are used up. An untagged sequence leaves the tag to the
                // enclosing content. An extensible sequence skips it only when the insertion point
                // is at the end. Otherwise the tag is an unknown field.
                if (elemIndex >= fieldCount) {
                    if (xerInfo != null && xerInfo.isUntagged()) {
                        coder.pushbackToken();
                        break;
                    }
                    else
                        if (extensible && (elemIndex == decodeLevel)) {
                            skipContents(coder, aBuf, stream, collection);
                            stream.reset();
                            continue;
                        }
                        else
                            throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null, currTag.getName());
                }


                XTagDecoder tagDecoder = null;
                if (tagDecoders != null) {
                    //get the XTagDecoder for the field.
                    tagDecoder = tagDecoders.getTagDecoder(elemIndex, coder.getProject());
                }

                int fieldID = -1;
                if (tagDecoder == null) {
                    TagDecoder tDecoder = name2Fields.getTagDecoder(elemIndex, coder.getProject());
                    // With no decoder or an empty one, the tag is taken to be the expected field
                    // without looking at its name.
                    if (tDecoder == null || tDecoder.count() == 0)
                        fieldID = elemIndex;
                    else {
                        //get the index for the field based on the namespace and local name of this
                        //XML element
                        fieldID = tDecoder.getFieldIndex(currTag.getNamespace(), currTag.getLocalName(), fields);
                    }
                }
                else {
                    //get the index for the field based on the namespace and local name of this
                    //XML element
                    fieldID = tagDecoder.getFieldIndex(currTag.getNamespace(), currTag.getLocalName());
                }

                // The tag names a field other than the expected one: either no field (negative) or
                // a later or earlier field.
                if (fieldID != elemIndex) {
                    if (fieldID < 0) {
                        if (!extensible) {
                            // In an untagged sequence an unmatched tag may belong to the content
                            // that follows. The remaining fields are walked, and each mandatory
                            // untagged field with an empty encoding gets its empty value. If all
                            // remaining mandatory fields can be left out this way, the tag is
                            // pushed back and decoding stops; otherwise it is an unknown-field
                            // error.
                            if (xerInfo != null && xerInfo.isUntagged())
                            {    
                                boolean cond = false;
                                for(;;)
                                {
                                    //check if any remaining fields are optional, or are
                                    //untagged with an empty encoding
                                    if(!cond && index <= elemFieldLen)
                                    {
                                        FieldInfo remainingField = 
                                            fields.getFieldInfo(elemIndex);
                                        XTags remainingXerInfo = 
                                            coder.getXERInstructions(remainingField.getTypeInfo(coder.getProject()));
                                        //check if the field is optional
                                        if(!remainingField.isOptional() && !remainingField.hasDefault()) {
                                            if(remainingXerInfo != null && remainingXerInfo.isUntagged() && 
                                               coder.hasEmptyEncoding(remainingField.getTypeInfo(coder.getProject())))
                                            {  
                                                AbstractData fData = null;
                                                try
                                                {
                                                    fData = coder.getDataForEmpty(remainingField.getTypeInfo(coder.getProject()));
                                                }
                                                catch(Exception ce)
                                                {
                                                    throw DecoderException.wrapException(ce);
                                                }
                                                collection.setComponent(fData, remainingField.getFieldId());
                                            }
                                            else
                                            {
                                                cond = true;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        break;
                                    }
                                    elemIndex = elemFields[index++];
                                }
                                if(!cond)
                                {
                                    coder.pushbackToken();
                                    break;// while true
                                }
                            }
                            throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null, currTag.getName());
                        }
                        else {
                            // Before the insertion point, every mandatory field up to decodeLevel
                            // - 1 must be untagged with an empty encoding, or the element is
                            // unknown. Past the insertion point an unknown element is always an
                            // error. Missing empty values are filled later by
                            // verifyMandatoryElementsPresent.
                            if (elemIndex < decodeLevel) {
                                while (elemIndex < decodeLevel-1) {
                                    field = fields.getFieldInfo(elemIndex);
                                    if (!field.isOptional() && !field.hasDefault()) {
                                        XTags fieldXer = coder.getXERInstructions(field.getTypeInfo(coder.getProject()));
                                        if (fieldXer == null || !fieldXer.isUntagged() || !coder.hasEmptyEncoding(field.getTypeInfo(coder.getProject()))) {
                                             throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null, currTag.getName());
                                        }
                                    }
                                    elemIndex = elemFields[index++];
                                }
                            }
                            else 
                                if (elemIndex > decodeLevel) {
                                    throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null, currTag.getName());
                                }

                            // Remembered so the final presence check knows an extension element
                            // was skipped.
                            unknownElement = true;
                            skipContents(coder, aBuf, stream, collection);
                            stream.reset();
                            continue;
                        }
                    }
                    else {
                        // Check if the field exists after this one in the list of field indices
                        while (elemIndex < fieldID) {
                            field = fields.getFieldInfo(elemIndex);
                            // A mandatory field that is jumped over must be untagged with an empty
                            // encoding and is given its empty value; optional and defaulted fields
                            // are simply left absent.
                            if (!field.isOptional() && !field.hasDefault()) {
                                XTags fieldXer = coder.getXERInstructions(field.getTypeInfo(coder.getProject()));
                                if (fieldXer == null || !fieldXer.isUntagged() || !coder.hasEmptyEncoding(field.getTypeInfo(coder.getProject()))) {
                                    throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null, currTag.getName());
                                }

                                AbstractData value;
                                try {
                                    value = coder.getDataForEmpty(field.getTypeInfo(coder.getProject()));
                                }
                                catch (Exception e) {
                                    throw DecoderException.wrapException(e);
                                }
                                collection.setComponent(value, field.getFieldId());
                            }
                            elemIndex = elemFields[index++];
                        }
                    }
                }

                // Advances to the next expected field. For example, with elemFields {1, 2, 0} and
                // elemFieldLen 2, the read after field 2 returns the spare slot and makes index 3,
                // which is greater than 2, so elemIndex becomes fieldCount.
                elemIndex = elemFields[index++];
                if (index > elemFieldLen) elemIndex = fieldCount;

                // fieldID is the field that matched the tag, which may differ from the expected
                // elemIndex after the skips above.
                field = fields.getFieldInfo(fieldID);

                XTags fieldInfoXerInfo = coder.getXERInstructions(field.getTypeInfo(coder.getProject()));
                boolean untagged = fieldInfoXerInfo != null && fieldInfoXerInfo.isUntagged();
                boolean anyElement = fieldInfoXerInfo != null && fieldInfoXerInfo.isAnyElement();


                // A field marked as removed must not appear; the decoder stops with a fatal error
                // naming the field.
                if (field.isRemoved()) { //check if the field has been removed
                    String fieldName = new StringBuffer().append("field '").append(field.getFieldName()).append("'").toString();
                    DecoderException decodeExc = new DecoderException(ExceptionDescriptor._ber_field_removed, null);
                    decodeExc.appendToContextTrace(fieldName);
                    coder.setFatalErrorFound();
                    throw decodeExc;
                }
                int fID = field.getFieldId();
                data = collection.createInstance(fID);
                boolean openType = anyElement || untagged && coder.isOpenType(data);

                // An untagged field that is not an open type has no element of its own, so the tag
                // already read belongs to its content and is pushed back for its decoder to read
                // again.
                if (untagged && !openType) {
                    coder.pushbackToken();
                }

                try {
                    // The last argument is false for untagged fields, since they have no enclosing
                    // element tag of their own.
                    data = coder.decodeValue(data, field.getTypeInfo(coder.getProject()),
                        (openType) ? stream : aBuf, field, -1, (openType) ? null : currTag, !untagged);
                }
                catch (DecoderException e) {
                    coder.setFatalErrorFound();
                    throw e;
                }

                collection.setComponent(data, fID);
                // Clears the captured open-type element so the stream starts empty for the next
                // tag.
                stream.reset();
            }
        }

        verifyMandatoryElementsPresent(coder, collection, elemFields, elemFieldLen, fields, unknownElement);
    }


    /**
     * For each element field that is not removed, not present, and neither optional nor defaulted,
     * stores the empty value when the field is untagged with an empty encoding; other missing
     * fields are left for verifyFieldsPresence to judge along with the unknown-element flag.
     */
    private void verifyMandatoryElementsPresent(
        EXerCoder coder,
        AbstractCollection collection,
        int[] elemFields,
        int elemFieldLen,
        Fields fields,
        boolean unknownElement) throws MetadataException, DecoderException
    {
        //Check if all the fields are present that are required.
        for (int i = 0; i < elemFieldLen; i++) {
            FieldInfo field = fields.getFieldInfo(elemFields[i]);
            int fieldID = field.getFieldId();
            if (!field.isRemoved() && !collection.componentIsPresent(fieldID)) {
                if (field.isOptional() || field.hasDefault()) {
                    continue; //OPTIONAL or default value.
                }
                //check for untagged components.
                XTags fieldXer = coder.getXERInstructions(field.getTypeInfo(coder.getProject()));
                if (fieldXer != null && fieldXer.isUntagged() && coder.hasEmptyEncoding(field.getTypeInfo(coder.getProject()))) {
                    AbstractData value;
                    try {
                        value = coder.getDataForEmpty(field.getTypeInfo(coder.getProject()));
                    }
                    catch (Exception e) {
                        throw DecoderException.wrapException(e);
                    }
                    collection.setComponent(value, fieldID);
                }
            }
        }

        verifyFieldsPresence(coder, collection, fields, unknownElement);
    }


    /**
     * Process skip unknown elements
     */
    private void skipElements(EXerCoder aCoder,
                              AbstractCollection aData,
                              EXerReader aBuf)
        throws DecoderException, IOException 
    {
        // Each iteration reads one start tag and skips that element's whole content, so nested
        // unknown elements are passed over as a unit.
        OpenTypeDecoderStream stream = new OpenTypeDecoderStream(aBuf);
    	for (;;) {
            aCoder.decodeTag(stream);
            if (aCoder.isEndTag()) {
    			break;
            }
            // skip all contents of the unknown element
            skipContents(aCoder, aBuf, stream, aData);
            stream.reset();
    	}
        // The end tag that stopped the loop is pushed back so the caller still sees the closing
        // tag of the sequence.
        aCoder.pushbackToken();
    }
}
