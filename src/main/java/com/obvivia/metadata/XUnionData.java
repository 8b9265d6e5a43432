package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy telling, for each alternative of a CHOICE with the
 * USE-UNION encoding instruction (X.693), whether the text of its values can be taken for a value
 * of an earlier alternative. The encoder names such an alternative with the type attribute of the
 * control namespace; the others are recognized from their text alone.
 */
public class XUnionData {

    protected boolean[] mConflicts;

    /**
     * Creates a new instance.
     *
     * @param conflicts one entry per alternative, in definition order: <code>true</code> where
     *                  the alternative needs the type attribute.
     */
    public XUnionData(boolean[] conflicts) {
        mConflicts = conflicts;
    }

    /**
     * Tells whether an alternative needs the type attribute.
     *
     * @param index position of the alternative, from 0.
     * @return <code>true</code> if its values must be named by the type attribute.
     */
    public boolean isConflict(int index) {
        return index >= 0 && index < mConflicts.length && mConflicts[index];
    }
}
