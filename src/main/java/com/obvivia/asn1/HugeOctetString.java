package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class represents an ASN.1 OCTET STRING type.
 */
public class HugeOctetString extends HugeBinaryString
    implements Sizeable
{
    /**
     * Universal tag 4 is the ASN.1 OCTET STRING tag; encoding options are 0.
     */
    private static final VectorInfo c_typeinfo = new VectorInfo(
            new Tags(new short[]{
             4,
            }),
            new QName(
                "com.obvivia.asn1",
                "HugeOctetString"),
            new QName(
                "builtin",
                "OCTET STRING"),
            0, 
            null,
            null
        );

        
    /**
     * Creates new HugeOctetString.
     */
    public HugeOctetString() 
    {
    }
    
    /**
     * Create a new HugeOctetString object with a specific value.
     *
     * @param value The ByteStorage this type will contain
     */
    public HugeOctetString(ByteStorage value) 
    {
        super(value);
    }
    
    /**
     * Return the number of octets in the ByteStorage this HugeOctetString
     * contains
     * @return the number of octets in the ByteStorage this HugeOctetString
     * contains.
     */         
    public final int getSize() 
    {
        // final, so subclasses such as the containing form report the same count. The long size is
        // narrowed to int.
        return (mValue == null) ? 0 : (int)mValue.getSize();
    }
    
    /**
     * Tests this HugeOctetString to determine if it is equal to other.
     *
     * @param other The other HugeOctetString to compare this one to
     *
     * @return <code>true</code> if the two OctetStrings contain the same
     *         data, false otherwise
     */
    public boolean abstractEqualTo(AbstractData other) 
    {
        // The cast throws ClassCastException when other is not a HugeOctetString.
        return equalTo((HugeOctetString)other);
    }
    
    /**
     * Tests this HugeOctetString to determine if it is equal to other.
     *
     * @param other The other HugeOctetString to compare this one to
     *
     * @return <code>true</code> if the two OctetStrings contain the same
     *         data, false otherwise
     */
    public final boolean equalTo(HugeOctetString other) 
    {
        if (this == other) 
        {
            return true;
        }
        if (other == null) 
        {
            return false;
        }
        
        ByteStorage otherArray = other.byteStorageValue();
        // Also true when both storages are null, so two empty octet strings are equal.
        if ((mValue == otherArray)) 
        {
            return true;
        }
        if ((mValue == null) || (otherArray == null)) 
        {
            return false;
        }
        // Differing lengths are rejected before any stream is opened.
        int size = getSize();
        if (size != other.getSize()) 
        {
            return false;
        }
        InputStream reader1 = null;
        InputStream reader2 = null;
        try 
        {
            reader1 = mValue.getReader();
            reader2 = otherArray.getReader();
            for (int i=0; i<size; i++) 
            {
                // read() returns -1 only past the end. Since both sizes match, the loop compares
                // exactly size bytes.
                if (reader1.read() != reader2.read()) 
                {
                    return false;
                }
            }
            return true;
        }
        catch (IOException ex) 
        {
            // A read failure is reported as "not equal" rather than passed on.
            return false;
        }
        finally 
        {
            // Each close has its own try, so a failure on the first reader still lets the second
            // be closed.
            try 
            {
               if (reader1 != null)
                   reader1.close();
            }
            catch (IOException ex) 
            {
            }
            try 
            {
               if (reader2 != null)
                   reader2.close();
            }
            catch (IOException ex) 
            {
            }
        }
    }
    
    /**
     *  <p>Visitor design pattern on entity types.</p>
     */
    public Object selectPrimitive(AbstractDataVisitor visitor) 
    {
        return visitor.getPrimitive(this);
    }

    /**
     * Returns the type information of this instance.
     */
    public TypeInfo getTypeInfo() 
    {
        return c_typeinfo;
    }

    /**
     * See class TypeInfo.
     */
    public static TypeInfo getStaticTypeInfo() 
    {
        return c_typeinfo;
    }
    
    /**
     * Used for internal processing only.
     */
    final public TypeInfo getBuiltinTypeInfo()
    {
        return c_typeinfo;
    }

}
