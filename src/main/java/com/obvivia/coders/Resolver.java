package com.obvivia.coders;

import com.obvivia.asn1.ASN1Type;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractOpenType;
import com.obvivia.asn1.InfoObject;
import com.obvivia.asn1.InfoObjectSet;
import com.obvivia.metadata.ComponentRelation;
import com.obvivia.metadata.ComponentRelationConstraint;
import com.obvivia.metadata.ComponentRelations;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.OpenTypeInfo;
import com.obvivia.metadata.TableConstraint;
import com.obvivia.metadata.TypeConstraint;
import com.obvivia.metadata.TypeInfo;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  This class provides services that are useful when resolving
 *  open types, that is, in context-based decoding.
 * <p>
 */

public class Resolver {
    // a stack-like linked list of ResolverScope objects
    protected ResolverScope mScope;

    // flag set when we were unable to resolve some of open types
    protected boolean mPostponed;

    // successfully resolved open types
    protected Vector mResolved;


    /**
     * Resets the state of the resolver.
     * This method should be called before the processing starts.
     */
    public void reset() {
        // Drops the whole scope stack and any resolved entries not yet collected through
        // getResults.
        mScope = null;
        mResolved = null;
    }


    /**
     * Opens the new master scope and makes it current. 
     * A new master scope may be opened in the beginning 
     * of a new constructed type or sequence of elements
     * separated with semicolons.
     */
    public void openScope() {
        // The new scope keeps the current one as its previous scope, so closing it makes the
        // enclosing scope current again.
        mScope = new ResolverScope(this, mScope);
    }


    /**
     * Closes the current master scope and makes the previous one current.
     * This method must to be called in the end of a constructed type
     * or a sequence of elements separated with semicolons. 
     * <p>
     * This method also postponed the input data
     * for the open type entries that were not
     * resolved when they were encountered. It will tries to
     * resolve them when the master scope is removed by taking
     * the actual info objects set now associated with the
     * closed scope and looking up the values of fields that were
     * not available previously.
     * @exception DecoderException the decoder exception
     */
    public void closeScope() throws DecoderException {
        try {
            // Closes a master scope; metadata and class-loading failures reach the caller as
            // DecoderException.
            close(false);
        } catch (Exception e) {
            throw DecoderException.wrapException(e);
        }
    }


    /**
     * Opens a child scope in the current scope.
     */
    public void openChildScope() {
        // A master scope must already be open, since the child scope is opened inside the current
        // one.
        mScope.openChildScope();
    }


    /**
     * This method must be called at the end of a sequence of open types
     * that are separated with semicolons.
     */
    public void closeChildScope() throws DecoderException {
        try {
            close(true);
        } catch (Exception e) {
            throw DecoderException.wrapException(e);
        }
    }


    /**
     * Closes a child (or master) scope and reevaluates
     * any open type fields not resolved before.
     *
     * @param   child     true if we're closing a child scope
     * @exception MetadataException metadata exception
     * @exception ClassNotFoundException class cannot be found
     */
    public void close(boolean child) throws MetadataException, ClassNotFoundException {
        int i, nmax;
        ResolverPostponedEntry entry;
        TypeInfo resolvedType;

        // Entries postponed in this scope are retried now, after all of its fields have been
        // registered.
        Vector v = mScope.getPostponedTypes();
        Vector<ResolverPostponedEntry> leftPostponed = null;   // vector of ResolverPostponedEntry
        
        if (v != null) {
            nmax = v.size();
            for (i = 0; i < nmax; i++) {
                entry = (ResolverPostponedEntry)v.elementAt(i);
                // resolve(entry) sets mPostponed, which is read on the next lines. An entry that
                // fails with mPostponed false has field values matching no info object, or not
                // exactly one, and it is dropped.
                resolvedType = resolve(entry);
                if (resolvedType != null) {
                    entry.setTypeInfo(resolvedType);
                    if (mResolved == null) {
                        mResolved = new Vector<ResolverPostponedEntry>();
                    }
                    // Resolved entries pile up across scopes until getResults hands them out.
                    mResolved.addElement(entry);
                }
                else if (mPostponed) {
                    if (leftPostponed == null) {
                        leftPostponed = new Vector<ResolverPostponedEntry>();
                    }
                    leftPostponed.addElement(entry);
                }
                // if we haven't resolved the type we'll try to resolve it now
                // in the context of previous context scope
            }
        }
        // Closing a child leaves the master scope current; closing a master pops back to the
        // previous scope.
        if (child) {
            // we're closing a child scope and will not have access to it anymore
            mScope.closeChildScope();
        } else {
            if (mScope == null) {
            }
            if (mScope.isChildScope()) {
            }
            mScope = mScope.getPrevScope();
        }
        // Entries still missing fields move to whichever scope is now current, where the fields
        // may be registered later. If the outermost scope was just closed, mScope is null and they
        // are discarded.
        if (leftPostponed != null && mScope != null) {
            nmax = leftPostponed.size();
            for (i = 0; i < nmax; i++) {
                mScope.registerPostponedOpenType((ResolverPostponedEntry)leftPostponed.elementAt(i));
            }
        }
    }
    

