/*
 * Checks the size of a sizeable value against the constraints nested inside a size constraint. The
 * size is read through Sizeable, and for bit strings with named bits it is adjusted by
 * BitTool.padOrTruncate. The size is then wrapped in an INTEGER and checked by the checker's
 * primitive for that INTEGER. Six string types skip the check entirely. Every failure of the
 * nested check becomes a size-constraint exception that states the size.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.GeneralString;
import com.obvivia.asn1.GraphicString;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.ObjectDescriptor;
import com.obvivia.asn1.Sizeable;
import com.obvivia.asn1.TeletexString;
import com.obvivia.asn1.UTF8String;
import com.obvivia.asn1.VideotexString;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.SizeConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BitTool;
import com.obvivia.util.ExceptionDescriptor;

class SizeConstraintPredicate extends ConstraintPredicate {
    static ConstraintPredicate c_predicate = new SizeConstraintPredicate();
    /**
     * checkPredicate
     *
     * @param checker ConstraintChecker
     * @param valueData AbstractData
     * @param typeInfo TypeInfo
     * @param constraints Constraints
     * @throws ConstraintCheckerException
     * @return boolean
     */
    boolean checkPredicate (ConstraintChecker checker,
                            AbstractData valueData,
                            TypeInfo typeInfo,
                            Constraints constraints)
        throws ConstraintCheckerException
    {
        // Starts true so the skipped string types pass.
        boolean result = true;
        // the size of these string types is not checked here
        //
        if (isaNKMCString(valueData))
        {
        	return result;
        }

        // Precondition: valueData must implement Sizeable. This cast and the constraint cast sit
        // outside the try, so their failures are not wrapped.
        SizeConstraint constraint = (SizeConstraint)constraints;
        // can get the size method since abstract type is sizeable
        //
        int size = ((Sizeable)valueData).getSize();
        if (valueData instanceof BitString)
        {
            // account for the padding when we check the size
            // of named bitstrings.
            //
            BitStringInfo bSInfo = (BitStringInfo)typeInfo;
            // The size is replaced only when the bit-string metadata declares named bits.
            if (bSInfo.hasNamedBits())
                size = BitTool.padOrTruncate((BitString)valueData, bSInfo);
        }
        // Wrapping the size as an INTEGER lets the nested constraints be checked the same way an
        // INTEGER value would be, though the original typeInfo is still passed along.
        INTEGER intSize = new INTEGER(size);
        try
        {
            // Example: with nested bounds 1..4, a size of 5 makes the check false, which throws.
            result = checker.primitive(intSize).checkConstraints(checker, intSize, typeInfo, constraint.getConstraints());
            if (! result)
               throw new ConstraintCheckerException
                     (ExceptionDescriptor._sizeConstraint, null, "Size of " + size + " is out of range");
        }
        catch (ConstraintCheckerException ex )
        {
            // This catch also receives the throw from the false result just above, and it replaces
            // any nested exception. The message is therefore always "Size of N is out of range",
            // whatever the nested detail was.
            throw new ConstraintCheckerException
                    (ExceptionDescriptor._sizeConstraint, null, "Size of " + size + " is out of range");
        }
        catch (Exception ex)
        {
            // Non-constraint failures are wrapped unchanged.
            throw ConstraintCheckerException.wrapException(ex);
        }

        return result;
    }

    /**
     * Returns true for exactly the six string types listed, whose sizes are not checked here.
     */
    boolean isaNKMCString(AbstractData valueData)
    {
        if (valueData instanceof VideotexString   ||
            valueData instanceof TeletexString    ||
            valueData instanceof GeneralString    ||
            valueData instanceof GraphicString    ||
            valueData instanceof ObjectDescriptor ||
            valueData instanceof UTF8String )
            return true;
        return false;
    }
}
