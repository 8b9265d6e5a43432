package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.asn1.AbstractString32;
import com.obvivia.asn1.Enumerated;
import com.obvivia.asn1.UTF8String;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XNamespace;
import com.obvivia.metadata.XTagDecoder;
import com.obvivia.metadata.XTags;
import com.obvivia.metadata.XTagsProperties;
import com.obvivia.metadata.XUseOrder;
import com.obvivia.util.BitSet;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * Base of the E-XER codecs of SEQUENCE and SET: the encoder, which both share, and the parts of
 * the decoder that both use (the attributes, unknown elements, the check of the components
 * present).
 * <p>
 * The encoder writes the components in definition order: first those with ATTRIBUTE (and the
 * attributes of an ANY-ATTRIBUTES component, and the nil attribute of USE-NIL) into the start
 * tag, then the others as elements, in the order of the USE-ORDER component if there is one, the
 * values of an EMBED-VALUES component between them. An UNTAGGED component, the component of
 * USE-NIL and an ANY-ELEMENT component have no element of their own. A SEQUENCE with USE-QNAME is
 * written as a qualified name (X.693).
 */
abstract class EXerCollection extends EXerPrimitive
{
    protected EXerCollection()
    {
    }

    protected void encode(EXerCoder coder, AbstractData data, TypeInfo info, EXerWriter out)
        throws EncoderException
    {
        try {
            AbstractCollection coll = (AbstractCollection) data;
            CollectionInfo collInfo = (CollectionInfo) info;
            Fields fields = collInfo.getFields();
            XTags xTags = coder.getXERInstructions(info);
            int count = fields.count();
            int start = 0;

            if (xTags != null && xTags.isUseQname()) {
                encodeQName(coder, coll, out);
                return;
            }

            boolean useNil = (xTags != null) && xTags.isUseNil();
            AbstractContainer order = null;
            int orderField = -1;

            // EMBED-VALUES and USE-ORDER take the leading components, in that order.
            if (xTags != null && xTags.isEmbedValues()) {
                out.pushEmbedValues(
                    (AbstractContainer) coll.getComponent(fields.getFieldInfo(start).getFieldId()));
                start++;
            }
            if (xTags != null && xTags.isUseOrder()) {
                orderField = start;
                order = (AbstractContainer) coll.getComponent(
                    fields.getFieldInfo(start).getFieldId());
                start++;
            }

            encodeAttributes(coder, coll, fields, start, out);

            int nilField = useNil ? nilField(coder, fields, start) : -1;
            if (nilField >= 0 && !coll.componentIsPresent(fields.getFieldInfo(nilField).getFieldId())) {
                XNamespace control = coder.getControlNamespace();
                out.startAttribute("nil", control);
                out.characters("true");
                out.endAttribute("nil", control);
                return;
            }

            boolean newline = false;

            if (order != null) {
                // the nil component holds the elements put in order
                AbstractCollection target = coll;
                Fields targetFields = fields;
                int base = orderField;
                if (nilField >= 0) {
                    FieldInfo nil = fields.getFieldInfo(nilField);
                    target = (AbstractCollection) coll.getComponent(nil.getFieldId());
                    targetFields = ((CollectionInfo) nil.getTypeInfo()).getFields();
                    base = -1;
                }
                XTagsProperties props = xTags.getProperties();
                XUseOrder useOrder = (props == null) ? null : props.getUseOrder();
                for (int i = 0; i < order.getSize(); i++) {
                    Enumerated e = (Enumerated) order.getElement(i);
                    int index = (useOrder == null) ? (int) e.longValue() + base + 1
                        : useOrder.getFieldIndex(e);
                    if (index < 0 || index >= targetFields.count()) {
                        throw new EncoderException(ExceptionDescriptor._not_enumerated, null,
                            e.longValue());
                    }
                    newline = encodeElement(coder, target, targetFields.getFieldInfo(index),
                        false, out);
                }
            } else {
                for (int i = start; i < count; i++) {
                    newline |= encodeUnknownExtensions(coder, coll, collInfo, i, out);
                    FieldInfo fi = fields.getFieldInfo(i);
                    XTags fx = coder.getXERInstructions(fi.getTypeInfo());
                    if (fx != null && (fx.isAttribute() || fx.isAnyAttributes())) {
                        continue;
                    }
                    if (fi.isRemoved() || !coll.componentIsPresent(fi.getFieldId())) {
                        if (!fi.isRemoved() && !fi.isOptional() && !fi.hasDefault()
                            && !fi.isExtension()) {
                            throw new EncoderException(ExceptionDescriptor._mandatory_field,
                                null, fi.getFieldName());
                        }
                        continue;
                    }
                    newline = encodeElement(coder, coll, fi, i == nilField, out);
                }
                newline |= encodeUnknownExtensions(coder, coll, collInfo, count, out);
            }

            // the text between the elements of EMBED-VALUES is all in the embedded values
            if (newline && !out.useEmbedValues()) {
                out.addNewline();
            }
        } catch (EncoderException e) {
            throw e;
        } catch (Exception e) {
            throw EncoderException.wrapException(e);
        }
    }

