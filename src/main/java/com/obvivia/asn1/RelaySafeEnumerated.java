package com.obvivia.asn1;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;

/**
 *  The base class for all ASN.1 types that are declared as an ENUMERATED 
 *  type, and that can store the value of an unknown enumerator. 
 *  <p>
 *  The class inherits all of the functionality defined by the 
 *  {@link com.obvivia.asn1.Enumerated} type, along with the additional 
 *  relay-specific functionality - getting the relay ID and the check 
 *  if the <code>RelaySafeEnumerated</code> object holds an unknown 
 *  enumerator. 
 *  
 *  @see com.obvivia.asn1.Enumerated
 */
public abstract class RelaySafeEnumerated extends Enumerated
{
    /**
     * Non-null only for an unknown enumerator. isUnknownEnumerator and readResolve both depend on
     * this.
     */
    private String mRelayID = null;


    /**
     *  The constructor that takes no arguments.
     */
    public RelaySafeEnumerated()
    {
    }


    /**
     *  The constructor that takes one argument. 
     *
     *  @param value  The integer value of the enumerator, which is not 
     *          required to correspond to any of the known enumerators.
     */
    public RelaySafeEnumerated(long value)
    {
        // The relay ID stays null here. The object therefore counts as a known enumerator even
        // when the value matches none of them.
        super(value);
    }


    /**
     *  The constructor that takes a long initial value as well as the 
     *  initial relay ID. 
     *
     *  @param value  The integer value of the enumerator, which is not 
     *          required to correspond to any of the known enumerators.
     *  @param relayID The relay ID of the enumerator.
     */
    protected RelaySafeEnumerated(long value, String relayID)
    {
        super(value);
        // A non-null relayID marks the value as unknown. Passing null gives the same result as the
        // one-argument constructor.
        mRelayID = relayID;
    }


    /**
     *  Returns the relay ID identifying the current value. 
     *  <p>
     *  For an unknown enumerator the relay ID is non-null; for a 
     *  statically defined enumerator it is null. 
     *  <p>
     *  The relay ID encoding is vendor-specific, but it is recommended to 
     *  use the encoding rules specified in the 
     *  <code>com.obvivia.asn1.RelaySafe</code> description.
     * 
     *  @return the relay ID of the enumerator if it contains an unknown 
     *          extension; otherwise, null.
     */
    public final String getRelayID()
    {
        return(mRelayID);
    }


    /**
     *  Provides a check if the object contains an enumerator that is 
     *  unknown to the particular version of the ASN.1 specification 
     *  used by the application. 
     *
     *  @return true, if the enumerator is unknown; otherwise, false.
     *
     *  @see #getUnknownEnumerator
     */
    public final boolean isUnknownEnumerator()
    {
        // The relay ID alone decides this. The integer value is never checked against the defined
        // enumerators.
        return(mRelayID != null);
    }


    /**
     *  Returns a new <code>RelaySafeEnumerated</code> object containing a 
     *  representation of an enumerator that does not exist in the current 
     *  schema version. 
     *  <p>
     *  See {@link #getRelayID} for a more detailed description of the expected 
     *  content of the <code>relayID</code> parameter. 
     *
     *  @param value The long enumerator value. 
     *  @param relayID The relay ID of the enumerator. 
     *
     *  @return a new instance of the <code>RelaySafeEnumerated</code> 
     *          object containing an unknown enumerator.
     */
    public abstract RelaySafeEnumerated getUnknownEnumerator(long value, String relayID);


    /**
     *  Allows the object to communicate with the visitor and to select 
     *  a primitive object from the visitor.
     *
     *  @param v A visitor whose methods handle a particular class.
     *
     *  @return An object specific to a given visitor implementation.
     */
    public Object selectPrimitive(AbstractDataVisitor v)
    {
        return(v.getPrimitive(this));
    }


    /**
     *  This method is called automatically by the Java serialization 
     *  mechanism.
     */
    public Object readResolve() throws ObjectStreamException
    {
        //If the enumerator is an unknown enumerator, return the 
        //enumerator itself. If it represents a statically defined 
        //enumerator value, return the corresponding statically defined
        //enumerator value. 
        //
        if(!isUnknownEnumerator()) {
            // A known value is replaced on deserialization by the instance lookupByValue returns
            // for it, not by the freshly read object.
            Enumerated enumerator = lookupByValue(mValue); 
            if(enumerator == null) {
                // A stream holding a known value that matches no enumerator fails here. It does
                // not yield an object outside the defined set.
                throw new InvalidObjectException("value not among enumerated: " + mValue);
            }
            return(enumerator);
        }
        else {
            // An unknown enumerator has no static counterpart, so the read object is kept together
            // with its relay ID.
            return(this);
        }
    }


    /**
     *  Sets all references contained in this object to null to prepare 
     *  this object to be destroyed or reused. 
     */
    public void delete()
    {
        // After this, isUnknownEnumerator returns false. The integer value is not touched.
        mRelayID = null;
    }
}
