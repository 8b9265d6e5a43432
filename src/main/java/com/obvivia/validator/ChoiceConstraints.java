/*
 * Checks a CHOICE value in two stages: first the constraints on the choice itself, then the
 * constraints of the selected alternative's own type, which it finds through the chosen flag.
 */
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
 *  Internal use
 *
 **/ 
public class ChoiceConstraints extends ConstraintCheckerPrimitive
{
    static ConstraintCheckerPrimitive c_primitive = new ChoiceConstraints();

    public boolean checkConstraints (ConstraintChecker cc, AbstractData data, TypeInfo type, Constraints constraints)
	throws ClassNotFoundException, MetadataException, ConstraintCheckerException
    {
	ChoiceInfo cinfo = (ChoiceInfo) type;
	Choice theData = (Choice) data;
	boolean chkValue = true;
	AbstractData chosenvalue = null;
	FieldInfo fi;
	TypeInfo ti;

	chkValue = PrimitiveConstraints.c_primitive.checkConstraints(cc, data, cinfo, constraints);

	chosenvalue = theData.getTrueChosenValue();

	Fields fields = cinfo.getFields();

	if (fields == null)
	{
	    return chkValue;
	}

	int chsnFlg = theData.getChosenFlag();

	// The chosen flag is one-based, so flag 2 selects field index 1. An out-of-range flag on an
	// extensible choice is treated as an unknown extension, and only the choice-level result is
	// returned.
	if (chsnFlg < 1 || chsnFlg> fields.count())
	{ 
	    if (cinfo.isExtensible())
		return chkValue;

	    throw new ConstraintCheckerException(ExceptionDescriptor._bad_choice, null,
			chsnFlg);
	}
	
	fi = fields.getFieldInfo(chsnFlg - 1);

	if (chosenvalue == null)
	{ 
	    throw new ConstraintCheckerException(ExceptionDescriptor._null_component_element, null,
			fi.getFieldName());

	}

	ti = fi.getTypeInfo();

	try
	{
	    // If the choice-level check returned false, short-circuiting skips the alternative and
	    // false is returned.
	    return chkValue &&
		   (cc.primitive(chosenvalue).checkConstraints(cc, chosenvalue, ti, ti.getConstraints()));

	}
	catch (ConstraintCheckerException cce)
	{
	    // Records which alternative failed, so the error's context trace leads from the choice
	    // down into that alternative.
	    cce.appendToContextTrace(ConstraintCheckerException.constructContext(ti, fi, chsnFlg));
	    throw cce;
	}

    }

}
