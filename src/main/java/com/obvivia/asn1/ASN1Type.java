package com.obvivia.asn1;

import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

public class ASN1Type extends AbstractData {
	/**
	 * Constructs an ASN1Type object.
	 */
	public ASN1Type() {
		super();
	}

	/**
	 * Constructs an ASN1Type object from the specified package and class name.
	 * @param aPackageName The name of the package that contains the class
	 * implementing the ASN1Type interface. If this is null, a package name is
	 * not prepended to the class name.
	 * @param aClassName The name of the class that implements the ASN1Type
	 * interface.
	 * @see #getName
	 */
	public ASN1Type(String aPackageName, String aClassName) {
		super();
		mPackageName = aPackageName;
		mClassName = aClassName;
	}

	/**
	 * @interal
	 */
	public Object selectPrimitive(AbstractDataVisitor aVisitor) {
		return (aVisitor.getPrimitive(this));
	}

	/**
	 * @internal Gets the <code>TypeInfo</code> object that describes this 
	 * ASN1Type
	 */
	public TypeInfo getTypeInfo() throws MetadataException {
		// The lookup is done once and cached. With a null name nothing is cached, so every call
		// returns null and tries again.
		if (mTypeInfo == null) {
			String name = getName();
			if (name != null)
				mTypeInfo = TypeInfo.forName(name);
		}

		return mTypeInfo;
	}

	/**
	 * @internal Same as {@link #getTypeInfo()}; the project that callers pass (an ASN1Project) is
	 * not needed here.
	 */
	public TypeInfo getTypeInfo(Object project) throws MetadataException {
		return getTypeInfo();
	}

	/**
	 * @internal 
	 */
	public boolean abstractEqualTo(AbstractData aAbstractData) {
		// A non-ASN1Type argument throws ClassCastException here; AbstractData.equals turns that
		// into false.
		return (equalTo((ASN1Type) aAbstractData));
	}

	/**
	 * Determines whether <code>this</code> ASN1Type is the same as the
	 * ASN1Type passed in.
	 * 
	 * @param aType asn.1 type to be compared 
	 * @return true if both types have the same name, otherwise,
	 * return false.
	 */
	public boolean equalTo(ASN1Type aType) {
		if (aType == null)
			return (false);

		String name = getName();
		String inputTypeName = aType.getName();
		// The reference check also covers two null names, so two unnamed types compare equal.
		if (name == inputTypeName)
			return (true);

		return ((name != null) && name.equals(inputTypeName));
	}

	/**
	 * @interal
	 */
	final String getName() {
		// Without a class name there is no name, even if a package name is set.
		if (mClassName != null) {
			if (mPackageName != null)
				return (mPackageName + "." + mClassName);

			else
				return (mClassName);
		} else
			return (null);
	}

	/**
	 * {@inheritDoc}
	 */
	public void delete() {
		// Only the names are cleared. A TypeInfo cached earlier is still returned by getTypeInfo.
		mPackageName = null;
		mClassName = null;
	}

	/**
	 * Name of package in which mClassName is defined, e.g., if it's defined in
	 * package foo.bar.blah, then this will be "foo.bar.blah". This should be
	 * null if the class is in the default package.
	 */
	private String mPackageName = null;

	/**
	 * Simple name of the class, without the package name.
	 */
	private String mClassName = null;

	/**
	 * The <code>TypeInfo</code> object describing this ASN1 type.
	 */
	private TypeInfo mTypeInfo = null;
}
