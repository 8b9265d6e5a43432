package com.obvivia.metadata;

import com.obvivia.asn1.InfoObjectSet;
import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A simple table constraint, such as CLASS.&amp;id ({ObjectSet}): the value must be the value of
 * one field of some information object in the set.
 */
public class TableConstraint extends Constraints {

    protected InfoObjectSet mInfoObjectSet;
    protected int mLookupFieldIndex;

    /**
     * Creates a new instance.
     *
     * @param infoObjectSet    the information object set.
     * @param lookupFieldIndex the index of the information object field the value is looked up
     *                         in.
     */
    public TableConstraint(InfoObjectSet infoObjectSet, int lookupFieldIndex) {
        mInfoObjectSet = infoObjectSet;
        mLookupFieldIndex = lookupFieldIndex;
    }

    public InfoObjectSet getInfoObjectSet() {
        return mInfoObjectSet;
    }

    public int getLookupFieldIndex() {
        return mLookupFieldIndex;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
