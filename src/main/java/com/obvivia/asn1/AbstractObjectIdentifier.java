package com.obvivia.asn1;

/**
 * Base class for the ASN.1 OBJECT IDENTIFIER and RELATIVE-OID types. The value
 * is held as its contents octets, the subidentifiers encoded in base 128 as
 * X.690 8.19 and 8.20 describe them (for example 2A 86 48 for
 * { 1 2 840 }); com.obvivia.util.ASN1ObjidFormat turns them into text and back.
 */
public abstract class AbstractObjectIdentifier
    extends AbstractBinary
{

    /**
     * Create an empty value (no subidentifier).
     */
    protected
    AbstractObjectIdentifier()
    {
    }

    /**
     * Create a value from its contents octets.
     * @param value  The contents octets, stored as given.
     */
    protected
    AbstractObjectIdentifier(byte[] value)
    {
        super(value);
    }
}
