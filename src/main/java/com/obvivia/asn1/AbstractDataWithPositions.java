package com.obvivia.asn1;

/**
 * The result of a decoding with positions: the decoded value together with the
 * positions in the encoding of the value and of each of its nodes.
 *
 * @see Coder#decodeWithPositions
 */
public class AbstractDataWithPositions {
	/**
	 * The decoded value.
	 */
	private AbstractData mDecodedValue;

	/**
	 * The positions of the decoded value and its nodes.
	 */
	private AbstractDataPositions mPositions;

	/**
	 * Constructs an AbstractDataWithPositions object.
	 * @param aDecodedValue The decoded value.
	 * @param aPositions The positions of the decoded value and its nodes.
	 */
	public AbstractDataWithPositions(AbstractData aDecodedValue, AbstractDataPositions aPositions) {
		mDecodedValue = aDecodedValue;
		mPositions = aPositions;
	}

	/**
	 * Returns the decoded value.
	 * @return the decoded value.
	 */
	public AbstractData getDecodedValue() {
		return (mDecodedValue);
	}

	/**
	 * Returns the positions of the decoded value and its nodes.
	 * @return the positions.
	 */
	public AbstractDataPositions getPositions() {
		return (mPositions);
	}
}
