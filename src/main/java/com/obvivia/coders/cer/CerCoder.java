/*
 * Adapts the BER coder to CER. Each overloaded getPrimitive returns a shared singleton encoder for
 * one ASN.1 value class, and Java picks the overload from the argument's static type at compile
 * time. The coder reports that definite lengths are not used and accepts only variant 1. Encoders
 * such as CerBitString call getInnermostTag, then beginContent, write the content octets to the
 * returned writer, and finish with endContent. Every coder instance owns one CerContentWriter, and
 * each beginContent call reopens and returns that same object.
 */
package com.obvivia.coders.cer;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BMPString;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.ContainingBitString;
import com.obvivia.asn1.ContainingOctetString;
import com.obvivia.asn1.GeneralString;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.asn1.GraphicString;
import com.obvivia.asn1.HugeBMPString;
import com.obvivia.asn1.HugeBitString;
import com.obvivia.asn1.HugeContainingBitString;
import com.obvivia.asn1.HugeContainingOctetString;
import com.obvivia.asn1.HugeOctetString;
import com.obvivia.asn1.HugeRelaySafeSequence;
import com.obvivia.asn1.HugeRelaySafeSet;
import com.obvivia.asn1.HugeSetOf;
import com.obvivia.asn1.HugeString;
import com.obvivia.asn1.HugeUTF8String16;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.NumericString;
import com.obvivia.asn1.ObjectDescriptor;
import com.obvivia.asn1.OctetString;
import com.obvivia.asn1.PrintableString;
import com.obvivia.asn1.RelaySafeSequence;
import com.obvivia.asn1.RelaySafeSet;
import com.obvivia.asn1.Sequence;
import com.obvivia.asn1.Set;
import com.obvivia.asn1.SetOf;
import com.obvivia.asn1.TeletexString;
import com.obvivia.asn1.UTCTime;
import com.obvivia.asn1.UTF8String;
import com.obvivia.asn1.UTF8String16;
import com.obvivia.asn1.UTF8String32;
import com.obvivia.asn1.UniversalString;
import com.obvivia.asn1.VideotexString;
import com.obvivia.asn1.VisibleString;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.CanonicalISO8601String;
import com.obvivia.metadata.EncodedByCER;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

public class CerCoder extends BerCoder {
    /**
     * Created once in every constructor and reused by every beginContent call on this coder, so it
     * is never null when content is written.
     */
    protected CerContentWriter m_ContentWriter;

    public static final String CER_CODER = "Canonical Encoding Rules (CER) Coder";

    /**
     * Constructs a CER coder.
     */
    public CerCoder() {
        super();
        // Each constructor creates the writer after the superclass constructor has run, so all
        // three paths set up the same state.
        m_ContentWriter = new CerContentWriter();
    }

    /**
     * Constructs a CER coder.
     *
     * @param project ASN1Project to be used with this coder
     */
    public CerCoder(ASN1Project project) {
        super(project);
        m_ContentWriter = new CerContentWriter();
    }

    /**
     * Constructs a CER coder.
     *
     * @param project ASN1Project to be used with this coder
     * @param version the targeted version of the CER standard
     * @param options the default set of options
     * @param traceLevel the trace level
     */
    protected CerCoder(ASN1Project project, int version, int options, int traceLevel) {
        super(project, version, options, traceLevel);
        m_ContentWriter = new CerContentWriter();
    }

    protected Object getPrimitive(AbstractData type) {
        // This overload is chosen only when no more specific overload matches the argument's
        // static type. Throwing InternalError makes an unmapped value class fail at once instead
        // of being encoded with the wrong rules.
        throw new InternalError("This call should not be used!!!");
    }

    protected Object getPrimitive(BitString val) {
        return CerBitString.c_primitive;
    }

    protected Object getPrimitive(OctetString val) {
        return CerOctetString.c_primitive;
    }

    protected Object getPrimitive(ObjectDescriptor val) {
        // ObjectDescriptor and the 8-bit character string types below all share the CerString8
        // singleton.
        return CerString8.c_primitive;
    }

    protected Object getPrimitive(Sequence val) {
        return CerSequence.c_primitive;
    }

    protected Object getPrimitive(Set val) {
        return CerSet.c_primitive;
    }

    protected Object getPrimitive(SetOf val) {
        return CerSetOf.c_primitive;
    }

    protected Object getPrimitive(NumericString val) {
        return CerString8.c_primitive;
    }

    protected Object getPrimitive(PrintableString val) {
        return CerString8.c_primitive;
    }

    protected Object getPrimitive(TeletexString val) {
        return CerString8.c_primitive;
    }

