/*
 * Integer type metadata that carries a second, BigInteger-valued set of bounds beside the ordinary
 * Bounds handed to IntegerInfo.
 */
package com.obvivia.metadata;

public class HugeIntegerInfo extends IntegerInfo {

    protected HugeBounds mHugeBounds;

    public HugeIntegerInfo(Tags tags, QName className, QName asn1Name,
            int flags, Constraints constraints, Bounds bounds,
            MemberList members, HugeBounds hugeBounds) {
        super(tags, className, asn1Name, flags, constraints, bounds, members);
        mHugeBounds = hugeBounds;
    }

    /**
     * Reports only whether HugeBounds were supplied; the inherited Bounds are not consulted.
     */
    public boolean isBounded() {
        return (mHugeBounds != null);
    }

    public HugeBounds getHugeBounds() {
        return mHugeBounds;
    }

}
