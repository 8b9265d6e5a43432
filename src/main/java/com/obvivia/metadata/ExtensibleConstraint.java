package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * The extension marker of an extensible constraint, such as the "..." of INTEGER (0..10, ...).
 * A value outside the root may be an extension addition of a later version, so the marker admits
 * every value: INTEGER (0..10, ...) is described as the {@link Union} of the root and this marker.
 */
public class ExtensibleConstraint extends Constraints {

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
