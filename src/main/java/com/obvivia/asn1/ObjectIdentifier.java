package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
 * This class is used to model the ASN.1 OBJECT IDENTIFIER type. The value is held
 * as its contents octets.
 */
public class ObjectIdentifier
    extends AbstractObjectIdentifier
{

    /**
     * Create an empty OBJECT IDENTIFIER value.
     */
    public
    ObjectIdentifier()
    {
    }

    /**
     * Create a OBJECT IDENTIFIER value from its contents octets.
     * @param value  The contents octets (X.690), stored as given.
     */
    public
    ObjectIdentifier(byte[] value)
    {
        super(value);
    }

    public boolean
    abstractEqualTo(AbstractData node)
    {
        // A null argument yields false, and an argument of another type throws ClassCastException.
        return equalTo((ObjectIdentifier) node);
    }

    /**
     * Determine if this holds the same value as another OBJECT IDENTIFIER.
     * @param other  A value to compare against.
     * @return true if the contents octets match, else false.
     */
    public final boolean
    equalTo(ObjectIdentifier other)
    {
        return doEqualTo(other);
    }

    /**
     * Chosen serialization mechanism between the AbstractData above and
     * its primitive used to store the value on output.
     */
    public Object
    selectPrimitive(AbstractDataVisitor visitor)
    {
        return visitor.getPrimitive(this);
    }

    /**
     * Return the built-in TypeInfo for this type.
     * @return Builtin TypeInfo for this TYPE.
     */
    public final TypeInfo
    getBuiltinTypeInfo()
    {
        return c_typeinfo;
    }

    /**
     * Universal tag 6, the ASN.1 tag for OBJECT IDENTIFIER.
     */
    private static final VectorInfo c_typeinfo =
        new VectorInfo(
            new Tags(new short[]{6}),
            new QName(
                "com.obvivia.asn1",
                "ObjectIdentifier"),
            new QName(
                "builtin",
                "OBJECT IDENTIFIER"),
            0,
            null,
            null
                                                    );

    public static TypeInfo
    getStaticTypeInfo()
    {
        return c_typeinfo;
    }

    public TypeInfo
    getTypeInfo()
    {
        return c_typeinfo;
    }
}
