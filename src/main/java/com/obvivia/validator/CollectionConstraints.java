/*
 * Checks a SEQUENCE- or SET-like value field by field, then applies the collection's own
 * constraints. Before the fields are checked, it either installs a fresh scope stack on the
 * checker or pushes a binding table onto the current one. clean restores the checker's scope and
 * field reference on each exit path. Fields that fail with the checker's wrong-relation flag set
 * are queued and re-checked after all other fields have run.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractOpenType;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.DeferredComponentInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.util.Hashtable;
import java.util.Vector;

/**
 *  Internal use
 *
 **/  
public class CollectionConstraints extends ConstraintCheckerPrimitive
{
    static ConstraintCheckerPrimitive c_primitive = new CollectionConstraints();

    public boolean checkConstraints (ConstraintChecker cc, AbstractData data, TypeInfo type, Constraints constraints)
	throws ClassNotFoundException, MetadataException, ConstraintCheckerException
    {
	CollectionInfo cinfo = (CollectionInfo) type;
	boolean chkValue = true;
	Vector incorrectFields = null;
	Vector currentScope = null;
	Vector scope;

	if (cinfo == null)
	    return chkValue;

	// A new-scope type replaces the checker's scope with a one-table stack. The previous stack is
	// kept in currentScope so clean can put it back.
	if(cinfo.isNewScope()) 
	{
	    Hashtable scopeBindings;
	    scopeBindings = new Hashtable();
	    scope = new Vector();
	    scope.addElement(scopeBindings);
	    currentScope = cc.getCurrentScope();
	    cc.setCurrentScope(scope);
	}
	else
	{
	    scope = cc.getCurrentScope();
	    Hashtable scopeBindings;
	    // An inc-scope type pushes a table onto the existing stack, and clean pops it again.
	    if(cinfo.isIncScope()) 
	    {		
		scopeBindings = new Hashtable();
		scope.addElement(scopeBindings);
	    }
	    if(scope != null)
		scopeBindings = (Hashtable)scope.lastElement();
	}

        AbstractCollection acc = (AbstractCollection) data;
	boolean rv = true;

	Fields fields = cinfo.getFields();
	int numberOfFields = fields.count();
	// The caller's field reference is saved here and restored by clean, since each field check
	// overwrites it.
	FieldInfo saved_fi = cc.getFieldInfoRef();
	FieldInfo fi;
	int i;
    
	for (i=0; i<numberOfFields; i++)
	{
	    fi = fields.getFieldInfo(i);
	    if(fi != null)
		cc.setFieldInfoRef(fi);
	    try
	    {
		// checkField runs for every field, even after an earlier one returned false.
		rv = checkField(cc, fi,acc) && rv;
	    }
	    catch(ConstraintCheckerException e)
	    {
		// A failure without the wrong-relation flag aborts the whole check. With the flag set, the
		// field is queued for retry and the flag is reset so the next field starts clear.
		if( cc.getIsWrongRelation() == false)
		{
		    /* if is not ordering or set of problem then throws error */
		    e.appendToContextTrace( ConstraintCheckerException.constructContext(fi.getTypeInfo(), fi, -1));
		    clean(cc, cinfo, saved_fi, scope, currentScope);
		    throw e;
		}
		else
		{	    
		    if(incorrectFields == null)
			incorrectFields = new Vector();
		    incorrectFields.addElement(fi);
		    cc.setIsWrongRelation(false);
		}
		
	    }
	    catch (Exception e)
	    {
		clean(cc, cinfo, saved_fi, scope, currentScope);
		throw ConstraintCheckerException.wrapException(e);
	    }
	    
	}

	if(incorrectFields != null)
	{
	    int fieldNo = incorrectFields.size();
	    int count;
	    ConstraintCheckerException temp = null;

	    // Each pass retries the queued fields in order until one passes, removes that field and
	    // starts a new pass. For example, with A and B queued, if only B passes, B is removed and
	    // A is retried alone in the next pass.
	    do
	    {
		count = fieldNo;
		temp = null;

		for(i = 0; i < count; i++)
		{
		    fi = (FieldInfo)incorrectFields.elementAt(i);
		    boolean isApproved = true;
		    if(fi != null)
			cc.setFieldInfoRef(fi);
		    try
		    {
			rv = checkField(cc, fi,acc) && rv;
		    }
		    catch(ConstraintCheckerException e)
		    {
			e.appendToContextTrace( ConstraintCheckerException.constructContext(fi.getTypeInfo(), fi, -1));

			isApproved = false;
			if(cc.getIsWrongRelation()  == false)
			{
			    clean(cc, cinfo, saved_fi, scope, currentScope);
			
			    throw e;
			}
			if(temp == null)
			    temp = e;
			cc.setIsWrongRelation(false);
		    }
		    catch (Exception e)
		    {
			clean(cc, cinfo, saved_fi, scope, currentScope);
			throw ConstraintCheckerException.wrapException(e);
		    }

		    if(isApproved)
		    {
			incorrectFields.removeElementAt(i);
			fieldNo--;    
			break;
		    }
		}
		// A pass in which no queued field passed cannot make progress. The first relation failure
		// of that pass is rethrown, with the wrong-relation flag set again for the enclosing
		// check.
		if(fieldNo == count) /* no progress in running */
		{
		    clean(cc, cinfo, saved_fi, scope, currentScope);
		    cc.setIsWrongRelation(true);
		    throw temp;
		}
	    }while(fieldNo != 0);
	}

	// Scope and field reference are restored before the collection-level constraints run, so those
	// run with the caller's state.
	clean(cc, cinfo, saved_fi, scope, currentScope);
	chkValue = PrimitiveConstraints.c_primitive.checkConstraints(cc, data, cinfo, constraints);
	constraints = null;
	return chkValue;
    }

