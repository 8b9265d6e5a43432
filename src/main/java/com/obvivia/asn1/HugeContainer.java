package com.obvivia.asn1;

/**
 * This abstract class is the super class for HugeXXX container types.
 */
public abstract class HugeContainer extends AbstractData
    implements Sizeable
{
    /**
     * Null means the container has no contents: getSize() then reports 0, and equality treats it
     * as different from any storage.
     */
    protected ObjectStorage mValue = null;

    /**
     * Creates a new instance of HugeContainer
     */
    protected HugeContainer() 
    {
    }
    
    /**
     * Create a HugeContainer that wraps an ObjectStorage
     *
     * @param value The ObjectStorage this HugeContainer contains
     */
    protected HugeContainer(ObjectStorage value) 
    {
        mValue = value;
    }

    /**
     * Return the number of objects in the ObjectStorage this HugeContainer
     * contains
     * @return the number of objects in the ObjectStorage this HugeContainer
     * contains.
     */         
    public int getSize()
    {
        // The storage size is narrowed to int here, so the count is exact only up to
        // Integer.MAX_VALUE.
        return (mValue == null) ? 0 : (int)mValue.getSize();
    }

    /**
     * Set the ObjectStorage this HugeContainer contains
     *
     * @param newValue The new ObjectStorage this huge container
     *        will contain
     */
    public void setValue(ObjectStorage newValue)
    {
        // The previous storage is only dropped, not deallocated, so whoever replaces it remains
        // responsible for releasing it.
        mValue = newValue;
    }

    /**
     * Return the value of this HugeContainer as an ObjectStorage
     *
     * @return The ObjectStorage this HugeContainer contains
     */
    public ObjectStorage objectStorageValue()
    {
        return mValue;
    }

    /** 
     * Creates a brand-new instance of this type without copying any of
     * its data. This method must be overridden by extending types.
     * @return new instance of this type.
     */
    public abstract AbstractData createInstance();

    /**
     * The cast throws ClassCastException when other is not a HugeContainer, so only containers are
     * compared.
     */
    public final boolean abstractEqualTo(AbstractData other) 
    {
        return doEqualTo((HugeContainer)other);
    }

    /**
     * Tests this HugeContainer to determine if it is equal to other.
     *
     * @param other The other HugeContainer to compare to
     *
     * @return true if this HugeContainer is equal to other, false
     *         otherwise.
     */
    protected boolean doEqualTo(HugeContainer other)
    {
        // Checks run from cheapest to dearest: identity, null, shared storage, missing storage,
        // size, then element by element.
        if (this == other)
        {
            return true;
        }
        if (other == null)
        {
            return false;
        }
        ObjectStorage array1 = objectStorageValue();
        ObjectStorage array2 = other.objectStorageValue();
        if (array1 == array2)
        {
            return true;
        }
        if ((array1 == null) || (array2 == null))
        {
            return false;
        }
        // Differing counts are rejected before any reader is opened.
        int size = getSize();
        if (size != other.getSize())
        {
            return false;
        }
        ObjectReader reader1 = null;
        ObjectReader reader2 = null;
        try
        {
            // Both readers are opened inside the try, so the finally closes whichever one was
            // obtained if the second getReader fails.
            reader1 = array1.getReader();
            reader2 = array2.getReader();
            for (int i=0; i<size; i++)
            {
                Object o1 = reader1.readObject();
                Object o2 = reader2.readObject();
                if (o1 == o2)
                {
                    continue;
                }
                if (o1 == null || o2 == null)
                {
                    return false;
                }
                if (!o1.equals(o2))
                {
                    return false;
                }
            }
            return true;
        }
        catch (StorageException ex)
        {
            // A read failure is reported as "not equal" rather than passed on.
            return false;
        }
        finally
        {
            // Each close has its own try, so a failure closing the first reader still lets the
            // second be closed.
            try
            {
               if (reader1 != null)
                   reader1.close();
            }
            catch (StorageException ex) {}
            try
            {
               if (reader2 != null)
                   reader2.close();
            }
            catch (StorageException ex) {}
        }
    }

    /**
     * This method does a deep clone of this instance.
     *
     * @return A deep copy of this data element
     */
    public Object clone()
    {
        // super.clone() copies the storage reference; it is replaced by a copy so that delete() on
        // one object leaves the other's storage intact.
        HugeContainer result = (HugeContainer)super.clone();
        if (mValue != null)
        {
            // We need to copy the value
            ObjectStorage newObject = (ObjectStorage)mValue.copy();
            result.setValue(newObject);
        }
        return result;
    }

    /**
     * Deletes contents of the ObjectStorage that this type contains.
     */
    public void delete()
    {
        // The field is cleared after deallocation, so a second delete() does nothing.
        if (mValue != null)
        {
            mValue.deallocate();
            mValue = null;
        }
    }
}