    /**
     * Encodes a component that is not an attribute; the component of USE-NIL gives the content of
     * the element. Answers whether it had an element of its own.
     */
    private boolean encodeElement(EXerCoder coder, AbstractCollection coll, FieldInfo fi,
                                  boolean content, EXerWriter out)
        throws EncoderException, MetadataException
    {
        TypeInfo ti = fi.getTypeInfo();
        String name = content ? null : coder.getElementName(ti, false, fi.getFieldName());
        XNamespace ns = content ? null : coder.getElementNamespace(ti);

        if (coder.tracingEnabled()) {
            coder.trace(new EXerTraceField(fi.getFieldName()));
        }
        if (name != null && !out.useEmbedValues()) {
            out.addNewline();
        }
        coder.encodeValue(coll.getComponent(fi.getFieldId()), ti, out, fi, -1, name, ns);
        return name != null;
    }

    /**
     * Writes the components with ATTRIBUTE and those of an ANY-ATTRIBUTES component into the start
     * tag, which is open. In compact mode an attribute that has its default value is left out.
     */
    private void encodeAttributes(EXerCoder coder, AbstractCollection coll, Fields fields,
                                  int start, EXerWriter out)
        throws Exception
    {
        int count = fields.count();

        // the namespaces of qualified names are declared before the attributes that hold them
        for (int i = start; i < count; i++) {
            FieldInfo fi = fields.getFieldInfo(i);
            XTags fx = coder.getXERInstructions(fi.getTypeInfo());
            if (fx != null && fx.isAttribute() && fx.isUseQname()
                && coll.componentIsPresent(fi.getFieldId())) {
                AbstractCollection qname = (AbstractCollection) coll.getComponent(fi.getFieldId());
                if (qname.componentIsPresent(EXerSequence.cQNAME_URI_FIELD)) {
                    out.declareNamespace(((AbstractString) qname.getComponent(
                        EXerSequence.cQNAME_URI_FIELD)).stringValue());
                }
            }
        }

        for (int i = start; i < count; i++) {
            FieldInfo fi = fields.getFieldInfo(i);
            TypeInfo ti = fi.getTypeInfo();
            XTags fx = coder.getXERInstructions(ti);
            int id = fi.getFieldId();

            if (fx == null || fi.isRemoved() || !(fx.isAttribute() || fx.isAnyAttributes())) {
                continue;
            }
            if (!coll.componentIsPresent(id)) {
                if (!fi.isOptional() && !fi.hasDefault() && !fi.isExtension()) {
                    throw new EncoderException(ExceptionDescriptor._mandatory_field, null,
                        fi.getFieldName());
                }
                continue;
            }
            AbstractData value = coll.getComponent(id);
            if (fx.isAnyAttributes()) {
                encodeAnyAttributes((AbstractContainer) value, out);
            } else if (!(coder.isCompact() && fi.hasDefault()
                         && fi.getDefaultValue().abstractEqualTo(value))) {
                coder.startEncodingAttribute();
                coder.encodeValue(value, ti, out, fi, -1,
                    coder.getElementName(ti, false, fi.getFieldName()),
                    coder.getElementNamespace(ti));
            }
        }
    }

    /**
     * Writes the attributes of an ANY-ATTRIBUTES component. Each string is an attribute as X.693
     * gives it: the URI of its namespace and a space if it has one, its local name, "=" and its
     * value, as written in XML, in quotation marks or apostrophes.
     */
    private void encodeAnyAttributes(AbstractContainer attributes, EXerWriter out)
        throws Exception
    {
        for (int i = 0; i < attributes.getSize(); i++) {
            String s = stringOf(attributes.getElement(i));
            int eq = s.indexOf('=');
            int space = s.lastIndexOf(' ', eq);
            XNamespace ns = (space < 0) ? null : out.declareNamespace(s.substring(0, space));
            String value = s.substring(eq + 1).trim();
            int flags = out.getReplacementFilter();

            out.setReplacementFilter(0);
            out.write(' ');
            out.writeQName(ns, s.substring(space + 1, eq).trim());
            out.write('=');
            out.write(value);
            out.setReplacementFilter(flags);
        }
    }