    protected Object getPrimitive(VideotexString val) {
        return CerString8.c_primitive;
    }

    protected Object getPrimitive(IA5String val) {
        return CerString8.c_primitive;
    }

    protected Object getPrimitive(UTCTime val) {
        // The time types get their own CER encoders, and ISO8601String uses the canonical encoder
        // from the BER package.
        return CerUTCTime.c_primitive;
    }

    protected Object getPrimitive(GeneralizedTime val) {
        return CerGeneralizedTime.c_primitive;
    }

    protected Object getPrimitive(ISO8601String val) {
        return CanonicalISO8601String.c_primitive;
    }

    protected Object getPrimitive(GraphicString val) {
        return CerString8.c_primitive;
    }

    protected Object getPrimitive(VisibleString val) {
        return CerString8.c_primitive;
    }

    protected Object getPrimitive(GeneralString val) {
        return CerString8.c_primitive;
    }

    protected Object getPrimitive(UTF8String val) {
        // UTF8String goes to CerString8, while UTF8String16 and UTF8String32 go to CerUTF8String.
        return CerString8.c_primitive;
    }

    protected Object getPrimitive(UTF8String16 val) {
        return CerUTF8String.c_primitive;
    }

    protected Object getPrimitive(UTF8String32 val) {
        return CerUTF8String.c_primitive;
    }

    protected Object getPrimitive(BMPString val) {
        // BMPString and UniversalString use the CerString16 and CerString32 encoders respectively.
        return CerString16.c_primitive;
    }

    protected Object getPrimitive(UniversalString val) {
        return CerString32.c_primitive;
    }

    protected Object getPrimitive(RelaySafeSequence val) {
        return CerRelaySafeSequence.c_primitive;
    }

    protected Object getPrimitive(RelaySafeSet val) {
        return CerRelaySafeSet.c_primitive;
    }

    protected Object getPrimitive(HugeBitString val) {
        // The Huge value classes map to CerUnimplemented, except HugeSetOf, which has its own
        // CerHugeSetOf encoder.
        return CerUnimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeOctetString val) {
        return CerUnimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeString val) {
        return CerUnimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeBMPString val) {
        return CerUnimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeUTF8String16 val) {
        return CerUnimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeSetOf val) {
        return CerHugeSetOf.c_primitive;
    }

    protected Object getPrimitive(HugeRelaySafeSequence val) {
        return CerUnimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeRelaySafeSet val) {
        return CerUnimplemented.c_primitive;
    }

    protected Object getPrimitive(ContainingBitString val) {
        return CerContainingBitString.c_primitive;
    }

    protected Object getPrimitive(ContainingOctetString val) {
        return CerContainingOctetString.c_primitive;
    }

    protected Object getPrimitive(HugeContainingBitString val) {
        return CerUnimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeContainingOctetString val) {
        return CerUnimplemented.c_primitive;
    }

    protected boolean isValidVariant(int v) {
        // Variant 1 is the only value accepted.
        return v == 1;
    }

    protected boolean usingDefiniteLength() {
        // Returning false selects the indefinite-length form that CER uses for constructed
        // encodings.
        return (false);
    }

    protected CerContentWriter beginContent(
        java.io.OutputStream ostream,
        short tag,
        long totalBits,
        int startBlock) {
        // open resets the shared writer with the tag, the total bit count and the start block.
        // CerBitString passes startBlock 0 and the bit count left after padding or truncating
        // named bits. For example, a 12-bit value padded to 16 bits gives totalBits 16.
        m_ContentWriter.open(this, ostream, tag, totalBits, startBlock);
        return m_ContentWriter;
    }

    protected long endContent(CerContentWriter out) throws java.io.IOException {
        // close_ finishes the block opened by beginContent. Its long result is the length that
        // CerBitString.encode returns to its caller.
        return out.close_();
    }

    protected short getInnermostTag(TypeInfo info) {
        Tags tags = info.getTags();
        // Uses the entry at index count() - 1; with two tags it reads index 1. At least one tag is
        // needed, because zero tags would ask for index -1.
        return tags.getTag(tags.count() - 1);
    }

    public String toString()
    {
        // Returns the fixed CER_CODER description, not any per-instance state.
        return CER_CODER;
    }
    
    public com.obvivia.asn1.EncodingRules getEncodingRules()
    {
        // Links this coder to the shared EncodedByCER rules object.
        return EncodedByCER.rules;
    }

    /** The times keep their canonical forms (X.690 11.7, 11.8): no compatibility flag applies. */
    protected int validCompatibilityOptions()
    {
        return 0;
    }
}
