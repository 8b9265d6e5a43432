package com.obvivia.metadata;

import com.obvivia.asn1.PDUInfo;

/**
 * Static metadata of a compiled ASN.1 project: the control table that
 * {@linkplain com.obvivia.asn1.ASN1Project} checks when it is created, the optional
 * {@linkplain PDUInfo} that does that check instead, and the {@linkplain PDUDecoder} that finds the
 * PDU type of an encoding by its outermost tag.
 */
public class ProjectInfo {

    protected PDUDecoder mPDUDecoder;
    protected byte[] mControlTable;
    protected PDUInfo mPDUInfo;

    /**
     * Creates a new instance with the specified properties and no PDU information.
     *
     * @param pduDecoder   maps outermost tags to PDU types. May be <code>null</code>, which leaves
     *                     decoding without a named type unavailable.
     * @param controlTable the control table of the project. May be <code>null</code>.
     */
    public ProjectInfo(PDUDecoder pduDecoder, byte[] controlTable) {
        this(pduDecoder, controlTable, null);
    }

    /**
     * Creates a new instance with the specified properties.
     *
     * @param pduDecoder   maps outermost tags to PDU types. May be <code>null</code>, which leaves
     *                     decoding without a named type unavailable.
     * @param controlTable the control table of the project. May be <code>null</code>.
     * @param pduInfo      checks the control table in place of the project. May be
     *                     <code>null</code>.
     */
    public ProjectInfo(PDUDecoder pduDecoder, byte[] controlTable, PDUInfo pduInfo) {
        mPDUDecoder = pduDecoder;
        mControlTable = controlTable;
        mPDUInfo = pduInfo;
    }

    /**
     * Returns the decoder that finds a PDU type by the outermost tag of its encoding.
     *
     * @return the PDU decoder, or <code>null</code> if the project has none.
     */
    public PDUDecoder getPDUDecoder() {
        return mPDUDecoder;
    }

    /**
     * Returns the control table of the project.
     *
     * @return the control table (the array itself, not a copy), or <code>null</code>.
     */
    public byte[] controlTable() {
        return mControlTable;
    }

    /**
     * Returns the PDU information that checks the control table in place of the project.
     *
     * @return the PDU information, or <code>null</code>.
     */
    public PDUInfo pduInfo() {
        return mPDUInfo;
    }
}
