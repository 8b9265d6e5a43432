package com.obvivia.coders.ber;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.ASN1Type;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.asn1.AbstractOpenType;
import com.obvivia.asn1.BMPString;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.CharStorage;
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
import com.obvivia.asn1.RelaySafeSequence;
import com.obvivia.asn1.RelaySafeSet;
import com.obvivia.asn1.Sequence;
import com.obvivia.asn1.SequenceOf;
import com.obvivia.asn1.Set;
import com.obvivia.asn1.SetOf;
import com.obvivia.asn1.StorageManager;
import com.obvivia.asn1.TeletexString;
import com.obvivia.asn1.UniversalString;
import com.obvivia.asn1.UnrestrCharacterString;
import com.obvivia.asn1.UTCTime;
import com.obvivia.asn1.UTF8String;
import com.obvivia.asn1.UTF8String16;
import com.obvivia.asn1.UTF8String32;
import com.obvivia.asn1.VideotexString;
import com.obvivia.asn1.VisibleString;
import com.obvivia.coders.Coder;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.Resolver;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.PDUDecoder;
import com.obvivia.metadata.ProjectInfo;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.function.Function;

/**
 * Coder for the Basic Encoding Rules (BER).
 * Encodings are written in reverse order: the contents first,
 * followed by the length and tag octets. Without definite lengths (CER)
 * they are written forwards, constructed values in the indefinite form.
 */

public class BerCoder extends Coder
{
    /** A string describing the codec. */
    public static final String BER_CODER = "Basic Encoding Rules (BER) Coder";

    /** A string describing the codec. */
    public static final String CER_CODER = "Canonical Encoding Rules (CER) Coder";

    /** A string describing the codec. */
    public static final String DER_CODER = "Distinguished Encoding Rules (DER) Coder";

    /**
     * Variant of data encoding that uses definite length encoding in content octets.
     */
    public static final int cDEFINITE = 0;

    /**
     * Variant of data encoding that uses indefinite length encoding in content octets.
     */
    public static final int cINDEFINITE = 1;

    /** Total length of the most recently encoded value. */
    private long mEncodingLength = 0;

    /** Length of the data content of the current value. */
    private long mLength = 0;

    /** Most recently decoded tag. */
    private short mTag = 0;

    /** Is the current value constructed? */
    private boolean mConstructed = false;

    /** Stream from which input is read. Reused between calls. */
    private DecoderInputStream mSource;

    /** Stream to which output is written. Reused between calls. */
    private OSSRevOutputStream mSink;

    /**
     * Number of end-of-contents octets still expected.
     * Incremented for every indefinite length decoded and
     * decremented for every end-of-contents marker decoded.
     */

    private int mNumEOC = 0;

    /**
     * Unused bits octet for most recently decoded tagged value.
     * This is only valid for BIT STRING.
     */
    private int mUnused = 0;

    /**
     * Accumulator for octets encountered in a multi-octet value, or the stream
     * that the octets of a value held in storage are decoded into.
     */
    private OutputStream mBuf = null;

    /** If using tagless design, did the tag get decoded before decodePrimitive?*/
    private boolean mTagDecoded = false;

    /**
     * Set while the segments of a constructed character string are decoded.
     */
    private boolean mDecodingCharacterString = false;

    /**
     * This is a stack of the lengths of the encoding.
     * It is used to check the actual length of a decoded value.
     */
    private long[] mLengths = new long[256];

    /** This is a stack of markers used to verify decoded lengths. */
    private long[] mMarks = new long[256];

    /** A stack pointer into mLengths and mMarks. */
    private int mTop = 0;

    /**
     * The segments of the bits of the value being decoded while the coder
     * records positions; null until its first segment is read.
     */
    private BerBitField mBitField = null;

    /** Array used to encode tag and length. */
    private byte[] mETag = new byte[3];

    /**
     * The trace events of a definite-length encoding, which is written
     * backwards: they are sent to the tracer in reverse order when it closes.
     * Null at other times.
     */
    private java.util.Stack mTraceEvents = null;

    /**
     * Set while the tags and lengths written are traced: those of the values,
     * not those of the segments of a constructed string.
     */
    private boolean mTraceHeader = false;

    /** The buffer of the trace of the coder of a contained value, null if it traces live. */
    private java.io.StringWriter mChildTrace = null;

    /** The start of a contained value, traced backwards after its end. */
    private BerTraceBeginContaining mBeginContaining = null;

    /** Tags of the segments of constructed BIT STRING and OCTET STRING values. */
    private static final short cBIT_TAG = 3;
    private static final short cOCTET_TAG = 4;

    /** Number of octets read at a time when collecting the contents of a value. */
    private static final int cREAD_CHUNK = 8192;

    /**
     * Constructs an uninitialized coder.
     */
    public BerCoder() {}

    /**
     * Constructs a coder attached to the given project.
     *
     * @param prj    The ASN.1 project to attach this coder to.
     */
    public BerCoder(ASN1Project prj) {
        super(prj);
    }


    /**
     * Constructs a coder attached to the given project.
     *
     * @param prj    The ASN.1 project to attach this coder to.
     */
    protected BerCoder (ASN1Project prj, int supportedFeatures,
   						int unsupportedFeatures,
   						int unsupportedWhenSpecified) {
        super(prj, supportedFeatures,
              unsupportedFeatures,
              unsupportedWhenSpecified);
    }

    ///////////////////////////////////////////////////////////////////////
    //    Methods for BerXxxx primitive visitor selection
    ///////////////////////////////////////////////////////////////////////

    protected Object getPrimitive(AbstractData data) {
		throw new InternalError("This call should not be used!!!");
    }

    protected Object getPrimitive(BOOLEAN bool) {
		return BerBOOLEAN.c_primitive;
    }

    protected Object getPrimitive(INTEGER i) {
		return BerINTEGER.c_primitive;
    }

    protected Object getPrimitive(BitString s) {
		return BerBitString.c_primitive;
    }

    protected Object getPrimitive(OctetString s) {
		return BerOctetString.c_primitive;
    }

    protected Object getPrimitive(Null n) {
		return BerNull.c_primitive;
    }

    protected Object getPrimitive(ObjectIdentifier oid) {
		return BerObjectIdentifier.c_primitive;
    }

    protected Object getPrimitive(RelativeObjectIdentifier oid) {
		return BerObjectIdentifier.c_primitive;
    }

    protected Object getPrimitive(ObjectIdentifierIri oid) {
		return BerUTF8String.c_primitive;
    }

    protected Object getPrimitive(RelativeObjectIdentifierIri oid) {
		return BerUTF8String.c_primitive;
    }

    protected Object getPrimitive(ObjectDescriptor od) {
		return BerString8.c_primitive;
    }

    protected Object getPrimitive(Enumerated enum1) {
		return BerEnumerated.c_primitive;
    }

    protected Object getPrimitive(RelaySafeEnumerated enum1) {
		return BerRelaySafeEnumerated.c_primitive;
    }

    protected Object getPrimitive(Sequence seq) {
		return BerSequence.c_primitive;
    }

    protected Object getPrimitive(SequenceOf seqOf) {
		return BerContainer.c_primitive;
    }

    protected Object getPrimitive(Set set) {
		return BerSet.c_primitive;
    }

    protected Object getPrimitive(RelaySafeSequence seq) {
		return BerRelaySafeSequence.c_primitive;
    }

    protected Object getPrimitive(RelaySafeSet set) {
		return BerRelaySafeSet.c_primitive;
    }

    protected Object getPrimitive(SetOf setOf) {
		return BerContainer.c_primitive;
    }

    protected Object getPrimitive(NumericString s) {
		return BerString8.c_primitive;
    }

    protected Object getPrimitive(PrintableString s) {
		return BerString8.c_primitive;
    }

    protected Object getPrimitive(TeletexString s) {
		return BerString8.c_primitive;
    }

    protected Object getPrimitive(VideotexString s) {
		return BerString8.c_primitive;
    }

    protected Object getPrimitive(IA5String s) {
		return BerString8.c_primitive;
    }

    protected Object getPrimitive(UTCTime time) {
		return BerUTCTime.c_primitive;
    }

    protected Object getPrimitive(GeneralizedTime time) {
		return BerGeneralizedTime.c_primitive;
    }

    protected Object getPrimitive(AbstractISO8601Time s) {
		return BerISO8601Time.c_primitive;
    }

    protected Object getPrimitive(ISO8601String s) {
		return BerISO8601String.c_primitive;
    }

