package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing an open type (a type given by an
 * information object class field, as in CLASS.&amp;Type). The effective type constraint tells how
 * the actual type of a value is found: a {@linkplain TypeConstraint} names it directly, a
 * {@linkplain ComponentRelationConstraint} looks it up in an information object set through the
 * values of other fields.
 */
public class OpenTypeInfo extends TypeInfo {

    protected Constraints mEffectiveTypeConstraint;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param tags                    set of tags used to encode this element.
     * @param name                    java class name of this type.
     * @param qname                   alias of this type.
     * @param flags                   flags describing this element.
     * @param constraints             set of constraint expressions applied to this type. May be
     *                                <code>null</code>.
     * @param effectiveTypeConstraint the constraint that gives the actual type. May be
     *                                <code>null</code>, which leaves the value undecoded.
     */
    public OpenTypeInfo(Tags tags,
                        QName name,
                        QName qname,
                        int flags,
                        Constraints constraints,
                        Constraints effectiveTypeConstraint) {
        super(tags, name, qname, flags, constraints);
        mEffectiveTypeConstraint = effectiveTypeConstraint;
    }

    /**
     * Returns the constraint that gives the actual type of a value.
     *
     * @return a {@linkplain TypeConstraint}, a {@linkplain ComponentRelationConstraint}, or
     *         <code>null</code>.
     */
    public Constraints getEffectiveTypeConstraint() {
        return mEffectiveTypeConstraint;
    }
}
