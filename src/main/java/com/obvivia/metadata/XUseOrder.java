package com.obvivia.metadata;

import com.obvivia.asn1.Enumerated;

/**
 * Component of a static metadata hierarchy mapping the enumerations of the USE-ORDER component of
 * a SEQUENCE (X.693) to the components they stand for, where the enumeration values do not simply
 * follow the components. Without it, enumeration value n stands for the n-th component after the
 * USE-ORDER component.
 */
public class XUseOrder {

    protected int[] mFieldIndexes;

    /**
     * Creates a new instance.
     *
     * @param fieldIndexes indexed by enumeration value: the position of the component that the
     *                     value stands for, among the fields of the SEQUENCE.
     */
    public XUseOrder(int[] fieldIndexes) {
        mFieldIndexes = fieldIndexes;
    }

    /**
     * Returns the component that an enumeration stands for.
     *
     * @param value a value of the enumerated type of the USE-ORDER component.
     * @return the position of the component, or -1 if the value stands for none.
     */
    public int getFieldIndex(Enumerated value) {
        long v = value.longValue();
        return (v < 0 || v >= mFieldIndexes.length) ? -1 : mFieldIndexes[(int) v];
    }
}