    protected Object getPrimitive(GraphicString s) {
		return BerString8.c_primitive;
    }

    protected Object getPrimitive(VisibleString s) {
		return BerString8.c_primitive;
    }

    protected Object getPrimitive(GeneralString s) {
		return BerString8.c_primitive;
    }

    protected Object getPrimitive(UTF8String s) {
		return BerString8.c_primitive;
    }

    protected Object getPrimitive(UTF8String16 s) {
		return BerUTF8String.c_primitive;
    }

    protected Object getPrimitive(UTF8String32 s) {
		return BerUTF8String.c_primitive;
    }

    protected Object getPrimitive(BMPString s) {
		return BerString16.c_primitive;
    }

    protected Object getPrimitive(Choice choice) {
		return BerChoice.c_primitive;
    }

    protected Object getPrimitive(RelaySafeChoice choice) {
		return BerRelaySafeChoice.c_primitive;
    }

    protected Object getPrimitive(OpenType open) {
		return BerOpenType.c_primitive;
    }

    protected Object getPrimitive(InstanceOf io) {
		return BerSequence.c_primitive;
    }

    protected Object getPrimitive(DeferredComponent component) {
		return BerDeferredComponent.c_primitive;
    }

    protected Object getPrimitive(Real real) {
		return BerBinaryReal.c_primitive;
    }

    protected Object getPrimitive(DecimalReal real) {
		return BerReal.c_primitive;
    }

    protected Object getPrimitive(MixedReal real) {
		return BerReal.c_primitive;
    }

    protected Object getPrimitive(External ext) {
		return BerSequence.c_primitive;
    }

    protected Object getPrimitive(EmbeddedPDV pdv) {
		return BerSequence.c_primitive;
    }

    protected Object getPrimitive(UnrestrCharacterString s) {
		return BerSequence.c_primitive;
    }

    protected Object getPrimitive(ContainingBitString s) {
		return BerContainingBitString.c_primitive;
    }

    protected Object getPrimitive(ContainingOctetString s) {
		return BerContainingOctetString.c_primitive;
    }

    protected Object getPrimitive(UniversalString s) {
		return BerString32.c_primitive;
    }

    protected Object getPrimitive(HugeInteger i) {
		return BerHugeInteger.c_primitive;
    }

    protected Object getPrimitive(HugeBitString s) {
		return BerBitString.c_primitive;
    }

    protected Object getPrimitive(HugeOctetString s) {
		return BerOctetString.c_primitive;
    }

    protected Object getPrimitive(HugeString s) {
		return BerString8.c_primitive;
    }

    protected Object getPrimitive(HugeBMPString s) {
		return BerString16.c_primitive;
    }

    protected Object getPrimitive(HugeUTF8String16 s) {
		return BerUTF8String.c_primitive;
    }

    protected Object getPrimitive(HugeOpenType open) {
		return BerOpenType.c_primitive;
    }

    protected Object getPrimitive(HugeDeferredComponent component) {
		return BerDeferredComponent.c_primitive;
    }

    protected Object getPrimitive(HugeSequenceOf seqOf) {
		return BerContainer.c_primitive;
    }

    protected Object getPrimitive(HugeSetOf setOf) {
		return BerContainer.c_primitive;
    }

    protected Object getPrimitive(HugeRelaySafeSequence seq) {
		return BerRelaySafeSequence.c_primitive;
    }

    protected Object getPrimitive(HugeRelaySafeSet set) {
		return BerRelaySafeSet.c_primitive;
    }

    protected Object getPrimitive(HugeRelaySafeChoice choice) {
		return BerRelaySafeChoice.c_primitive;
    }

    protected Object getPrimitive(HugeContainingBitString s) {
		return BerContainingBitString.c_primitive;
    }

    protected Object getPrimitive(HugeContainingOctetString s) {
		return BerContainingOctetString.c_primitive;
    }

    final BerPrimitive primitive(AbstractData data) {
		return (BerPrimitive)data.selectPrimitive(this);
    }

    ///////////////////////////////////////////////////////////////////////
    //    To validate configurations
    ///////////////////////////////////////////////////////////////////////

	protected boolean isValidVariant(int variant) {
		return (variant == cDEFINITE);
	}

	protected int getDefaultVariant() {
		return cDEFINITE;
	}

	protected boolean validVariant(int variant) {
		return isValidVariant(variant);
	}

	protected int defaultVariant() {
		return getDefaultVariant();
	}

	protected boolean usingDefiniteLength() {
		return mVariant == cDEFINITE;
	}

	public final boolean isPDUDetectionAvailable() {
		return getPDUDecoder() != null;
	}

	protected PDUDecoder getPDUDecoder() {
		ASN1Project project = getProject();
		if (project != null) {
			ProjectInfo projectInfo = project.getProjectInfo();
			if (projectInfo != null) {
                return projectInfo.getPDUDecoder();
			}
		}
		return null;
	}


    ///////////////////////////////////////////////////////////////////////
    //    User interface methods to decode data
    ///////////////////////////////////////////////////////////////////////

    /**
     * Decodes a specific ASN.1 object.
     * This method simply delegates the work to doDecode().
     *
     * @param input   The stream from which to decode the object.
     * @param obj     A value of the type to decode, or null to detect the type.
     * @exception     DecoderException Thrown on decoding errors.
     * @return        The decoded object.
     */
    public AbstractData decode(InputStream input, AbstractData obj)
               throws DecoderException {
    	AbstractData decodedData;
	    try {
	        beginDecoding();
	        TypeInfo typeInfo;
			try {
				typeInfo = (obj == null) ? null : obj.getTypeInfo();
			}
			catch (Exception e) {
				throw DecoderException.wrapException(e);
			}
	        decodedData = doDecode(input, typeInfo);
	        if (constraintsEnabled())
	        {
	        	decValidate(decodedData, null);
	        }
        }
        catch (DecoderException e) {
        	traceException(e);
        	throw e;
        }
        finally {
        	endDecoding();
        }
        return decodedData;
    }

    /**
     * Decodes a specific known ASN.1 type by obtaining the metadata description of the ASN.1 type and
     * delegating the decoding doDecode().
     *
     * @param input   The stream from which to decode the object.
     * @param type    The ASN.1 type to be decoded
     * @exception     DecoderException Thrown on decoding errors.
     * @return        The decoded object.
     */
    public AbstractData decode(InputStream input, ASN1Type type)
               throws DecoderException {
    	AbstractData decodedData;
	    try {
	        beginDecoding();
	        TypeInfo typeInfo;
			try {
				typeInfo = (type == null) ? null : type.getTypeInfo(getProject());
			}
			catch (Exception e) {
				throw DecoderException.wrapException(e);
			}
	    	decodedData = doDecode(input, typeInfo);
	        if (constraintsEnabled())
	        {
	        	decValidate(decodedData, null);
	        }
        }
        catch (DecoderException e) {
        	traceException(e);
        	throw e;
        }
        finally {
        	endDecoding();
        }
        return decodedData;
    }

    ///////////////////////////////////////////////////////////////////////
    //    User interface methods to encode data
    ///////////////////////////////////////////////////////////////////////

    /**
     * Encodes a specific ASN.1 object.
     * This method simply delegates the work to doEncode().
     *
     * @param   obj    The ASN.1 object to encode.
     * @param   output The stream onto which the encoded object is written.
     * @exception     EncoderException Thrown on encoding errors.
     * @return        An OutputStream onto which the encoded object was written.
     */
    public OutputStream encode (AbstractData obj, OutputStream output)
         throws EncoderException {
    	try {
	        beginEncoding();
    		if (obj == null) {
    			throw new EncoderException(ExceptionDescriptor._bad_argument, null);
    		}
	        if (constraintsEnabled())
	        {
	        	encValidate(obj, null);
	        }
    		TypeInfo typeInfo;
			try {
				typeInfo = obj.getTypeInfo();
			}
			catch (Exception e) {
				throw EncoderException.wrapException(e);
			}
	        doEncode(obj, output, typeInfo);
        }
        catch (EncoderException e) {
        	traceException(e);
        	throw e;
        }
        finally {
    	    endEncoding();
        }
        return output;
    }

