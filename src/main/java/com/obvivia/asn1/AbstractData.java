package com.obvivia.asn1;

import com.obvivia.asn1printer.DataPrinter;
import com.obvivia.asn1printer.DataPrinterException;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintCheckerException;

import java.io.Serializable;

/**
 * The class is the root class of all ASN.1 data.
 */
public abstract class AbstractData implements Cloneable, Serializable {
	/**
	 * Compare returns less than.
	 */
	public static final int LESS_THAN = -1;

	/**
	 * Compare returns equals.
	 */
	public static final int EQUALS = 0;

	/**
	 * Compare returns greater than
	 */
	public static final int GREATER_THAN = 1;

	/**
	 * Constructs an AbstractData object.
	 */
	protected AbstractData() {
		super();
	}

	/**
	 * @internal
	 */
	public abstract boolean abstractEqualTo(AbstractData aAbstractData);

	/**
	 * Determines whether <code>this</code> AbstractData is the same as the object
	 * passed in.
	 *
	 * @param the object to be compared with this object.
	 * @return true if successfully compared; otherwise, return false.
	 * If the object passed in is not an AbstractData, false will return.
	 */
	public boolean equals(Object aObject) {
		// A non-AbstractData argument, or a subclass cast to a narrower type, throws
		// ClassCastException, which is reported as false.
		try {
			return (abstractEqualTo((AbstractData) aObject));
		} catch (ClassCastException e) {
			return false;
		}
	}

	/**
	 * @internal
	 */
	public abstract Object selectPrimitive(AbstractDataVisitor aVisitor);

	/**
	 * @internal Gets the <code>TypeInfo</code> object that describes this 
	 * AbstractData
	 */
	public TypeInfo getTypeInfo() throws MetadataException {
		return (null);
	}

	/**
	 * @internal Gets the static <code>TypeInfo</code> object that describes this 
	 * AbstractData
	 */
	public static TypeInfo getStaticTypeInfo() {
		return null;
	}

	/**
	 * @internal Gets the builtin <code>TypeInfo</code> object that describes this 
	 * AbstractData
	 */
	public TypeInfo getBuiltinTypeInfo() {
		return null;
	}

	/**
	 * Check if this object is valid.
	 * 
	 * @return true if successfully checked; otherwise, return false.
	 * 
	 * @exception ValidateNotSupportedException is thrown if ASN1Validator
	 * is no installed.
	 * @exception ValidateFailedException is thrown if validate failed.
	 */

	public final boolean isValid() throws ValidateNotSupportedException, ValidateFailedException {
		// A new checker is made on each call; a checker failure is rethrown as
		// ValidateFailedException.
		ConstraintChecker checker = new ConstraintChecker();

		try {
			return checker.isValid(this);
		} catch (ConstraintCheckerException e) {
			throw new ValidateFailedException(e);
		}
	}

	/**
	 * @internal utility method
	 */
	public boolean isEncodable() {
		return true;
	}

	/**
	 * @internal utility method, returns false by default
	 */
	public boolean isPDU() {
		return false;
	}

	/**
	 * Converts this <code>AbstractData</code> object to String.
	 * If this object can not be converted to String then null is returned.
	 *
	 * @return A <code>String</code> representing this <code>AbstractData</code> object
	 * @see java.lang.Object#toString
	 */
	public final String toString() {
		DataPrinter printer = new DataPrinter();

		try {
			// toString is final and returns null rather than throwing when printing fails.
			return (printer.print(this));
		} catch (DataPrinterException e) {
			return (null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		try {
			// This is a shallow copy. AbstractCollection and AbstractContainer override clone to
			// copy their components.
			return ((AbstractData) super.clone());
		} catch (CloneNotSupportedException e) {
			throw new InternalError("should not happen since we're Cloneable");
		}
	}

	/**
	 * Releases the contents of this object. After this object has been
	 * <code>delete</code>ed, accessing it will yield indeterminate results.
	 * Note that the call to <code>delete</code> is optional.
	 */
	public void delete() {
	}

	/**
	 * Return the hash code for this object.
	 * @internal
	 */
	public int hashCode() {
		// A constant hash stays consistent with value-based equals, since equal objects always
		// share it. Hash-based collections then search linearly.
		return (0);
	}

	/*
	 * Returns optional properties for XML encoding.
	 *
	 * Returning null indicates the default behavior.
	 */
	public Object getXMLProperties() {
		return null;
	}
}
