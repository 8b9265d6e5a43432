package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
 * This class is used to model the ASN.1 OCTET STRING type.
 */
public class OctetString
    extends AbstractBinary
    implements Sizeable
{

    /**
     * Create a default empty OCTET STRING.
     */
    public
    OctetString()
    {
    }

    /**
     * Create a new OCTET STRING holding the octets given.
     * @param value  Initial octets.
     */
    public
    OctetString(byte[] value)
    {
        super(value);
    }

    /**
     * Return the current size of the (Sizeable interface) OCTET STRING.
     * @return Number of octets; 0 when no octets are held.
     */
    public final int
    getSize()
    {
        return (mValue == null) ? 0 : mValue.length;
    }

    public boolean
    abstractEqualTo(AbstractData node)
    {
        // A null argument yields false, and a non-OCTET STRING argument throws ClassCastException.
        return equalTo((OctetString) node);
    }

    /**
     * Determine if this contains the same octets as another OCTET STRING.
     * @param other  An OCTET STRING value to compare against.
     * @return true if the octets match, else false.
     */
    public final boolean
    equalTo(OctetString other)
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
     * Universal tag 4, the ASN.1 tag for OCTET STRING.
     */
    private static final VectorInfo c_typeinfo =
        new VectorInfo(
            new Tags(new short[]{4}),
            new QName(
                "com.obvivia.asn1",
                "OctetString"),
            new QName(
                "builtin",
                "OCTET STRING"),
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