    /**
     * Encodes a single value together with its tags and lengths.
     * The contents are encoded by primitive(data).encode(),
     * then the length and tag octets are written for each tag, innermost first.
     *
     * @param	data	A reference to an instance of an ASN.1 type.
     * @param	tag		The type metadata of the value.
     * @param   out		The stream onto which the encoded object is written.
     * @param   field   The field to which the data is being encoded
     * @param   index   The index used in the error context.
     * @exception EncoderException Thrown on encoding errors.
     * @return	Returns the length of the encoded data
     */
    public long encodeValue(AbstractData data, TypeInfo tag, OutputStream out, FieldInfo field, int index)
    		 throws EncoderException {
    	long eLength = 0L;
    	try {
			if (!tag.isUseableByBER()) {
		    	throw new EncoderException(ExceptionDescriptor._rules_not_supp_err, null, "BER");
	    	}
    		// Get the BerPrimitive and then figure out the form being used.
    		BerPrimitive prim = primitive(data);
    		int form = prim.getForm(this, data, tag);
    		// Form 1 uses the constructed form for every tag.
    		boolean useConstructedForm = form == 1;
    		// In form 2 the innermost tag is not written here.
    		Tags list = tag.getTags();
    		int tagCount = (list == null) ? 0 : list.count();
    		int tagCountForEncode = (form == 2)
    			? tagCount - 1 : tagCount;
    		boolean tracing = tracingEnabled();
    		if (!usingDefiniteLength()) {
    			// Without definite lengths the encoding is written forwards: each tag, a
    			// constructed one followed by the indefinite length and closed by end-of-contents
    			// octets after the contents; a primitive encoding has its length written by the
    			// primitive.
    			if (tracing)
    				traceBeginType(data, tag, prim, tagCount);
    			mTraceHeader = tracing;
    			int open = 0;
    			for (int i = 0; i < tagCountForEncode; i++) {
    				boolean constructed = (i < tagCount - 1) || useConstructedForm;
    				eLength += encodeTag(list.getTag(i), out, constructed);
    				if (constructed) {
    					out.write(0x80);
    					eLength++;
    					open++;
    					if (tracing)
    						trace(new BerTraceLength(-1));
    				}
    			}
    			// The tag (form 2) and length the primitive writes are traced, not those of
    			// the segments of a constructed string.
    			mTraceHeader = tracing && !useConstructedForm;
    			eLength += prim.encode(this, data, tag, out);
    			for (; open > 0; open--) {
    				out.write(0);
    				out.write(0);
    				eLength += 2;
    				if (tracing)
    					traceEOC();
    			}
    			if (tracing)
    				trace(new BerTraceEndType());
    			return eLength;
    		}
    		// Now encode the contents, keeping track of its length. The trace events are
    		// written backwards too (see doEncode).
    		if (tracing)
    			trace(new BerTraceEndType());
    		eLength += prim.encode(this, data, tag, out);
    		// Work backwards through the tags: write the length of all
    		// content written so far, then the tag.
    		mTraceHeader = tracing;
    		for (int i = tagCountForEncode - 1; i >= 0; i--) {
    			eLength += encodeLength(eLength, out);
    			eLength += encodeTag(list.getTag(i), out,
    						(i < tagCount - 1) || useConstructedForm);
    		}
    		mTraceHeader = false;
    		if (tracing)
    			traceBeginType(data, tag, prim, tagCount);
			return eLength;
    	} catch(Exception e) {
    		EncoderException enex = EncoderException.wrapException(e);
    		enex.appendToContextTrace(EncoderException.constructContext(tag, field, index));
			throw enex;
    	}
    }

    ///////////////////////////////////////////////////////////////////////
    //  User interface methods to decode data
    ///////////////////////////////////////////////////////////////////////

    /**
     * Decodes a single value together with its tags and lengths.
     * The tags are checked against the type metadata, the contents are decoded by
     * primitive(val).decode(), and the decoded lengths are verified afterwards.
     *
     * @param val		The ASN.1 object to decode into.
     * @param tag		The type metadata of the object to decode.
     * @param in		The stream from which to decode.
     * @param field     The field to which the data is being decoded
     * @param index     The index used in the error context.
     * @param skipTag   true iff the context has already decoded the correct tag.
     * @exception     DecoderException Thrown on decoding errors.
     * @return        The decoded object.
     */

    public final AbstractData decodeValue(AbstractData val, TypeInfo tag, DecoderInputStream in,
    		 FieldInfo field, int index, boolean skipTag) throws DecoderException {
    	int myNestingLevel = mNestingLevel++;
        int top = mTop;
        BerBitField outerBitField = mBitField;
    	try {
    		if (!tag.isUseableByBER()) {
		    	throw new DecoderException(ExceptionDescriptor._rules_not_supp_err, null, "BER");
    		}
	        BerPrimitive prim = primitive(val);
			// Check the tag list for matching tags and definiteness.
			Tags list = tag.getTags();
			int oldTopPlusTagCount = top + ((list == null) ? 0 : list.count()) - 1;
			// Outer tags of an already decoded tag must be constructed.
            if (skipTag && (list == null ? 0 : list.count()) > 1 && !mConstructed) {
                throw new DecoderException(ExceptionDescriptor._expec_constr_fnd_prim, null);
            }
            // Make sure there's room in the stack for decoded lengths.
            if (list != null ? list.count() != 0 : false) {
            	checkLengthsAndMarks(list.count());
		        if (skipTag) {
		        	// Check the current top length, if non-zero.
		        	if (top > 0 && mLengths[top - 1] > 0) {
		        		if (mLength > mLengths[top - 1]) {
		        			throw new DecoderException(ExceptionDescriptor._inconsis_len, null);
		        		}
		        	}
		        	// Push the length we just read to make some future verifications easier.
		        	mLengths[top] = mLength;
		        	mMarks[top] = in.count();
		        }
            }
	        mTagDecoded = skipTag && ((list == null) || (list.count() == 0));
	        boolean tracing = tracingEnabled();
	        if (tracing) {
	        	traceBeginType(val, tag, prim, list == null ? 0 : list.count());
	        	if (skipTag && !mTagDecoded)
	        		traceTagAndLength();
	        }
	        for (int i = skipTag ? 1 : 0; i < (list == null ? 0 : list.count()); i++)
	        {
            	decodeTag(in);
	            if (mTag != list.getTag(i)) throw new DecoderException(ExceptionDescriptor._tag_mismatch, null, formatTag(mTag));
		        if ((i < (list.count() - 1)) && !mConstructed) throw new DecoderException(ExceptionDescriptor._expec_constr_fnd_prim, null);
                decodeLength(in);
                if (tracing)
                	traceTagAndLength();
                mLengths[top + i] = mLength;
                mMarks[top + i] = in.count();
	        }
	        // Yeah, this is a bit of a kluge, but if this coder is decoding
	        // tagless and it sees an indefinite length,
	        // it could be either a tagless complex field OR
	        // something from a tagged, constructed variant of the grammar.
	        int eoc = 0; // bits of the end-of-contents octets the primitive reads
	        if ((mLength < 0) && (!prim.isTagless() || list == null
	             	|| (list.count() == 0))) {
		        oldTopPlusTagCount--; // The indefinite-length: "adjust" source top
		        eoc = 16;
	        }
	        // Now put on the "stack" all of the lengths.
	        mTop += list == null ? 0 : list.count();
	        int start = positionsEnabled() ? in.offset() : 0;
	        mBitField = null;
	        val = prim.decode(this, val, tag, in);
	        if (positionsEnabled())
	            putBLOBPosition(val, closeBitField(start, in.offset() - eoc));
	        mTop = top;
	        // Verify the lengths of the tags, innermost first.
	        for (int i = oldTopPlusTagCount; i >= top; i--)
	        {
	            if (mLengths[i] >= 0)
	            {
	               // Master length check.
	               if (mLengths[i] != (in.count() - mMarks[i]))
	               {
	                   throw new DecoderException(ExceptionDescriptor._inconsis_len, null);
	               }
	            }
	            else if (mNumEOC > 0)
	            {
	            	// Consume the end-of-contents octets of an indefinite length.
		            decodeTag(in);
		            if (mTag != 0)
		            {
                        throw new DecoderException(ExceptionDescriptor._expec_eoc, null);
		            }
		            decodeLength(in);
		            if (mLength != 0) throw new DecoderException(ExceptionDescriptor._non_std_eoc, null);
	            }
       }
       if (tracing)
    	   trace(new BerTraceEndType());
    }
    catch (Exception e) {
        throw toDecoderException(e, val, tag, field, index, mNestingLevel < 64);
     }
	catch (OutOfMemoryError e) {
        throw toDecoderException(ExceptionDescriptor._out_stor,
			null, null, val, tag, field, index, true);
     }
	finally {
        mNestingLevel = myNestingLevel;
        mBitField = outerBitField;
    }
    if (field != null && getOption(8) && field.isReferencedByOpenType()) {
        mResolver.registerField(val, field);
    }
    return val;
    }

