package com.obvivia.asn1;

import com.obvivia.metadata.EmbeddedPDVInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoderElement;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;
import com.obvivia.metadata.VectorInfo;

/**
    The AbstractData class for the ASN.1 CHARACTER STRING built-in type.
    <p>
    The value consists of an "identification" field and a 
    "string-value" field.
 */
public class UnrestrCharacterString extends Sequence
{
    /**
     * Universal tag 29, the ASN.1 tag for CHARACTER STRING. The type is described with
     * EmbeddedPDVInfo and uses EmbeddedPDV$Identification for its first field. Field indexes 0 and
     * 1 must match the mComponents slots and the cases in createInstance.
     */
    private static final EmbeddedPDVInfo c_typeinfo = new EmbeddedPDVInfo(
        new Tags(new short[]{ 
            29
        }),
        new QName("com.obvivia.asn1", "UnrestrCharacterString"),
        new QName("builtin", "CHARACTER STRING"),
        2, null,
        new Fields( /* Fields */
            new SequenceFieldInfo[] 
                {
                    new SequenceFieldInfo(
                        new TypeInfoRef(
                        new QName("com.obvivia.asn1", "EmbeddedPDV$Identification")
                    ),
                    "identification", 0, 
                    2, null),
                    new SequenceFieldInfo(
                        new TypeInfoRef(
                        new VectorInfo(
                        new Tags(new short[]{ -32766 }), 
                        new QName("com.obvivia.asn1", "OctetString"),
                        new QName("builtin", "OCTET STRING"),
                        2, null, null
                    )),
                    "string-value", 1, 
                    2, null)
                }
        ),
        new TagDecoders( /* TagDecoders */
            new TagDecoder[] 
            {
                new TagDecoder(new TagDecoderElement[] {
                    new TagDecoderElement((short) -32768, 0) }),
                new TagDecoder(new TagDecoderElement[] {
                    new TagDecoderElement((short) -32766, 1) })
            }
        ), null
    );



    /**
     *   Creates a new UnrestrCharacterString object and sets any required
     *   attributes to default values.
     */
    public UnrestrCharacterString()
    {        
        // Sized to the two fields of c_typeinfo. Both start as null, so the getters return null
        // until a setter or initComponents fills them.
        mComponents = new AbstractData[2];
        mComponents[0] = null; //identification
        mComponents[1] = null; //string-value

    }


    /**
     *   Creates a new UnrestrCharacterString object and sets any required
     *   attributes to the provided values.
     *
     *   @param identification
     *   @param string_value
     */
    public UnrestrCharacterString(EmbeddedPDV.Identification identification,
                                  OctetString string_value)
    {
        mComponents = new AbstractData[2];
        mComponents[0] = null; //identification
        mComponents[1] = null; //string-value

        // Arguments are stored as given. The array must exist before these setters run, which is
        // why it is allocated first.
        setIdentification(identification);
        setString_value(string_value);

    }


    /**
         Initializes the required fields of a collection.
         Overrides the 'AbstractCollection' class method.
     */
    public void initComponents(){

        // Replaces both fields with new empty instances and discards any values already set.
        mComponents[0] = new EmbeddedPDV.Identification(); //identification

        mComponents[1] = new OctetString(); //string-value

    }


    /**
         Creates a new instance of the i'th non-optional component.
         Overrides the 'AbstractCollection' class method.

         @param i The index of the non-optional component to create.
     */
    public AbstractData createInstance(int i) {
        AbstractData f;

        switch (i)
        {
            case 0:
                f = new EmbeddedPDV.Identification();
                break;

            case 1:
                f = new OctetString();
                break;

            default:
                // Only field indexes 0 and 1 exist, so any other index is an InternalError.
                throw new InternalError("AbstractCollection.createInstance()");

        }

        return f;

    }


    /**
         Gets the "identification" field of the "UnrestrCharacterString" object.

         @return The "identification" field.
     */
    public EmbeddedPDV.Identification getIdentification() {
        // Returns null while the field is unset.
        return (EmbeddedPDV.Identification)mComponents[0];

    }


    /**
         Gets the "string-value" field of the "UnrestrCharacterString" object.

         @return The "string-value" field.
     */
    public OctetString getString_value() {
        return (OctetString)mComponents[1];

    }


    /**
         Sets the "identification" field of the "UnrestrCharacterString" object.

         @param v The new value of the "identification" field.
     */
    public void setIdentification(EmbeddedPDV.Identification v) {
        // Stored by reference, not copied; null clears the field.
        mComponents[0] = v;
    }


    /**
         Sets the "string-value" field of the "UnrestrCharacterString" object.

         @param v The new value of the "string-value" field.
     */
    public void setString_value(OctetString v) {
        mComponents[1] = v;
    }


    /**
     *  Visitor pattern implementation.
     *
     *  @param v A visitor whose methods handle a particular class.
     *
     *  @return An object specific to a given visitor implementation.
     */
    public final Object selectPrimitive(AbstractDataVisitor v)
    {
        return(v.getPrimitive(this));
    }   


    /**
     *  Obtains a constant reference to the {@link TypeInfo} object
     *  representing the corresponding ASN.1 type.
     */
    public TypeInfo getTypeInfo()
    {
        return(c_typeinfo);
    }


    /**
     *  For internal use only.
     */
    public static TypeInfo getStaticTypeInfo()
    {
        return(c_typeinfo);
    }


    /**
     *   INTERNAL-use-only-method
     */
    public final TypeInfo getBuiltinTypeInfo()
    {
        return(c_typeinfo);
    }
}
