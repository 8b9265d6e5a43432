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

import java.util.Hashtable;
import java.util.Vector;

/**
 * CollectionConstraints.java
 *
 * Implements the primitive for checking constraints on Collection types.
 * It iterates through the collection's fields, selects each field's value,
 * selects the appropriate primitive for the field's value, and invokes
 * the selected primitive's checkConstraints() method to check the
 * constraints for the field value.
 *
 */

public class CollectionConstraints extends ConstraintCheckerPrimitive
{
    // Single instance of this class
    static ConstraintCheckerPrimitive c_primitive = new CollectionConstraints();

    /**
     * Default constructor
     */
    public CollectionConstraints() {}

    /**
     * Checks to see if data contains constraint errors
     *
     * param constraintChecker the validator engine
     * param data the value being tested for constraints
     * param type the metadata for resolving constraints
     * param constraints metadata constraints definition for data
     * return true if constraint check passed, false if this category
     *              of constraints is not checked by this class. If false,
     *              constraintChecker will ask next primitive.
     *
     * throws MetadataException a serious metadata problem prevents
     *         all constraint checking
     * throws ConstraintCheckerException problem found in data while checking
     *         constraints.
     */
    public boolean checkConstraints(ConstraintChecker constraintChecker,
            AbstractData data,
            TypeInfo type,
            Constraints constraints)
        throws ClassNotFoundException, MetadataException, ConstraintCheckerException
    {
        CollectionInfo cd = (CollectionInfo) type;
        boolean isConstraintOK = true;
        Vector savedScope = null;
        Vector currentScope = null;
        Vector wrongRelations = null;

        Hashtable scope = null;

        // A null type passes without any scope being opened, so clean is never needed on this
        // path.
        if (cd == null)
            return isConstraintOK;

        // new scope has been requested
        if (cd.isNewScope()){
            // A new scope starts a fresh stack holding one table; the enclosing stack is saved
            // here and restored by clean.
            scope = new Hashtable();
            currentScope = new Vector();
            currentScope.addElement(scope);

            // Remember enclosing scope; needed for determining when to exit
            // current scope
            savedScope = constraintChecker.getCurrentScope();

            // Set up for handling of new scope
            constraintChecker.setCurrentScope(currentScope);
        }

        // Not a new scope, but sub-scope has been requested
        else {
            currentScope = constraintChecker.getCurrentScope();
            if (cd.isIncScope()){
                // A sub-scope pushes a table onto the existing stack; clean pops it, so every exit
                // below must go through clean.
                scope = new Hashtable();
                currentScope.addElement(scope);
            }

            // Not a new scope, just use the table at top of stack.
            else if (currentScope != null){
                // The top table is shared, so values stored by component relations here are
                // visible to the enclosing collection.
                scope = (Hashtable)currentScope.lastElement();
            }
        }

        AbstractCollection abscol= (AbstractCollection) data;

        // Check each field of the collection
        Fields fieldsInfo = cd.getFields();
        int fieldDescriptorNum = fieldsInfo.count();
        // The field reference on entry is saved so clean can restore it for the enclosing
        // collection after the loop.
        FieldInfo cdescIsWrongRelation =  constraintChecker.getFieldInfoRef();
        // Fields are checked in metadata order, so a relation that refers to a later field cannot
        // find its value on the first pass.
        for (int cn = 0; cn < fieldDescriptorNum; cn++){
            FieldInfo fd = fieldsInfo.getFieldInfo(cn);

            // Set cdesc ref to point to this field's FieldInfo object.
            // The FieldInfo identifies the field whose components are
            // being tested for constraints.
            if (fd != null)
                constraintChecker.setFieldInfoRef(fd);

            try {
                // checkField runs for every field, even after an earlier field check has
                // returned false.
                isConstraintOK = checkField(constraintChecker, fd, abscol) && isConstraintOK;
            } catch (ConstraintCheckerException e){

                // A failed component relation may succeed once other fields
                // are in scope, so its field is kept for a later retry.
                if (constraintChecker.getIsWrongRelation()) {
                    if (wrongRelations == null)
                        wrongRelations = new Vector();
                    // The failed field is kept for the retry loop and the flag is cleared, so the
                    // next failure is classified on its own.
                    wrongRelations.addElement(fd);
                    constraintChecker.setIsWrongRelation(false);
                } else {
                    e.appendToContextTrace(ConstraintCheckerException.constructContext(fd.getTypeInfo(), fd, -1));
                    // Scope and field reference are restored before throwing so the caller sees
                    // its own state.
                    clean(constraintChecker, cd, cdescIsWrongRelation, currentScope, savedScope);
                    throw e;
                }
           } catch (Exception e){
                clean(constraintChecker, cd, cdescIsWrongRelation, currentScope, savedScope);
                throw ConstraintCheckerException.wrapException(e);
            }
        }
        // check delayed failures still remaining
        if (wrongRelations != null) {
            int rwSize = wrongRelations.size();
            int rwic;
            // Each pass removes the first deferred field that now passes and restarts, because
            // removing shifts the later indices. Example: deferred A and B with A needing B's
            // value: pass 1 fails A, removes B; pass 2 removes A; the list is empty.
            do {
                rwic = rwSize;
                ConstraintCheckerException ec = null;
                for (int rw = 0;rw < rwic; rw++) {
                    FieldInfo fwFd = (FieldInfo) wrongRelations.elementAt(rw);
                    boolean isFieldRemoved = true;
                    if (fwFd != null)
                        constraintChecker.setFieldInfoRef(fwFd);

                    // Perform the constraint check
                    try {
                        // checkField runs for every deferred field, even if the result is
                        // already false.
                        isConstraintOK = checkField(constraintChecker, fwFd, abscol) && isConstraintOK;
                    } catch (ConstraintCheckerException e){
                        e.appendToContextTrace(ConstraintCheckerException.constructContext(fwFd.getTypeInfo(), fwFd, -1));
                        isFieldRemoved = false;
                        if (constraintChecker.getIsWrongRelation()){
                            if (ec == null)
                                ec = e;
                            constraintChecker.setIsWrongRelation(false);
                        } else {
                            clean(constraintChecker, cd, cdescIsWrongRelation, currentScope, savedScope);
                            throw e;
                        }
                    } catch (Exception e){
                        clean(constraintChecker, cd, cdescIsWrongRelation, currentScope, savedScope);
                        throw ConstraintCheckerException.wrapException(e);
                    }
                    if (isFieldRemoved) {
                        wrongRelations.removeElementAt(rw);
                        rwSize--; // decrement counter
                        // after removing one element break the loop
                        break;
                    }
                }
                // if nothing is deleted
                if (rwSize == rwic){
                    // A pass that removes nothing cannot make progress. ec is then the first
                    // relation failure of that pass; it is never null here, since any other
                    // failure has already been thrown.
                    clean(constraintChecker, cd, cdescIsWrongRelation, currentScope, savedScope);
                    // The flag is set again so an enclosing collection defers this whole field and
                    // retries it once more of its scope is filled.
                    constraintChecker.setIsWrongRelation(true);
                    throw ec;
                }
            } while (rwSize != 0);
        }

        // reset scope and cdesc
        clean(constraintChecker, cd, cdescIsWrongRelation, currentScope, savedScope);

        // Return results of the constraint check on the collection itself
        isConstraintOK = PrimitiveConstraints.c_primitive.checkConstraints(constraintChecker, data, cd, constraints);
        // The returned value comes from this collection-level check alone, run after the scope has
        // been closed.
        return isConstraintOK;
    }

