package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OpenType;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

/**
 * Open type constraints, including validation of the decoded value.
 *
 */
public class OpenTypeConstraints extends PrimitiveConstraints
{

    static ConstraintCheckerPrimitive c_primitive = new OpenTypeConstraints();

    public boolean checkConstraints(ConstraintChecker checker, AbstractData data,
            TypeInfo typeInfo, Constraints constraints)
    throws ConstraintCheckerException, MetadataException
    {
        // The open type's own constraints are checked first. The decoded value is validated only
        // if they pass.
        boolean isValid = super.checkConstraints(checker, data, typeInfo, constraints);

        // now we need to verify inner type is valid also.
        if (isValid)
        {
            AbstractData decodedType = ((OpenType)data).getDecodedValue();
            // A value not yet decoded has no inner value, so it passes on its own checks alone.
            if (decodedType != null)
                isValid &= checker.isValid(decodedType);
        }

        return isValid;
    }
}
