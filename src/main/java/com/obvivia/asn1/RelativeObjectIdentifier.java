package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
 * This class is used to model the ASN.1 RELATIVE-OID type. The value is held
 * as its contents octets.
 */
public class RelativeObjectIdentifier
    extends AbstractObjectIdentifier
{

    public boolean
    abstractEqualTo(AbstractData node)
    {
        // A null argument yields false, and an argument of another type throws ClassCastException.
        return equalTo((RelativeObjectIdentifier) node);
    }

    /**
     * Determine if this holds the same value as another RELATIVE-OID.
     * @param other  A value to compare against.
     * @return true if the contents octets match, else false.
     */
    public final boolean
    equalTo(RelativeObjectIdentifier other)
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
     * Universal tag 13, the ASN.1 tag for RELATIVE-OID.
     */
    private static final VectorInfo c_typeinfo =
        new VectorInfo(
            new Tags(new short[]{13}),
            new QName(
                "com.obvivia.asn1",
                "RelativeObjectIdentifier"),
            new QName(
                "builtin",
                "RELATIVE-OID"),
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
