package com.obvivia.coders;

import com.obvivia.asn1.AbstractOpenType;
import com.obvivia.metadata.ComponentRelationConstraint;
import com.obvivia.metadata.TypeInfo;

import java.util.Enumeration;

/**
 * An open type that the {@link Resolver} could not resolve when it was
 * decoded, because some of the fields its component relation constraint
 * refers to were not decoded yet. It keeps the lookup in the information
 * object set as far as it got, the relations still to be applied, and, once
 * resolved, the type of the open type's value.
 */
class ResolverPostponedEntry
{
    /** The information objects that match the relations applied so far. */
    private Enumeration mQuery;

    /** The open type whose value is to be decoded. */
    private AbstractOpenType mOpenType;

    /** The table constraint with the relations not applied yet. */
    private ComponentRelationConstraint mCRC;

    /** The type of the open type's value, null until resolved. */
    private TypeInfo mTypeInfo = null;

    /**
     * Creates an entry.
     *
     * @param query     the information objects that match the relations
     *                  applied so far, null if none was applied
     * @param openType  the open type
     * @param crc       the table constraint with the relations still to be
     *                  applied
     */
    ResolverPostponedEntry(Enumeration query, AbstractOpenType openType,
			   ComponentRelationConstraint crc)
    {
	mQuery = query;
	mOpenType = openType;
	mCRC = crc;
    }

    Enumeration getQuery()
    {
	return mQuery;
    }

    void setQuery(Enumeration query)
    {
	mQuery = query;
    }

    ComponentRelationConstraint getCRC()
    {
	return mCRC;
    }

    void setCRC(ComponentRelationConstraint crc)
    {
	mCRC = crc;
    }

    AbstractOpenType getOpenType()
    {
	return mOpenType;
    }

    TypeInfo getTypeInfo()
    {
	return mTypeInfo;
    }

    void setTypeInfo(TypeInfo type)
    {
	mTypeInfo = type;
    }
}
