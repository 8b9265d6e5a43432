package com.obvivia.asn1;

/**
 *  The interface of the ASN.1 SEQUENCE and SET types that can store unknown
 *  extensions, so that a relay can decode a value and encode it again
 *  without losing the extensions it does not know.
 *  <p>
 *  Each unknown extension is stored in its encoded form, together with one
 *  relay ID for the whole value. The relay ID tells which encoding rules the
 *  extensions are encoded in: it is recommended to set it to the string form
 *  ({@link Coder#toString}) of the coder that decoded the value. The coders
 *  of this runtime do so when they decode, and relay the stored extensions
 *  only when they are the coder named by the relay ID.
 *
 *  @see RelaySafeSequence
 *  @see RelaySafeSet
 */
public interface RelaySafe
{
    /**
     *  Returns the number of unknown extensions stored in the object.
     *
     *  @return The number of unknown extensions.
     */
    public int numberOfUnknownExtensions();

    /**
     *  Adds an encoded unknown extension to this object.
     *
     *  @param unknownExtension The encoded value of the unknown extension.
     */
    public void addUnknownExtension(byte[] unknownExtension);

    /**
     *  Returns the <i>i.th</i> unknown extension stored in this object.
     *
     *  @param i The index of the unknown extension, from 0 up to but not
     *          including {@link #numberOfUnknownExtensions}.
     *  @return An encoded value of the unknown extension.
     */
    public byte[] getUnknownExtension(int i);

    /**
     *  Returns the relay ID identifying the current value.
     *
     *  @return the relay ID.
     */
    public String getRelayID();

    /**
     *  Sets the relay ID identifying the current value.
     *
     *  @param relayID The relay ID.
     */
    public void setRelayID(String relayID);
}
