/*
 * Checks a value against a component relation constraint. The value is first looked up in the
 * information object set by the lookup field. Each related component's value, found in the
 * checker's stack of scope hashtables, then narrows the matching objects further. An extensible
 * empty set always passes, and an extensible set with no match passes unless a UNIQUE field
 * demands a match. A surviving open-type value must also meet its decoded type's constraints, and
 * referenced fields are stored in the innermost scope so later relations can read them.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.InfoObject;
import com.obvivia.asn1.InfoObjectSet;
import com.obvivia.asn1.OpenType;
import com.obvivia.metadata.ComponentRelation;
import com.obvivia.metadata.ComponentRelationConstraint;
import com.obvivia.metadata.ComponentRelations;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.InfoObjectFieldInfo;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TableConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ComponentRelationConstraintPredicate extends ConstraintPredicate
{
	/**
	 * Single shared instance; the class keeps no per-call state.
	 */
	static ConstraintPredicate c_predicate = new ComponentRelationConstraintPredicate();
	
	boolean checkPredicate(
		ConstraintChecker constraintChecker, 
		AbstractData data, 
		TypeInfo typeInfo, 
		Constraints constraints 
		)
	    throws ConstraintCheckerException
    {
		ComponentRelationConstraint componentRelationConstraint = (ComponentRelationConstraint)constraints;
		TableConstraint tableConstraint = componentRelationConstraint.getTableConstraint();
		ComponentRelations componentRelations =	componentRelationConstraint.getComponentRelations();
		InfoObjectSet infoObjectSet = tableConstraint.getInfoObjectSet();
		int fieldIndex = tableConstraint.getLookupFieldIndex();
		AbstractData decodedData = null;
		boolean isUnique = false;

		// An extensible set with no objects admits any value, so there is nothing to look up.
		if (infoObjectSet.isExtensible() && infoObjectSet.getSize() == 0)
		{
			return true;
		}
		try 
		{
			Vector scope = constraintChecker.getCurrentScope();
			Hashtable currentHash = (Hashtable)scope.lastElement();
			boolean result = false;
			Fields fields = null;
			String s = "the field does not belong to information objects with any UNIQUE field values";
			
			if (data instanceof OpenType)
			{
				OpenType openType = (OpenType)data;
				decodedData = openType.getDecodedValue();
				// An open type with no decoded value cannot be matched against the set, so it
				// passes unchecked.
				if (decodedData == null)
					return true;
			}
			
			// First narrowing: objects whose lookup field equals data. A null result is treated
			// below as no match.
			Enumeration enumeration = infoObjectSet.lookup(null, fieldIndex, data);

		    if (infoObjectSet.isExtensible()) 
			{
				// UNIQUE flags come from the SEQUENCE fields of the set's first object, which
				// exists because an empty extensible set has already returned.
				fields = ((SequenceInfo)(((InfoObject)infoObjectSet.getElement(0))).getTypeInfo()).getFields();

				if (enumeration != null) 
				{
					if (((InfoObjectFieldInfo)fields.getFieldInfo(fieldIndex)).isUnique()) 
					{
						isUnique = true;
					}
				} 
				else 
				{
					// Nothing matched the lookup value, so each relation on a UNIQUE info field
					// must still resolve. A missing component fails as a wrong relation, and a
					// stored value other than the self-mapped marker fails with message s.
					for (int i = 0; i < componentRelations.count(); i++) 
					{
						ComponentRelation cr1 = componentRelations.getComponentRelations(i);
						int fieldIndex2 = cr1.getInfoFieldIndex();
						FieldInfo fieldInfo = cr1.getFieldInfo();
				
						if (((InfoObjectFieldInfo)fields.getFieldInfo(fieldIndex2)).isUnique()) 
						{
							Object obj = getInfoObject(currentHash, scope, fieldInfo);
					
							if (obj == null) 
							{
								constraintChecker.setIsWrongRelation(true);
								throw new ConstraintCheckerException(
									ExceptionDescriptor._componentRelation,
									null,
									null);
							} 
							else if (obj != fieldInfo) 
							{
								throw new ConstraintCheckerException(
									ExceptionDescriptor._componentRelation,
									null,
									s);
							}
						}
					}
				}
			}
    
			// Each relation narrows the current matches by the related component's value, and the
			// loop stops once the enumeration is null.
			for (int i = 0; enumeration != null && i < componentRelations.count(); i++) 
			{
				ComponentRelation cr = componentRelations.getComponentRelations(i);
				int fieldIndex1 = cr.getInfoFieldIndex();
				FieldInfo fieldInfo = cr.getFieldInfo();
				Object innerOpenType = null;

				Object obj = getInfoObject(currentHash, scope, fieldInfo);

				// A component mapped to its own FieldInfo is the marker stored when that component
				// found no match in an extensible set. The relation is then accepted unless the
				// lookup field is UNIQUE.
				if (obj == fieldInfo) 
				{
					if (isUnique) 
					{
						throw new ConstraintCheckerException(
							ExceptionDescriptor._componentRelation,
							null,
							s);
					} 
					else 
					{
						FieldInfo fieldInfoRef = constraintChecker.getFieldInfoRef();
						if (fieldInfoRef.isReferenced())
						{
							// Record this value so relations checked later can find it in scope.
							currentHash.put(fieldInfoRef, data);
						}  					

						return true;
					}
				} 
				else if (obj == null) 
				{
					// The related component is in no scope level, so the relation cannot be
					// evaluated.
					constraintChecker.setIsWrongRelation(true);
					throw new ConstraintCheckerException(
						ExceptionDescriptor._componentRelation,
						null,
						null);
				} 
				else 
				{
					enumeration = infoObjectSet.lookup(enumeration, fieldIndex1, (AbstractData)obj);
				}
		
				// Narrowing to nothing in an extensible set fails only if the lookup field or this
				// info field is UNIQUE. Otherwise the extensible branch below accepts, and fields
				// is read only when the set is extensible.
				if (infoObjectSet.isExtensible() && enumeration == null && (isUnique || ((InfoObjectFieldInfo)fields.getFieldInfo(fieldIndex1)).isUnique())) 
				{
					throw new ConstraintCheckerException(
						ExceptionDescriptor._componentRelation,
						null,
						s);
				}
			}
	
			if (enumeration != null && enumeration.hasMoreElements()) 
			{
				FieldInfo fieldInfoRef = constraintChecker.getFieldInfoRef();
				if (fieldInfoRef.isReferenced())
				{
					currentHash.put(fieldInfoRef, data);
				}  					
				
				result = true;
				// For an open type, the decoded value must also satisfy its own type's
				// constraints.
				if (decodedData != null) 
				{
					TypeInfo eti = decodedData.getTypeInfo();
			
					result = constraintChecker.primitive(decodedData).checkConstraints(
						constraintChecker, 
						decodedData, 
						eti, 
						eti.getConstraints());
				}
			} 
			else if (infoObjectSet.isExtensible()) 
			{
				FieldInfo fieldInfoRef = constraintChecker.getFieldInfoRef();
				if (fieldInfoRef.isReferenced())
				{
					// Store the field as its own value, the marker that later relations treat as
					// an unmatched extensible lookup.
					currentHash.put(fieldInfoRef, fieldInfoRef);
				}  					
				return true;
			} 
			else if (decodedData != null) 
			{
				// Non-extensible set with no matching object.
				throw new ConstraintCheckerException(
					ExceptionDescriptor._componentRelation, 
					null, 
					"Value has invalid type " + 
					decodedData.getTypeInfo().getASN1TypeName());
			} 
			else 
			{
				throw new ConstraintCheckerException(
					ExceptionDescriptor._componentRelation, 
					null, 
					"Invalid data is " + data.toString());
			}
			return result;
		} 
		catch (Exception e)
		{
			// Every exception, including those thrown above, is rethrown as a
			// ConstraintCheckerException.
			throw ConstraintCheckerException.wrapException(e);
		}
    }

	/**
	 * Finds a component's value, checking the innermost scope first and then outer scopes from
	 * next-to-last back to the first. For example, with three scopes it reads index 2, then 1,
	 * then 0, and it returns null if none holds the field.
	 */
	private Object getInfoObject(Hashtable currentHash, Vector scope, FieldInfo fieldInfo) 
	{
		if (currentHash.containsKey(fieldInfo)) 
		{
			return currentHash.get(fieldInfo);
		}
	
		Object obj = null;
		for (int j = scope.size() - 2; j >= 0; j--) 
		{
			Hashtable h = (Hashtable)scope.elementAt(j);
			obj = h.get(fieldInfo);
			if (obj != null) 
			{
				return obj;
			}
		}
		return null;
	}
}