    /**
     * Closes the position of the value just decoded: the segments of its
     * bits when the octets of a string were read, otherwise its contents
     * octets.
     *
     * @param start  The bit offset of the contents octets.
     * @param end    The bit offset of the end of the contents octets.
     * @return       The position.
     */
    private BerBitField closeBitField(int start, int end) {
        if (mBitField == null)
            return new BerBitField(start, end - start);
        mBitField.close();
        return mBitField;
    }

    ///////////////////////////////////////////////////////////////////////
    //  Low level encoding and decoding of elements
    ///////////////////////////////////////////////////////////////////////

    /**
     * Compute a tag encoding from the class, tag value and form.
     *
     * @param s		The tag to encode.
     * @param isConstructed	true iff the constructed form is being used.
     * @param out	The stream onto which to write the encoding.
     * @exception   EncoderException Thrown on encoding errors.
     * @return      The number of bytes written to the output stream.
     */
    public final long encodeTag (short s, OutputStream out,
                           boolean isConstructed)
           throws EncoderException, IOException {
        long n = 0;
        if (mTraceHeader)
        	trace(new BerTraceTag(s, isConstructed));
        // Get the tag class and "bake" the constructed bit into this octet.
        byte e = (byte)((s >> 8) & 0xC0);
		if (isConstructed) e |= (1 << 5);
		// Strip and use the rest of the tag descriptor.
        s &= 0x3FFF;
        if (s < 31)
		{
			// Short form: the tag number fits in the first octet.
	        e |= s;
			out.write(e);
        }
		else
		{
			// Long form: the first octet is followed by the tag number octets.
			n++;
			e |= 31;
			if (s > 0x7f)
			{
				// Two tag number octets, the first with the continuation bit.
				mETag[2] = (byte)(s & 0x7f);
				s >>=7; // Eliminate 7 bits
				mETag[1] = (byte)((s & 0x7f) | 0x80);
				n++;
			}
			else
			{
				mETag[1] = (byte)(s & 0x7f);
			}
			mETag[0] = e;
			writeBytes(mETag, (int)n + 1, out);
        }
        return n + 1;
    }

    /**
     * Try to decode a tag from the current input stream.
     *
     * @param in      The input stream. The tag and constructed flag are set. On return,
     * in points to the length octets to be decoded.
     * @exception     DecoderException Thrown on decoding errors.
     */
    public final void decodeTag (DecoderInputStream in)
           throws DecoderException, IOException {
        int tag = in.read();
        int class_ = tag & 0xC0;

        mConstructed = (tag & 0x20) != 0;
        tag &= 0x1F;
        if (tag == 31) {
		    // Long-form tag - collect the tag descriptor octets until we find a non-continuation octet
		    // (a continuation octet has the high-order bit set).
            tag = in.read();
		    if (!relaxedDecodingEnabled() && ((tag & 0x7F) == 0)) throw new DecoderException(ExceptionDescriptor._tag_long_nec, null);
		    int n = tag & 0x7F;
		    while ((tag & 0x80) != 0) {
		    	tag = in.read();
		    	if ((n & ~((1 << 7) - 1)) != 0) {
		    		throw new DecoderException(ExceptionDescriptor._tag_too_long, null);
		    	}
		    	n = (n << 7) + (tag & 0x7F);
		    }
		    if (!relaxedDecodingEnabled() && (n < 31)) {
		        throw new DecoderException(ExceptionDescriptor._tag_long_nec, null);
		    }
		    tag = n;
        }
        mTag = (short)(tag | (class_ << 8));
    }

    /**
     * Internal function used to write a byte stream - variant 1.
     *
     * @param b        The source byte array.
     * @param offset   offset in source array
     * @param len      number of bytes to write
     * @param out     The output stream.
     * @exception     IOException Thrown on I/O errors.
     * @return        The number of actual bytes written.
     */
    public int writeBytes(byte[] b, int offset, int len, OutputStream out)
                                     throws IOException {
        out.write(b, offset, len);
        return len;
    }

    /**
     * Internal function used to write a byte stream - variant 2.
     *
     * @param b        The source byte array.
     * @param len      number of bytes to write
     * @param out     The output stream.
     * @exception     IOException Thrown on I/O errors.
     * @return        The number of actual bytes written.
     */
    public int writeBytes(byte[] b, int len, OutputStream out) throws IOException {
        out.write(b, 0, len);
        return len;
    }

    /**
     * Writes octets held in a storage as contents, without reading them into
     * memory: with definite lengths the storage is recorded in the reverse
     * stream, which copies its octets into the encoding when it is flushed;
     * written forwards they are copied at once.
     *
     * @param storage  The storage.
     * @param len      The number of octets to write, from the first.
     * @param out      The output stream.
     * @exception      EncoderException Thrown if the size of the value is unknown.
     * @exception      IOException Thrown on I/O errors.
     * @return         The number of octets written.
     */
    long writeStorage(ByteStorage storage, long len, OutputStream out)
                                     throws EncoderException, IOException {
        return writeStorage(storage, 0, len, out, false);
    }

    /**
     * Writes octets held in a storage as contents, from the given octet on, as
     * writeStorage(ByteStorage, long, OutputStream) does; a storage released is
     * deallocated once its octets are copied.
     *
     * @param storage  The storage.
     * @param offset   The first octet to write.
     * @param len      The number of octets to write.
     * @param out      The output stream.
     * @param release  true to deallocate the storage once its octets are copied.
     * @exception      EncoderException Thrown if the size of the value is unknown.
     * @exception      IOException Thrown on I/O errors.
     * @return         The number of octets written.
     */
    long writeStorage(ByteStorage storage, int offset, long len, OutputStream out, boolean release)
                                     throws EncoderException, IOException {
        if (len < 0) {
            throw new EncoderException(ExceptionDescriptor._indef_len_VIF, null);
        }
        OSSRevOutputStream.StorageEntry entry =
            new OSSRevOutputStream.StorageEntry(storage, offset, len, 0, release);
        if (usingDefiniteLength()) {
            ((OSSRevOutputStream)out).mergeStorageEntry(entry);
        }
        else {
            try {
                entry.flush(out);
            }
            finally {
                entry.delete();
            }
        }
        return len;
    }
    /**
     * Encodes the length of the data written, working backwards
     * (forwards without definite lengths).
     *
     * @param len	The length to encode.
     * @param out	The stream onto which to write the encoding.
     * @exception   IOException Thrown on I/O errors.
     * @return		The number of bytes written.
     */
    public final long encodeLength(long len, OutputStream out)
           throws IOException {
        if (mTraceHeader) {
        	trace(new BerTraceLength(len));
        	// Written forwards, the length closes the header the primitive writes.
        	mTraceHeader = usingDefiniteLength();
        }
        // Given the length, "back up" the output stream
        // and write the octets of the length.
        int nos = 0;
        if (len <= 127)
        {
            // Use the short form:
            // write a single octet containing the value.
            out.write((int)len);
        }
        else
        {
            // Use the long form:
            // count the number of octets required,
            // write the length octets and then the octet holding their count.
            long tmpLen = len;
            while (tmpLen != 0)
            {
              tmpLen >>=  8;
              // Adjust the number of bytes handled.
              nos++;
            }
            // Compute the how the number of octets is to be written
            byte e = (byte)((1<<7) | (nos  & 0xFF));
            byte n = (byte)(nos  & 0xff);
            if (usingDefiniteLength()) {
                writeInt(out, n, len);
                out.write(e);
            }
            else {
                // Written forwards: the octet holding the count comes first.
                out.write(e);
                writeInt(out, n, len);
            }
        }
        return ++nos;
    }

