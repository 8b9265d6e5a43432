package com.obvivia.asn1;

/**
 * This class's methods determine the appropriate action to take for a
 * specific built-in type, or "Primitive".
 */
public abstract class AbstractDataVisitor extends Visitor {
	/**
	 * Constructs an AbstractDataVisitor object.
	 */
	protected AbstractDataVisitor() {
		// Each data class passes itself to the overload for its own type, so the overload is
		// chosen from the caller's static type.
		super();
	}

	/**
	 * Not supported; always throws an InternalError.
	 * @param aData The data for which to get the primitive.
	 */
	protected Object getPrimitive(AbstractData aData) {
		// A caller whose static type has no overload of its own, such as ASN1Type.selectPrimitive,
		// resolves here. It gets InternalError unless a subclass overrides this.
		throw new InternalError("This call should not be used!!!");
	}

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(BOOLEAN aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(INTEGER aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeInteger aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(BitString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(OctetString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(Null aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(ObjectIdentifier aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(RelativeObjectIdentifier aData);

	/**
	 * @internal
	 */
	protected Object getPrimitive(ObjectIdentifierIri aData) {
		// OID-IRI values default to UTF8String16 handling. The cast prevents self-recursion.
		return getPrimitive((UTF8String16) aData);
	}

	/**
	 * @internal
	 */
	protected Object getPrimitive(RelativeObjectIdentifierIri aData) {
		// RELATIVE-OID-IRI values default to UTF8String16 handling. The cast prevents
		// self-recursion.
		return getPrimitive((UTF8String16) aData);
	}

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(ObjectDescriptor aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(External aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(Real aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(DecimalReal aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(MixedReal aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(Enumerated aData);

	/**
	 * @internal
	 */
	protected Object getPrimitive(XRelaySafeEnumerated aData) {
		// The cast selects the RelaySafeEnumerated overload. Without it, the call resolves to this
		// method and recurses until StackOverflowError.
		return getPrimitive((RelaySafeEnumerated) aData);
	}

	/**
	 * @internal
	 */
	protected Object getPrimitive(RelaySafeEnumerated aData) {
		// Relay-safe enumerated values default to Enumerated handling. The cast prevents
		// self-recursion.
		return getPrimitive((Enumerated) aData);
	}

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(Sequence aData);

	/**
	 * @internal
	 */
	protected Object getPrimitive(RelaySafeSequence aData) {
		// Relay-safe sequences default to Sequence handling. The cast prevents self-recursion.
		return getPrimitive((Sequence) aData);
	}

	/**
	 * Gets the primitive of the specified data.
	 * @param aData The data for which to get the primitive.
	 * @internal
	 */
	protected abstract Object getPrimitive(SequenceOf aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(Set aData);

	/**
	 * @internal
	 */
	protected Object getPrimitive(RelaySafeSet aData) {
		// Relay-safe sets default to Set handling. The cast prevents self-recursion.
		return getPrimitive((Set) aData);
	}

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(SetOf aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(NumericString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(PrintableString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(TeletexString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(VideotexString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(IA5String aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(UTCTime aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(GeneralizedTime aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(GraphicString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(VisibleString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(GeneralString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(UTF8String aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(UTF8String16 aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(UTF8String32 aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(BMPString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(UniversalString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(Choice aData);

	/**
	 * @internal
	 */
	protected Object getPrimitive(RelaySafeChoice aData) {
		// Relay-safe choices default to Choice handling. The cast prevents self-recursion.
		return getPrimitive((Choice) aData);
	}

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(OpenType aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(EmbeddedPDV aData);

	/**
	 * Gets the primitive of the specified data.
	 * @param aData The data for which to get the primitive.
	 * @internal
	 */
	protected abstract Object getPrimitive(UnrestrCharacterString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(InstanceOf aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(DeferredComponent aData);

	/* 
	 * Huge
	 */

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeBitString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeOctetString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeBMPString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeUTF8String16 aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeOpenType aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeDeferredComponent aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeSequenceOf aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeSetOf aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeRelaySafeSequence aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeRelaySafeSet aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeRelaySafeChoice aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(ContainingBitString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(ContainingOctetString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeContainingBitString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(HugeContainingOctetString aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(AbstractISO8601Time aData);

	/**
	 * @internal
	 */
	protected abstract Object getPrimitive(ISO8601String aData);
}
