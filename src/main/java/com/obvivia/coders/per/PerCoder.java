package com.obvivia.coders.per;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.ASN1Type;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.asn1.AbstractOpenType;
import com.obvivia.asn1.BMPString;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.Choice;
import com.obvivia.asn1.ContainingBitString;
import com.obvivia.asn1.ContainingOctetString;
import com.obvivia.asn1.DecimalReal;
import com.obvivia.asn1.DeferredComponent;
import com.obvivia.asn1.EmbeddedPDV;
import com.obvivia.asn1.Enumerated;
import com.obvivia.asn1.External;
import com.obvivia.asn1.GeneralString;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.asn1.GraphicString;
import com.obvivia.asn1.HugeBMPString;
import com.obvivia.asn1.HugeBitString;
import com.obvivia.asn1.HugeContainingBitString;
import com.obvivia.asn1.HugeContainingOctetString;
import com.obvivia.asn1.HugeDeferredComponent;
import com.obvivia.asn1.HugeInteger;
import com.obvivia.asn1.HugeOctetString;
import com.obvivia.asn1.HugeOpenType;
import com.obvivia.asn1.HugeRelaySafeChoice;
import com.obvivia.asn1.HugeRelaySafeSequence;
import com.obvivia.asn1.HugeRelaySafeSet;
import com.obvivia.asn1.HugeSequenceOf;
import com.obvivia.asn1.HugeSetOf;
import com.obvivia.asn1.HugeString;
import com.obvivia.asn1.HugeUTF8String16;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.InstanceOf;
import com.obvivia.asn1.MixedReal;
import com.obvivia.asn1.Null;
import com.obvivia.asn1.NumericString;
import com.obvivia.asn1.ObjectDescriptor;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.asn1.ObjectIdentifierIri;
import com.obvivia.asn1.OctetString;
import com.obvivia.asn1.OpenType;
import com.obvivia.asn1.PrintableString;
import com.obvivia.asn1.Real;
import com.obvivia.asn1.RelativeObjectIdentifier;
import com.obvivia.asn1.RelativeObjectIdentifierIri;
import com.obvivia.asn1.RelaySafeChoice;
import com.obvivia.asn1.RelaySafeEnumerated;
import com.obvivia.asn1.Sequence;
import com.obvivia.asn1.SequenceOf;
import com.obvivia.asn1.Set;
import com.obvivia.asn1.SetOf;
import com.obvivia.asn1.TeletexString;
import com.obvivia.asn1.UTCTime;
import com.obvivia.asn1.UTF8String;
import com.obvivia.asn1.UTF8String16;
import com.obvivia.asn1.UTF8String32;
import com.obvivia.asn1.UniversalString;
import com.obvivia.asn1.UnrestrCharacterString;
import com.obvivia.asn1.VideotexString;
import com.obvivia.asn1.VisibleString;
import com.obvivia.coders.Coder;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.Resolver;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * This class encodes and decodes Java data based on the compiled ASN.1 source
 * and Packed Encoding Rules (PER). Data may be encoded either as aligned or
 * unaligned.
 */
public final class PerCoder extends Coder {
    /**
     * 16K is the item count of one fragment. Fragment headers carry 1..4 blocks of it, so up to
     * 64K items.
     */
    static final int c16K = 0x4000;

    static final int c32K = 0x8000;

    static final int c48K = 0xC000;

    /**
     * Length bounds at or above this value switch from constrained whole-number lengths to the
     * general length determinant.
     */
    static final int c64K = 0x10000;

    /**
     * Couple of constants to keep around.
     */
    protected static final long cSIGNED_OVERFLOW_MASK = 0xff80000000000000L;

    /**
     * The unsigned counterpart covers the top eight bits.
     */
    protected static final long cUNSIGNED_OVERFLOW_MASK = 0xff00000000000000L;

    /**
     * Read and send PER "aligned" encoding.
     */
    public final static int PER_ALIGNED = 10;

    /**
     * Report the Coder name.
     */
    public final static String PER_ALIGNED_CODER = "Packed Encoding Rules (PER - Aligned) Coder";

    /**
     * Read and send PER "unaligned" encoding.
     */
    public final static int PER_UNALIGNED = 11;

    /**
     * Report the Coder name.
     */
    public final static String PER_UNALIGNED_CODER = "Packed Encoding Rules (PER - Unaligned) Coder";

    /**
     * Default coder variant for a PerCoder.
     */
    protected final static int DEFAULT_VARIANT = PER_ALIGNED;

    /**
     * Default options for a PerCoder.
     */
    protected final static int DEFAULT_OPTIONS = 32;

    protected final static int DEFAULT_COMPATIBILITY = 0;

    /**
     * Implement X.691-200412 encoding for Time and 16 and 32-bit strings.
     */
    public final static int COMPAT_V412_TIME_AND_WIDE_CHAR_STRINGS = 0x0001;

    /**
     * Truncate 0 seconds from GeneralizedTime values.
     */
    public final static int COMPAT_TRUNCATE_0_SECONDS_FROM_GENERALIZED_TIME = 0x0002;

    /**
     * Truncate 0 seconds from UTCTime values.
     */
    public final static int COMPAT_TRUNCATE_0_SECONDS_FROM_UTC_TIME = 0x0004;

    /**
     * Encode/Decode extended unrestricted strings as NKMC strings.
     */
    public final static int COMPAT_EXTENDED_UNRESTRICTED_CHAR_STRINGS = 0x0008;

    /**
     * Allow decoding a zero length bit field in an open type.
     */
    public final static int COMPAT_ALLOW_ZERO_LENGTH_OPENTYPE_STRINGS = 0x0010;

    /**
     * Pack 16 and 32 bit character strings.
     */
    public final static int COMPAT_PACK_WIDE_STRINGS = 0x0020;

    /**
     * Use the old coding of extended restricted known-multiplier strings.
     */
    public final static int COMPAT_OLD_EXTENDED_RESTRICTED_KMC_STRING = 0x0040;

    /**
     * Accept interval fraction values in the range 1..999.
     */
    public final static int COMPAT_INTERVAL_FRACTION_1_999 = 0x0080;

    /**
     * Indicate the valid compatibility flags for this Coder.
     */
    protected final static int cVALID_COMPATIBILITY_FLAGS = 0x00ff;

    /**
     * Initialize default variant value.
     */
    static int cDefaultVariant = DEFAULT_VARIANT;

    /**
     * Initialize default options.
     */
    static int cDefaultOptions = DEFAULT_OPTIONS;

    /**
     * Initialize default compatibility options.
     */
    static int cDefaultCompatibility = DEFAULT_COMPATIBILITY;

    InputBitStream mInputBitStream = null;

    OutputBitStream mOutputBitStream = null;

    int mNumberOfPaddingBits = 0;

    int mIncrement = 0;

    int mBufferSize;

    byte[] mBuffer;

    private int mNumberWidth;

    private boolean mNumberLengthEncoded;

    /**
     * Set by every length routine. True only when the last length determinant was a fragment
     * header.
     */
    private boolean mMoreFragments;

    /**
     * Number of 16K blocks in the current fragment.
     */
    private int mFragmentFactor;

    // NOTE: Used these globals so they can be read/written from
    // other classes.
    int mIntervalEndPoint;

    int mSign;

    int mHours;

    int mMinutes;

    /**
     * Protected constructor used for subclassing.
     */
    protected PerCoder() {
        // com.obvivia.per.in.incr accepts a plain number, or a number with a K/k (times 1024), M/m
        // (times 1048576) or % suffix. A percentage is stored negated: "25%" gives -25 and "4K"
        // gives 4096. Zero, negative or unparsable values leave mIncrement at 0. The same parsing
        // is repeated in all three constructors and must be kept in step.
        String val = System.getProperty("com.obvivia.per.in.incr");
        if (val != null) {
            try {
                boolean percentage = val.endsWith("%");
                int scaling = 1;
                if (val.endsWith("M") || val.endsWith("m")) {
                    scaling = 1024 * 1024;
                }
                if (val.endsWith("K") || val.endsWith("k")) {
                    scaling = 1024;
                }
                if (percentage || scaling != 1) {
                    val = val.substring(0, val.length() - 1);
                }
                int incr = Integer.parseInt(val);
                if (incr > 0) {
                    mIncrement = percentage ? -incr : incr * scaling;
                }
            }
            catch (NumberFormatException exc) {
            }
        }
        mBufferSize = 0;
        mBuffer = null;
        // com.obvivia.per.in.bufsize takes the same K/M suffixes but not %. For example, "2M" gives
        // 2097152. Values that are not positive keep the buffer size at 0, so no buffer is
        // allocated.
        val = System.getProperty("com.obvivia.per.in.bufsize");
        if (val != null) {
            try {
                int scaling = 1;
                if (val.endsWith("M") || val.endsWith("m")) {
                    scaling = 1024 * 1024;
                }
                if (val.endsWith("K") || val.endsWith("k")) {
                    scaling = 1024;
                }
                if (scaling != 1) {
                    val = val.substring(0, val.length() - 1);
                }
                int buffSize = Integer.parseInt(val);
                if (buffSize > 0) {
                    mBufferSize = buffSize * scaling;
                }
            }
            catch (NumberFormatException exc) {
            }
        }
        mNumberWidth = 0;
        mNumberLengthEncoded = false;
        mMoreFragments = false;
        mFragmentFactor = 0;
        mIntervalEndPoint = 0;
        mSign = 0;
        mHours = 0;
        mMinutes = 0;
    }

