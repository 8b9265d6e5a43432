package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A component relation constraint, such as CLASS.&amp;Type ({ObjectSet}{@id}): a table
 * constraint whose information object must also match the values of the components the
 * relations name.
 */
public class ComponentRelationConstraint extends Constraints {

    protected TableConstraint mTableConstraint;
    protected ComponentRelations mComponentRelations;

    /**
     * Creates a new instance.
     *
     * @param tableConstraint    the object set and the field the value is looked up in.
     * @param componentRelations the components the selected object must match.
     */
    public ComponentRelationConstraint(TableConstraint tableConstraint,
            ComponentRelations componentRelations) {
        mTableConstraint = tableConstraint;
        mComponentRelations = componentRelations;
    }

    public TableConstraint getTableConstraint() {
        return mTableConstraint;
    }

    public ComponentRelations getComponentRelations() {
        return mComponentRelations;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
