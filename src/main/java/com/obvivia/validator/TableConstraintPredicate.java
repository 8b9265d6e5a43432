package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.InfoObjectSet;
import com.obvivia.asn1.OpenType;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.TableConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class TableConstraintPredicate extends ConstraintPredicate {
    static ConstraintPredicate c_predicate = new TableConstraintPredicate();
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
        throws ConstraintCheckerException {
		TableConstraint tableConstraint = (TableConstraint)constraints;
		InfoObjectSet tablePossibilities = tableConstraint.getInfoObjectSet();
		int fieldIndex = tableConstraint.getLookupFieldIndex();
		// An open type that has not been decoded passes without a table lookup.
		if ((valueData instanceof OpenType) && (((OpenType)valueData).getDecodedValue() == null)) {
		    return true;
		}
		try {
		    // The value is looked up in the object set by the field at fieldIndex. A null or empty
		    // enumeration means no object matched.
		    Enumeration inforeturned = tablePossibilities.lookup(null , fieldIndex, valueData);
		    // If the check is running within information object field scope,
		    // see if the value gleaned from the referenced table field has to
		    // be made available by adding it to the field scope table.
		    //
		    Vector scopeStack = checker.getCurrentScope();
		    Hashtable fieldScopeTable = null;
		    // fieldScopeTable is only set when the check runs inside a scope, and the topmost
		    // scope table is used.
		    if (scopeStack != null) {
				fieldScopeTable = (Hashtable) scopeStack.lastElement();
		    };
		    FieldInfo referencedInfoObjectFieldInfo = checker.getFieldInfoRef();
		    if ((inforeturned != null) && inforeturned.hasMoreElements()) {
				// A match is recorded in the scope only when the field is referenced elsewhere.
				// The value is stored under its field info.
				if ((scopeStack != null) && referencedInfoObjectFieldInfo.isReferenced()) {
				    fieldScopeTable.put(referencedInfoObjectFieldInfo, valueData);
				};
				return true;
		    };
		    if (tablePossibilities.isExtensible()) {
				// On a miss, an extensible set still passes, storing the field info as its own
				// value.
				if (scopeStack != null) {
				    fieldScopeTable.put(referencedInfoObjectFieldInfo, referencedInfoObjectFieldInfo);
				}
				return true;
		    } else {
				throw new ConstraintCheckerException (ExceptionDescriptor._tableConstraint ,
								      null, "Invalid data is " + valueData.toString());
		    }
		} catch (Exception e) {
			// Every exception, including the table-constraint one thrown above, passes through
			// wrapException.
			throw ConstraintCheckerException.wrapException(e);
		}
    }	
}