    /**
     * Checks to see if field contains constraint errors
     *
     * param constraintChecker the validator engine
     * param fieldInfo the field having its components being tested for constraints
     * param abscol the collection value whose field is being tested for constraints
     *
     * return true if constraint check passed,
     */

    boolean checkField(ConstraintChecker constraintChecker,
            FieldInfo fieldInfo, AbstractCollection abscol)
        throws ClassNotFoundException, MetadataException, ConstraintCheckerException {

            boolean isFieldOK = true;
            int fieldNum = -1;

            // Only optional or extension fields can be absent; mandatory fields are fetched
            // without a presence check.
            if (fieldInfo.isOptional() || fieldInfo.isExtension()){

                /*
                 * If a field is removed in the future extension then
                 * no validation is required
                 */
                if (fieldInfo.isRemoved()) {
                    // A removed field is not checked and counts as passed.
                    isFieldOK = false;
                } else {
                    fieldNum = fieldInfo.getFieldId();
                    isFieldOK = abscol.componentIsPresent(fieldNum);
                }
            }
            else {
                fieldNum = fieldInfo.getFieldId();
            }
            if (isFieldOK){
                TypeInfo ntypeId = fieldInfo.getTypeInfo();
                AbstractData adata = abscol.getComponent(fieldNum);
                // Condition for deferred decoding.
                // Get the decoded value from the OpenType object.
                if (fieldInfo.isDeferred()) {
                    // A deferred component is an open type; its decoded value is checked against
                    // the component type held by DeferredComponentInfo.
                    adata = ((AbstractOpenType)adata).getDecodedValue();
                    ntypeId = ((DeferredComponentInfo)ntypeId).getComponentType();
                }
                // A deferred component that has not been decoded is not checked
                if (adata != null || !fieldInfo.isDeferred())
                    return constraintChecker.primitive(adata).
                        checkConstraints(constraintChecker, adata, ntypeId,
                                ntypeId.getConstraints());
                // A deferred component that has not been decoded passes.
                return true;
            }
            else {
                return true;
            }

    }

    /**
     * Undoes exactly what checkConstraints set up: the field reference always, then either the
     * saved stack for a new scope or the pushed table for a sub-scope.
     */
    void clean(ConstraintChecker constraintChecker, CollectionInfo cd, FieldInfo cdescIsWrongRelation,Vector currentScope, Vector savedScope){
            constraintChecker.setFieldInfoRef(cdescIsWrongRelation);
            if (cd.isNewScope()){
                constraintChecker.setCurrentScope(savedScope);
            } else if (cd.isIncScope()){
                currentScope.removeElementAt(currentScope.size()-1);
            }
    }
}