    /**
     * Instantiate a new coder instance for the specified project.
     * 
     * @param project
     *            The coder project.
     */
    public PerCoder(ASN1Project project) {
        super(project);
        // Same property parsing as the protected constructor.
        String val = System.getProperty("com.obvivia.per.in.incr");
        if (val != null) {
            try {
                boolean percentage = val.endsWith("%");
                int scaling = 1;
                if (val.endsWith("M") || val.endsWith("m")) {
                    scaling = 1024 * 1024;
                }
                if (val.endsWith("K") || val.endsWith("k")) {
                    scaling = 1024;
                }
                if (percentage || scaling != 1) {
                    val = val.substring(0, val.length() - 1);
                }
                int incr = Integer.parseInt(val);
                if (incr > 0) {
                    mIncrement = percentage ? -incr : incr * scaling;
                }
            }
            catch (NumberFormatException exc) {
            }
        }
        mBufferSize = 0;
        mBuffer = null;
        val = System.getProperty("com.obvivia.per.in.bufsize");
        if (val != null) {
            try {
                int scaling = 1;
                if (val.endsWith("M") || val.endsWith("m")) {
                    scaling = 1024 * 1024;
                }
                if (val.endsWith("K") || val.endsWith("k")) {
                    scaling = 1024;
                }
                if (scaling != 1) {
                    val = val.substring(0, val.length() - 1);
                }
                int buffSize = Integer.parseInt(val);
                if (buffSize > 0) {
                    mBufferSize = buffSize * scaling;
                }
            }
            catch (NumberFormatException exc) {
            }
        }
        mNumberWidth = 0;
        mNumberLengthEncoded = false;
        mMoreFragments = false;
        mFragmentFactor = 0;
        mIntervalEndPoint = 0;
        mSign = 0;
        mHours = 0;
        mMinutes = 0;
    }

    /**
     * Instantiate a new coder instance for the specified project, coder
     * 'variant', 'options' and 'compatibility' value.
     * 
     * @param project
     *            The coder project.
     * @param variant
     *            Coder variant. One of the provided coder variant constants.
     * @param options
     *            The coder options. Constructed by logically adding desired
     *            option values.
     * @param compatibility
     *            The coder compatibility options. Constructed by logically
     *            adding desired option values.
     */
    public PerCoder(ASN1Project project, int variant, int options,
            int compatibility) {
        super(project, variant, options, compatibility);
        // Same property parsing as the protected constructor.
        String val = System.getProperty("com.obvivia.per.in.incr");
        if (val != null) {
            try {
                boolean percentage = val.endsWith("%");
                int scaling = 1;
                if (val.endsWith("M") || val.endsWith("m")) {
                    scaling = 1024 * 1024;
                }
                if (val.endsWith("K") || val.endsWith("k")) {
                    scaling = 1024;
                }
                if (percentage || scaling != 1) {
                    val = val.substring(0, val.length() - 1);
                }
                int incr = Integer.parseInt(val);
                if (incr > 0) {
                    mIncrement = percentage ? -incr : incr * scaling;
                }
            }
            catch (NumberFormatException exc) {
            }
        }
        mBufferSize = 0;
        mBuffer = null;
        val = System.getProperty("com.obvivia.per.in.bufsize");
        if (val != null) {
            try {
                int scaling = 1;
                if (val.endsWith("M") || val.endsWith("m")) {
                    scaling = 1024 * 1024;
                }
                if (val.endsWith("K") || val.endsWith("k")) {
                    scaling = 1024;
                }
                if (scaling != 1) {
                    val = val.substring(0, val.length() - 1);
                }
                int buffSize = Integer.parseInt(val);
                if (buffSize > 0) {
                    mBufferSize = buffSize * scaling;
                }
            }
            catch (NumberFormatException exc) {
            }
        }
        mNumberWidth = 0;
        mNumberLengthEncoded = false;
        mMoreFragments = false;
        mFragmentFactor = 0;
        mIntervalEndPoint = 0;
        mSign = 0;
        mHours = 0;
        mMinutes = 0;
    }

    /**
     * Return the primitive for coding BOOLEAN data.
     * 
     * @hidden
     */
    protected Object getPrimitive(BOOLEAN type) {
        return PerBoolean.getInstance();
    }

    /**
     * Return the primitive for coding INTEGER data.
     * 
     * @hidden
     */
    protected Object getPrimitive(INTEGER type) {
        return PerInteger.getInstance();
    }

    /**
     * Return the primitive for coding BIT STRING data.
     * 
     * @hidden
     */
    protected Object getPrimitive(BitString type) {
        return PerBitString.getInstance();
    }

    /**
     * Return the primitive for coding OCTET STRING data.
     * 
     * @hidden
     */
    protected Object getPrimitive(OctetString type) {
        return PerOctetString.getInstance();
    }

    /**
     * Return the primitive for coding NULL.
     * 
     * @hidden
     */
    protected Object getPrimitive(Null type) {
        return PerNull.getInstance();
    }

    /**
     * Return the primitive for coding OBJECT IDENTIFIER data.
     * 
     * @hidden
     */
    protected Object getPrimitive(ObjectIdentifier type) {
        return PerObjectIdentifier.getInstance();
    }

    /**
     * Return the primitive for coding RELATIVE-OID data.
     * 
     * @hidden
     */
    protected Object getPrimitive(RelativeObjectIdentifier type) {
        return PerObjectIdentifier.getInstance();
    }

    /**
     * Return the primitive for coding OBJECT IDENTIFIER IRI data.
     * 
     * @hidden
     */
    protected Object getPrimitive(ObjectIdentifierIri type) {
        return PerUTF8String.getInstance();
    }

    /**
     * Return the primitive for coding RELATIVE-OID-IRI data.
     * 
     * @hidden
     */
    protected Object getPrimitive(RelativeObjectIdentifierIri type) {
        return PerUTF8String.getInstance();
    }

    /**
     * Return the primitive for coding ObjectDescriptor data.
     * 
     * @hidden
     */
    protected Object getPrimitive(ObjectDescriptor type) {
        return PerNKMCString.getInstance();
    }

    /**
     * Return the primitive for coding ENUMERATED data.
     * 
     * @hidden
     */
    protected Object getPrimitive(Enumerated en) {
        return PerEnumerated.getInstance();
    }

    /**
     * Return the primitive for coding relay-safe ENUMERATED data.
     * 
     * @hidden
     */
    protected Object getPrimitive(RelaySafeEnumerated en) {
        return PerRelaySafeEnumerated.getInstance();
    }

    /**
     * Return the primitive for coding SEQUENCE data.
     * 
     * @hidden
     */
    protected Object getPrimitive(Sequence type) {
        return PerSequence.getInstance();
    }

    /**
     * Return the primitive for coding SEQUENCE OF data.
     * 
     * @hidden
     */
    protected Object getPrimitive(SequenceOf type) {
        return PerSequenceOf.getInstance();
    }

    /**
     * Return the primitive for coding SET data.
     * 
     * @hidden
     */
    protected Object getPrimitive(Set type) {
        return PerSequence.getInstance();
    }

    /**
     * Return the primitive for coding SET OF data.
     * 
     * @hidden
     */
    protected Object getPrimitive(SetOf type) {
        return PerSequenceOf.getInstance();
    }

    /**
     * Return the primitive for coding NumericString data.
     * 
     * @hidden
     */
    protected Object getPrimitive(NumericString type) {
        return PerRestrictedString.getInstance();
    }

    /**
     * Return the primitive for coding PrintableString data.
     * 
     * @hidden
     */
    protected Object getPrimitive(PrintableString type) {
        return PerRestrictedString.getInstance();
    }

    /**
     * Return the primitive for coding TeletexString data.
     * 
     * @hidden
     */
    protected Object getPrimitive(TeletexString type) {
        return PerNKMCString.getInstance();
    }

    /**
     * Return the primitive for coding VideotexString data.
     * 
     * @hidden
     */
    protected Object getPrimitive(VideotexString type) {
        return PerNKMCString.getInstance();
    }

    /**
     * Return the primitive for coding IA5String data.
     * 
     * @hidden
     */
    protected Object getPrimitive(IA5String type) {
        return PerRestrictedString.getInstance();
    }

    /**
     * Return the primitive for coding UTCTime data.
     * 
     * @hidden
     */
    protected Object getPrimitive(UTCTime type) {
        return PerUTCTime.getInstance();
    }

    /**
     * Return the primitive for coding GeneralizedTime data.
     * 
     * @hidden
     */
    protected Object getPrimitive(GeneralizedTime type) {
        return PerGeneralizedTime.getInstance();
    }

    /**
     * Return the primitive for coding ISO8601Time data.
     * 
     * @hidden
     */
    protected Object getPrimitive(AbstractISO8601Time type) {
        return PerISO8601Time.getInstance();
    }

    /**
     * Return the primitive for coding ISO8601String data.
     * 
     * @hidden
     */
    protected Object getPrimitive(ISO8601String type) {
        return PerISO8601String.getInstance();
    }

    /**
     * Return the primitive for coding GraphicString data.
     * 
     * @hidden
     */
    protected Object getPrimitive(GraphicString type) {
        return PerNKMCString.getInstance();
    }

    /**
     * Return the primitive for coding VisibleString data.
     * 
     * @hidden
     */
    protected Object getPrimitive(VisibleString type) {
        return PerRestrictedString.getInstance();
    }

    /**
     * Return the primitive for coding GeneralString data.
     * 
     * @hidden
     */
    protected Object getPrimitive(GeneralString type) {
        return PerNKMCString.getInstance();
    }

    /**
     * Return the primitive for coding UTF8String data.
     * 
     * @hidden
     */
    protected Object getPrimitive(UTF8String type) {
        return PerNKMCString.getInstance();
    }

    /**
     * Return the primitive for coding UTF8String16 data.
     * 
     * @hidden
     */
    protected Object getPrimitive(UTF8String16 type) {
        return PerUTF8String.getInstance();
    }

    /**
     * Return the primitive for coding UTF8String32 data.
     * 
     * @hidden
     */
    protected Object getPrimitive(UTF8String32 type) {
        return PerUTF8String.getInstance();
    }

    /**
     * Return the primitive for coding BMPString data.
     * 
     * @hidden
     */
    protected Object getPrimitive(BMPString type) {
        return PerRestrictedString.getInstance();
    }

