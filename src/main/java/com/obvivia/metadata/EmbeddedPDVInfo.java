/*
 * Sequence metadata for an embedded-PDV type that also keeps one preset data value. A flag bit
 * tells whether that preset case applies.
 */
package com.obvivia.metadata;

import com.obvivia.asn1.AbstractData;

public class EmbeddedPDVInfo extends SequenceInfo {
    /**
     * The value is stored whatever the flags say, and isPredefinedCase decides whether a caller
     * should use it.
     */
    protected AbstractData mPredefinedOption;

    public EmbeddedPDVInfo(Tags tags,
                           QName name,
                           QName qname,
                           int flags,
                           Constraints constraints,
                           Fields fields,
                           TagDecoders decoders,
                           AbstractData predefinedCase) {
        // The fields and tag decoders are passed on to SequenceInfo, while both numeric arguments
        // are fixed at 0.
        super(tags, name, qname, flags, constraints,
                fields, 0, decoders, 0);
        mPredefinedOption = predefinedCase;
    }

    public boolean isPredefinedCase(){
        // Bit cEMBEDDED_PDV_PREDEFINED_OPTION of the flags. getPredefinedCase returns the stored
        // value whether or not this bit is set.
        return (mFlags & cEMBEDDED_PDV_PREDEFINED_OPTION) != 0;
    }

    public AbstractData getPredefinedCase() {
        return mPredefinedOption;
    }
}
