package com.obvivia.metadata;

/**
 * The list of component relations of a {@link ComponentRelationConstraint} (the "@a, @b.c" of the
 * notation).
 */
public class ComponentRelations {

    protected ComponentRelation[] mComponentRelations;

    public ComponentRelations(ComponentRelation[] componentRelations) {
        mComponentRelations = componentRelations;
    }

    /**
     * Returns the number of relations in this list.
     */
    public int count() {
        return (mComponentRelations == null) ? 0 : mComponentRelations.length;
    }

    /**
     * Returns the relation at the specified position.
     */
    public ComponentRelation getComponentRelations(int index) {
        return mComponentRelations[index];
    }
}
