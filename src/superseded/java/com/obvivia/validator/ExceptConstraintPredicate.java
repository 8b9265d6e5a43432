/*
 * Evaluates "operand1 EXCEPT operand2". The value passes only when it satisfies operand1, or
 * operand1 is absent, and does not satisfy operand2. A rejection is thrown as a single-value
 * ConstraintCheckerException rather than returned as false.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.Except;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 * The <b>ExceptConstraintPredicate</b> class checks constraints
 * that represent a binary expression with "EXCEPT" operator.
 */
public class ExceptConstraintPredicate extends ConstraintPredicate
{
  static ConstraintPredicate c_predicate = new ExceptConstraintPredicate();

  /** {@inheritDoc}
    */
  public boolean checkPredicate(ConstraintChecker cc, AbstractData tval,
                                TypeInfo tinfo, Constraints constraints)
                 throws ConstraintCheckerException
  {
    Except except = (Except) constraints;
    Constraints operand1 = except.getOperand1();
    Constraints operand2 = except.getOperand2();

    boolean op1IsValid = false;
    boolean op2IsValid = false;

    try
    {
      // operand2 is evaluated first because its result negates the operand1 check.
      if (operand2 != null)
        op2IsValid = cc.predicate(operand2).checkPredicate(cc, tval, tinfo, operand2);
    }
    catch (ConstraintCheckerException cce)
    {
      // a violated excluded constraint means the value is not excluded
    }
    // For example, a value meeting both operands gives true && !true, which is false, so it is
    // rejected. With operand1 null, only the exclusion decides.
    if (operand1 != null)
      op1IsValid = cc.predicate(operand1).checkPredicate(cc, tval, tinfo, operand1) &&
                   !op2IsValid;
    else op1IsValid = !op2IsValid;

    if (!op1IsValid)
      throw new ConstraintCheckerException(ExceptionDescriptor._singleValue,
                                           null, tval.toString());
    // Reaching this line means the value was accepted.
    return true;
  }
}