    /**
     * Try to decode a length from the current input stream.
     * An indefinite length is stored as -1.
     *
     * @param in   The input stream. The length is written. On return,
     * in points to the data octets to be decoded.
     * @exception     DecoderException Thrown on decoding errors.
     */
    public final void decodeLength (DecoderInputStream in)
           throws DecoderException, IOException {
        // Collect the length of the value.
        int i1 = in.read();
        int j1 = 0;
        if ((i1 & 0x80) == 0)
        {
            // Short-form length - the value is in the byte.
            mLength = i1;
        }
        else
        {
	    	// Long-form length - get the number of octets to decode.
	    	mLength = 0;
	    	if (i1 == 0x80)
		    	mLength = -1; // Start of indefinite length.
	    	else
	    	{
				j1 = i1 & (~0x80);
				while (j1 > 0)
				{
		    		j1--;
					// Reject lengths that no longer fit.
					if ((mLength & ~0xFFFFFFFFFFFFFFL) != 0)
					{
					    throw new DecoderException(ExceptionDescriptor._length_too_long, null);
				    }
					mLength = (mLength << 8) + in.read();
				}
			}
        }
        if (mLength < 0)
        {
            if (!mConstructed)
            {
                // The indefinite length may only be used for constructed values.
                throw new DecoderException (ExceptionDescriptor._indef_len_prim, null);
            }
            // Start of indefinite range.
            mNumEOC++;
        }
        else if (mLength == 0 && mTag == 0)
        {
    	    // End of contents for an indefinite range.
            mNumEOC--;
            if (tracingEnabled())
                traceEOC();
        }
    }
    /**
     * Try to decode a length from the current input stream.
     * This method behaves like decodeLength(DecoderInputStream in);
     * the flag is not used.
     *
     * @param in   The input stream. The length is written. On return,
     * in points to the data octets to be decoded.
     * @exception     DecoderException Thrown on decoding errors.
     */
    public final void decodeLength (DecoderInputStream in, boolean isCER)
           throws DecoderException, IOException {
        // Collect the length of the value.
        int i1 = in.read();
        int j1 = 0;
        if ((i1 & 0x80) == 0)
        {
            // Short-form length - the value is in the byte.
            mLength = i1;
        }
        else
        {
	    	// Long-form length - get the number of octets to decode.
	    	mLength = 0;
	    	if (i1 == 0x80)
		    	mLength = -1; // Start of indefinite length.
	    	else
	    	{
				j1 = i1 & (~0x80);
				while (j1 > 0)
				{
		    		j1--;
					// Reject lengths that no longer fit.
					if ((mLength & ~0xFFFFFFFFFFFFFFL) != 0)
					{
					    throw new DecoderException(ExceptionDescriptor._length_too_long, null);
				    }
					mLength = (mLength << 8) + in.read();
				}
			}
        }
        if (mLength < 0)
        {
            if (!mConstructed)
            {
                // The indefinite length may only be used for constructed values.
                throw new DecoderException(ExceptionDescriptor._indef_len_prim, null);
            }
            // Start of indefinite range.
            mNumEOC++;
        }
        else if (mLength == 0 && mTag == 0)
        {
    	    // End of contents for an indefinite range.
            mNumEOC--;
        }
    }

    /**
     * Writes the low-order octets of a value, least significant first
     * (most significant first when written forwards, without definite lengths).
     *
     * @param out     The output stream.
     * @param n0      number of octets to write.
     * @param v       The value to write.
     * @exception     IOException Thrown on I/O errors.
     * @return        Returns the total number of bytes written.
     */
    public long writeInt(OutputStream out, int n0, long v) throws IOException {
        //This may be implemented by subclasses.
        if (!usingDefiniteLength()) {
            // Written forwards: the most significant octet first.
            for (int i = n0 - 1; i >= 0; i--) {
                out.write((int)(v >> (8 * i)));
            }
            return n0;
        }
        int n = n0;
        do {
		  out.write((int)(v & 0xFFL));
          v >>= 8;
          n--;
        } while (n > 0);
        return n0;
    }

    /**
     * Returns the most recently decoded tag value.
     *
     * @return		The most recently decoded tag.
     */
    public final short getTag() {
        return mTag;
    }

	/**
     * Indicates the form of the most recently decoded value (i.e. whether it was constructed).
     *
     * @return		true iff the most recently decoded value used the constructed form.
     */
    public final boolean isConstructed() {
		return mConstructed;
    }

    /**
     * Returns the most recently decoded length value.
     *
     * @return		The most recently decoded length value.
     */
    public final long getLength() {
        return mLength;
    }

    /**
     * Returns the most recent decoded unused bits length value.
     *
     * @return		The most recent decoded unused value.
     * This is really only meaningful for BIT STRING.
     */
    public final int getUnused() {
        return mUnused;
    }

    /**
     * Indicates that the tag has already been decoded by the time the primitive decodes the value.
     * This flag is set by decodeValue.
     *
     * @return		True if the tag is already decoded.
     */
    public final boolean isTagDecoded() {
        return mTagDecoded;
    }

    /**
     * Decodes an integer.
     *
     * @param in    The primary stream from which to decode.
     * @exception   DecoderException Thrown on decoding errors.
     * @return      The decoded value.
     */
    public final long decodeInt(DecoderInputStream in)
           throws DecoderException, IOException {
        long val = 0;
        long len = mLength;
		if (len == 0)
            throw new DecoderException(ExceptionDescriptor._inval_enc, null);
		if (mConstructed)
            throw new DecoderException(ExceptionDescriptor._expec_prim_fnd_constr, null);
        int c = in.read();
        val = c;
        if ((c & 0x80) != 0)
        {
            // The value is negative: sign-extend it.
            val |= ((long)(-1)) << 8;
        }
        if (len > 1)
        {
            // The value is longer than an octet:
            // decode all of the octets, flagging extraneous results.
            // 8 is the maximum number of octets handled - 9 is illegal.
            boolean excess = false;
            val = (val << 8) + in.read();
            while ((len - 1) != 0 && val >= -128 && val < 128)
            {
	    		// The leading octet was redundant;
		    	// this is an error unless relaxed decoding is enabled.
            	if (!relaxedDecodingEnabled()) {
	    			excess = true;
	    		}
		    	len--;
	    		if (len == 1) break;
	    		val = (val << 8) + in.read();
            }
			if (excess) {
				// The value was encoded badly.
				throw new DecoderException(ExceptionDescriptor._int_long_nec, null);
            }
        	for (int i = 2; i < len; i++, val = (val << 8) + in.read());
        }
		if (len > 8) {
			// The value does not fit in a long.
			throw new DecoderException(ExceptionDescriptor._int_len_too_long, null, len);
        }
        return val;
    }

    /**
     * Decodes a byte array, unwinding constructed encodings.
     * It is assumed when this routine is called that the tag and length
     * have already been decoded.
     *
     * @param in        The primary stream from which to decode.
     * @param forBits	true iff the segments are BIT STRING values
     *			with a leading unused bits octet.
     * @param lump      If true, the octets of a constructed value are collected
     *			and returned; otherwise they are added to the current accumulator.
     * @exception       DecoderException Thrown on decoding errors.
     * @return          The decoded octets, or null if they were added to the accumulator.
     */
    public final byte[] decodeBytes(DecoderInputStream in, boolean forBits, boolean lump)
           throws DecoderException, IOException {
        byte[] b = null;
        long len = mLength;
        if (lump) {
        	mUnused = 0; // Make sure this is not kept past the following if/then decode.
            if (mConstructed) {
            	mBuf = new ByteArrayOutputStream();
            }
        }
    	if (!mConstructed) {
        // Handle the primitive octet decoding.
			if (forBits && (len > 0))
			{
				// Collect the # unused bits.
				int unused = in.read();
				if (!relaxedDecodingEnabled() && unused > 7)
					throw new DecoderException(ExceptionDescriptor._extra_bits, null, unused);
				// A value with no data octets cannot have unused bits.
				if ((mLength == 1) && (unused > 0))
					throw new DecoderException(ExceptionDescriptor._inval_enc, null, unused);
				mUnused = unused &7;
				len--;
			}
			if (len > Integer.MAX_VALUE) {
			    throw new DecoderException(ExceptionDescriptor._length_too_long, null, len);
            }
			if (positionsEnabled()) {
				// A segment of the value's bits, of a constructed value or of the whole value.
				if (mBitField == null)
					mBitField = new BerBitField(in.offset());
				mBitField.addSegment(in.offset(), (int)len * 8 - (forBits ? mUnused : 0));
			}

	        if (mBuf != null) {
	            // Added to the accumulator in portions, never held whole.
	            copyOctets(in, (int)len, mBuf);
	            return null;
			}
	        return readOctets(in, (int)len);
    	} else if (len < 0) {
    		// Handle the indefinite-length encoded value:
    		// collect octets from the segments until the end-of-contents marker.
    		for (;; ) {
                decodeTag(in);
                decodeLength(in);
	    		if (mTag == 0) {
		    		if (mLength != 0) {
			    		throw new DecoderException(ExceptionDescriptor._non_std_eoc, null);
                    }
			    	break;
		    	}
		    	else {
		    		if (mUnused != 0) {
		    			throw new DecoderException(ExceptionDescriptor._bit_str_comp, null);
                    }
		    		if (mTag != (forBits ? cBIT_TAG : cOCTET_TAG)) {
			    		throw new DecoderException(ExceptionDescriptor._tag_mismatch, null, formatTag(mTag));
	                }
			    	decodeBytes(in, forBits, false);
		    	}
		    }
    	}
    	else {
    		// Handle the definite-length encoded values, but peel off the components.
            long curLen = 0;

	    	for (; len > 0; len -= (in.count() - curLen)) {
                curLen = in.count();
			    if (mUnused != 0) {
			   	    // Only the last segment may have unused bits.
				    throw new DecoderException(ExceptionDescriptor._bit_str_comp, null);
	            }
                decodeTag(in);
			    if (mTag != (forBits ? cBIT_TAG : cOCTET_TAG)) {
				    throw new DecoderException(ExceptionDescriptor._tag_mismatch, null, formatTag(mTag));
	            }
                decodeLength(in);
                decodeBytes(in, forBits, false);
	        }
		    if (len < 0) {
		        throw new DecoderException(ExceptionDescriptor._inconsis_len, null);
            }
        }
        if (lump) {
            b = ((ByteArrayOutputStream) mBuf).toByteArray();
            mBuf.close();
            mBuf = null;
        }
        return b;
     }