    /**
     * Return the primitive for coding CHOICE data.
     * 
     * @hidden
     */
    protected Object getPrimitive(Choice type) {
        return PerChoice.getInstance();
    }

    /**
     * Return the primitive for coding relay-safe CHOICE data.
     * 
     * @hidden
     */
    protected Object getPrimitive(RelaySafeChoice type) {
        return PerRelaySafeChoice.getInstance();
    }

    /**
     * Return the primitive for coding DeferredComponent data.
     * 
     * @hidden
     */
    protected Object getPrimitive(DeferredComponent type) {
        return PerDeferredComponent.getInstance();
    }

    /**
     * Return the primitive for coding OpenType data.
     * 
     * @hidden
     */
    protected Object getPrimitive(OpenType type) {
        return PerOpenType.getInstance();
    }

    /**
     * Return the primitive for handling InstanceOf data.
     * 
     * @hidden
     */
    protected Object getPrimitive(InstanceOf type) {
        return PerSequence.getInstance();
    }

    /**
     * Return the primitive for coding INTEGER data held as a BigInteger.
     * 
     * @hidden
     */
    protected Object getPrimitive(HugeInteger type) {
        return PerHugeInteger.getInstance();
    }

    /**
     * Return the primitive for coding binary REAL data.
     * 
     * @hidden
     */
    protected Object getPrimitive(Real type) {
        return PerBinaryReal.getInstance();
    }

    /**
     * Return the primitive for coding decimal REAL data.
     * 
     * @hidden
     */
    protected Object getPrimitive(DecimalReal type) {
        return PerReal.getInstance();
    }

    /**
     * Return the primitive for coding REAL data held in either form. A MixedReal
     * that holds a value selects the primitive of that value, so this one serves empty values,
     * which are decoded.
     * 
     * @hidden
     */
    protected Object getPrimitive(MixedReal type) {
        return PerReal.getInstance();
    }

    /**
     * Return the primitive for coding EXTERNAL data, as its SEQUENCE.
     * 
     * @hidden
     */
    protected Object getPrimitive(External type) {
        return PerSequence.getInstance();
    }

    /**
     * Return the primitive for coding EMBEDDED PDV data, as its SEQUENCE.
     * 
     * @hidden
     */
    protected Object getPrimitive(EmbeddedPDV type) {
        return PerSequence.getInstance();
    }

    /**
     * Return the primitive for coding CHARACTER STRING data, as its SEQUENCE.
     * 
     * @hidden
     */
    protected Object getPrimitive(UnrestrCharacterString type) {
        return PerSequence.getInstance();
    }

    /**
     * Return the primitive for coding OCTET STRING data held in a storage.
     * 
     * @hidden
     */
    protected Object getPrimitive(HugeOctetString type) {
        return PerHugeOctetString.getInstance();
    }

    /**
     * Return the primitive for coding OCTET STRING data
     * held in a storage that may contain an encoded value.
     * 
     * @hidden
     */
    protected Object getPrimitive(HugeContainingOctetString type) {
        return PerHugeContainingOctetString.getInstance();
    }

    /**
     * Return the primitive for coding open type data held in a storage.
     * 
     * @hidden
     */
    protected Object getPrimitive(HugeOpenType type) {
        return PerHugeOpenType.getInstance();
    }

    /**
     * Return the primitive for coding relay-safe CHOICE data whose
     * unknown extensions are held in a storage.
     * 
     * @hidden
     */
    protected Object getPrimitive(HugeRelaySafeChoice type) {
        return PerHugeRelaySafeChoice.getInstance();
    }

    /**
     * Return the primitive for coding UniversalString data.
     * 
     * @hidden
     */
    protected Object getPrimitive(UniversalString type) {
        return PerRestrictedString.getInstance();
    }

    /**
     * Return the primitive for coding BIT STRING data that may contain an encoded value.
     * 
     * @hidden
     */
    protected Object getPrimitive(ContainingBitString type) {
        return PerContainingBitString.getInstance();
    }

    /**
     * Return the primitive for coding OCTET STRING data that may contain an encoded value.
     * 
     * @hidden
     */
    protected Object getPrimitive(ContainingOctetString type) {
        return PerContainingOctetString.getInstance();
    }

    /**
     * The PER coder has no primitive for the remaining types held in a storage. These overloads
     * answer with the shared base primitive, which refuses the value with _rules_not_supp_err.
     * 
     * @hidden
     */
    protected Object getPrimitive(HugeBitString type) {
        return PerCoderPrimitive.c_primitive;
    }

    /**
     * @hidden
     */
    protected Object getPrimitive(HugeContainingBitString type) {
        return PerCoderPrimitive.c_primitive;
    }

    /**
     * @hidden
     */
    protected Object getPrimitive(HugeString type) {
        return PerCoderPrimitive.c_primitive;
    }

    /**
     * @hidden
     */
    protected Object getPrimitive(HugeBMPString type) {
        return PerCoderPrimitive.c_primitive;
    }

    /**
     * @hidden
     */
    protected Object getPrimitive(HugeUTF8String16 type) {
        return PerCoderPrimitive.c_primitive;
    }

    /**
     * @hidden
     */
    protected Object getPrimitive(HugeDeferredComponent type) {
        return PerCoderPrimitive.c_primitive;
    }

    /**
     * Return the primitive for coding SEQUENCE OF data whose elements are
     * held in a storage.
     * 
     * @hidden
     */
    protected Object getPrimitive(HugeSequenceOf type) {
        return PerSequenceOf.getInstance();
    }

    /**
     * Return the primitive for coding SET OF data whose elements are
     * held in a storage.
     * 
     * @hidden
     */
    protected Object getPrimitive(HugeSetOf type) {
        return PerSequenceOf.getInstance();
    }

    /**
     * @hidden
     */
    protected Object getPrimitive(HugeRelaySafeSequence type) {
        return PerCoderPrimitive.c_primitive;
    }

    /**
     * @hidden
     */
    protected Object getPrimitive(HugeRelaySafeSet type) {
        return PerCoderPrimitive.c_primitive;
    }

    /**
     * Return the valid options values.
     * 
     * @return Options value.
     */
    protected int validOptions() {
        return getValidOptions();
    }

    /**
     * Return the valid compatibility options values.
     * 
     * @return Compatibility options value.
     */
    protected int validCompatibilityOptions() {
        return getValidCompatibilityOptions();
    }

    /**
     * Return if the supplied variant value is valid. Only those provided in the
     * public variant constant values should be attempted.
     * 
     * @param variant
     *            Variant constant to be tested.
     * @return <CODE>true</CODE> if the variant is valid,
     *         <CODE>false</CODE> if not.
     */
    protected boolean validVariant(int variant) {
        return isValidVariant(variant);
    }

    /**
     * Return the default variant for this class. This is the variant
     * constant that should be used initially when a <CODE>PerCoder</CODE>
     * instance is created.
     * 
     * @return Default variant constant.
     */
    protected int defaultVariant() {
        return getDefaultVariant();
    }

    /**
     * Return the default options for this class. These is the options value
     * that should be used initially when a <CODE>PerCoder</CODE> instance is
     * created.
     * 
     * @return Default options.
     */
    protected int defaultOptions() {
        return getDefaultOptions();
    }

    /**
     * Return the default compatibility options for this class. These is the
     * options value that should be used initially when a
     * <CODE>PerCoder</CODE> instance is created. There are no compatibility
     * options enabled by default.
     * 
     * @return Default compatibility options.
     */
    protected int defaultCompatibility() {
        return getDefaultCompatibility();
    }

    final boolean isAligned() {
        return mVariant == PER_ALIGNED;
    }

    final int align(InputBitStream stream) throws IOException, DecoderException {
        int padding = 0;
        // The unaligned variant never pads, so align is a no-op that returns 0 bits there.
        if (isAligned()) {
            // Padding at the start of a value is left out of its position.
            boolean positions = recordsPositions(stream);
            if (positions)
                stream.beginAlign();
            // With strict coding, nonzero padding bits are an error. skipAndCheckPaddingBits
            // signals that with -1.
            if (isStrictCodingEnabled()) {
                padding = stream.skipAndCheckPaddingBits();
                if (padding == -1) {
                    // NOTE: error if strict coding requires padding bits of
                    // zero
                    throw new DecoderException(
                            ExceptionDescriptor._wrong_padding_bit, null, "");
                }
            }
            else {
                padding = stream.skipPaddingBits();
            }
            if (positions)
                stream.endAlign();
        }
        return padding;
    }

    final int align(OutputBitStream stream) throws IOException {
        int padding = 0;
        // Returns the number of padding bits written, which callers add to their bit counts. It is
        // always 0 in the unaligned variant.
        if (isAligned()) {
            padding = stream.writePaddingBits();
        }
        return padding;
    }

    /**
     * Width in bits of the last number coded, set by the whole-number and length routines. It is 0
     * for a single-value range.
     */
    final int numberWidth() {
        return mNumberWidth;
    }

    /**
     * True when the last number was preceded by its own length determinant, not sent in a fixed
     * width.
     */
    final boolean numberLengthEncoded() {
        return mNumberLengthEncoded;
    }

