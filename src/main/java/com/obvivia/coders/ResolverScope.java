package com.obvivia.coders;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.FieldInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A scope of the {@link Resolver}: the values of the fields that open types
 * refer to, decoded within one constructed value, and the open types of that
 * value that wait for fields decoded later. Scopes are stacked: a field
 * not found in a scope is looked up in the enclosing ones. Within a scope,
 * child levels can be opened; a field or open type registered while a child
 * level is open belongs to that level and goes when the level is closed.
 */
class ResolverScope
{
    /** The enclosing scope, null for the outermost one. */
    private ResolverScope mPrevScope;

    /**
     * The levels of this scope, the scope's own first and the innermost
     * child last; each holds its fields and its postponed open types.
     */
    private Vector mLevels = new Vector();

    /**
     * The fields and the postponed open types of one level.
     */
    private static class Level
    {
	/** The values of the fields, by their FieldInfo. */
	Hashtable mFields = new Hashtable();

	/** The postponed open types, null while there are none. */
	Vector mPostponed = null;
    }

    /**
     * Creates a scope inside another one.
     *
     * @param resolver   the resolver the scope belongs to
     * @param prevScope  the enclosing scope, null for the outermost one
     */
    ResolverScope(Resolver resolver, ResolverScope prevScope)
    {
	mPrevScope = prevScope;
	mLevels.addElement(new Level());
    }

    /**
     * Returns the enclosing scope.
     *
     * @return the enclosing scope, null for the outermost one
     */
    ResolverScope getPrevScope()
    {
	return mPrevScope;
    }

    /**
     * Opens a child level, which becomes the current one.
     */
    void openChildScope()
    {
	mLevels.addElement(new Level());
    }

    /**
     * Closes the current child level with its fields and postponed open
     * types.
     */
    void closeChildScope()
    {
	if (isChildScope())
	    mLevels.removeElementAt(mLevels.size() - 1);
    }

    /**
     * Tells whether a child level is open.
     *
     * @return true if a child level is the current one
     */
    boolean isChildScope()
    {
	return mLevels.size() > 1;
    }

    /**
     * Registers the value of a field in the current level.
     *
     * @param value  the decoded value of the field
     * @param fi     the field's metadata
     */
    void registerField(AbstractData value, FieldInfo fi)
    {
	if (value != null)
	    current().mFields.put(fi, value);
    }

    /**
     * Looks up the value of a field: in the levels of this scope from the
     * innermost outward, then in the enclosing scopes.
     *
     * @param fi  the field's metadata
     * @return the value, null if the field was not decoded (yet)
     */
    AbstractData getFieldValue(FieldInfo fi)
    {
	for (ResolverScope scope = this; scope != null; scope = scope.mPrevScope) {
	    for (int i = scope.mLevels.size() - 1; i >= 0; i--) {
		Object value = ((Level) scope.mLevels.elementAt(i)).mFields.get(fi);
		if (value != null)
		    return (AbstractData) value;
	    }
	}
	return null;
    }

    /**
     * Registers an open type that waits for fields not decoded yet in the
     * current level.
     *
     * @param entry  the postponed open type
     */
    void registerPostponedOpenType(ResolverPostponedEntry entry)
    {
	Level level = current();
	if (level.mPostponed == null)
	    level.mPostponed = new Vector();
	level.mPostponed.addElement(entry);
    }

    /**
     * Returns the open types postponed in the current level.
     *
     * @return a Vector of ResolverPostponedEntry, null if there are none
     */
    Vector getPostponedTypes()
    {
	return current().mPostponed;
    }

    /**
     * Returns the current level.
     */
    private Level current()
    {
	return (Level) mLevels.lastElement();
    }
}
