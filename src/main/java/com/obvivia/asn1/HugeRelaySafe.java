package com.obvivia.asn1;

/**
 *  The interface of the ASN.1 SEQUENCE and SET types that can store unknown
 *  extensions in {@link ByteStorage}, so that they may be arbitrarily large.
 *  It is the counterpart of {@link RelaySafe}, whose description of the relay
 *  ID applies here as well.
 *
 *  @see HugeRelaySafeSequence
 *  @see HugeRelaySafeSet
 */
public interface HugeRelaySafe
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
     *  @param unknownExtension The storage holding the encoded value of the
     *          unknown extension.
     */
    public void addUnknownExtension(ByteStorage unknownExtension);

    /**
     *  Returns the <i>i.th</i> unknown extension stored in this object.
     *
     *  @param i The index of the unknown extension, from 0 up to but not
     *          including {@link #numberOfUnknownExtensions}.
     *  @return The storage holding the encoded value of the unknown extension.
     */
    public ByteStorage getUnknownExtension(int i);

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
