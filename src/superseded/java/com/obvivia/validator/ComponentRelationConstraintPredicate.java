/*
 * Checks a value against a table constraint by finding the matching objects in the constraint's
 * information object set and then narrowing them by each component relation, whose values are
 * taken from the constraint checker's stack of scope tables. A referenced value missing from every
 * scope sets the checker's wrong-relation flag before throwing, so CollectionConstraints can defer
 * the field and retry it once later fields have been recorded. On a match, the value is stored in
 * the innermost scope if its field is referenced, and a decoded open type value is checked against
 * its own type's constraints. Any failure is rethrown as a ConstraintCheckerException.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.InfoObjectSet;
import com.obvivia.asn1.OpenType;
import com.obvivia.metadata.ComponentRelation;
import com.obvivia.metadata.ComponentRelationConstraint;
import com.obvivia.metadata.ComponentRelations;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.TableConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ComponentRelationConstraintPredicate.java
 *
 * Implements the predicate that checks ComponentRelationConstraint.
 *
 */

class ComponentRelationConstraintPredicate extends ConstraintPredicate {
    // Single instance of this class
    static ConstraintPredicate c_predicate = new ComponentRelationConstraintPredicate();

    /**
     * Checks ComponentRelationConstraint constraint
     *
     * @param constraintChecker The current constraint checker context
     * @param data The data to validate
     * @param type The type of this data
     * @param constraints The constraints for this data
     *
     * @throws ConstraintCheckerException A problem in the data prevents constraint
     *         checking
     */
    boolean checkPredicate(ConstraintChecker constraintChecker,
            AbstractData data, TypeInfo type, Constraints constraints)
        throws ConstraintCheckerException {
        ComponentRelationConstraint crConstraint = (ComponentRelationConstraint) constraints;
        TableConstraint tableConstraint = crConstraint.getTableConstraint();
        ComponentRelations componentRelations = crConstraint.getComponentRelations();
        InfoObjectSet ios = tableConstraint.getInfoObjectSet();
        // Index of the object set field that the value itself is matched against in the first
        // lookup.
        int ltpStart = tableConstraint.getLookupFieldIndex();

        Enumeration objs = null;

        AbstractData decodedData = null;

        try {
            // Get the current scope
            Vector currentScope = constraintChecker.getCurrentScope();
            // The innermost scope is the last table pushed by an enclosing collection; the outer
            // scopes sit below it.
            Hashtable scope = (Hashtable)currentScope.lastElement();

            // Check for an unpacked open type
            if (data instanceof OpenType){
                decodedData = ((OpenType)data).getDecodedValue();
                // An open type that has not been decoded yet has nothing to match, so the check
                // passes.
                if( decodedData == null ){
                    return true;
                }
            }

            // Look up the objects matching the value
            objs = ios.lookup(null, ltpStart, data);

            // Narrow the matching objects by each component relation
            for (int cri = 0; objs != null && cri < componentRelations.count(); cri++){
                ComponentRelation cr = componentRelations.getComponentRelations(cri);
                int fieldNum = cr.getInfoFieldIndex();
                FieldInfo fd = cr.getFieldInfo();
                AbstractData lookupData = null;
                // When the current scope has no entry, outer scopes are searched from the nearest
                // outward, and the first non-null value found is used.
                if (!scope.containsKey(fd)) {
                    Object tmpVal = null;
                    // Look in enclosing scopes after current scope, diregarding last element
                    for (int i = currentScope.size() - 2; i >= 0; i--) {
                        tmpVal = ((Hashtable)currentScope.elementAt(i)).get(fd);
                        // A scope entry that maps a field to itself acts as a marker that ends the
                        // whole check as passed.
                        if (tmpVal == fd)
                            return true;
                        lookupData = (AbstractData)tmpVal;
                        if (lookupData != null)
                            break;
                    }
                } else {
                    Object tmpVal = scope.get(fd);
                    if (tmpVal == fd) 
                        return true;
                    lookupData = (AbstractData)tmpVal;
                }
                // The related field has not been seen yet; the flag tells CollectionConstraints to
                // keep this field for a later retry instead of failing at once.
                if (lookupData == null) {
                    constraintChecker.setIsWrongRelation(true);
                    throw new ConstraintCheckerException(ExceptionDescriptor._componentRelation, null, null);
                }

                // Passing the previous enumeration limits the result to objects whose field
                // fieldNum also matches lookupData.
                objs = ios.lookup(objs, fieldNum, lookupData);
            }
            // When no object matches, an extensible set still accepts the value; otherwise the
            // error names the decoded type or shows the raw data.
            if (objs == null || !objs.hasMoreElements()){
                if (ios.isExtensible()){
                    return true;
                } else {
                    if (decodedData != null){
                        throw new ConstraintCheckerException(ExceptionDescriptor._componentRelation,
                                null, 
                                "Value has invalid type " + decodedData.getTypeInfo().getASN1TypeName());
                    } else {
                        throw new ConstraintCheckerException(ExceptionDescriptor._componentRelation,
                                null, "Invalid data is " + data.toString());
                    }
                }
            } else {
                //Check valid constraints
                FieldInfo lookupFieldInfo = constraintChecker.getFieldInfoRef();
                // Storing the value under its own FieldInfo lets component relations of later
                // fields in this scope look it up.
                if (lookupFieldInfo.isReferenced())
                    scope.put(lookupFieldInfo, data);
                boolean isConstraintOK = true;

                // Check constraint of opentype's decoded value
                if (decodedData != null) {
                    TypeInfo ntypeId = decodedData.getTypeInfo();
                    // Picks the primitive for the decoded value and checks it against the
                    // constraints of its own type.
                    isConstraintOK = isConstraintOK && constraintChecker.primitive(decodedData).
                        checkConstraints(constraintChecker, decodedData, ntypeId, ntypeId.getConstraints());
                }
                return isConstraintOK;
            }
        } catch (Exception e){
            // Other failures, such as a wrong cast or a missing scope, are wrapped so callers see
            // only ConstraintCheckerException.
            throw ConstraintCheckerException.wrapException(e);
        }
    }

}