    /**
     * Writes a SEQUENCE with USE-QNAME: the prefix declared for its URI, a colon and its name.
     * The namespace is declared in the start tag, unless it is declared already.
     */
    private void encodeQName(EXerCoder coder, AbstractCollection coll, EXerWriter out)
        throws Exception
    {
        String uri = null;

        if (coll.componentIsPresent(EXerSequence.cQNAME_URI_FIELD)) {
            uri = ((AbstractString) coll.getComponent(EXerSequence.cQNAME_URI_FIELD)).stringValue();
            out.declareNamespace(uri);
        }
        // the attribute that a union of this type is held in starts after the declaration
        if (coder.qname_name != null) {
            out.startAttribute(coder.qname_name, coder.qname_namespace);
            coder.qname_name = null;
            coder.qname_namespace = null;
        }
        out.writeQNameContent(uri,
            ((AbstractString) coll.getComponent(EXerSequence.cQNAME_NAME_FIELD)).stringValue());
    }

    /**
     * Returns the component of USE-NIL: the last OPTIONAL component that is not an attribute.
     */
    int nilField(EXerCoder coder, Fields fields, int start) throws MetadataException
    {
        int nil = -1;

        for (int i = start; i < fields.count(coder.getProject()); i++) {
            FieldInfo fi = fields.getFieldInfo(i);
            XTags fx = coder.getXERInstructions(fi.getTypeInfo(coder.getProject()));
            if ((fx == null || !(fx.isAttribute() || fx.isAnyAttributes())) && fi.isOptional()) {
                nil = i;
            }
        }
        return nil;
    }

    /**
     * Decodes the attributes of the start tag just read: each component with ATTRIBUTE from its
     * attribute, the attributes of no such component into the ANY-ATTRIBUTES component, and the
     * nil attribute of USE-NIL, which marks the nil component in present (absent from the value).
     * The type attribute is left to the CHOICE with USE-TYPE that the value stands in, the other
     * attributes of the control namespace are ignored. An attribute that no component takes is an
     * error unless the type is extensible.
     *
     * @param coder  the decoder
     * @param coll  the value being decoded
     * @param info  its type
     * @param in  the reader
     * @param decoder  maps the attribute names to the components; null to match them to the
     *                 components with ATTRIBUTE by name
     * @param present  the components decoded, by position
     */
    protected void decodeAttributes(EXerCoder coder, AbstractCollection coll, CollectionInfo info,
                                    EXerReader in, XTagDecoder decoder, BitSet present)
        throws DecoderException, IOException, MetadataException
    {
        ETokenizer.Tag tag = coder.mTag;
        Fields fields = info.getFields();
        int count = fields.count(coder.getProject());
        XTags xTags = coder.getXERInstructions(info);
        XNamespace control = coder.getControlNamespace();
        int anyField = -1;
        AbstractContainer anyAttributes = null;

        for (int i = 0; i < count; i++) {
            XTags fx = coder.getXERInstructions(fields.getFieldInfo(i).getTypeInfo(coder.getProject()));
            if (fx != null && fx.isAnyAttributes()) {
                anyField = i;
            }
        }

        for (int a = 0; a < tag.numberOfAttributes(); a++) {
            String name = tag.getAttributeName(a);
            XNamespace ns = tag.getAttributeNamespace(a);

            if (ns != null && control != null
                && (ns == control || ns.getURI().equals(control.getURI()))) {
                if (name.equals("nil")) {
                    if (xTags == null || !xTags.isUseNil()) {
                        throw new DecoderException(ExceptionDescriptor._xml_nil_forbidden, null,
                            ns.getURI() + " " + name);
                    }
                    coder.selectAttribute(a);
                    String value = coder.getString(in, 0x40);
                    coder.doneAttribute();
                    if (value.equals("true") || value.equals("1")) {
                        present.set(nilField(coder, fields, 0));
                    } else if (!value.equals("false") && !value.equals("0")) {
                        throw new DecoderException(ExceptionDescriptor._xml_boolean_value, null,
                            value);
                    }
                }
                continue;
            }

            int index = (decoder != null) ? decoder.getFieldIndex(ns, name)
                : attributeField(coder, fields, ns, name);
            if (index >= 0) {
                FieldInfo fi = fields.getFieldInfo(index);
                int id = fi.getFieldId();
                if (present.get(index)) {
                    throw new DecoderException(ExceptionDescriptor._field_repeat,
                        "field '" + fi.getFieldName() + "'");
                }
                AbstractData value;
                coder.selectAttribute(a);
                try {
                    value = coder.decodeValue(coll.createInstance(id),
                        fi.getTypeInfo(coder.getProject()), in, fi, -1, null, true);
                } finally {
                    coder.doneAttribute();
                }
                coll.setComponent(value, id);
                present.set(index);
            } else if (anyField >= 0) {
                int id = fields.getFieldInfo(anyField).getFieldId();
                if (anyAttributes == null) {
                    anyAttributes = (AbstractContainer) coll.createInstance(id);
                    coll.setComponent(anyAttributes, id);
                    present.set(anyField);
                }
                AbstractData item = anyAttributes.createInstance();
                char quote = tag.getAttributeQuote(a);
                setString(item, ((ns == null) ? "" : ns.getURI() + " ") + name + "=" + quote
                    + tag.getAttributeValue(a) + quote);
                anyAttributes.addElement(item);
            } else if (!info.isExtensible()) {
                throw new DecoderException(ExceptionDescriptor._xml_unknown_attribute, null,
                    ((ns == null) ? "" : ns.getURI() + " ") + name);
            }
        }
    }