    final int encodeConstrainedWholeNumber(long number, long lowerLimit,
            long upperLimit, OutputBitStream stream) throws EncoderException,
            IOException {
        int count = 0;
        // The value is sent as its offset from lowerLimit. A range of 1 carries no information, so
        // nothing is written and the width is recorded as 0.
        long range = upperLimit - lowerLimit + 1;
        long rangeValue = number - lowerLimit;
        int nbits;
        if (range == 1) {
            mNumberWidth = 0;
            mNumberLengthEncoded = false;
            return count;
        }
        if (isAligned()) {
            // Aligned ranges below 256 are a plain bit field of numBits(range-1) bits without
            // alignment. For example, range 10 uses 4 bits.
            if (range > 1 && range < 256) {
                nbits = numBits(range - 1);
                stream.writeBits((int) rangeValue, nbits);
                count += nbits;
                mNumberWidth = nbits;
            }
            else if (range == 256) {
                count += align(stream);
                stream.write((int) rangeValue);
                count += 8;
                mNumberWidth = 8;
            }
            else if (range > 256 && range <= 65536) {
                count += align(stream);
                stream.write((int) (rangeValue >>> 8));
                stream.write((int) rangeValue);
                count += 16;
                mNumberWidth = 16;
            }
            else {
                // Larger ranges: length-prefixed octet-aligned value
                int size = numOctets(range - 1);
                int szLength = numOctets(rangeValue);
                if (szLength == 0) {
                    szLength = 1;
                }
                count += encodeLengthDeterminant(szLength, 1, size, stream);
                if (moreFragments()) {
                    throw new EncoderException(ExceptionDescriptor._int_too_long, null,
                            number);
                }
                count += align(stream);
                count += encodeBinaryInteger(rangeValue, szLength, stream);
                mNumberWidth = 8 * szLength;
                mNumberLengthEncoded = true;
                return count;
            }
        }
        else {
            // Unaligned form is always a bit field of numBits(range-1) bits, with no padding. For
            // range 1000 that is 10 bits: one octet with the upper 8 bits is written in the loop,
            // then 2 bits. The loop leaves 1..8 bits for writeBits, while the decoder loop stops
            // at 0..7. Both produce the same bit layout.
            nbits = numBits(range - 1);
            mNumberWidth = nbits;
            count += nbits;
            while (nbits > 8) {
                nbits -= 8;
                stream.write((int) (rangeValue >>> nbits));
            }
            if (nbits > 0) {
                stream.writeBits((int) rangeValue, nbits);
            }
        }
        mNumberLengthEncoded = false;
        return count;
    }

    final long decodeConstrainedWholeNumber(InputBitStream stream,
            long lowerLimit, long upperLimit) throws DecoderException,
            IOException {
        long value;
        int nbits, nbytes;
        long range = upperLimit - lowerLimit + 1L;
        if (range == 1L) {
            mNumberWidth = 0;
            mNumberLengthEncoded = false;
            return lowerLimit;
        }
        if (isAligned()) {
            if (range > 1 && range < 256) {
                nbits = numBits(range - 1);
                value = stream.readBits(nbits);
                mNumberWidth = nbits;
            }
            else if (range == 256) {
                align(stream);
                value = stream.read();
                mNumberWidth = 8;
            }
            else if (range > 256 && range <= 65536) {
                align(stream);
                value = ((long) (stream.read()) << 8);
                value += (long) stream.read();
                mNumberWidth = 16;
            }
            else {
                // Larger ranges: length-prefixed octet-aligned value
                nbytes = numOctets(range - 1L);
                int szLength = decodeLengthDeterminant(stream, 1, nbytes);
                if (moreFragments()) {
                   throw new DecoderException(ExceptionDescriptor._inval_enc, null,
                           "unexpected fragmentation");
                }
                align(stream);
                value = decodeNonNegativeBinaryInteger(stream, szLength);
                mNumberWidth = 8 * szLength;
                mNumberLengthEncoded = true;
                // The offset is non-negative, so a sum smaller than lowerLimit can only mean it
                // wrapped past Long.MAX_VALUE.
                if ((value += lowerLimit) < lowerLimit) {
                    throw new DecoderException(ExceptionDescriptor._int_too_long,
                            null, "numeric overflow");
                }
                return value;
            }
        }
        else {
            nbits = numBits(range - 1);
            mNumberWidth = nbits;
            // Reads whole octets while at least 8 bits remain, then the 0..7 leftover bits. This
            // matches the layout written by encodeConstrainedWholeNumber.
            for (value = 0L; nbits >= 8; nbits -= 8) {
                value = (value << 8) + stream.read();
            }
            if (nbits > 0) {
                value = (value << nbits) + stream.readBits(nbits);
            }
        }
        mNumberLengthEncoded = false;
        if ((value += lowerLimit) < lowerLimit) {
            throw new DecoderException(ExceptionDescriptor._int_too_long, null,
                    "numeric overflow");
        }
        return value;
    }

    final int encodeNormallySmallNumber(long value, OutputBitStream stream)
            throws EncoderException, IOException {
        int n = 0;
        // Values 0..63 take 7 bits: a 0 bit and the value in 6 bits. For example, 5 is written as
        // 0 000101.
        if (value >= 0L && value < 64L) {
            // a 0 bit followed by the value in 6 bits
            stream.writeBit(false);
            stream.writeBits((int) value, 6);
            n += 7;
            mNumberWidth = 6;
            mNumberLengthEncoded = false;
        }
        else {
            // a 1 bit followed by the value as a semi-constrained
            // whole number with lower bound zero
            stream.writeBit(true);
            n += 1;
            n += encodeSemiconstrainedWholeNumber(value, 0L, stream);
        }
        return n;
    }

    final long decodeNormallySmallNumber(InputBitStream stream)
            throws DecoderException, IOException {
        long number;
        if (stream.readBit() == false) {
            // n == 6
            number = stream.readBits(6);
            mNumberWidth = 6;
            mNumberLengthEncoded = false;
        }
        else {
            number = decodeSemiConstrainedWholeNumber(stream, 0L);
            // A value in 0..63 sent in the long form could have used the 7-bit form, so strict
            // decoding rejects it.
            if (number >= 0L && number < 64L && !relaxedDecodingEnabled()) {
                throw new DecoderException(ExceptionDescriptor._int_long_nec, null,
                        "normally small number is needlessly long");
            }
        }
        return number;
    }

    final int encodeSemiconstrainedWholeNumber(long value, long lowerLimit,
            OutputBitStream stream) throws EncoderException, IOException {
        // Length determinant followed by the octets of the offset
        long offset = value - lowerLimit;
        // The offset from lowerLimit is sent as a general length determinant followed by that many
        // aligned octets. For value 300 and lowerLimit 0, this gives length 0x02 and then 0x01
        // 0x2C. An offset of 0 still takes one octet.
        int n = numOctets(offset);
        if (n == 0) {
            n = 1;
        }
        int count = encodeLengthDeterminant(n, stream);
        // A number needs one unfragmented length. A fragment header here can only come from an
        // impossible octet count, so it is an error.
        if (moreFragments()) {
            throw new EncoderException(ExceptionDescriptor._int_too_long, null,
                    value);
        }
        count += align(stream);
        count += encodeBinaryInteger(offset, n, stream);
        mNumberWidth = 8 * n;
        mNumberLengthEncoded = true;
        return count;
    }

