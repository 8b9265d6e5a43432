package com.obvivia.asn1;

/**
 * The PDUContainer interface is implemented by the types whose encoded value
 * contains the encoding of another value (a BIT STRING or OCTET STRING with a
 * CONTAINING constraint). The contained value is held decoded.
 *
 * @see ContainingBitString
 * @see ContainingOctetString
 */
public interface PDUContainer
{
    /**
     * Returns the decoded contained value.
     *
     * @return the contained value, or null if none is held decoded.
     */
    public AbstractData getDecodedValue();

    /**
     * Sets the decoded contained value.
     *
     * @param value the contained value.
     */
    public void setDecodedValue(AbstractData value);
}