    /**
     * Registers field in the current scope.
     *
     * @param   value  field's value
     * @param   fi     field's metadata
     * @see com.obvivia.coders.ResolverScope#registerField
     */
    public void registerField(AbstractData value, FieldInfo fi) {
        mScope.registerField(value, fi);
    }

    /**
     * This method attempts to resolve an open type
     * by looking it up in the Inforation Object Set constraint.
     * It uses the scope of fields
     * associated with the container from which it was called,
     * either explicitly or implicitly, and the set of Information Objects
     * associated with OpenTypeInfo he works with
     * to look up the ObjectInfo.
     *
     * @param   openType       An open type implementation
     * @param   oti            The openType's metadata
     * @exception MetadataException metadata exception
     * @exception ClassNotFoundException class cannot be found
     */
    public TypeInfo resolve (AbstractOpenType openType, OpenTypeInfo oti)
                          throws MetadataException, ClassNotFoundException {
        ComponentRelations relat;
        ComponentRelation selectedRel;
        InfoObjectSet iSet;
        FieldInfo cf;
        AbstractData fieldValue;
        int i, j;
        int idx, siz;
        Vector vect;
        TableConstraint tc;
        ComponentRelationConstraint crc;
        InfoObject rez;

        Enumeration enu = null;

        ASN1Type cmp;  // component

        // A fixed TypeConstraint gives the type directly. Only a component relation constraint
        // needs a field lookup, and any other constraint yields null.
        Constraints cst = oti.getEffectiveTypeConstraint();
        // Cleared first so isPostponed reports on this call only.
        mPostponed = false;

        if (cst instanceof TypeConstraint) {
            return ((TypeConstraint) cst).getTypeInfo();
        } else if (!(cst instanceof ComponentRelationConstraint)) {
            return null;
        }

        crc = (ComponentRelationConstraint) cst;
        relat = crc.getComponentRelations();
        tc = crc.getTableConstraint();
        iSet = tc.getInfoObjectSet();
        // j selects the info object field that holds the open type's actual type.
        j = tc.getLookupFieldIndex();

        vect = null;

        siz = relat.count();
        // enu starts as null, and each lookup is given the previous result, so successive field
        // values narrow the same query.
        for (i = 0; i < siz; i++) {
            selectedRel = relat.getComponentRelations(i);
            cf = selectedRel.getFieldInfo();
            fieldValue = mScope.getFieldValue(cf);
            // This field has no value in the scope yet, so the relation is kept for a later
            // attempt.
            if (fieldValue == null) {
                if (vect == null) {
                    vect = new Vector<ComponentRelation>();
                }
                vect.addElement(selectedRel);
            } else {
                idx = selectedRel.getInfoFieldIndex();
                enu = iSet.lookup(enu, idx, fieldValue);
                // An empty match cannot be repaired by fields decoded later, so the open type
                // fails at once without being postponed.
                if ((enu == null) || (enu.hasMoreElements() == false)) {
                    return null;      // field value does not match any set entry
                }
            }
        }  // for

        // no unresolved field depencendencies left - thus the set of matched
        // InfoObjects must have exactly one element:

        if (vect == null) {
            // With every relation applied, exactly one info object must remain; zero or several
            // matches return null.
            i = 0;
            rez = null;
            while (enu.hasMoreElements()) {
                rez = (InfoObject) enu.nextElement();
                i++;
            }
            if (i != 1) {
                return null;
            }

            // Component j of the single matching object is the ASN1Type whose TypeInfo is the open
            // type's type.
            cmp = (ASN1Type) rez.getComponent(j);

            return cmp.getTypeInfo();
        }

        // Only the unmatched relations are stored, together with the partly narrowed query, so a
        // retry does not reapply fields already used. For example, with three relations where the
        // first matched, the entry keeps two relations and a query already filtered by the first.
        siz = vect.size();
        ComponentRelation[] cra = new ComponentRelation[siz];
        vect.copyInto(cra);
        // isPostponed now returns true; the entry is retried when its scope closes.
        mPostponed = true;
        mScope.registerPostponedOpenType(
                    new ResolverPostponedEntry(enu, openType,
                    new ComponentRelationConstraint(tc,
                    new ComponentRelations(cra)))
                        );

        return null;   // too soon to decide - some fields are yet missing
    }