    /**
     * Returns the check result for one field, or true when an optional or extension field is
     * absent or removed. A missing mandatory field throws a null-component exception.
     */
    boolean checkField ( ConstraintChecker cc,
			 FieldInfo fi,
			 AbstractCollection acc
                         )
		       throws ClassNotFoundException,
			      MetadataException,
		    	      ConstraintCheckerException
    {
	boolean chkValue = true;
	boolean is_present = true;
	int fieldId = -1;
	if(fi.isOptional() || fi.isExtension())
	{
	    if(fi.isRemoved())
	    {
		is_present = false;
	    }
	    else 
	    {
		fieldId = fi.getFieldId();
		is_present = acc.componentIsPresent(fieldId); 
	    }
	}
	else
	{
	    fieldId = fi.getFieldId();
	    if( acc.componentIsPresent(fieldId) == false )
	    {
		throw new ConstraintCheckerException(ExceptionDescriptor._null_component_element, null,
		fi.getFieldName());
	    }
	}

	if (is_present)
	{
		AbstractData theData = null;
		TypeInfo ti = fi.getTypeInfo();

		theData = acc.getComponent(fieldId);

		// A deferred field holds an open type. Its decoded value is checked against the component
		// type wrapped in the deferred info.
		if(fi.isDeferred())
		{
			theData = ((AbstractOpenType)theData).getDecodedValue();
			ti = ((DeferredComponentInfo)ti).getComponentType();

		}
		// A deferred value that decodes to null is skipped. A non-deferred field is always handed
		// to the checker, even when its component is null.
		if(theData != null|| !fi.isDeferred())
		{
					chkValue = cc.primitive(theData).checkConstraints(cc, theData, ti, ti.getConstraints());
		}
	}
	return chkValue;
    }

    /**
     * Undoes the scope change made at the start of checkConstraints, following the same new-scope
     * or inc-scope branch, and restores the saved field reference.
     */
    void clean(ConstraintChecker cc, CollectionInfo cinfo, FieldInfo saved_fi, Vector scope, Vector currentScope)
    {
	cc.setFieldInfoRef(saved_fi);
	if(cinfo.isNewScope()) 
	{	
	     cc.setCurrentScope(currentScope);
	}
	else
	{
	    if(cinfo.isIncScope()) 
	    {		
	    	scope.removeElementAt(scope.size()-1);
	    }			
	}
    }

}
