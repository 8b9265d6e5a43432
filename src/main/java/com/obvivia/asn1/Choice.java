package com.obvivia.asn1;

import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.TypeInfo;

/**
 * This class is the base class of all ASN.1 types that are declared as a CHOICE type.
 * It holds one alternative: its value and its chosen flag, which is the 1-based position
 * of the alternative's field in the type's field list (0 while none is chosen). A flag
 * beyond the known fields marks an unknown extension, whose value is not held.
 */
public abstract class Choice extends AbstractData {
	/**
	 * The 1-based index of the chosen alternative, 0 while none is chosen.
	 */
	protected int mChosenFlag = 0;

	/**
	 * The value of the chosen alternative.
	 */
	protected AbstractData mChosenValue = null;

	/**
	 * Constructs a Choice object with no alternative chosen.
	 */
	protected Choice() {
		super();
	}

	/**
	 * Constructs a Choice object holding the specified value. The chosen flag is
	 * left for the caller to set.
	 * @param aChosenValue The value of the chosen alternative.
	 */
	protected Choice(AbstractData aChosenValue) {
		super();
		mChosenValue = aChosenValue;
	}

	/**
	 * Constructs a Choice object with the specified alternative chosen.
	 * @param aChosenValue The value of the chosen alternative.
	 * @param aChosenFlag The 1-based index of the chosen alternative.
	 */
	protected Choice(AbstractData aChosenValue, int aChosenFlag) {
		super();
		mChosenValue = aChosenValue;
		mChosenFlag = aChosenFlag;
	}

	/**
	 * @internal Creates an empty value for the alternative with the specified
	 * 1-based index.
	 */
	public abstract AbstractData createInstance(int index);

	/**
	 * Returns the 1-based index of the chosen alternative.
	 * @return the chosen flag, 0 if no alternative is chosen.
	 */
	public int getChosenFlag() {
		return (mChosenFlag);
	}

	/**
	 * Sets the 1-based index of the chosen alternative.
	 * @param aChosenFlag The chosen flag.
	 */
	public void setChosenFlag(int aChosenFlag) {
		mChosenFlag = aChosenFlag;
	}

	/**
	 * Returns the value of the chosen alternative.
	 * @return the chosen value, or null if none is held.
	 */
	public AbstractData getChosenValue() {
		return (mChosenValue);
	}

	/**
	 * @internal Returns the value of the chosen alternative as it is held.
	 */
	public final AbstractData getTrueChosenValue() {
		return (mChosenValue);
	}

	/**
	 * Sets the value of the chosen alternative. The chosen flag is set apart.
	 * @param aChosenValue The value of the chosen alternative.
	 */
	public void setChosenValue(AbstractData aChosenValue) {
		mChosenValue = aChosenValue;
	}

	/**
	 * Determines whether the chosen alternative is an unknown extension, that is,
	 * whether the chosen flag lies beyond the fields of the type.
	 * @return true if an unknown extension is chosen.
	 */
	public boolean hasUnknownExtension() {
		try {
			return (mChosenFlag > ((ChoiceInfo) getTypeInfo()).getFields().count());
		} catch (Exception e) {
			// Without metadata no alternative can be told unknown.
			return (false);
		}
	}

	/**
	 * @internal
	 */
	public final boolean abstractEqualTo(AbstractData aAbstractData) {
		return (doEqualTo((Choice) aAbstractData));
	}

	/**
	 * @internal Two choices are equal when the same alternative is chosen with equal values.
	 */
	protected boolean doEqualTo(Choice aChoice) {
		if (this == aChoice)
			return (true);

		if ((aChoice == null) || (mChosenFlag != aChoice.mChosenFlag))
			return (false);

		if (mChosenValue == aChoice.mChosenValue)
			return (true);

		return ((mChosenValue != null) && (aChoice.mChosenValue != null)
				&& mChosenValue.abstractEqualTo(aChoice.mChosenValue));
	}

	/**
	 * @internal
	 */
	public Object selectPrimitive(AbstractDataVisitor aVisitor) {
		return (aVisitor.getPrimitive(this));
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		Choice choice = (Choice) super.clone();

		// super.clone shares the chosen value, so it is replaced by a copy.
		if (mChosenValue != null)
			choice.mChosenValue = (AbstractData) mChosenValue.clone();

		return (choice);
	}

	/**
	 * {@inheritDoc}
	 */
	public void delete() {
		// The field is cleared directly: setChosenValue may be overridden to drop other state.
		if (mChosenValue != null) {
			mChosenValue.delete();
			mChosenValue = null;
		}
	}

	/** The type descriptor of the built-in CHOICE type. */
	private static final ChoiceInfo c_typeinfo = new ChoiceInfo(null, new QName("com.obvivia.asn1", "Choice"),
			new QName("builtin", "CHOICE"), 0, null, null, 0, null);

	/**
	 * Returns the type descriptor of the built-in CHOICE type.
	 * @return The TypeInfo of CHOICE.
	 */
	public TypeInfo getBuiltinTypeInfo() {
		return c_typeinfo;
	}
}
