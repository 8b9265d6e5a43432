package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

/**
 * Base of the constraint checker primitives: each checks a value of one kind of type (a primitive
 * value, a collection, a container, a choice, ...) against the constraints of its type and walks
 * into its components. {@link ConstraintChecker} answers each <code>getPrimitive</code> with the
 * shared instance (the <code>c_primitive</code>) for the data class.
 */
public abstract class ConstraintCheckerPrimitive
{
    /**
     * Checks a value against constraints.
     * @param checker the checker running the check
     * @param data the value to check
     * @param typeInfo the type information of the value
     * @param constraints the constraints to check, null if there are none
     * @return <code>true</code> if the value meets the constraints
     * @throws ClassNotFoundException if the class of a component type cannot be loaded
     * @throws MetadataException if the type information cannot be read
     * @throws ConstraintCheckerException if the value does not meet the constraints
     */
    abstract boolean checkConstraints(ConstraintChecker checker, AbstractData data,
	    TypeInfo typeInfo, Constraints constraints)
	throws ClassNotFoundException, MetadataException, ConstraintCheckerException;
}