    /**
     * Finds the component with ATTRIBUTE that has a name, for a type without attribute decoder.
     */
    private int attributeField(EXerCoder coder, Fields fields, XNamespace ns, String name)
        throws MetadataException
    {
        for (int i = 0; i < fields.count(coder.getProject()); i++) {
            FieldInfo fi = fields.getFieldInfo(i);
            TypeInfo ti = fi.getTypeInfo(coder.getProject());
            XTags fx = coder.getXERInstructions(ti);
            if (fx != null && fx.isAttribute()
                && name.equals(coder.getElementName(ti, false, fi.getFieldName()))
                && ns == coder.getElementNamespace(ti)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Skips the unknown element whose tag has just been read from stream.
     *
     * @param coder  the decoder
     * @param in  the reader of the enclosing element
     * @param stream  the recording reader the tag was read from
     * @param coll  the value being decoded
     */
    protected void skipContents(EXerCoder coder, EXerReader in, OpenTypeDecoderStream stream,
                                AbstractCollection coll)
        throws DecoderException, IOException
    {
        coder.skipContents(stream);
    }

    /**
     * Writes the unknown extensions that stand before the component at the given position (after
     * the last one for the count of the components). A collection that is not relay-safe has none.
     *
     * @param coder  the encoder
     * @param coll  the value encoded
     * @param info  its type
     * @param position  the position in the components
     * @param out  the writer
     * @return whether elements were written
     */
    protected boolean encodeUnknownExtensions(EXerCoder coder, AbstractCollection coll,
                                              CollectionInfo info, int position, EXerWriter out)
        throws EncoderException, IOException, MetadataException
    {
        return false;
    }

    /**
     * Checks that every component that is neither OPTIONAL nor DEFAULT is present. A missing
     * extension addition is no error: the encoder may know an earlier version of the type.
     *
     * @param coder  the decoder
     * @param coll  the value decoded
     * @param fields  its components
     * @param unknownElement  whether unknown elements were skipped; the check is the same
     */
    protected void verifyFieldsPresence(EXerCoder coder, AbstractCollection coll, Fields fields,
                                        boolean unknownElement)
        throws DecoderException, MetadataException
    {
        for (int i = 0; i < fields.count(coder.getProject()); i++) {
            FieldInfo fi = fields.getFieldInfo(i);
            if (!fi.isRemoved() && !fi.isOptional() && !fi.hasDefault() && !fi.isExtension()
                && !coll.componentIsPresent(fi.getFieldId())) {
                throw new DecoderException(ExceptionDescriptor._field_omit,
                    "field '" + fi.getFieldName() + "'");
            }
        }
    }

    /**
     * Returns the text of a character string value; a UTF8String holds its UTF-8 octets.
     */
    static String stringOf(AbstractData value) throws IOException
    {
        String s = ((AbstractString) value).stringValue();
        return (value instanceof UTF8String) ? new String(s.getBytes("ISO-8859-1"), "UTF-8") : s;
    }

    /**
     * Sets the text of a character string value; a UTF8String holds its UTF-8 octets.
     */
    static void setString(AbstractData value, String s) throws IOException
    {
        if (value instanceof UTF8String) {
            ((AbstractString16) value).setValue(new String(s.getBytes("UTF-8"), "ISO-8859-1"));
        } else if (value instanceof AbstractString16) {
            ((AbstractString16) value).setValue(s);
        } else {
            ((AbstractString32) value).setValue(s);
        }
    }
}
