/*
 * Applies a multiple-type constraint, which is a set of per-field inner-type constraints, to a
 * collection, a CHOICE value or an ISO 8601 time value. For each field in the type's
 * CollectionInfo, getInnerTypeConstraint finds the matching inner constraint, or builds one that
 * forces absence when full mode requires it. InnerTypeConstraintPredicate then checks the
 * component. Time values are split into integer components with time.get, and the last field is
 * treated as a nested constraint on the zone parts. Any exception is wrapped and tagged with the
 * context of the field last reached.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Choice;
import com.obvivia.asn1.GenericISO8601Value;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.ISO8601TimeInterface;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.InnerTypeConstraint;
import com.obvivia.metadata.MultipleTypeConstraint;
import com.obvivia.metadata.TypeInfo;

class MultipleTypeConstraintPredicate extends ConstraintPredicate
{

    static ConstraintPredicate c_predicate = new MultipleTypeConstraintPredicate();

    @Override
    boolean checkPredicate(ConstraintChecker checker, AbstractData data,
            TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException  
    {
        boolean result = true;

        MultipleTypeConstraint mtc = (MultipleTypeConstraint)constraints;
       
        InnerTypeConstraint[] iCons = mtc.getInnerTypeConstraints();
        
        // In partial mode, fields with no listed inner constraint are skipped. In full mode, an
        // optional field without a default gets a MissingConstraint instead, which requires it to
        // be absent.
        boolean isPartialInnerConstraint = !mtc.isFullMultiType();
        FieldInfo fi = null;
        TypeInfo fieldTypeInfo = null;
        int fieldIndex = 0;
        FieldInfo fieldInfo = null;

               
        // inner constraints are required
        if (iCons == null)
            throw new NullPointerException();
        Fields fields;
               
        // typeInfo is cast to CollectionInfo without a check, so a non-collection type info throws
        // ClassCastException outside the try block.
        fields = ((CollectionInfo)typeInfo).getFields();
        // if no fields, then nothing to verify  
        if (fields == null)
            return result;
        try {
            AbstractData component = null;
            //in case of structured or set
            if (data instanceof AbstractCollection)
            {
                AbstractCollection coll = (AbstractCollection)data;
                for (int fld = 0; fld < fields.count(); fld++) {
                    
                    fieldInfo = fields.getFieldInfo(fld);
                    fieldIndex = fieldInfo.getFieldId();
                    // Required fields and fields with defaults are never forced absent, in either
                    // mode.
                    boolean isAbsent = isPartialInnerConstraint ? 
                            false : fieldInfo.isOptional() && !fieldInfo.hasDefault(); 
                    
                    InnerTypeConstraint tc = 
                        getInnerTypeConstraint(iCons, fieldIndex, false, isAbsent);
                    // no inner constraint for this field
                    if (tc == null)
                       continue;
                    fi = fieldInfo; 
                    fieldTypeInfo = fi.getTypeInfo();
                    // fld is the position within Fields, while fieldIndex is the field id used to
                    // match constraints; getComponent reads by position.
                    component = getComponent(coll, fieldInfo, fld, fieldIndex);
                    // Once result is false, && skips checkPredicate for every later field.
                    result = result && 
                            InnerTypeConstraintPredicate.c_predicate
                       .checkPredicate( checker, component, fieldTypeInfo, tc);
                    
                    
                }
            }
            //in case of CHOICE
            else if (data instanceof Choice)
            {
                Choice ch = (Choice)data;
                    // get field info of the chosen alternative
                    fieldInfo = fields.getFieldInfo(ch.getChosenFlag() -1);
                    fieldIndex = fieldInfo.getFieldId();
                    //get inner type constraint for current
                    InnerTypeConstraint tc = 
                        getInnerTypeConstraint(iCons, fieldIndex, true, !isPartialInnerConstraint);
                    // if not specified, do nothing!!!
                    if (tc == null)
                        return result;
                    fieldTypeInfo = fieldInfo.getTypeInfo();     // get actual type Info
                    result = result && 
                        InnerTypeConstraintPredicate.c_predicate
                        .checkPredicate( checker, ch.getTrueChosenValue(), fieldTypeInfo, tc);
            }
            // if time or date
            else if ((data instanceof ISO8601TimeInterface) ||
                   (data instanceof ISO8601String))
            {
                
                // time component selectors, indexed by field id
                int timeField[] = { 1, 2, 3, 4, 7, 8, 9 };

                ISO8601TimeInterface time = null;
                // For a string value, the parsed duration is used if there is one, and otherwise
                // the parsed time.
                if (data instanceof ISO8601String) {
                    GenericISO8601Value value = new GenericISO8601Value();
                    value.setValue(((ISO8601String)data).stringValue());
                    time = value.getDuration1();
                    if (time == null)
                        time = value.getTime1();
                }
                else 
                    time = (ISO8601TimeInterface)data;
                boolean first = true;
                // Walks the fields from last to first. The last field, which holds the zone
                // constraint, does not touch first, so first refers to the highest-positioned
                // other field that has a value.
                for (int fld = fields.count() -1; fld >= 0; fld--) 
                {    
                    fieldInfo = fields.getFieldInfo(fld);
                    fieldIndex = fieldInfo.getFieldId();
                    boolean isAbsent = isPartialInnerConstraint ? 
                            false : fieldInfo.isOptional() && !fieldInfo.hasDefault(); 
                       InnerTypeConstraint tc = 
                           getInnerTypeConstraint(iCons, fieldIndex, false, isAbsent);
                        // if no tc no need to check
                       if (tc == null) 
                           continue;
                       fieldTypeInfo = fieldInfo.getTypeInfo();
                       INTEGER intVal = null;
                       // the last field holds the time zone as a nested multiple type constraint
                       if (fld  < fields.count() -1) 
                       {
                           // fieldIndex indexes timeField, so a field id outside 0 to 6 throws
                           // ArrayIndexOutOfBoundsException, which is wrapped by the catch below.
                           int val = time.get(timeField[fieldIndex]);
                           // Integer.MIN_VALUE marks an unset component. After the first present
                           // component, a zero also counts as absent. Example: a first value of 0
                           // becomes INTEGER(0), but a later 0 leaves intVal null, and the null is
                           // checked as an absent component.
                           if ((val != Integer.MIN_VALUE) &&
                               ( val != 0 || first))
                           {
                               intVal = new INTEGER(val);
                               if (first)    // first present field
                                   first = false;
                           }
                           result = result && InnerTypeConstraintPredicate.c_predicate
                               .checkPredicate( checker, intVal, fieldTypeInfo, tc);
                       }
                       else if (tc.getConstraints() instanceof MultipleTypeConstraint)
                       {
                           
                           ISO8601TimeInterface tempVal = time;
                           MultipleTypeConstraint mtc1 = 
                               (MultipleTypeConstraint)tc.getConstraints();
                           InnerTypeConstraint tcn[] = mtc1.getInnerTypeConstraints();
                           int val = tempVal.get(10);
                           // With no zone value, the whole zone constraint is checked as absent.
                           // Its return value is not combined into result, so only a thrown
                           // exception affects the outcome.
                           if (val == Integer.MIN_VALUE)

                           {
                             InnerTypeConstraintPredicate.c_predicate
                                 .checkPredicate( checker, 
                                     null, fieldTypeInfo, tc);
                             continue;
                           }
                          // VALIDATE TIME ZONE
                           intVal = new INTEGER(val);
                           
                           // The nested constraints are looked up by field ids 0 and 1 for the two
                           // zone parts read with get(10) and get(11). Both checks use the outer
                           // zone field's type info.
                           tc = getInnerTypeConstraint(tcn, 0, 
                                   false, isAbsent);
                           boolean res = 
                              result && InnerTypeConstraintPredicate.c_predicate
                                   .checkPredicate( checker, intVal, fieldTypeInfo, tc);
                           
                           val = tempVal.get(11);
                           intVal = new INTEGER(val);
                           tc = getInnerTypeConstraint(tcn, 1, 
                                   false, isAbsent);
                           result = res && InnerTypeConstraintPredicate.c_predicate
                           .checkPredicate( checker, intVal, fieldTypeInfo, tc);
                       }
                           
                }
            }
 
        }
        catch (Exception e)
        {
            // The context is built from the fieldInfo and fieldTypeInfo last assigned, which may
            // be null, or left over from an earlier field, when the failure comes first.
            ConstraintCheckerException ex = 
                ConstraintCheckerException.wrapException(e);
            String contextString = 
                ConstraintCheckerException.constructContext
                 (fieldTypeInfo, fieldInfo, -1);
            ex.appendToContextTrace(contextString);
            throw ex;
        }
        
               
        return result;
    }
    
    AbstractData getComponent(AbstractCollection coll,
            FieldInfo fi, int index, int fi_index)
    {
        AbstractData data = null;

        // Required fields are read directly. Optional or defaulted fields are read only when
        // present, and otherwise yield null, which InnerTypeConstraintPredicate treats as absent.
        if (!(fi.isOptional()) && !(fi.hasDefault()))
            data = coll.getComponent(index);
        else if (coll.componentIsPresent(index))
            data = coll.getComponent(index);
        else
            data = null;
        return data;
    }

    /**
     * Returns the first constraint whose field index equals fieldIndex. With no match, it returns
     * a MissingConstraint for the field if isAbsent is set, and null otherwise. With
     * searchPresent, meeting a must-be-present entry before a match stops the scan and forces the
     * MissingConstraint. Example: entries for ids 0 (must be present) and 2, fieldIndex 2,
     * searchPresent true: the scan stops at id 0 and returns MissingConstraint(2).
     */
    InnerTypeConstraint getInnerTypeConstraint(InnerTypeConstraint[] iCons,
            int fieldIndex, boolean searchPresent, boolean isAbsent) 
    {

        int i;
        for( i = 0; i < iCons.length; i++)
        {
            if (fieldIndex == iCons[i].getFieldIndex())
                return iCons[i];

            if (searchPresent && iCons[i].mustBePresent()) {
                isAbsent = true;
                break;
            }
        }
        if (isAbsent) {
            return InnerTypeConstraint.MissingConstraint(fieldIndex);
        }
        return null;
    }
}
