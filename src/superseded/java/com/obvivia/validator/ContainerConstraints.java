/*
 * Validates a container such as a SequenceOf or SetOf. Its own constraints are checked first with
 * the default primitive functor, then each element is checked against the element type's
 * constraints. A violation thrown by an element check gets a context entry holding that element's
 * index.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

/**
 * The <b>ContainerConstraints</b> class checks constraints for the elements
 * that implement the {@link com.obvivia.asn1.AbstractContainer}
 * interface.
 */
public class ContainerConstraints extends ConstraintCheckerPrimitive
{
  static ConstraintCheckerPrimitive c_primitive = new ContainerConstraints();

  boolean checkConstraints(ConstraintChecker cc, AbstractData data,
              TypeInfo typeInfo, Constraints constraints)
               throws ClassNotFoundException, ConstraintCheckerException, MetadataException
  {
    // Check this value
    ContainerInfo cinfo = (ContainerInfo) typeInfo;

    ConstraintCheckerPrimitive e_primitive = null;
    AbstractData e;
    TypeInfo elmTypeInfo = null;
    int i = 0;

    // The container-level result is combined with every element result.
    boolean valid =
      PrimitiveConstraints.c_primitive.checkConstraints(cc, data, cinfo,
              constraints);

    try
    {
      AbstractContainer container = (AbstractContainer) data;
      int size = container.getSize();

      if (size > 0)
      {
        e = container.getElement(0);

        // Visit the values
        elmTypeInfo = cinfo.getElementType();
        // The functor chosen for the first element is reused for every element.
        e_primitive = cc.primitive(e);

        for (i=0; i < size; i++)
        {
          if (i > 0)
            e = container.getElement(i);

          // Because of the short-circuit &&, elements after the first failed check are not checked
          // at all.
          valid = valid &&
                  e_primitive.checkConstraints(cc, e, elmTypeInfo,
                              elmTypeInfo.getConstraints());
        }
      }
    }
    catch (ConstraintCheckerException cce)
    {
      // i is the index of the element whose check threw, so the trace points at that element.
      cce.appendToContextTrace( ConstraintCheckerException.constructContext(elmTypeInfo, null, i) );
      throw cce;
    }

    return valid;
  }
}
