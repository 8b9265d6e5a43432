/*
 * Base for enumerated values in which each named value is one shared instance. Subclasses supply
 * those instances through getNamedNumbers; lookups, clone, readResolve and equalTo return or
 * compare them by identity. Known values order by mValue, and the unknown enumerator sorts after
 * all of them.
 */
package com.obvivia.asn1;

import com.obvivia.metadata.EnumeratedInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;

public abstract class Enumerated extends AbstractData {
  
    public Enumerated() {}
  
    public Enumerated(long value) { mValue = value; }

    public final long longValue() { return mValue; }

    /**
     * With linear numbers the value becomes an array index; for example, first number 5 and value
     * 7 give index 2. Otherwise the array is scanned, and the first match is returned, or null if
     * none matches. An out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    public final Enumerated lookupValue(long value) {
	if (hasLinearNumbers())
	  return lookupByIndex(value - getFirstNumber());
        else
	  return lookupByValue(value);
    }

    public final Enumerated lookupByIndex(long index) {
	return (Enumerated) getNamedNumbers()[(int)index];
    }

    public final Enumerated lookupByValue(long value) {
	Enumerated[] numbers = getNamedNumbers();
	for (int i = 0; i < numbers.length; i++) {
	    if (numbers[i].mValue == value)
		return numbers[i];
	}
	return null;
    }

    /**
     * With this null default, the lookups throw NullPointerException unless a subclass overrides
     * the method.
     */
    public Enumerated[] getNamedNumbers() { return null; }
    
    public boolean hasLinearNumbers() { return false; }

    public long getFirstNumber() { return 0; }

    public final boolean abstractEqualTo(AbstractData d) {
        return equalTo((Enumerated)d);
    }

    /**
     * Two unknown enumerators count as equal; otherwise identity decides, which relies on there
     * being one instance per value.
     */
    public final boolean equalTo(Enumerated enuma) {
	checkCompatibility(enuma);
	if (isUnknownEnumerator() && enuma.isUnknownEnumerator())
	    return true;
	else if (isUnknownEnumerator() || enuma.isUnknownEnumerator())
	    return false;
	else
	    return this == enuma;
    }

    public final int compareTo(Enumerated enuma) {
	checkCompatibility(enuma);
	if (isUnknownEnumerator() && enuma.isUnknownEnumerator())
	    return 0;
	else if (isUnknownEnumerator())
	    return 1;
	else if (enuma.isUnknownEnumerator())
	    return -1;
	else if (this == enuma)
	    return 0;
	else if (mValue < enuma.mValue)
	    return -1;
	else if (mValue > enuma.mValue)
	    return 1;
	else
	    return 0;
    }

    public Object clone() { return this; }

    public boolean isUnknownEnumerator() { return false; }

    public Enumerated getUnknownEnumerator() { return null; }
  
    /**
     * The cast keeps only the low 32 bits of mValue.
     */
    public int hashCode() { return (int) mValue; }

    public Object selectPrimitive(AbstractDataVisitor v) {
        return (v).getPrimitive(this);
    }


    public final TypeInfo getBuiltinTypeInfo() { return c_typeinfo; }
  

    final void checkCompatibility(Enumerated other) {
	if (other != null && !getClass().isInstance(other))
	    throw new ClassCastException(other.getClass().getName());
    }

    /**
     * Replaces a deserialized copy with the canonical instance, falling back to the unknown
     * enumerator, so identity comparisons keep working; with neither, deserialization fails.
     */
    public Object readResolve() throws ObjectStreamException {
	Enumerated resolved = lookupByValue(mValue);
	if (resolved == null)
	    resolved = getUnknownEnumerator();
	if (resolved == null)
	    throw new InvalidObjectException(
		"value not among enumerated: " + mValue);
	return resolved;
    }

    protected long mValue;

    private static final EnumeratedInfo c_typeinfo =
      new EnumeratedInfo(new Tags(new short[]{10}),
			 new QName("com.obvivia.asn1","Enumerated"),
			 new QName("builtin","ENUMERATED"),
			 0, null, null,
			 0, null);
}