    /**
     * Decodes the contents octets of a value held in storage, unwinding constructed
     * encodings, into a stream such as the writer of its storage: the octets pass
     * through in portions and are never held whole. The unused bits of a BIT STRING
     * are given by getUnused() afterwards.
     * It is assumed when this routine is called that the tag and length
     * have already been decoded.
     *
     * @param in        The primary stream from which to decode.
     * @param forBits	true iff the segments are BIT STRING values
     *			with a leading unused bits octet.
     * @param sink      The stream the octets are written to.
     * @exception       DecoderException Thrown on decoding errors.
     */
    final void decodeBytes(DecoderInputStream in, boolean forBits, OutputStream sink)
           throws DecoderException, IOException {
        mUnused = 0;
        mBuf = sink;
        try {
            decodeBytes(in, forBits, false);
        }
        finally {
            mBuf = null;
        }
    }

    /**
     * Decodes the contents octets of an OCTET STRING or BIT STRING value held in
     * storage into a byte storage allocated for the value.
     *
     * @param in        The primary stream from which to decode.
     * @param forBits	true iff the value is a BIT STRING.
     * @param value     The value being decoded.
     * @exception       DecoderException Thrown on decoding errors.
     * @return          The storage holding the octets.
     */
    final ByteStorage decodeByteStorage(DecoderInputStream in, boolean forBits,
                                        AbstractData value)
           throws DecoderException, IOException {
        ByteStorage storage = (ByteStorage)allocate(value, StorageManager.STORAGE_BYTES);
        OutputStream writer = storage.getWriter(false);
        try {
            decodeBytes(in, forBits, writer);
        }
        finally {
            writer.close();
        }
        return storage;
    }

    /**
     * Decodes the contents octets of a character string held in storage into a
     * character storage allocated for the value, the octets of each character
     * converted by a stream of this package that writes to the storage
     * (HugeCharWriterStream, HugeChar16WriterStream or HugeUTF8WriterStream).
     *
     * @param in        The primary stream from which to decode.
     * @param value     The value being decoded.
     * @param converter Makes the converting stream for the writer of the storage.
     * @exception       DecoderException Thrown on decoding errors.
     * @return          The storage holding the characters.
     */
    final CharStorage decodeCharStorage(DecoderInputStream in, AbstractData value,
                                        Function<Writer, OutputStream> converter)
           throws DecoderException, IOException {
        CharStorage storage = (CharStorage)allocate(value, StorageManager.STORAGE_CHARS);
        Writer writer = storage.getWriter(false);
        try {
            decodeBytes(in, false, converter.apply(writer));
        }
        finally {
            writer.close();
        }
        return storage;
    }

    /**
     * Decodes a character string of one octet per character.
     *
     * @param in      The primary stream from which to decode.
     * @param isRestrictedCharacterStringType  Set while the segments of a constructed value are decoded.
     * @exception     DecoderException Thrown on decoding errors.
     * @return        The decoded string.
     */
    public final String decodeChars(DecoderInputStream in, boolean isRestrictedCharacterStringType)
           throws DecoderException, IOException {
        String val = null;

        if (!mConstructed) {
            // Handle the primitive octet decoding.
	    	long octets = mLength;
		    if (octets > Integer.MAX_VALUE) {
		        throw new DecoderException(ExceptionDescriptor._length_too_long, null, octets);
            }
            StringBuilder c = new StringBuilder((int)Math.min(octets, cREAD_CHUNK));
		    for (int i = 0; i < octets; i++) {
                c.append((char)in.read());
	        }

		    val = c.toString();
    	}
    	else {
    		// Handle the constructed encoded values, but peel off the components.

    		mDecodingCharacterString = isRestrictedCharacterStringType;
            mBuf = new CharAccumulatorStream();
	    	mUnused = 0;
            decodeBytes(in, false, false);
            val = mBuf.toString();
	        mBuf = null;
	        mDecodingCharacterString = false;
     	}
        return val;
     }

     /** Decodes a string of two octets per character, such as a BMPString.
	 *
 	 * @param in    The primary stream from which to decode.
	 * @exception	DecoderException	Thrown on decoding errors.
	 * @return		A String containing the characters.
	 */
    public final String decode2ByteChars(DecoderInputStream in)
           throws DecoderException, IOException {
        String val = null;
        if (!mConstructed) {
	    	// Handle the primitive octet decoding by doing exactly that..
    		long l = mLength;
	    	if (l > Integer.MAX_VALUE) {
		        throw new DecoderException(ExceptionDescriptor._length_too_long, null, l);
            }
		    byte[] b = readOctets(in, (int)l);
            String16Converter conv = new String16Converter(b.length/2);
            conv.write(b);
		    val = conv.toString();
    	}
	    else {
	    	// Handle the constructed encoded values, but peel off the components.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
   		    mBuf = buf;
	    	mUnused = 0;
            decodeBytes(in, false, false);
            String16Converter conv = new String16Converter(buf.size() / 2);
		    conv.write(buf.toByteArray());
            mBuf  = null;
		    val   = conv.toString();
		}
        return val;
     }

     /**
      * Skips the contents of the current value without building any in-memory structures.
      * The tag and length of the value must already have been decoded.
      *
      * @param in      The primary stream from which to decode.
      * @exception  DecoderException Thrown on decoding errors.
      */
    public final void skipContents (DecoderInputStream in)
           throws DecoderException, IOException {
	    if (mLength < 0) {
            // It's an indefinite length - skip the nested values
            // until the end-of-contents marker: a tag of "0"
            // and a length of "0".
            decodeTag(in);
    	    for (; mTag != 0; ) {
                decodeLength(in, false);
	    		skipContents(in);
                decodeTag(in);
	    	}
            decodeLength(in, false);
	    	if (mLength != 0) {
	        	throw new DecoderException(ExceptionDescriptor._non_std_eoc, null);
            }
    	} else if (mLength > Integer.MAX_VALUE) {
			throw new DecoderException(ExceptionDescriptor._length_too_long, null, mLength);
    	} else {
	        in.skip((int)mLength);
    	}
    }

     /**
      * An overloaded version of skipContents method.  Reads and ignores contents of unknown extension.
      * The flag is not used.
      *
      * @param in      The primary stream from which to decode.
      * @exception  DecoderException is thrown at decoding errors.
      */
    public final void skipContents (DecoderInputStream in, boolean skipTrailingEOC)
           throws DecoderException, IOException {
	    skipContents(in);
	}



	///////////////////////////////////////////////////////////////////////
	// Exception constructor support
	///////////////////////////////////////////////////////////////////////

    /**
     * Names of the tag classes, indexed by the class bits.
     */
    private static final String[] cTagClasses = new String[] {
        "UNIVERSAL ",
        "APPLICATION ",
        "",
        "PRIVATE "
    };

    /**
     * Format a tag for error reporting purposes.
     * @param tag  The tag to format.
     */
    static String formatTag(short tag) {
        return   "["
               + cTagClasses[(tag & 0xC000) >>> 14]
               + (tag & 0x3FFF)
               + "]";
	}

