package com.obvivia.asn1;

import com.obvivia.util.ByteTool;

/**
 *  The base class for all ASN.1 types that are declared as a CHOICE type, 
 *  and that can store the value of an unknown alternative. 
 *  <p>
 *  The class inherits all of the functionality defined by the 
 *  {@link com.obvivia.asn1.Choice} type, along with the additional 
 *  relay-specific functionality - getting the relay ID and the stored 
 *  value of an unknown alternative. 
 *  
 *  @see com.obvivia.asn1.Choice
 */
public abstract class RelaySafeChoice extends Choice
{
    /**
     * Encoded value of an unknown alternative. It is null when none is stored, and setChosenValue
     * and delete clear it.
     */
    private byte[] mUnknownExtension = null;
    /**
     * Relay ID for the stored unknown alternative. Only addUnknownExtension sets it, always
     * together with the encoded value.
     */
    private String mRelayID = null;


    /**
     *  The constructor that takes no arguments.
     */
    public RelaySafeChoice()
    {
    }


    public RelaySafeChoice(AbstractData f)
    {
        super(f);
    }   


    public RelaySafeChoice(AbstractData f, int index)
    {
        // The alternative and its index are passed to Choice unchanged.
        super(f, index);
    }


    /**
     *  Sets the chosen alternative of the choice and discards any stored 
     *  value of an unknown alternative.
     *  
     *  @param f The chosen alternative of the choice.
     */
    public final void setChosenValue(AbstractData f)
    {
        super.setChosenValue(f);

        // Choosing an alternative drops any stored unknown value, so getUnknownExtension returns
        // null afterwards.
        if(mUnknownExtension != null) {
            mUnknownExtension = null;
        }
    }


    /**
     *  Returns the encoded value of the unknown alternative. 
     * 
     *  @return the encoded value of the unknown extension added with the 
     *          {@link #addUnknownExtension} method.
     */
    public final byte[] getUnknownExtension()
    {
        return(mUnknownExtension);
    }


    /**
     *  Stores an encoded value of an unknown alternative, along with the 
     *  unknown extension's relay ID. 
     *  <p>
     *  See {@link #getRelayID} for a more detailed description of the expected 
     *  content of the relay ID. 
     *
     *  @param unknownExtension The encoded value of the unknown alternative. 
     *          If null, the added value is left undefined.
     *  @param relayID The relay ID of the encoded value stored in the 
     *          <code>unknownExtension</code> parameter.
     */
    public final void addUnknownExtension(byte[] unknownExtension, String relayID)
    {
        // The array is kept by reference. Later changes the caller makes to it show through
        // getUnknownExtension.
        mUnknownExtension = unknownExtension;
        mRelayID = relayID;
    }


    /**
     *  Returns the relay ID identifying the encoded value of the unknown 
     *  alternative. 
     *  <p>
     *  The relay ID encoding is vendor-specific, but it is recommended to 
     *  use the encoding rules specified in the 
     *  <code>com.obvivia.asn1.RelaySafe</code> description.
     *
     *  @return the relay ID of the unknown alternative. 
     */
    public final String getRelayID()
    {
        return(mRelayID);
    }


    /**
     *  Creates a copy of this object. 
     *  <p>
     *  The stored value of an unknown alternative is copied as well. 
     *
     *  @return a copy of this object. 
     */
    public Object clone()
    {
        // Both relay fields of the copy are reassigned below, so the copy never keeps what
        // super.clone() left in them.
        RelaySafeChoice copy = (RelaySafeChoice) super.clone();

        if(mUnknownExtension != null) {
            // The copy gets the result of ByteTool.copy rather than this object's array. The relay
            // ID string is shared because Java strings are immutable.
            copy.addUnknownExtension(ByteTool.copy(mUnknownExtension), mRelayID);
        }
        else {
            // Clears the copy's fields explicitly when this object holds no unknown value.
            copy.addUnknownExtension((byte[])null, (String)null);
        }

        return(copy);
    }


    /**
     *  Visitor pattern implementation.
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
     *  This method calls <code>{@link Choice#delete()}</code>. 
     */
    public void delete()
    {
        super.delete(); 

        // Clears the relay fields after Choice has done its own cleanup.
        mRelayID = null;
        mUnknownExtension = null;
    }
}
