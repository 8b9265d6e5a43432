package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

/**
 * The <b>IgnoreConstraints</b> primitive class
 * always returns true and ignores the constraints.
 * It is used for the large (Huge) PER types.
 */
public class IgnoreConstraints extends ConstraintCheckerPrimitive
{
  static ConstraintCheckerPrimitive c_primitive =
      new IgnoreConstraints();

  /** {@inheritDoc}
    */
  public boolean checkConstraints(ConstraintChecker cc, AbstractData tval,
                                TypeInfo tinfo, Constraints constraints)
  throws ConstraintCheckerException, MetadataException
  {
    // Huge types route here, so neither their own constraints nor any of their elements or nested
    // values are checked.
    return true;
  }
}
