package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * XerCollection class.  The base class for the XER collection encoders.
 */

 abstract class XerCollection extends XerPrimitive
{

    /**
     * Constructor
     */

    protected XerCollection()
    {
    }

    /**
     * Subroutine to encode collection values for encoding rules which
     * use tags.
     *
     * @param coder  the coder instance to use for the encoding process
     * @param typedval  the abstract collection object instance being encoded
     * @param typeinfo a metadata construct which describes the type being encoded
     * @param ostr  the output stream to be used for building the encoded token sequence
     * @exception EncoderException a runtime exception has occurred in the encoding phase
     * @exception IOException an I/O error has occurred in the encoding phase
     */
    public void encode(XerCoder coder, AbstractData typedval, TypeInfo typeinfo, XerWriter ostr)
        throws EncoderException, IOException
    {
        AbstractCollection coll = (AbstractCollection) typedval;
        CollectionInfo cinfo = (CollectionInfo) typeinfo;
        Fields fields = cinfo.getFields();
        int count;
        AbstractData comp = null;
        int nValues = 0;
        FieldInfo finfo = null;

        try {
            count = fields.count();
            // Extension additions are checked for gaps before any output is written, so a failure
            // leaves no partial element.
            if (cinfo.isExtensible()) {
                checkExtensions(coll, fields);
            }

            coder.indent();
            for (int i = 0; i < count; i++) {

                finfo = fields.getFieldInfo(i);
                int index = finfo.getFieldId();

                // Fields are walked in metadata order, while presence and values are looked up by
                // field id.
                if (finfo.isRemoved()) continue;

                if (finfo.isOptional() && !coll.componentIsPresent(index)) {
                    // An absent field with a default is written with its default value unless
                    // basic mode is on. Otherwise an absent optional field is left out.
                    if (finfo.hasDefault() && !coder.isBasic()) {
                        comp = finfo.getDefaultValue();
                    }
                    else {
                        continue;
                    }
                }
                else {
                    comp = coll.getComponent(index);
                }
                // An absent extension addition is never written, even when it has a default value.
                if (finfo.isExtension() && !coll.componentIsPresent(index)) {
                    continue;
                }
                coder.newline(ostr);
                coder.encodeValue(comp, finfo.getTypeInfo(), ostr, finfo, -1, finfo.getFieldName());
                nValues++;
            }
            coder.undent();
            // The closing newline is written only if at least one component was written, so an
            // empty collection stays on one line.
            if (nValues > 0) coder.newline(ostr);
        }
        catch (MetadataException exc) {
            throw EncoderException.wrapException(exc);
        }
    }

    //
    // Called only for extensible collections.
    // Fails if a mandatory extension addition is absent while a later one is present.

    protected void checkExtensions(AbstractCollection coll, Fields fields)
        throws EncoderException, MetadataException
    {
        FieldInfo finfo, noFieldInfo = null;
        int count = fields.count();

        for (int i = 0; i < count; i++) {
            finfo = fields.getFieldInfo(i);
            int index = finfo.getFieldId();

            if (finfo.isRemoved()) continue;
            if (!finfo.isExtension()) continue;

            // The first absent mandatory extension addition is remembered. A later addition that
            // is present then fails, with the remembered field's name in the message.
            if (!coll.componentIsPresent(index)) {
                if (!finfo.isOptional()) {
                    if (noFieldInfo == null) {
                        noFieldInfo = finfo;
                    }
                }
            }
            else {
                if (noFieldInfo != null) {
                    throw new EncoderException(ExceptionDescriptor._mandatory_field, null,
                        noFieldInfo.getFieldName());
                }
            }
        }
        // Unknown extensions follow all known ones, so their presence also makes a remembered gap
        // an error.
        if (checkUnknownExtensions(coll)) {
            if (noFieldInfo != null) {
                throw new EncoderException(ExceptionDescriptor._mandatory_field, null,
                    noFieldInfo.getFieldName());
            }
        }
    }

    //
    // Skips the contents of an unknown component.
    //

    protected void skipContents(XerCoder coder, XerReader istr, OpenTypeDecoderStream xerIstr,
         AbstractCollection coll)
        throws DecoderException, IOException
    {
        coder.skipContents(istr, true);
    }

    //
    // Tests if unknown extensions are present
    //

    protected boolean checkUnknownExtensions(AbstractCollection coll)
    {
        // By default no unknown extensions are reported as present. Subclasses may override this.
        return false;
    }

    //
    // Traces an unknown extension
    //

    protected void traceUnknownExtension(XerCoder coder, byte[] data)
    {
        coder.traceUnknownExtension(data);
    }
}