	///////////////////////////////////////////////////////////////////////
	// debug/trace support methods
	///////////////////////////////////////////////////////////////////////


	protected void openTracer() {
		super.openTracer();
		mTraceEvents = null;
	}

	/**
	 * Closes the tracer: the events of a definite-length encoding, which were
	 * kept, go to the tracer in the order of the encoding, then the end.
	 */
	protected void closeTracer() {
		java.util.Stack events = mTraceEvents;
		mTraceEvents = null;
		while (events != null && !events.empty())
			trace(events.pop());
		trace(new BerTraceEnd());
		super.closeTracer();
    }

	protected com.obvivia.coders.Tracer createTracer() {
		return new BerTracer();
	}

	/**
	 * Sets up the tracer of the coder of a contained value to trace into this coder's trace.
	 * While a definite-length encoding is traced backwards, the child's trace is always
	 * collected in a buffer, which traceBeginContaining takes when given none.
	 *
	 * @param child     The coder of the contained value.
	 * @param buffered  true to collect the child's trace in the buffer returned.
	 * @return The buffer, or null.
	 */
	public java.io.StringWriter configureChildTracer(com.obvivia.asn1.GenericCoder child,
			boolean buffered) {
		if (!(child instanceof Coder)) {
			return null;
		}
		mChildTrace = ((BerTracer)getTracer()).configureChildTracer(((Coder)child).getTracer(),
				buffered || mTraceEvents != null);
		return mChildTrace;
	}

	public void traceBeginContaining(java.io.StringWriter buffer) {
		BerTraceBeginContaining event =
			new BerTraceBeginContaining((buffer != null) ? buffer : mChildTrace);
		// Traced backwards, the start follows the end (see traceEndContaining).
		if (mTraceEvents != null)
			mBeginContaining = event;
		else
			trace(event);
	}

	public void traceEndContaining(com.obvivia.asn1.GenericCoder child, boolean buffered) {
		if (mTraceEvents != null) {
			trace(new BerTraceEndContaining(child, true));
			trace(mBeginContaining);
		}
		else
			trace(new BerTraceEndContaining(child, buffered || mChildTrace != null));
	}

    private ExceptionDescriptor initPDUInfo(TypeInfo typeInfo) {
		if (typeInfo.isRigorous()) {
			Object x = null;
			if (mProject != null) {
				x = mProject.attach(this);
			}
			if (x == null) {
				return ExceptionDescriptor._uae;
			}
			else if (x == mProject) {
				return null;
			}
			else if (x == this) {
				return ExceptionDescriptor._expired;
			}
			else {
				return ExceptionDescriptor._uae1;
			}
		}
		return null;
    }

	/**
	 * Sends a trace event to the tracer or, while a definite-length encoding
	 * is written backwards, keeps it until the encoding ends.
	 */
	protected void trace(Object  obj) {
		if (mTraceEvents != null)
			mTraceEvents.push(obj);
		else
			super.trace(obj);
    }

    public void traceEOC() {
		trace(new BerTraceEOC());
    }

    /**
     * Traces the indefinite length that a primitive writes after its tag;
     * the tags and lengths of the segments that follow are not traced.
     */
    public void traceIndefiniteLength() {
		trace(new BerTraceLength(-1));
		mTraceHeader = false;
    }

    public void traceBeginConstructed() {
		trace(new BerTraceBeginConstructed());
    }

    public void traceEndConstructed() {
		trace(new BerTraceEndConstructed());
    }

    /**
     * Traces the failure of a coding, once, at the end of its trace: below
     * the events of a definite-length encoding, which are traced backwards.
     */
    private void traceException(Exception e) {
		if (!tracingEnabled())
			return;
		if (mTraceEvents != null)
			mTraceEvents.insertElementAt(new BerTraceException(e), 0);
		else
			trace(new BerTraceException(e));
    }

    int getTraceLimit() {
        return getTracer().getTruncationLimit();
    }

    /**
     * Traces the start of a value: the names of its type and the number of
     * tags that follow.
     */
    private void traceBeginType(AbstractData data, TypeInfo type, BerPrimitive prim, int tagCount) {
		trace(new BerTraceBeginType(Debug.typeName(type), Debug.builtinName(data, type),
				tagCount, prim.isTagless()));
    }

    /**
     * Traces the tag and length decoded last.
     */
    private void traceTagAndLength() {
		trace(new BerTraceTag(mTag, mConstructed));
		trace(new BerTraceLength(mLength));
    }


    /**
     * Returns a string representation of this coder
     */
    public String toString() {
        return BER_CODER;
    }

    public com.obvivia.asn1.EncodingRules getEncodingRules() {
        return com.obvivia.metadata.EncodedByBER.rules;
    }

    public final boolean isUntagged(FieldInfo field) throws MetadataException {
    	return field.getTypeInfo().getTags() == null
	    	|| (field.getTypeInfo().getTags().count() == 0);
    }

    public void traceUnknownExtension(byte buf[]) {
		traceUnknownExtension(Debug.debugOctets(buf, 0, buf.length, getTraceLimit()));
    }

    public void traceHugeUnknownExtension(int len) {
		traceUnknownExtension(len + " octets");
    }

    /**
     * Traces an unknown extension on a line of its own, its contents below it.
     */
    private void traceUnknownExtension(String contents) {
		Object[] events = { new BerTraceElement(0),
				new BerTraceBeginType(null, "unknown extension", 0, false),
				new BerTraceContents(contents), new BerTraceEndType() };
		// Traced backwards with a definite-length encoding, the events go backwards too.
		for (int i = 0; i < events.length; i++)
			trace(events[(mTraceEvents != null) ? events.length - 1 - i : i]);
    }

	/**
	 * Returns the data tag of an ASN.1 value.
	 * @param  value The value for which the tag is to be determined
	 * @param  type   The expected type of the Value
	 * @return The data tag of the Value.
	 */
	public short getDataTag(AbstractData value, TypeInfo type) throws MetadataException {
		return primitive(value).getDataTag(this, value, type);
	}

	/**
	 * Decodes the tag at the start of an encoding.
	 * @param data  The encoding whose tag is to be decoded.
	 * @return The decoded tag, or 0 if it cannot be decoded.
	 */
	public short decodeTag(byte[] data) throws IOException {
		return decodeTag(new ByteArrayInputStream(data));
	}

	/**
	 * Decodes the tag at the start of an encoding read from a stream.
	 * @param in  The stream of the encoding whose tag is to be decoded.
	 * @return The decoded tag, or 0 if it cannot be decoded.
	 */
	public short decodeTag(InputStream in) throws IOException {
		DecoderInputStream dis = new DecoderInputStream(in);
		try {
			decodeTag(dis);
		}
		catch (DecoderException ex) {
			return 0;
		}
		return getTag();
	}


    /**
     * Encodes a specific ASN.1 type and value.
     *
     * @param   obj    The ASN.1 object to encode.
     * @param   out The stream onto which the encoded object is written.
     * @param   typeInfo The ASN.1 type.
     * @exception     EncoderException Thrown on encoding errors.
     */

     protected void doEncode (AbstractData obj, OutputStream out, TypeInfo typeInfo)
         throws EncoderException {
		OutputStream sink = null;
		try {
			sink = usingDefiniteLength() ? makeOutput(out) : out;
		    mEncodingLength = 0;
	        ExceptionDescriptor xd = initPDUInfo(typeInfo);
			if (xd != null) {
				throw new EncoderException(xd, null);
			}
			if (tracingEnabled() && usingDefiniteLength())
				mTraceEvents = new java.util.Stack();
			mEncodingLength = encodeValue(obj, typeInfo, sink, null, -1);
			try {
			    sink.flush();
			}
			catch (IOException ioe) {
				throw EncoderException.wrapException(ioe);
			}
		}
		catch (EncoderException e) {
			throw e;
		}
        catch (Exception e) {
			throw EncoderException.wrapException(e);
		}
    }

     /**
      * Decodes a specific ASN.1 type and value.
      *
      * @param input   The stream from which to decode the object.
      * @param typeInfo   The ASN.1 type, or null to detect the type.
      * @exception     DecoderException Thrown on decoding errors.
      * @return        The decoded object.
      */

