package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.AbstractBounds;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.ValueRangeConstraint;
import com.obvivia.util.ExceptionDescriptor;

/**
 * This class implements the predicate for checking the ValueRangeConstraint.  
 * A corresponding constraints for the passed data value must be in the constraints type list.
 *
 */
class ValueRangeConstraintPredicate extends ConstraintPredicate {
    
    static ConstraintPredicate c_predicate = new ValueRangeConstraintPredicate();
    
    /*
     * Compare data to bounds of ValueRangeConstraint to see if its value falls within the specified range.
     */
    boolean checkPredicate(ConstraintChecker checker, AbstractData data, TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException {
        boolean result = false;
        
        AbstractBounds bounds = ((ValueRangeConstraint)constraints).getBounds();
        if (bounds == null) {
            // nothing to do
            result = true;
        }
        else {
            try {
                result = true;
                if (bounds.hasLowerBound()) {
                    int cmpResult = compare(data, bounds.getLowerBound());
                    // Comparison results must be exactly 1, 0 or -1; any other value fails the
                    // bound. An open bound excludes equality, so with an open lower bound of 0 the
                    // value 0 is rejected.
                    result = (1 == cmpResult) || 
                        (!bounds.isLowerOpen() && (0 == cmpResult));
                }
                // The upper bound is tested only after the lower bound has passed.
                if (result && bounds.hasUpperBound()) {
                    int cmpResult = compare(data, bounds.getUpperBound());
                    result = (-1 == cmpResult) || 
                        (!bounds.isUpperOpen() && (0 == cmpResult));
                }
                if (!result) {
                    // This exception is also caught below and passed through wrapException, as is
                    // a ClassCastException from compare, so callers only ever see
                    // ConstraintCheckerException.
                    throw new ConstraintCheckerException(ExceptionDescriptor._valueRange, null, data.toString());
                }
            }
            catch (Exception exc) {
                throw ConstraintCheckerException.wrapException(exc);
            }
        }
        // This is only reached with true, because a failure throws instead.
        return result;
    }
    
    /*
     * Compare any two objects
     */
    private int compare(AbstractData value1, AbstractData value2) throws ConstraintCheckerException {
        return ((com.obvivia.asn1.Comparable)value1).abstractCompareTo(value2);
    }
}
