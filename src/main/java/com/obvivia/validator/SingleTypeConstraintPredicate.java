/*
 * Applies one nested constraint to every element of a container value, using the element type
 * taken from the container's metadata. The overall result is the AND of the per-element checks,
 * and an empty container passes. When an element check throws, the exception gets a context entry
 * with the element type and the index reached before it is rethrown.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.SingleTypeConstraint;
import com.obvivia.metadata.TypeInfo;

class SingleTypeConstraintPredicate extends ConstraintPredicate {
    static ConstraintPredicate c_predicate = new SingleTypeConstraintPredicate();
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
      // Both elementTypeInfo and i are declared outside the try so the catch can report them.
      // elementTypeInfo is still null if the failure comes before it is assigned.
      TypeInfo elementTypeInfo = null;
      int i = 0;
      try
      {
        SingleTypeConstraint tConstraint = (SingleTypeConstraint)constraints;
        AbstractContainer container = (AbstractContainer)valueData;
        ContainerInfo containerInfo = (ContainerInfo)typeInfo;
        int sz = container.size();
        boolean result = true;
        // the primitive of the first element is used for all elements
        if (sz > 0)
        {
            AbstractData element = container.getElement(0);
            ConstraintCheckerPrimitive cp = checker.primitive(element);
            elementTypeInfo = containerInfo.getElementType();
            for (i = 0; i < sz; i++)
            {
                if (i > 0)
                  element = container.getElement(i);
                // Once result is false, && short-circuits, so the remaining elements are no longer
                // checked and result stays false.
                result = result && cp.checkConstraints(checker, element, elementTypeInfo, tConstraint.getConstraints());
            }
        }
        return result;
      }
      catch (ConstraintCheckerException ex)
      {
          // i is the index of the element whose check threw, or 0 if the failure happened before
          // the loop.
          ex.appendToContextTrace (ConstraintCheckerException.constructContext (elementTypeInfo, null, i));
          throw ex;
      }
      catch (Exception ex)
      {
          // Any other failure, such as a cast of the arguments, is wrapped without element
          // context.
          throw ConstraintCheckerException.wrapException(ex);
      }

    }
}
