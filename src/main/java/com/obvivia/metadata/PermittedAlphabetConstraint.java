package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A permitted alphabet constraint, such as IA5String (FROM ("0".."9")): every character of the
 * value must belong to the alphabet.
 */
public class PermittedAlphabetConstraint extends Constraints {

    protected PermittedAlphabet mPermittedAlphabet;

    /**
     * Creates a new instance.
     *
     * @param alphabet the characters permitted; null places no restriction.
     */
    public PermittedAlphabetConstraint(PermittedAlphabet alphabet) {
        mPermittedAlphabet = alphabet;
    }

    public PermittedAlphabet getPermittedAlphabet() {
        return mPermittedAlphabet;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
