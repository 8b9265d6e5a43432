package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Choice;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 * ChoiceConstraints.java
 *
 * Implements the primitive for checking constraints on Choice types.
 * It selects an alternative based on the 'chosen' field value, gets
 * the corresponding type for that alternative, then selects and executes
 * the appropriate primitive that can check the constraints for that type.
 *
 */

public class ChoiceConstraints extends ConstraintCheckerPrimitive
{
    // Single instance of this class
    static ConstraintCheckerPrimitive c_primitive = new ChoiceConstraints();

    /**
     * Default constructor
     */
    public ChoiceConstraints() {}

    /**
     * Checks to see if data contains constraint errors
     *
     * param constraintChecker the validator engine
     * param data the value being tested for constraints
     * param type the metadata for resolving constraints
     * param constraints metadata constraints definition for data
     * return true if constraint check passed, false if this category
     *              of constraints is not checked by this class. If false,
     *              constraintChecker will ask next primitive.
     *
     * throws MetadataException a serious metadata problem prevents
     *         all constraint checking
     * throws ConstraintCheckerException problem found in data while checking
     *         constraints.
     */
    public boolean checkConstraints(ConstraintChecker constraintChecker,
            AbstractData data,
            TypeInfo type,
            Constraints constraints)
        throws ClassNotFoundException, MetadataException, ConstraintCheckerException
    {
        // The casts assume type is a ChoiceInfo and data a Choice; any other pairing fails with
        // ClassCastException.
        ChoiceInfo cd = (ChoiceInfo) type;
        Choice chValue = (Choice) data;
        boolean isConstraintOK = true;
        FieldInfo fd = null;

        // Check constraints defined for a choice
        isConstraintOK = PrimitiveConstraints.c_primitive.checkConstraints(constraintChecker, chValue, cd, constraints);

        // A Choice type has only one field, get the field value (it is an AbstactData type).
        AbstractData fieldData = chValue.getTrueChosenValue();

        // Get the FieldsInfo object
        Fields fields = cd.getFields();
        // Without field metadata the chosen alternative cannot be resolved, so only the
        // choice-level result is returned.
        if (fields == null){
            return isConstraintOK;
        }

        // Get the number of the chosen alternative
        int chosen = chValue.getChosenFlag();

        // Validate that the metadata defines the chosen alternative
        // Note that internal numbering of field begins at position 0.
        if ((chosen < 1) || (chosen > fields.count())){
            // An unknown alternative of an extensible type has no metadata to check against and is
            // accepted as is.
            if (cd.isExtensible()){ // could be in a future extension
                return isConstraintOK;
            }
            else
                throw new ConstraintCheckerException(ExceptionDescriptor._bad_choice, null, chosen);
        }

        // Get the type id for the chosen alternative
        fd = fields.getFieldInfo(chosen-1);
        // The chosen flag is 1-based and field positions are 0-based, so flag 3 selects
        // getFieldInfo(2).
        TypeInfo typeId = fd.getTypeInfo();

        // Check constraints of the chosen alternative
        try {
            // If the choice-level check already returned false, the alternative is not checked at
            // all.
            isConstraintOK = isConstraintOK && constraintChecker.primitive(fieldData).
                checkConstraints(constraintChecker, fieldData, typeId, typeId.getConstraints());
        } catch (ConstraintCheckerException e){
            // The alternative's type, field and chosen number are added to the trace before
            // rethrowing, so the error shows the path into the choice.
            e.appendToContextTrace(ConstraintCheckerException.constructContext(typeId, fd, chosen));
            throw e;
        }

        return isConstraintOK;
    }

}
