/*
 * Checks a container value, first validating the container's own constraints through
 * PrimitiveConstraints and then each element against the element type's constraints. The result is
 * the AND of all these checks. Null elements throw, and a caught ConstraintCheckerException gets
 * the element type and current index appended to its context trace before being rethrown.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

public class ContainerConstraints extends ConstraintCheckerPrimitive
{
	static ConstraintCheckerPrimitive c_primitive = new ContainerConstraints();

	boolean checkConstraints(
		ConstraintChecker constraintChecker, 
		AbstractData data, 
		TypeInfo typeInfo, 
		Constraints constraints
		)
    	throws 
		ClassNotFoundException, 
		ConstraintCheckerException, 
		MetadataException
    {
		ContainerInfo containerInfo = (ContainerInfo)typeInfo;
		int i = 0;
		TypeInfo ti = null;
		Constraints constr = null;
		// This call sits outside the try, so its exceptions get no element context.
		boolean ok = PrimitiveConstraints.c_primitive.checkConstraints(constraintChecker, data, containerInfo, constraints);

		try 
		{
			AbstractContainer aC = (AbstractContainer)data;
			int dataSize = aC.getSize();
	   
			if (dataSize > 0) 
			{
				AbstractData eti = aC.getElement(0);
		
				if (eti == null) 
				{
					throw new ConstraintCheckerException(
						ExceptionDescriptor._null_container_element, 
						null, 
						"element #1 is null");
				}
		
				ti = containerInfo.getElementType();

				// The primitive is chosen once from element 0, and later elements are checked with
				// it whatever their class.
				ConstraintCheckerPrimitive primitive = constraintChecker.primitive(eti);
	   
				i = 0;
				while (i < dataSize) 
				{
					if (i > 0) 
					{
						eti = aC.getElement(i);
						if (eti == null) 
						{
							throw new ConstraintCheckerException(
								ExceptionDescriptor._null_container_element, 
								null, 
								"element #" + (i + 1) + " is null");
						}
					}
		
					constr = ti.getConstraints();
	    
					// Once ok is false, && skips further checks, but the loop still visits each
					// element, so later null elements still throw.
					ok = ok && primitive.checkConstraints(
						constraintChecker, 
						eti, 
						ti, 
						constr);
					i++;
				}
			}
			return ok;
		} 
		catch (ConstraintCheckerException e)
		{
			// For a null first element, ti is still null and i is 0.
			e.appendToContextTrace(
				ConstraintCheckerException.constructContext(
					ti,
					null,
					i));
			throw e;
		}
    }
} 

// end class ContainerConstraints
