/*
 * Checks a bit or octet string that may carry a value of another type. When encoded bytes are
 * present, the string's own constraints are checked as for a plain string. Otherwise the decoded
 * contained value is validated through the ConstraintChecker entry points, which throw
 * ConstraintCheckerException on a violation.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractBinary;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ContainingBitString;
import com.obvivia.asn1.ContainingOctetString;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.ContainingBitStringInfo;
import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

/**
 * The ContainingConstraints visitor checks constrained ASN.1 bit strings
 * and octet strings that contain values of another type.
 */

public class ContainingConstraints extends PrimitiveConstraints
{
  static ConstraintCheckerPrimitive c_primitive =
               new ContainingConstraints();

  public boolean checkConstraints(ConstraintChecker cc, AbstractData tval,
                                  TypeInfo tinfo, Constraints constraints)
                   throws ConstraintCheckerException, MetadataException
  {
    AbstractBinary cbstr = (AbstractBinary) tval;

    // Stays true when there are no bytes and no decoded value, so an empty containing string
    // passes.
    boolean valid = true;

    // Encoded content present: check the string's own constraints
    if (cbstr.byteArrayValue() != null)
      valid = super.checkConstraints(cc, tval, tinfo, constraints);
    else
    {
      // value containing type
        AbstractData cval = null;
        TypeInfo cinfo = null;

        // Any other value is treated as a ContainingBitString, and tinfo must be the matching info
        // class or the cast fails.
        if (cbstr instanceof ContainingOctetString)
        {
          // Delegate child constraints to container content
          cval = ((ContainingOctetString) cbstr).getDecodedValue();
          cinfo = ((ContainingOctetStringInfo) tinfo).getContainedType();
        }
        else
        {
          cval = ((ContainingBitString) cbstr).getDecodedValue();
          cinfo = ((ContainingBitStringInfo) tinfo).getContainedType();
        }

        // Without contained-type metadata, the value is checked against its own type info.
        if (cval != null)
        if (cinfo != null)
          valid = cc.isValid(cval, cinfo);
        else
          valid = cc.isValid(cval);
    }
    return valid;
  }
}