    /**
     * This method attempts to resolve a postponed open type entry
     * by looking up the field values that are available in the
     * current scope.
     * <p>
     * If method is able to resolve the open type, it returns
     * TypeInfo object. Otherwise, returns null and sets "postponed flag"
     * if some relative fields' values are still missing.
     * If some of the remaining fields were resolved, the entry's query
     * and constraint are narrowed accordingly.
     *
     * @param   entry          The postponed open type entry
     * @exception MetadataException the metadata exception
     * @exception ClassNotFoundException class cannot be found
     */
    TypeInfo resolve(ResolverPostponedEntry entry) throws MetadataException, ClassNotFoundException {

        // Starts from the query and the reduced constraint saved when the entry was postponed.
        Enumeration enu        = entry.getQuery();
        ComponentRelationConstraint crc  = entry.getCRC();
        ComponentRelations         relat;

        ComponentRelation selectedRel;
        InfoObjectSet iSet;
        FieldInfo cf;
        AbstractData fieldValue;
        int i, j;
        int idx, siz;
        Vector vect;
        TableConstraint tc;
        InfoObject rez;
        ASN1Type cmp;  // component
        boolean allFieldsLeftResolved;

        allFieldsLeftResolved = false;

        vect = null;

        relat = crc.getComponentRelations();
        tc = crc.getTableConstraint();
        iSet = tc.getInfoObjectSet();
        j = tc.getLookupFieldIndex();

        // try to find all VALUES of field dependencies possible at this moment

        mPostponed= false;

        // Same matching as the public resolve, except that relations matched here update the entry
        // instead of creating a new one.
        siz = relat.count();
        for (i = 0; i < siz; i++) {
            selectedRel = relat.getComponentRelations(i);
            cf = selectedRel.getFieldInfo();
            fieldValue = mScope.getFieldValue(cf);
            if (fieldValue == null) {
                if (vect == null) {
                    vect = new Vector<ComponentRelation>();
                }
                vect.addElement(selectedRel);
            } else {
                idx = selectedRel.getInfoFieldIndex();
                enu = iSet.lookup(enu, idx, fieldValue);
                if ((enu == null) || (enu.hasMoreElements() == false)) {
                    return null;      // field value does not match any set entry
                }
                // At least one more relation was applied, so the narrowed query has to be saved
                // below.
                allFieldsLeftResolved = true;
            }
        }

        // if all dependencies have been resolved then postponed info object set
        // has only one element. If not ALL dependencies have been resolved
        // then set the postponed flag

        if (vect == null) {
            i = 0;
            rez = null;
            while (enu.hasMoreElements()) {
                rez = (InfoObject) enu.nextElement();
                i++;
            }
            if (i != 1) {
                return null;
            }

            cmp = (ASN1Type) rez.getComponent(j);

            return cmp.getTypeInfo();
        }

        // Some relations are still missing; close keeps the entry only while this flag is true.
        mPostponed = true;

        // If nothing new matched, the entry stays unchanged. Otherwise it keeps the narrower query
        // and only the still-missing relations; for example, with two missing and one now found,
        // one relation is left.
        if (allFieldsLeftResolved) {
            // the CRC and resolver entry should be replaced with new ones
            siz = vect.size();
            ComponentRelation[] cra = new ComponentRelation[siz];
            vect.copyInto(cra);
            entry.setQuery(enu);
            entry.setCRC(new ComponentRelationConstraint(tc,
                                    new ComponentRelations(cra)));
        }

        return null;   // too soon to decide - some fields are yet missing
    }

    /**
     * Tells the caller if some open type entries were left unresolved
     * after the last call to the resolve method.
     *
     * @return result
     */
    public boolean isPostponed() {
        // Reflects only the most recent call to either resolve method.
        return mPostponed;
    }

    /**
     * Returns the results of resolution of some open types.
     * The types are to be decoded in the context of information
     * from other fields.
     *
     * This method must be called right after the call to {@link #closeScope}.
     *
     * @return Results  object 
     * @see #closeScope()
     */
    public Results getResults() {
        Results    r = null;

        // Hands the accumulated entries over once; clearing the list makes the next call return
        // null until more entries resolve.
        if (mResolved != null) {
            r = new Results(mResolved);
            mResolved = null;
        }

        return r;
    }

 /**
  * This class is used to communicate
  * the set of open types that were resolved
  * in response to the call to <code>closeScope()</code>.
  */
    public static class Results {
        protected Enumeration mList = null;
        protected ResolverPostponedEntry mCurrent = null;
        /**
         * Iterates over the given Vector itself, not over a copy.
         */
        Results(Vector list) {
            mList = list.elements();
        }
        public boolean hasMoreResults() {
            return mList.hasMoreElements();
        }
 
        public AbstractOpenType nextOpenType() {
            mCurrent = (ResolverPostponedEntry)mList.nextElement();
            return mCurrent.getOpenType();
        }
        /**
         * Refers to the entry last returned by nextOpenType, so call that method first.
         */
        public TypeInfo nextType() {
            return mCurrent.getTypeInfo();
        }
    }
}