      protected AbstractData doDecode(InputStream input, TypeInfo typeInfo)
	              throws DecoderException {
	     DecoderInputStream source = null;
	     Resolver resolver = null;
	     if (getOption(8)) {
	        // Open type values are resolved after the outer value is decoded.
	        resolver = getResolver();
			resolver.reset();
		 }
		 mDecodingCharacterString = false;
		 if (input == null)
			 throw new DecoderException(ExceptionDescriptor._bad_argument, null);
		 source = makeInput(input);
		 mNumEOC = 0;
		 mBuf = null;
		 mTop = 0;
		 boolean skipTag = false;
         AbstractData value;
		 if (typeInfo == null) {
	     	// No type was specified, let PDUDecoder detect the type.
 			PDUDecoder decoder = getPDUDecoder();
 			if (decoder == null) {
 				throw new DecoderException(ExceptionDescriptor._bad_argument, null);
 			}
 			short tag;
			try {
		        decodeTag(source);
		        decodeLength(source);
                tag = mTag;
                skipTag = true;
	 			value = decoder.createInstance(tag, getProject());
	 	 	}
	 		catch (Exception ex) {
 				throw DecoderException.wrapException(ex);
	 		}
			if (value == null){
				throw new DecoderException(ExceptionDescriptor._unknown_type, null);
			}
			try {
				typeInfo = value.getTypeInfo();
			}
			catch (Exception ex) {
				throw DecoderException.wrapException(ex);
			}
	     }
	 	 else {
 			try {
	 			value = typeInfo.createInstance(getProject());
	 		}
	 		catch (Exception ex) {
				throw DecoderException.wrapException(ex);
	 		}
	     }
	 	 ExceptionDescriptor xd;
	 	 AbstractData decoded = null;
		 try {
			xd = initPDUInfo(typeInfo);
			if (xd != null) {
				throw new DecoderException(xd, null);
			}
			decoded = decodeValue(value, typeInfo, source, null, -1, skipTag);
			if (getOption(8))
			{
			    // At this point the resolver holds the open type encodings
			    // and the types they decode to: decode each of them.
			    Resolver.Results results = resolver.getResults();
              	while (results != null) {
			        resolver.reset();
              		while (results.hasMoreResults()) {
              			AbstractOpenType openType = results.nextOpenType();
              			TypeInfo type = results.nextType();
              			AbstractData instance = null;
              			try {
              				instance = type.createInstance(getProject());
              			} catch (Exception e) {
              				throw DecoderException.wrapException(e);
              			}
              			InputStream stream = openType.getEncodedValueAsStream();
			            AbstractData decodedValue = null;
			            try {
				            decodedValue = decodeValue(instance, type,
				            new DecoderInputStream(stream), null,
				            -1, false);
			            }
                        catch (DecoderException e) {
			    		    throw
  			                	toDecoderException(e, openType, null, null, -1, false);
                        }
                        finally {
				            stream.close();
                        }
				        openType.setDecodedValue(decodedValue);
              		}
	              	results = resolver.getResults();
              	}
			}
			return decoded;
		}
		catch (Exception e) {
			throw toDecoderException(e, decoded);
	    }
	}

	/**
	 * Decodes an (unknown) extension value into an array of byte.
     *
     * @param in   The primary stream from which to decode.
     * @exception  DecoderException Thrown on decoding errors.
     * @exception  IOException Thrown on system i/o errors.
     * @return     The tag, length and contents octets of the value.
     */
	public final byte[] decodeUnknownExtension(DecoderInputStream in)
           throws DecoderException, IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		reencodeTagAndLength(buf);
		in.setCaptureBuffer(buf);
        skipContents(in, true);
        in.setCaptureBuffer(null);
		return buf.toByteArray();
	}

	/**
	 * Decodes an (unknown) extension value into a byte storage allocated for
	 * the value that keeps it, copying its octets as they are read.
     *
     * @param in     The primary stream from which to decode.
     * @param value  The value that keeps the extension.
     * @exception  DecoderException Thrown on decoding errors.
     * @exception  IOException Thrown on system i/o errors.
     * @return     The storage holding the tag, length and contents octets of the value.
     */
	final ByteStorage decodeHugeUnknownExtension(DecoderInputStream in, AbstractData value)
           throws DecoderException, IOException {
		ByteStorage storage = (ByteStorage)allocate(value, StorageManager.STORAGE_BYTES);
		OutputStream writer = storage.getWriter(false);
		try {
			reencodeTagAndLength(writer);
			skipContents(new HugeOpenTypeDecoderStream(in, writer), true);
		}
		finally {
			writer.close();
		}
		return storage;
	}

	/**
	 * Internal method used when a decoded tag needs to be
	 * reencoded for use in an unknown extension addition value.
	 * @param out The stream into which the tag and length are written.
	 * @exception IOException Thrown on system I/O errors.
	 */
	final void reencodeTagAndLength(OutputStream out)
              throws IOException {
        // 1. Reencode the tag.
		long n = 0;
		// Get the tag class and "bake" the constructed bit into this octet.
        byte e = (byte)((mTag >> 8) & 0xC0);
		if (mConstructed) e |= (1 << 5);
        // Strip and use the rest of the tag descriptor.
        short s = (short)(mTag & 0x3FFF);
        if (s < 31)
		{
			// We prepare the first (and the only) entire octet to be written.
	        e |= s;
			out.write(e);
        }
		else
		{
			// Long form: the first octet is followed by the tag number octets.
			n++;
			e |= 31;
			if (s > 0x7f)
			{
				// Two tag number octets, the first with the continuation bit.
				mETag[2] = (byte)(s & 0x7f);
				s >>=7; // Eliminate 7 bits
				mETag[1] = (byte)((s & 0x7f) | 0x80);
				n++;
			}
			else
			{
				mETag[1] = (byte)(s & 0x7f);
			}
			mETag[0] = e;
			out.write(mETag, 0, (int)n + 1);
        }
        // 2. Create and reencode the length.
		long len = mLength;
		if (len < 0)
		{
            out.write((byte)(1 << 7));
      	}
	    else
	    {
            int nos = 0;
	        if (len <= 127)
	        {
	            // Use the short form:
	            // write a single octet containing the value.
	            out.write((byte)(len & 0xFF));
	        }
	        else
			{
	            // Use the long form:
	            // count the number of octets required, write that count
	            // and then the length octets, most significant first.
	            long tmpLen = len;
	            while (tmpLen != 0)
	            {
	              tmpLen >>=  8;
	              // Adjust the number of bytes handled.
	              nos++;
            	}
				// Compute the how the number of octets is to be written
	            e = (byte)((1 << 7) | (nos & 0xFF));
	            out.write(e);
	            do {
	            	out.write((byte)(len >> ((--nos)* 8)) & 0xFF);
            	} while (nos > 0);
            }
        }
	}

    final DecoderInputStream makeInput(InputStream in) {
		if (mSource == null) {
			mSource = new DecoderInputStream();
		}
		mSource.open(in);
		return mSource;
	}

	final OSSRevOutputStream makeOutput(OutputStream out) {
		if (mSink == null) {
			mSink = new OSSRevOutputStream(out);
		}
		mSink.open(out);
		return mSink;
	}


	/**
	 * Reads the given number of octets, collecting them in portions
	 * so that storage grows only with the octets actually read.
	 */
	private byte[] readOctets(DecoderInputStream in, int len) throws DecoderException, IOException {
		if (len <= cREAD_CHUNK) {
			byte[] b = new byte[len];
			in.read(b);
			return b;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(cREAD_CHUNK);
		copyOctets(in, len, out);
		return out.toByteArray();
	}

	/**
	 * Copies the given number of octets to a stream in portions,
	 * so that they are never held whole.
	 */
	private void copyOctets(DecoderInputStream in, int len, OutputStream out)
			throws DecoderException, IOException {
		byte[] chunk = new byte[Math.min(len, cREAD_CHUNK)];
		int remaining = len;
		while (remaining > 0) {
			int count = Math.min(remaining, chunk.length);
			in.read(chunk, 0, count);
			out.write(chunk, 0, count);
			remaining -= count;
		}
	}

	final void checkLengthsAndMarks(int delta) {
	    int nLength = mTop + delta;
	    if (nLength <= mLengths.length) {
	    	return;
	    }
	    // Reallocate the lengths and marks and copy over the data.
        long[] tmp = new long[nLength];
        long[] tmpMarks = new long[nLength];
        System.arraycopy(mLengths, 0, tmp, 0, mTop);
        System.arraycopy(mMarks, 0, tmpMarks, 0, mTop);
        mLengths = tmp;
        mMarks = tmpMarks;
	}

}
