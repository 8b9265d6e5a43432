package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * The constraint on one component in a multiple type constraint (WITH COMPONENTS): its presence
 * (PRESENT, ABSENT, OPTIONAL or not given) and the constraints its value must meet.
 */
public class InnerTypeConstraint extends Constraints {

    protected int mFieldIndex;
    protected int mFlags;
    protected Constraints mConstraints;

    /**
     * Bits of mFlags: the presence constraint. With neither bit set the component may be present
     * or absent, as with OPTIONAL.
     */
    protected static final int
            cPRESENT = 0x1,
            cABSENT = 0x2,
            cOPTIONAL = 0x4;

    /**
     * Creates a new instance.
     *
     * @param fieldIndex  the field id of the component (for a time type, the number of the time
     *                    component).
     * @param flags       the presence constraint: 1 PRESENT, 2 ABSENT, 4 OPTIONAL, 0 none.
     * @param constraints the constraints the component's value must meet, or null.
     */
    public InnerTypeConstraint(int fieldIndex, int flags, Constraints constraints) {
        mFieldIndex = fieldIndex;
        mFlags = flags;
        mConstraints = constraints;
    }

    /**
     * Returns the constraint for a component that a full specification leaves out, which makes
     * the component absent.
     *
     * @param fieldIndex the field id of the component.
     * @return an ABSENT constraint for the component.
     */
    public static InnerTypeConstraint MissingConstraint(int fieldIndex) {
        return new InnerTypeConstraint(fieldIndex, cABSENT, null);
    }

    public int getFieldIndex() {
        return mFieldIndex;
    }

    public boolean mustBePresent() {
        return (mFlags & cPRESENT) != 0;
    }

    public boolean mustBeAbsent() {
        return (mFlags & cABSENT) != 0;
    }

    /**
     * True when the component may be absent: OPTIONAL, or no presence constraint at all.
     */
    public boolean isOptional() {
        return (mFlags & cOPTIONAL) != 0 || (mFlags & (cPRESENT | cABSENT)) == 0;
    }

    /**
     * Returns the constraints the component's value must meet, or null.
     */
    public Constraints getConstraints() {
        return mConstraints;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
