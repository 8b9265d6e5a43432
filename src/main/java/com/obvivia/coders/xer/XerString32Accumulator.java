package com.obvivia.coders.xer;

/**
 * Helper class used to collect 32-bit chars into an int array.
 */
public class XerString32Accumulator {


//----------------------------------------------------------
    
    private int[] value;

    /**
     * Number of valid entries in value; entries at or beyond count are stale after reset.
     */
    private int count;

//----------------------------------------------------------
// Constructs an accumulator with no characters in it and
// an initial capacity of 16 characters.
//----------------------------------------------------------
    public XerString32Accumulator() {
        // Default capacity is 16 characters.
        this(16);
    }


//----------------------------------------------------------
// Constructs an accumulator with no characters in it and
// an initial capacity specified by the length argument.
//----------------------------------------------------------
    XerString32Accumulator(int length) {
        // A negative length throws NegativeArraySizeException.
        value = new int[length];
    }


//----------------------------------------------------------
// Returns the length (character count) of this accumulator.
//----------------------------------------------------------
    public int length() {
        return count;
    }

//----------------------------------------------------------
// Returns the current capacity of the accumulator. The
// capacity is the amount of storage available for characters,
// and is not the number of characters contained in it.
//----------------------------------------------------------
    public int capacity() {
        return value.length;
    }

//----------------------------------------------------------
// Replaces the storage with a fresh copy of the same size.
//----------------------------------------------------------
    private final void copy()
    {
        // Only the first count entries are copied; the rest of the new array is zero.
        int newValue[] = new int[value.length];
        System.arraycopy(value, 0, newValue, 0, count);
        value = newValue;
    }


//----------------------------------------------------------
// Ensures that the accumulator has capacity at least equal
// to the specified minimum. If the current capacity is less
// than the argument, then a new internal array is allocated
// with greater capacity. The new capacity is the larger of:
// The minimumCapacity argument. Twice the old capacity, plus 2.
// If the minimumCapacity argument is nonpositive, this method
// takes no action and simply returns.
//----------------------------------------------------------
    public void ensureCapacity(int minimumCapacity) {
        // A non-positive minimum never exceeds value.length, so nothing happens.
        if (minimumCapacity > value.length) {
            expandCapacity(minimumCapacity);
        }
    }

//----------------------------------------------------------
// Grows the storage to the larger of twice the old capacity
// plus 2 and the minimumCapacity argument.
//----------------------------------------------------------
    private void expandCapacity(int minimumCapacity) {
        // For example, capacity 16 grows to 34, and capacity 0 grows to 2.
        int newCapacity = (value.length + 1) * 2;
        if (minimumCapacity > newCapacity) {
            newCapacity = minimumCapacity;
        }

        int newValue[] = new int[newCapacity];
        System.arraycopy(value, 0, newValue, 0, count);
        value = newValue;
    }

//----------------------------------------------------------
// Appends a character to the accumulator, growing it if needed.
//----------------------------------------------------------
    public void append(int i) {
        // Growth at least doubles the capacity, so repeated appends take amortized constant time.
        int newcount = count + 1;
        if (newcount > value.length) {
            expandCapacity(newcount);
        }

        value[count++] = i;
    }

//----------------------------------------------------------
// Returns a copy of the accumulated characters.
//----------------------------------------------------------
    public int[] toIntArray() 
    {
        // The result is trimmed to count and independent of the internal array; after reset it is
        // empty.
        int[] retval = new int[count];

        System.arraycopy(value, 0, retval, 0, count);

        return retval;
    }


//----------------------------------------------------------
// Discards the accumulated characters.
//----------------------------------------------------------
    public void reset() {
        // The storage is kept at its current capacity; old values are overwritten by later
        // appends.
        count = 0;
    }

}
