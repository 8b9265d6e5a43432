package com.obvivia.asn1;

import com.obvivia.util.ByteTool;

import java.util.Vector;

/**
 *  The base class for all ASN.1 types that are declared as a SET type, 
 *  and can store unknown extensions. 
 *  <p>
 *  The class inherits all of the functionality defined by the 
 *  {@link com.obvivia.asn1.Set} type, along with the additional 
 *  relay-specific functionality. 
 *  
 *  @see com.obvivia.asn1.Set
 */
public abstract class RelaySafeSet extends Set implements RelaySafe
{
    /**
     *  A vector of encoded unknown extensions.
     *
     *  @see #numberOfUnknownExtensions
     *  @see #addUnknownExtension
     *  @see #getUnknownExtension
     */
    protected Vector mUnknownExtensions = new Vector();

    /**
     *  The relay ID of this object. 
     *  <p>
     *  See {@link #getRelayID} for a more detailed description. 
     * 
     *  @see #getRelayID
     *  @see #setRelayID
     */
    protected String mRelayID = null;


    /**
     *  The constructor that takes no arguments.
     */
    protected RelaySafeSet()
    {
    }


    /**
     *  Returns the number of unknown extensions stored in the object. 
     *  
     *  @return The number of unknown extensions.
     */
    public final int numberOfUnknownExtensions()
    {
        // delete sets the vector to null. After that, this method and the other extension
        // accessors throw NullPointerException.
        return(mUnknownExtensions.size());
    }


    /**
     *  Removes all unknown extensions. 
     */
    public final void removeAllUnknownExtensions()
    {
        mUnknownExtensions.removeAllElements();
    }


    /**
     *  Adds an encoded unknown extension to this object. 
     *
     *  @param unknownExtension The encoded value of the unknown extension. 
     *          If null, the added value is left undefined.
     */
    public final void addUnknownExtension(byte[] unknownExtension)
    {
        // The array is stored by reference, and null is accepted. Indexes follow insertion order,
        // starting at 0.
        mUnknownExtensions.addElement(unknownExtension);
    }


    /**
     *  Returns the <i>i.th</i> unknown extension stored in this object. 
     *
     *  @param i The index of the unknown extension, from 0 up to but not 
     *          including {@link #numberOfUnknownExtensions}.
     *  @return  An encoded value of the unknown extension.
     *
     *  @exception ArrayIndexOutOfBoundsException if index is negative, 
     *          or not less than {@link #numberOfUnknownExtensions}.
     *
     *  @see #addUnknownExtension
     */
    public final byte[] getUnknownExtension(int i)
    {    
        // Vector.elementAt throws ArrayIndexOutOfBoundsException when i is negative or not below
        // the current count.
        return((byte[]) mUnknownExtensions.elementAt(i));
    }


    /**
     *  Returns the relay ID identifying the current value. 
     *  <p>
     *  The relay ID encoding is vendor-specific, but it is recommended to 
     *  use the encoding rules specified in the 
     *  <code>com.obvivia.asn1.RelaySafe</code> description.
     *
     *  @return the relay ID.
     */
    public final String getRelayID()
    {
        return(mRelayID);
    }


    /**
     *  Sets the relay ID identifying the current value. 
     *  <p>
     *  The relay ID encoding is vendor-specific, but it is recommended to 
     *  use the encoding rules specified in the 
     *  <code>com.obvivia.asn1.RelaySafe</code> description.
     *
     *  @param relayID The relay ID. 
     *
     *  @see #getRelayID
     */
    public final void setRelayID(String relayID)
    {
        mRelayID = relayID;
    }


    /**
     *  Creates a copy of this object. 
     *  <p>
     *  Unknown extensions are copied as well.
     *
     *  @return a copy of this object. 
     */
    public Object clone()
    {
        RelaySafeSet copy = (RelaySafeSet) super.clone();
        // Read once, so the new vector can be sized up front and the loop bound stays fixed.
        int count = this.numberOfUnknownExtensions();

        // A new vector, so adding to or removing from the copy never changes this object's list.
        copy.mUnknownExtensions = new Vector(count);
        // The string is shared, which is harmless because Java strings are immutable.
        copy.mRelayID = this.mRelayID;

        for(int i = 0; i < count; ++i) {
            byte[] extension = (byte[]) this.mUnknownExtensions.elementAt(i);
            // A null entry is added back as null. Every index in the copy therefore refers to the
            // same extension as in the original.
            if(extension != null) {
                copy.addUnknownExtension(ByteTool.copy(extension));
            }
            else {
                copy.addUnknownExtension(extension);
            }
        }

        return(copy);
    }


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
     *  This method calls <code>{@link Set#delete()}</code>. 
     */
    public void delete()
    {
        // Set cleanup runs first; the relay fields are cleared after it.
        super.delete(); 

        mRelayID = null;

        // The null check makes a second delete call harmless, because the vector is already null
        // then.
        if(mUnknownExtensions != null) {
            removeAllUnknownExtensions();
            mUnknownExtensions = null;
        }
    }
}
