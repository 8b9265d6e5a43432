/*
 * Validates the text of an OID-IRI or relative OID-IRI value by passing its string and an isIri
 * flag to ASN1ObjidIriFormat.checkOidIri. A format error becomes a ConstraintCheckerException
 * whose descriptor depends on the value kind and whose detail is the offending string. The
 * constraints argument is not consulted.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.asn1.RelativeObjectIdentifierIri;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1ObjidIriFormat;
import com.obvivia.util.BadOidIriFormatException;
import com.obvivia.util.ExceptionDescriptor;

public class OidIriConstraints extends ConstraintCheckerPrimitive
{
    static ConstraintCheckerPrimitive c_primitive = new OidIriConstraints();
    
    public boolean checkConstraints( ConstraintChecker checker, AbstractData data,
            TypeInfo typeInfo, Constraints constraints)
        throws ConstraintCheckerException, MetadataException
    {
        // data is cast to AbstractString16 without a type check.
        String value = ((AbstractString16)data).stringValue();
        // isIri is true only for RelativeObjectIdentifierIri, which selects both the syntax
        // checkOidIri applies and the descriptor used on failure.
        boolean isIri = data instanceof RelativeObjectIdentifierIri;
        
        try {
            ASN1ObjidIriFormat.checkOidIri(value, isIri);
        } catch (BadOidIriFormatException e) {
            throw new ConstraintCheckerException(isIri ? ExceptionDescriptor._iri_arc_invalid
                                                       : ExceptionDescriptor._iri_oid_invalid
                        , null, value);
        }

        return true;

    }
}