    final long decodeSemiConstrainedWholeNumber(InputBitStream stream,
            long lowerLimit) throws DecoderException, IOException {
        long result;
        int n = decodeLengthDeterminant(stream, -1);
        if (moreFragments()) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null,
                    "unexpected fragmentation");
        }
        align(stream);
        result = decodeNonNegativeBinaryInteger(stream, n) + lowerLimit;
        mNumberWidth = 8 * n;
        mNumberLengthEncoded = true;
        // The decoded offset is non-negative, so a result below lowerLimit means the addition
        // wrapped.
        if (result < lowerLimit) {
            throw new DecoderException(ExceptionDescriptor._int_too_long, null,
                    "numeric overflow");
        }
        return result;
    }

    final int encodeUnconstrainedWholeNumber(long value,
            OutputBitStream stream) throws EncoderException, IOException {
        int n;
        if (value < 0) {
            // One octet more than the magnitude above bit 7 needs, so the top bit of the first
            // octet can carry the sign. For example, 127 takes 1 octet, 128 takes 2 octets (0x00
            // 0x80), -128 takes 1 octet (0x80) and -129 takes 2 octets. The complement maps
            // negatives onto the same count as their positive twins.
            n = numOctets(~value >>> 7);
            n += 1;
        }
        else {
            n = numOctets(value >>> 7);
            n += 1;
        }
        int count = encodeLengthDeterminant(n, stream);
        if (moreFragments()) {
            throw new EncoderException(ExceptionDescriptor._int_too_long, null,
                    value);
        }
        count += align(stream);
        count += encodeBinaryInteger(value, n, stream);
        mNumberWidth = 8 * n;
        mNumberLengthEncoded = true;
        return count;
    }

    final long decodeUnconstrainedWholeNumber(InputBitStream stream)
            throws DecoderException, IOException {
        int n = decodeLengthDeterminant(stream, -1);
        if (moreFragments()) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null,
                    "unexpected fragmentation");
        }
        align(stream);
        long result = decode2sComplementBinaryInteger(stream, n);
        mNumberWidth = 8 * n;
        mNumberLengthEncoded = true;
        return result;
    }

    /**
     * A range that fits a long is coded by the long form. Beyond it the aligned variant sends the
     * offset from lowerLimit as a length-prefixed octet-aligned value, and the unaligned variant
     * as a bit field of the width of range-1.
     */
    final int encodeConstrainedHugeWholeNumber(BigInteger number, BigInteger lowerLimit,
            BigInteger upperLimit, OutputBitStream stream) throws EncoderException,
            IOException {
        BigInteger range = upperLimit.subtract(lowerLimit).add(BigInteger.ONE);
        if (range.bitLength() < 64 && lowerLimit.bitLength() < 64 && upperLimit.bitLength() < 64) {
            return encodeConstrainedWholeNumber(number.longValue(), lowerLimit.longValue(),
                    upperLimit.longValue(), stream);
        }
        byte[] offset = unsignedOctets(number.subtract(lowerLimit));
        int count = 0;
        if (isAligned()) {
            int size = (range.subtract(BigInteger.ONE).bitLength() + 7) / 8;
            count += encodeLengthDeterminant(offset.length, 1, size, stream);
            if (moreFragments()) {
                throw new EncoderException(ExceptionDescriptor._int_too_long, null, number);
            }
            count += align(stream);
            stream.write(offset, 0, offset.length);
            count += 8 * offset.length;
            mNumberWidth = 8 * offset.length;
            mNumberLengthEncoded = true;
        }
        else {
            // The offset is widened to the octets of the field; the first octet gives the
            // leading 1..8 bits.
            int nbits = range.subtract(BigInteger.ONE).bitLength();
            byte[] field = new byte[(nbits + 7) / 8];
            System.arraycopy(offset, 0, field, field.length - offset.length, offset.length);
            stream.writeBits(field[0] & 0xFF, nbits - 8 * (field.length - 1));
            stream.write(field, 1, field.length - 1);
            count += nbits;
            mNumberWidth = nbits;
            mNumberLengthEncoded = false;
        }
        return count;
    }

    final BigInteger decodeConstrainedHugeWholeNumber(InputBitStream stream,
            BigInteger lowerLimit, BigInteger upperLimit) throws DecoderException,
            IOException {
        BigInteger range = upperLimit.subtract(lowerLimit).add(BigInteger.ONE);
        if (range.bitLength() < 64 && lowerLimit.bitLength() < 64 && upperLimit.bitLength() < 64) {
            return BigInteger.valueOf(decodeConstrainedWholeNumber(stream,
                    lowerLimit.longValue(), upperLimit.longValue()));
        }
        byte[] offset;
        if (isAligned()) {
            int nbytes = (range.subtract(BigInteger.ONE).bitLength() + 7) / 8;
            int szLength = decodeLengthDeterminant(stream, 1, nbytes);
            if (moreFragments()) {
                throw new DecoderException(ExceptionDescriptor._inval_enc, null,
                        "unexpected fragmentation");
            }
            align(stream);
            offset = new byte[szLength];
            stream.read(offset, 0, szLength);
            if (szLength > 1 && offset[0] == 0 && !relaxedDecodingEnabled()) {
                throw new DecoderException(ExceptionDescriptor._int_long_nec, null);
            }
            mNumberWidth = 8 * szLength;
            mNumberLengthEncoded = true;
        }
        else {
            int nbits = range.subtract(BigInteger.ONE).bitLength();
            offset = new byte[(nbits + 7) / 8];
            offset[0] = (byte) stream.readBits(nbits - 8 * (offset.length - 1));
            stream.read(offset, 1, offset.length - 1);
            mNumberWidth = nbits;
            mNumberLengthEncoded = false;
        }
        return new BigInteger(1, offset).add(lowerLimit);
    }

    /**
     * The offset from lowerLimit in its fewest octets, sent like an octet string: with a length
     * determinant that fragments past 16K octets.
     */
    final int encodeSemiconstrainedHugeWholeNumber(BigInteger value, BigInteger lowerLimit,
            OutputBitStream stream) throws EncoderException {
        byte[] octets = unsignedOctets(value.subtract(lowerLimit));
        int count = PerByteArray.encodeByteArray(octets, this, stream, false);
        mNumberWidth = 8 * octets.length;
        mNumberLengthEncoded = true;
        return count;
    }

    final BigInteger decodeSemiConstrainedHugeWholeNumber(InputBitStream stream,
            BigInteger lowerLimit) throws DecoderException {
        byte[] octets = PerByteArray.decodeByteArray(stream, this, false);
        if (octets.length > 1 && octets[0] == 0 && !relaxedDecodingEnabled()) {
            throw new DecoderException(ExceptionDescriptor._int_long_nec, null);
        }
        mNumberWidth = 8 * octets.length;
        mNumberLengthEncoded = true;
        return new BigInteger(1, octets).add(lowerLimit);
    }

    /**
     * The value in its fewest two's-complement octets, sent like an octet string.
     */
    final int encodeUnconstrainedHugeWholeNumber(BigInteger value,
            OutputBitStream stream) throws EncoderException {
        byte[] octets = value.toByteArray();
        int count = PerByteArray.encodeByteArray(octets, this, stream, false);
        mNumberWidth = 8 * octets.length;
        mNumberLengthEncoded = true;
        return count;
    }

    final BigInteger decodeUnconstrainedHugeWholeNumber(InputBitStream stream)
            throws DecoderException {
        byte[] octets = PerByteArray.decodeByteArray(stream, this, false);
        // A leading 0x00 before a clear top bit, or 0xFF before a set one, adds nothing.
        if (octets.length > 1 && !relaxedDecodingEnabled()
                && (octets[0] == 0 && (octets[1] & 0x80) == 0
                    || octets[0] == -1 && (octets[1] & 0x80) != 0)) {
            throw new DecoderException(ExceptionDescriptor._int_long_nec, null);
        }
        mNumberWidth = 8 * octets.length;
        mNumberLengthEncoded = true;
        return (octets.length == 0) ? BigInteger.ZERO : new BigInteger(octets);
    }

    /**
     * The octets of a non-negative number, most significant first, without a leading zero octet.
     * 0 gives one zero octet.
     */
    private static byte[] unsignedOctets(BigInteger value) {
        byte[] octets = value.toByteArray();
        if (octets.length > 1 && octets[0] == 0) {
            byte[] trimmed = new byte[octets.length - 1];
            System.arraycopy(octets, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return octets;
    }

    final boolean moreFragments() {
        return mMoreFragments;
    }

    /**
     * Number of items in the current fragment: the factor (1..4 in strict mode) times 16K. Returns
     * 0 when the last length determinant was not a fragment header.
     */
    final int fragmentLength() {
        if (moreFragments()) {
            return mFragmentFactor << 14;
        }
        else {
            return 0;
        }
    }

    final int encodeLengthDeterminant(int length, OutputBitStream stream)
            throws IOException {
        int count;
        // Lengths 0..127 use one octet with the top bit clear.
        if (length >= 0 && length <= 127) {
            // single octet with the top bit clear
            count = align(stream);
            stream.write(length);
            count += 8;
        }
        else if (length > 127 && length < c16K) {
            // two octets, top bits "10", 14-bit length
            count = align(stream);
            stream.write(0x80 | (length >>> 8) & 0x3f);
            stream.write(length);
            count += 16;
        }
        else {
            // fragment header: top bits "11" and the number of 16K blocks
            // (at most 4) that follow
            int fragmentLength = (length >>> 14);
            if (fragmentLength > 4) {
                fragmentLength = 4;
            }
            count = align(stream);
            stream.write((int) (0xc0 | fragmentLength));
            count += 8;
            mMoreFragments = true;
            mFragmentFactor = fragmentLength;
            return count;
        }
        mMoreFragments = false;
        return count;
    }

    final int decodeLengthDeterminant(InputBitStream stream,
            int fragmentLimit) throws DecoderException, IOException {
        int length;
        // A length determinant is left out of the position of the value it
        // precedes.
        boolean positions = recordsPositions(stream);
        if (positions)
            stream.beginLD();
        align(stream);
        // The first bit picks the single-octet form. The second readBit in the else-if also
        // consumes a bit, so the 14-bit branch below reads only the remaining 6+8 bits.
        if (stream.readBit() == false) {
            length = stream.readBits(7);
        }
        else if (stream.readBit() == true) {
            length = stream.readBits(6);
            // n == 6 --> represents a fragment
            if (fragmentLimit > 0 && fragmentLimit != PerCoder.c64K &&
                    !relaxedDecodingEnabled()) {
                throw new DecoderException(ExceptionDescriptor._inval_enc, null,
                        "bad fragment sequence " + length);
            }
            if ((length < 1 || length > 4) && !relaxedDecodingEnabled()) {
                throw new DecoderException(ExceptionDescriptor._inval_enc, null,
                        "bad fragment length " + length);
            }
            mMoreFragments = true;
            mFragmentFactor = length;
            if (positions)
                stream.endLD();
            return length << 14; // number of 16K fragments
        }
        else {
            length = (stream.readBits(6) << 8);
            length |= stream.read();
            // A two-octet form carrying 0..127 could have used one octet, so strict decoding
            // rejects it.
            if (length >= 0 && length <= 127 && !relaxedDecodingEnabled()) {
                throw new DecoderException(ExceptionDescriptor._inval_enc, null,
                        "length determinant is needlessly long");
            }
        }
        mMoreFragments = false;
        if (positions)
            stream.endLD();
        return length;
    }

    final int encodeNormallySmallLength(int value, OutputBitStream stream)
            throws IOException {
        int n = 0;
        // Lengths 1..64 are encoded in 7 bits
        if (value >= 1 && value <= 64) {
            // a 0 bit followed by (value-1) in 6 bits
            n += 7;
            stream.writeBit(false);
            stream.writeBits((value - 1), 6);
            mMoreFragments = false;
            return n;
        }
        // Otherwise a 1 bit followed by a general length determinant
        n += 1;
        stream.writeBit(true);
        n += encodeLengthDeterminant(value, stream);
        return n;
    }

    final int decodeNormallySmallLength(InputBitStream stream)
            throws DecoderException, IOException {
        int length;
        if (stream.readBit() == false) {
            length = 1 + stream.readBits(6);
            mMoreFragments = false;
            return length;
        }
        length = decodeLengthDeterminant(stream, -1);
        // The long form must not carry a length that fits the short form, unless relaxed decoding
        // is on.
        if (length >= 1 && length <= 64 && !relaxedDecodingEnabled()) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null,
                    "normally small length is needlessly long");
        }
        return length;
    }

    final int encodeLengthDeterminant(int number, int lowerLimit,
            int upperLimit, OutputBitStream stream) throws EncoderException,
            IOException {
        int length;
        // Bounded lengths with an upper limit below 64K are coded as constrained whole numbers and
        // never fragment. Otherwise the general form is used, and the limits are not applied.
        if (upperLimit < PerCoder.c64K) {
            length = encodeConstrainedWholeNumber(number, lowerLimit,
                    upperLimit, stream);
            mMoreFragments = false;
            return length;
        }
        return encodeLengthDeterminant(number, stream);
    }

    final int decodeLengthDeterminant(InputBitStream stream,
            int lowerLimit, int upperLimit) throws DecoderException, IOException {
        int length;
        // The limits only pick the form here. With an upper limit of 64K or more, lowerLimit and
        // upperLimit are not checked against the decoded length.
        if (upperLimit < PerCoder.c64K) {
            boolean positions = recordsPositions(stream);
            if (positions)
                stream.beginLD();
            length = (int) decodeConstrainedWholeNumber(stream, lowerLimit,
                    upperLimit);
            if (positions)
                stream.endLD();
            mMoreFragments = false;
            return length;
        }
        return decodeLengthDeterminant(stream, -1);
    }

    /**
     * Count of significant bits: 0 gives 0, 9 gives 4 and 255 gives 8. Callers pass range-1 to get
     * the field width.
     */
    final int numBits(long value) {
        int bits = 0;
        while (value != 0) {
            bits += 1;
            value >>>= 1;
        }
        return bits;
    }

    /**
     * Count of significant octets. 0 gives 0, so callers force at least 1. A negative value gives
     * 8 because of the unsigned shift.
     */
    final int numOctets(long value) {
        int bytes = 0;
        while (value != 0) {
            bytes += 1;
            value >>>= 8;
        }
        return bytes;
    }

    final int encodeBinaryInteger(long value, int n, OutputBitStream stream)
            throws IOException {
        // Write the n low-order octets of value, most significant first
        for (int i = n - 1; i > 0; i--) {
            stream.write((int) (value >>> (8 * i)));
        }
        stream.write((int) value);
        return (8 * n);
    }

    final long decodeNonNegativeBinaryInteger(InputBitStream stream, int n)
            throws DecoderException, IOException {
        long result = 0;
        if (n > 0) {
            result = (long) stream.read();
            // A leading zero octet in a multi-octet value is redundant. It is rejected unless
            // relaxed decoding is on.
            if (result == 0 && n > 1 && !relaxedDecodingEnabled()) {
                throw new DecoderException(ExceptionDescriptor._int_long_nec, null);
            }
            for (int i = 1; i < n; i++) {
                // Checked before the shift: if the top octet is already in use, shifting 8 more
                // bits would drop significant bits.
                if ((result & cUNSIGNED_OVERFLOW_MASK) != 0L) {
                    throw new DecoderException(ExceptionDescriptor._int_too_long, null,
                            "numeric overflow");
                }
                result = (result << 8) | (long) stream.read();
            }
        }
        return result;
    }

    final long decode2sComplementBinaryInteger(InputBitStream stream,
            int n) throws DecoderException, IOException {
        long result = 0L;
        if (n > 0) {
            int b1 = stream.read();
            if ((b1 & 0x80) != 0) {
                if (b1 == 0xff && n > 1) {
                    b1 = stream.read();
                    if (--n > 0 && (b1 & 0x80) != 0 && !relaxedDecodingEnabled()) {
                        throw new DecoderException(ExceptionDescriptor._int_long_nec, null);
                    }
                }
                // A leading 0xFF octet followed by one with its top bit set, or a leading 0x00
                // followed by one with its top bit clear, adds nothing, so strict decoding rejects
                // it. After that second octet is read, n is decremented, so the loop reads n-1
                // more octets in all. The OR with 0xffffffffffffff00L sign-extends the first
                // significant octet.
                result = 0xffffffffffffff00L | b1;
                for (int i = 1; i < n; i++) {
                    // For negatives the top nine bits must all still be ones before each shift by
                    // 8. Otherwise the value would not fit in a long or would lose its sign.
                    if ((result & cSIGNED_OVERFLOW_MASK ^ cSIGNED_OVERFLOW_MASK) != 0L) {
                        throw new DecoderException(ExceptionDescriptor._int_too_long, null,
                                "numeric overflow");
                    }
                    result = (result << 8) | (long) stream.read();
                }
            }
            else {
                if (b1 == 0 && n > 1) {
                    b1 = stream.read();
                    if (--n > 0 && (b1 & 0x80) == 0 && !relaxedDecodingEnabled()) {
                        throw new DecoderException(ExceptionDescriptor._int_long_nec, null);
                    }
                }
                result = b1;
                for (int i = 1; i < n; i++) {
                    // For positives the top nine bits must be clear before each shift. This keeps
                    // the sign bit zero after the shift, so a nine-octet 0x00 0x80 ... encoding of
                    // 2^63 is rejected.
                    if ((result & ~0x7fffffffffffffL) != 0L) {
                        throw new DecoderException(ExceptionDescriptor._int_too_long, null,
                                "numeric overflow");
                    }
                    result = (result << 8) | (long) stream.read();
                }
            }
        }
        return result;
    }

    void completeOuterLevelEncoding(OutputBitStream stream) throws IOException {
        // An empty outer-level encoding is written as a single zero octet
        if (stream.bitsWritten() == 0) {
            stream.write(0);
        }
    }

    void completeOuterLevelEncoding(InputBitStream stream) throws IOException {
        // An empty outer-level encoding is read as a single octet
        if (stream.bitsRead() == 0) {
            stream.read();
        }
    }

    int completeWrappedEncoding(FragmentedOutputStream stream,
            TypeInfo info, FieldInfo field, int index)
            throws EncoderException {
        try {
            completeOuterLevelEncoding(stream);
            return stream.complete();
        }
        catch (Exception exc) {
            EncoderException result = EncoderException.wrapException(exc);
            result.fillInContextTrace(EncoderException.constructContext(
                    info, field, index));
            throw result;
        }
    }

    void completeWrappedEncoding(FragmentedInputStream stream,
            TypeInfo info, FieldInfo field, int index) throws DecoderException {
        try {
            stream.skipPaddingBits();
            int read = stream.bitsRead();
            int complete = stream.complete();
            if (relaxedDecodingEnabled()) {
                return;
            }
            // In strict mode an empty open-type or extension field must be exactly one octet of
            // padding. A non-empty one may not end with a whole unused octet. The value from
            // complete() is counted in bits, so >> 3 gives extra octets.
            if (read == 0 && complete != 8) {
                throw new DecoderException( ExceptionDescriptor._inval_enc,
                        null,
                        "an empty bitfield representing an opentype or extension must be encoded as single octet containing 8 padding bits");
            }
            if (read > 0 && complete > 7) {
                throw new DecoderException(ExceptionDescriptor._inval_enc, null,
                        Integer.toString(complete >> 3) + " extra padding octets");
            }
        }
        catch (EOFException e) {
            if (relaxedDecodingEnabled()) {
                return;
            }
            DecoderException result = DecoderException.wrapException(e);
            result.fillInContextTrace(DecoderException
                    .constructContext(info, field, index));
            throw result;
        }
        catch (Exception exc) {
            DecoderException result = DecoderException.wrapException(exc);
            result.fillInContextTrace(DecoderException
                    .constructContext(info, field, index));
            throw result;
        }
    }

    int encodeType(AbstractData data, TypeInfo info, FieldInfo field,
            int index, OutputBitStream stream) throws EncoderException {
        int count = 0;
        try {
            // Types marked unusable by PER fail here, before any bits are written for them.
            if (!info.isUseableByPER()) {
                throw new EncoderException(ExceptionDescriptor._rules_not_supp_err,
                        null, "PER");
            }
            // Find the correct PerCoderPrimitive to use for this type
            // and encode the type.
            boolean tracing = tracingEnabled();
            if (tracing)
                traceBeginItem(data, info, field, index);
            count = primitive(data).encode(this, data, info, stream);
            if (tracing)
                traceEndItem(field, index, count);
        }
        catch (Exception exc) {
            EncoderException ce = EncoderException.wrapException(exc);
            // Each level adds its own context, so the trace lists the path from the failing
            // component out to the PDU.
            ce.appendToContextTrace(EncoderException.constructContext(info, field, index));
            throw ce;
        }
        return count;
    }

    public OutputStream encode(AbstractData data, OutputStream output)
            throws EncoderException {
        if (data == null) {
            throw new EncoderException(ExceptionDescriptor._bad_argument, null);
        }
        try {
            beginEncoding();
            // Constraints are checked before any bits are written, so an invalid value produces no
            // partial output.
            if (constraintsEnabled()) {
                // Encode time validation, delegate to method in Coder class
                encValidate(data, null);
            }
            OutputBitStream outBitStream = null;
            try {
                // With no output stream given, a ByteArrayOutputStream is created and returned.
                // The caller gets the encoding from the return value.
                if (output == null) {
                    output = new ByteArrayOutputStream();
                }
                outBitStream = makeOutput(output);
                doEncode(data, outBitStream, data.getTypeInfo());
                completeOuterLevelEncoding(outBitStream);
            }
            catch (Exception exc) {
                throw EncoderException.wrapException(exc);
            }
            finally {
                if (outBitStream != null) {
                    try {
                        // Close failures are ignored so they cannot replace the encoder exception
                        // already thrown, or fail an encoding that succeeded.
                        outBitStream.close();
                    }
                    catch (Exception exc) {
                    }
                }
            }
        }
        catch (EncoderException exc) {
            if (tracingEnabled())
                trace(new PerTraceException(exc));
            throw exc;
        }
        finally {
            // endEncoding runs even when validation or encoding throws.
            endEncoding();
        }
        return output;
    }

    protected AbstractData decodeType(InputBitStream stream,
            AbstractData data, TypeInfo info, FieldInfo field, int index)
            throws DecoderException {
        AbstractData result = null;
        // The nesting depth is raised for the nested decode and restored in finally, even on
        // failure. The last argument to toDecoderException below is true only while the depth is
        // under 64.
        int level = mNestingLevel++;
        try {
            // Find the correct decoder for the type and use it to
            // decode the input stream into the data.
            if (!info.isUseableByPER()) {
                throw new DecoderException(ExceptionDescriptor._rules_not_supp_err,
                        null, "PER");
            }
            if (data == null) {
                data = info.createInstance(getProject());
            }
            // delegate the decode to the right primitive instance.
            boolean positions = positionsEnabled() && stream.m_Fields != null;
            if (positions)
                stream.beginBitfield(false);
            boolean tracing = tracingEnabled();
            int start = tracing ? stream.bitsRead() : 0;
            if (tracing)
                traceBeginItem(data, info, field, index);
            result = primitive(data).decode(this, stream, data, info);
            if (tracing)
                traceEndItem(field, index, stream.bitsRead() - start);
            if (positions)
                putBLOBPosition(result, stream.endBitfield());
        }
        catch (Exception exc) {
            DecoderException.wrapException(exc);
            throw toDecoderException(exc, data, info, field, index,
                    mNestingLevel < 64);
        }
        catch (OutOfMemoryError exc) {
            throw toDecoderException(ExceptionDescriptor._out_stor, null, null, data,
                    info, field, index, true);
        }
        finally {
            mNestingLevel = level;
        }
        // Register the ObjectFields that are referenced by OpenTypes
        // so decoding can occur in a second pass (option 8).
        if (field != null && getOption(8)
                && field.isReferencedByOpenType()) {
            mResolver.registerField(result, field);
        }
        return result;
    }

    public AbstractData decode(InputStream input, AbstractData data)
            throws DecoderException {
        AbstractData result;
        if (input == null || data == null) {
            throw new DecoderException(ExceptionDescriptor._bad_argument, null);
        }
        try {
            beginDecoding();
            InputBitStream inBitStream = null;
            try {
                // Decode
                inBitStream = makeInput(input);
                result = doDecode(inBitStream, data.getTypeInfo());
                completeOuterLevelEncoding(inBitStream);
            }
            catch (Exception exc) {
                throw DecoderException.wrapException(exc);
            }
            finally {
                if (inBitStream != null) {
                    try {
                        inBitStream.close();
                    }
                    catch (Exception exc) {
                    }
                }
            }
            // Constraints are checked only after the stream is fully read and closed. A decode
            // failure skips validation.
            if (constraintsEnabled()) {
                decValidate(result, null);
            }
        }
        catch (DecoderException exc) {
            if (tracingEnabled())
                trace(new PerTraceException(exc));
            throw exc;
        }
        finally {
            endDecoding();
        }
        return result;
    }

    public AbstractData decode(InputStream input, ASN1Type type)
            throws DecoderException {
        AbstractData result;
        if (input == null || type == null) {
            throw new DecoderException(ExceptionDescriptor._bad_argument, null);
        }
        try {
            beginDecoding();
            InputBitStream inBitStream = null;
            try {
                // Decode
                inBitStream = makeInput(input);
                result = doDecode(inBitStream, type.getTypeInfo(getProject()));
                completeOuterLevelEncoding(inBitStream);
            }
            catch (Exception exc) {
                throw DecoderException.wrapException(exc);
            }
            finally {
                if (inBitStream != null) {
                    try {
                        inBitStream.close();
                    }
                    catch (Exception exc) {
                    }
                }
            }
            if (constraintsEnabled()) {
                decValidate(result, null);
            }
        }
        catch (DecoderException exc) {
            if (tracingEnabled())
                trace(new PerTraceException(exc));
            throw exc;
        }
        finally {
            endDecoding();
        }
        return result;
    }

    protected PerCoderPrimitive primitive(AbstractData value) {
        // The primitive is chosen by the value's own type through the getPrimitive overloads
        // above. Those return shared instances from getInstance.
        return (PerCoderPrimitive) value.selectPrimitive(this);
    }

    private ExceptionDescriptor initPDUInfo(TypeInfo info) {
        // Only rigorous types are checked. A null result means the PDU may be coded. Any other
        // result is thrown by the caller before anything is read or written.
        if (info.isRigorous()) {
            Object referent = (mProject != null) ? mProject.attach(this) : null;
            if (referent == null) {
                return ExceptionDescriptor._uae;
            }
            if (referent == mProject) {
                return null;
            }
            if (referent == this) {
                return ExceptionDescriptor._expired;
            }
            return ExceptionDescriptor._uae1;
        }
        return null;
    }

    /**
     * Sends a trace event to the tracer (also for the primitives of this
     * package).
     */
    protected void trace(Object message) {
        super.trace(message);
    }

    protected int traceLimit() {
        return getTracer().getTruncationLimit();
    }

    /**
     * Traces the start of a value: a component, an element, or else a PDU
     * (also the value of an open type).
     */
    private void traceBeginItem(AbstractData data, TypeInfo info, FieldInfo field, int index) {
        String typeName = Debug.typeName(info);
        String builtinName = Debug.builtinName(data, info);

        if (field != null)
            trace(new PerTraceField(field.getFieldName(), typeName, builtinName));
        else if (index >= 0)
            trace(new PerTraceElement(index, typeName, builtinName));
        else
            trace(new PerTraceBeginPDV(typeName, builtinName));
    }

    /**
     * Traces the end of a value, with the length in bits of a PDU.
     */
    private void traceEndItem(FieldInfo field, int index, long bits) {
        if (field != null || index >= 0)
            trace(new PerTraceEndItem());
        else
            trace(new PerTraceEndPDV(bits));
    }

    protected com.obvivia.coders.Tracer createTracer() {
        return new PerTracer();
    }

    /**
     * Get the PER coder valid options.
     * 
     * @return Bitmask of valid options for the PER coder.
     * 
     * @see Coder#getValidOptions
     */
    public static int getValidOptions() {
        return Coder.getValidOptions();
    }

    /**
     * Get the PER coder valid compatibility options. Available compatibility
     * values for PER Coder include:
     * <ul>
     * <li>
     * {@link PerCoder#COMPAT_V412_TIME_AND_WIDE_CHAR_STRINGS PerCoder.COMPAT_V412_TIME_AND_WIDE_CHAR_STRINGS}
     * <li>
     * {@link PerCoder#COMPAT_TRUNCATE_0_SECONDS_FROM_GENERALIZED_TIME PerCoder.COMPAT_TRUNCATE_0_SECONDS_FROM_GENERALIZED_TIME}
     * <li>
     * {@link PerCoder#COMPAT_TRUNCATE_0_SECONDS_FROM_UTC_TIME PerCoder.COMPAT_TRUNCATE_0_SECONDS_FROM_UTC_TIME}
     * <li>
     * {@link PerCoder#COMPAT_EXTENDED_UNRESTRICTED_CHAR_STRINGS PerCoder.COMPAT_EXTENDED_UNRESTRICTED_CHAR_STRINGS}
     * <li>
     * {@link PerCoder#COMPAT_ALLOW_ZERO_LENGTH_OPENTYPE_STRINGS PerCoder.COMPAT_ALLOW_ZERO_LENGTH_OPENTYPE_STRINGS}
     * <li>
     * {@link PerCoder#COMPAT_PACK_WIDE_STRINGS PerCoder.COMPAT_PACK_WIDE_STRINGS}
     * <li>
     * {@link PerCoder#COMPAT_OLD_EXTENDED_RESTRICTED_KMC_STRING PerCoder.COMPAT_OLD_EXTENDED_RESTRICTED_KMC_STRING}
     * <li>
     * {@link PerCoder#COMPAT_INTERVAL_FRACTION_1_999 PerCoder.COMPAT_INTERVAL_FRACTION_1_999}
     * </ul>
     * @return Bitmask of valid compatibility options for the PER coder.
     * 
     * @see Coder#getValidCompatibilityOptions
     */
    public static int getValidCompatibilityOptions() {
        return PerCoder.cVALID_COMPATIBILITY_FLAGS;
    }

    /**
     * Check the specified value to ascertain if it is a legal PerCoder
     * variant. Supported variant values for this Coder include:
     * <ul>
     * <li>
     * {@link PerCoder#PER_ALIGNED PerCoder.PER_ALIGNED} Read and send PER
     * "aligned" encoding.
     * <li>
     * {@link PerCoder#PER_UNALIGNED PerCoder.PER_UNALIGNED} Read and send PER
     * "unaligned" encoding.
     * </ul>
     * 
     * @param variant
     *            Variant is the coder variant.
     * @return <CODE>true</CODE> if the variant is valid,
     *         <CODE>false</CODE> if not.
     */
    public static boolean isValidVariant(int variant) {
        return (variant == PerCoder.PER_ALIGNED || variant == PerCoder.PER_UNALIGNED);
    }

    /**
     * Return the default variant for this class. The default variant is managed
     * by the <CODE>PerCoder</CODE> class static and is returned in the
     * absence of any user action to change the value. The initial value stored
     * in the default variant is
     * {@link PerCoder#PER_ALIGNED PerCoder.PER_ALIGNED}
     * 
     * @return Default variant.
     */
    public static int getDefaultVariant() {
        return PerCoder.cDefaultVariant;
    }

    /**
     * Return the default options for this class. The default options are
     * managed by the <CODE>PerCoder</CODE> class static and are returned in
     * the absence of any user action to change the value.
     * 
     * @return Default options.
     */
    public static int getDefaultOptions() {
        return PerCoder.cDefaultOptions;
    }

    /**
     * Return the default compatibility options for this class. The default
     * options are managed by the <CODE>PerCoder</CODE> class static and are
     * returned in the absence of any user action to change the value.
     * 
     * @return Default compatibility options.
     */
    public static int getDefaultCompatibility() {
        return PerCoder.cDefaultCompatibility;
    }

    /**
     * Set the {@link PerCoder#getDefaultVariant default variant} to use for any
     * new instances of PerCoder.
     * 
     * @param variant
     *            The coder variant. Invalid values reset the default to
     *            {@link PerCoder#PER_ALIGNED PerCoder.PER_ALIGNED}.
     * @return The default variant in use.
     */
    public static int setDefaultVariant(int variant) {
        // An invalid variant does not leave the old default in place; it resets the default to
        // PER_ALIGNED. The default is static and affects every later instance.
        if (isValidVariant(variant)) {
            PerCoder.cDefaultVariant = variant;
        }
        else {
            PerCoder.cDefaultVariant = PerCoder.PER_ALIGNED;
        }
        return PerCoder.cDefaultVariant;
    }

    /**
     * Set the {@link PerCoder#getDefaultOptions default options} to use for any
     * new instances of PerCoder. Bits that are not among the
     * {@link PerCoder#getValidOptions valid options} are dropped.
     * 
     * @param options
     *            The coder options. Constructed by logically adding desired
     *            option values.
     * @return The default options in use.
     */
    public static int setDefaultOptions(int options) {
        // Bits outside the valid options are dropped silently.
        PerCoder.cDefaultOptions = options & PerCoder.getValidOptions();
        return PerCoder.cDefaultOptions;
    }

    /**
     * Set the {@link PerCoder#getDefaultCompatibility default compatibility}
     * options to use for any new instances of PerCoder. Bits that are not among
     * the {@link PerCoder#getValidCompatibilityOptions valid compatibility
     * options} are dropped.
     * 
     * @param options
     *            The coder compatibility options. Constructed by logically
     *            adding desired option values.
     * @return The default compatibility options in use.
     */
    public static int setDefaultCompatibility(int options) {
        // Only the bits in cVALID_COMPATIBILITY_FLAGS survive.
        PerCoder.cDefaultCompatibility = options & PerCoder.getValidCompatibilityOptions();
        return PerCoder.cDefaultCompatibility;
    }

    /**
     * Reset the described default variant, options and compatibility values to
     * their original settings.
     */
    public static void resetDefaults() {
        PerCoder.cDefaultVariant = PerCoder.DEFAULT_VARIANT;
        PerCoder.cDefaultOptions = PerCoder.DEFAULT_OPTIONS;
        PerCoder.cDefaultCompatibility = PerCoder.DEFAULT_COMPATIBILITY;
    }

    /**
     * Return a description of the coder (identifies the specific type of
     * coder).
     * 
     * @return Return the coder name.
     */
    public String toString() {
        return isAligned() ? PerCoder.PER_ALIGNED_CODER : PerCoder.PER_UNALIGNED_CODER;
    }

    /**
     * Return the encoding rules of the coder's variant.
     * 
     * @return The aligned or unaligned PER rules.
     */
    public com.obvivia.asn1.EncodingRules getEncodingRules() {
        return isAligned() ? com.obvivia.metadata.EncodedByPERAligned.rules
                : com.obvivia.metadata.EncodedByPERUnaligned.rules;
    }

    /**
     * Return the number of unused padding bits left in the last octet of the
     * most recent encoding. Only available after encoding is done.
     * 
     * @return The number of padding bits in the encoding.
     */
    public int getNumberOfPaddingBits() {
        return mNumberOfPaddingBits;
    }

    /**
     * Encode an {@link AbstractData} object into a stream of bits.
     * 
     * @param data
     *            Data to encode.
     * @param outBitStream
     *            The bit stream used to write encoded data.
     * @param info
     *            Type information of the data.
     */
    protected void doEncode(AbstractData data, OutputBitStream outBitStream, TypeInfo info)
            throws EncoderException {
        try {
            ExceptionDescriptor badpdu = initPDUInfo(info);
            if (badpdu != null) {
                throw new EncoderException(badpdu, null);
            }
            encodeType(data, info, null, -1, outBitStream);
            // Taken from the stream before the outer-level completion, which only adds an octet
            // for an empty encoding.
            mNumberOfPaddingBits = outBitStream.unusedBits();
        }
        catch (Exception exc) {
            throw EncoderException.wrapException(exc);
        }
    }

    /**
     * Decode a stream into an {@link AbstractData} object.
     * 
     * @param inBitStream
     *            The bit stream used to read encoded data.
     * @param info
     *            Type information of the data to be decoded.
     */
    protected AbstractData doDecode(InputBitStream inBitStream, TypeInfo info)
            throws DecoderException {
        Resolver resolver = null;
        AbstractData data = null;
        AbstractOpenType openType;
        TypeInfo type;
        InputStream dataStream;
        // Setup the Resolver if delayed decoding (option 8) is enabled
        if (getOption(8)) {
            resolver = getResolver();
            resolver.reset();
        }
        try {
            // DECODING PHASE
            // Find the correct decoder for the type and use it to
            // decode the input stream into the data.
            ExceptionDescriptor badpdu = initPDUInfo(info);
            if (badpdu != null) {
                throw new DecoderException(badpdu, null);
            }
            data = decodeType(inBitStream, null, info, null, -1);
            // RESOLVING PHASE
            // This phase resolves remaining ObjectFields by
            // finding the corresponding OpenType and decoding the 'values'
            // encoded within that type.
            if (getOption(8)) {
                Resolver.Results results = null;

                results = resolver.getResults();
                // Decoding an open type's value may register further fields, so batches are taken
                // until getResults returns null. reset() before each batch keeps the new
                // registrations apart from the ones being processed.
                while (results != null) {
                    resolver.reset();
                    while (results.hasMoreResults()) {
                        openType = results.nextOpenType();
                        type = results.nextType();
                        // Re-decode the 'values' of the ObjectFields
                        AbstractData value;
                        dataStream = openType.getEncodedValueAsStream();
                        try {
                            InputBitStream bstream = new InputBitStream()
                                    .open(dataStream);
                            value = decodeType(bstream, null, type, null, -1);
                            bstream.close();
                        }
                        catch (DecoderException de) {
                            throw toDecoderException(de, openType, null,
                                    null, -1, false);
                        }
                        finally {
                            // The value stream is closed even when its decode fails. The failure
                            // is reported against the open type that held it.
                            dataStream.close();
                        }
                        // Associate the 'value' ObjectField with the
                        // OpenType
                        openType.setDecodedValue(value);
                    }
                    results = resolver.getResults();
                }
            }
        }
        catch (Exception exc) {
            throw toDecoderException(exc, data);
        }
        return data;
    }

    /**
     * Encode an {@link AbstractData} object as a value of the given type onto
     * a stream, as a contained value is encoded. A bit stream is written to
     * as it is; onto any other stream the outer-level encoding is completed.
     * 
     * @param data
     *            Data to encode.
     * @param output
     *            The stream to write the encoding to.
     * @param info
     *            Type information of the data.
     */
    protected void doEncode(AbstractData data, OutputStream output, TypeInfo info)
            throws EncoderException {
        if (output instanceof OutputBitStream) {
            doEncode(data, (OutputBitStream) output, info);
            return;
        }
        try {
            OutputBitStream outBitStream = new OutputBitStream();
            outBitStream.open(output);
            doEncode(data, outBitStream, info);
            completeOuterLevelEncoding(outBitStream);
            outBitStream.close();
        }
        catch (IOException exc) {
            throw EncoderException.wrapException(exc);
        }
    }

    /**
     * Decode a stream into an {@link AbstractData} object of the given type,
     * as a contained value is decoded. A bit stream is read from as it is;
     * from any other stream the outer-level encoding is completed.
     * 
     * @param input
     *            The stream to read the encoding from.
     * @param info
     *            Type information of the data to be decoded.
     */
    protected AbstractData doDecode(InputStream input, TypeInfo info)
            throws DecoderException {
        if (input instanceof InputBitStream) {
            return doDecode((InputBitStream) input, info);
        }
        try {
            InputBitStream inBitStream = new InputBitStream().open(input);
            if (positionsEnabled())
                inBitStream.enablePositions(null);
            AbstractData result = doDecode(inBitStream, info);
            completeOuterLevelEncoding(inBitStream);
            inBitStream.close();
            return result;
        }
        catch (IOException exc) {
            throw DecoderException.wrapException(exc);
        }
    }

    OutputBitStream makeOutput(OutputStream stream) throws IOException {
        // One bit stream per coder is reused by every call. Calls running at the same time on one
        // coder share it.
        if (mOutputBitStream == null)
            mOutputBitStream = new OutputBitStream();
        mOutputBitStream.open(stream);
        return mOutputBitStream;
    }

    InputBitStream makeInput(InputStream stream) throws IOException {
        // As with output, one input bit stream per coder is reopened for each decode; the values
        // of open types resolved after it get streams of their own (see doDecode).
        if (mInputBitStream == null)
            mInputBitStream = new InputBitStream();
        mInputBitStream.open(stream);
        if (positionsEnabled())
            mInputBitStream.enablePositions(null);
        return mInputBitStream;
    }

    /**
     * Tells whether the positions of the values read from a stream are being
     * recorded: while the coder decodes with positions, a value is open on
     * the stream.
     */
    private boolean recordsPositions(InputBitStream stream) {
        return positionsEnabled() && stream.m_Fields != null && !stream.m_Fields.isEmpty();
    }

    byte[] getInputBuffer() {
        // The buffer is allocated once, on first use, and only when com.obvivia.per.in.bufsize gave a
        // positive size. Otherwise this returns null.
        if (mBufferSize > 0 && mBuffer == null) {
            mBuffer = new byte[mBufferSize];
        }
        return mBuffer;
    }

    int getInputIncrement() {
        return mIncrement;
    }

    int getIntervalEndPoint() {
        return mIntervalEndPoint;
    }

    int getSign() {
        return mSign;
    }

    int getHours() {
        return mHours;
    }

    int getMinutes() {
        return mMinutes;
    }

    void setIntervalEndPoint(int intervalEndPoint) {
        this.mIntervalEndPoint = intervalEndPoint;
    }

    void setSign(int sign) {
        this.mSign = sign;
    }

    void setHours(int hours) {
        this.mHours = hours;
    }

    void setMinutes(int minutes) {
        this.mMinutes = minutes;
    }
}
