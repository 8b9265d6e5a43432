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
}
