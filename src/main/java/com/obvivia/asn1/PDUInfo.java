package com.obvivia.asn1;

/**
 * <B>Information about an 'Open-Type'-containing PDU</B></BR>
 *
 * A project whose {@link com.obvivia.metadata.ProjectInfo} holds a PDUInfo
 * passes itself to {@link #attach} when it is loaded, instead of having its
 * control table checked by {@link ASN1Project} itself.<P>
 *
 * @see         NPDUInfo
 */
public abstract class PDUInfo
{
    /**
     * Constructs a PDUInfo object.
     */
    protected PDUInfo()
    {
    }

    /**
     * Attaches the project being loaded.
     *
     * @param project the project being loaded.
     */
    abstract void attach( ASN1Project project );
}
