package com.obvivia.asn1;

/**
 *  The base class for ASN.1 ENUMERATED types that can store the value 
 *  of an unknown enumerator as a string (Xvalue). 
 *  <p>
 *  The class inherits all of the functionality defined by the 
 *  {@link com.obvivia.asn1.RelaySafeEnumerated RelaySafeEnumerated} type, along 
 *  with the additional relay-specific functionality - getting the unknown 
 *  enumerator value. 
 *  
 *  @see com.obvivia.asn1.RelaySafeEnumerated
 *  @see com.obvivia.asn1.Enumerated
 */
public abstract class XRelaySafeEnumerated extends RelaySafeEnumerated
{
    /**
     * Xvalue of an unknown enumerator given as a string. It stays null for objects built from a
     * long.
     */
    private String mUnknownExtension = null;


    /**
     *  The constructor that takes no arguments.
     */
    public XRelaySafeEnumerated()
    {
    }


    /**
     *  The constructor that takes one argument. 
     *
     *  @param value  The integer value of the enumerator, which is not 
     *          required to correspond to any of the known enumerators.
     *
     *  @see com.obvivia.asn1.Enumerated#Enumerated(long)
     */
    public XRelaySafeEnumerated(long value)
    {
        // The Xvalue stays null and the relay ID stays null, so this object counts as a known
        // enumerator.
        super(value);
    }


    /**
     *  The constructor that takes a long initial value as well as the 
     *  initial relay ID. 
     *
     *  @param value  The integer value of the enumerator, which is not 
     *          required to correspond to any of the known enumerators.
     *  @param relayID The relay ID of the enumerator.
     *
     *  @see #XRelaySafeEnumerated(long)
     */
    protected XRelaySafeEnumerated(long value, String relayID)
    {
        super(value, relayID);
    }


    /**
     *  Constructs an <code>XRelaySafeEnumerated</code> object instance with 
     *  an unknown enumerator given by its string representation. 
     *  The integer value is set to 0.
     *
     *  @param extension The Xvalue of the enumerator.
     *  @param relayID The relay ID of the enumerator.
     *
     *  @see #XRelaySafeEnumerated(long, String)
     *  @see #getUnknownEnumerator
     */
    protected XRelaySafeEnumerated(String extension, String relayID)
    {
        // The integer value is fixed at 0, so only the string tells such enumerators apart. With a
        // null relayID the object counts as known with value 0, and readResolve then looks up 0.
        super(0, relayID);
        mUnknownExtension = extension;
    }


    /**
     *  Returns the Xvalue string of this unknown enumerator. 
     *
     *  @return The Xvalue string.
     *
     *  @see #XRelaySafeEnumerated(String, String)
     */
    public final String getXValue()
    {
        return(mUnknownExtension);
    }


    /**
     *  Returns a new <code>XRelaySafeEnumerated</code> object containing a 
     *  representation of the string extension for this unknown enumerator. 
     *  <p>
     *  See {@link #getRelayID} for a more detailed description of the expected 
     *  content of the <code>relayID</code> parameter. 
     *
     *  @param extension The enumerator Xvalue string
     *  @param relayID The relay ID of the enumerator. 
     *
     *  @return a new instance of the <code>XRelaySafeEnumerated</code> 
     *          object containing an unknown enumerator.
     */
    public abstract XRelaySafeEnumerated getUnknownEnumerator(
        String extension, 
        String relayID);

    
    /**
     *  Allows the object to communicate with the visitor and to select 
     *  a primitive object from the visitor.
     *
     *  @param v A visitor whose methods handle a particular class.
     *
     *  @return An object specific to a given visitor implementation.
     */
    public final Object selectPrimitive(AbstractDataVisitor v)
    {
        return(v.getPrimitive(this));
    }


    /**
     *  Sets all references contained in this object to null and performs 
     *  any other cleanup to prepare this object to be destroyed or reused. 
     *  <p>
     *  This method calls <code>{@link RelaySafeEnumerated#delete()}</code>. 
     */
    public void delete()
    {
        // Afterwards getXValue returns null, and once the base class has run, isUnknownEnumerator
        // returns false.
        mUnknownExtension = null;
        super.delete();
    }
}
