package com.obvivia.coders.xer;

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
import com.obvivia.asn1.RelaySafeSequence;
import com.obvivia.asn1.RelaySafeSet;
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
import com.obvivia.asn1.XRelaySafeEnumerated;
import com.obvivia.asn1.XASN1Project;
import com.obvivia.asn1.XERCoderInterface;
import com.obvivia.coders.Coder;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.Resolver;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XERInfo;
import com.obvivia.metadata.XPDUDecoder;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 *  The XerCoder class implements XML Encoding Rules (XER) and Canonical XML
 *  Encoding Rules (CXER).
 */

public class XerCoder extends Coder {

   /**
    *  This version string indicates the implemented encoding rules.
    */
	public static final String XER_CODER =
    "XML Encoding Rules (XER) Coder";

   /**
    *  This version string indicates the implemented encoding rules.
    */
	public static final String CXER_CODER =
    "Canonical XML Encoding Rules (CXER) Coder";

  /**
    *  Value indicating Basic XER (XER) processing.
   */
 public static final int cBASIC_XER = 20;

  /**
    *  Value indicating Canonical XER (CXER) processing.
    */
 public static final int cCANONICAL_XER = 21;

  /**
    *  Encoder option. Creates a compact XER encoding by inhibiting line feeds
    *  and indentation. This is not a canonical encoding. This
    *  option is available on encoding only.
    */
 public static final int cCOMPACT = 128;

   /**
    *  Encoder option. Prevents adding the XML declaration to the start of the
    *  encoding.
    *
    */
 public static final int cNO_XML_DECLARATION = 0x100;

  /**
    *  Maximum length of a line, excluding leading white space, that is not
    *  broken.
    */
	static final int cMAX_LINE_LENGTH = 40;

	/**
	 * Default constructor.
	 */
	public XerCoder() {
	}
	/**
	 * Construct for the given project.
	 * @param project The project
	 */
	public XerCoder(ASN1Project project) {
		super(project);
	}
	/**
	 * Construct with project, variant and options specified.
	 * @param project The project
	 * @param variant The variant
	 * @param options The options
	 * @param flags The flags
	 */
	protected XerCoder(
		ASN1Project project,
		int variant,
		int options,
		int flags) {
		super(project, variant, options, flags);
	}
	/**
	 * @see com.obvivia.coders.Coder#validVariant(int)
	 */
	protected boolean validVariant(int codingVariant) {
		if ((codingVariant == cBASIC_XER) || (codingVariant == cCANONICAL_XER)) {
			return true;
		}
		return false;
	}
	/**
	 * @see com.obvivia.coders.Coder#defaultVariant()
	 */
	public int defaultVariant() {
		return cBASIC_XER;
	}
	/**
	 * @see com.obvivia.coders.Coder#validOptions()
	 */
	protected int validOptions() {
		return Coder.getValidOptions() | cCOMPACT | cNO_XML_DECLARATION;
	}

	final boolean isBasic() {
		return (mVariant == cBASIC_XER);
	}
	final boolean isCanonical() {
		return (mVariant == cCANONICAL_XER);
	}
	// Canonical XER keeps the canonical time forms: no compatibility flag applies.
	protected int validCompatibilityOptions() {
		return isCanonical() ? 0 : super.validCompatibilityOptions();
	}
	final boolean isCompact() {
		// Canonical XER always implies compact output, whether or not cCOMPACT was passed, so
		// canonical encodings never get line feeds or indentation.
		return ((mOptions & cCOMPACT) != 0 || isCanonical());
	}
	final boolean needXMLDeclaration() {
		// The XML declaration is written only for basic XER; canonical encodings never get one,
		// even without cNO_XML_DECLARATION.
		return ((mOptions & cNO_XML_DECLARATION) == 0 && isBasic());
	}
	/**
	 * Returns the indent width used when indenting elements.
	 *
	 * @return  The number of spaces per indent
	 */
	public int getIndentWidth() {
		return mIndentWidth;
	}

	/**
	 * Sets the indent width used when indenting elements.
	 *
	 * @param   width  The number of spaces per indent.
	 */
	public void setIndentWidth(int width) {
		mIndentWidth = width;
	}
	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(AbstractData data) {
		// Every concrete ASN.1 type must resolve to one of the typed overloads below; reaching
		// this generic overload means no matching overload was selected.
		throw new InternalError("This call should not be used!!!");
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(BOOLEAN t) {
		return XerBOOLEAN.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(INTEGER t) {
		return XerINTEGER.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the coder.
	 *
	 */
	protected Object getPrimitive(BitString t) {
		return XerBitString.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the coder.
	 *
	 */
	protected Object getPrimitive(OctetString t) {
		return XerOctetString.c_primitive;
	}
	/**
	 *  Selects the correct primitive object for the coder.
	 *
	 */
	protected Object getPrimitive(Null t) {
		return XerNull.c_primitive;
	}
	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(ObjectIdentifier t) {
		return XerObjectIdentifier.c_primitive;
	}

	protected Object getPrimitive(RelativeObjectIdentifier t) {
		return XerObjectIdentifier.c_primitive;
	}

	protected Object getPrimitive(ObjectIdentifierIri t) {
		return XerString16.c_primitive;
	}

	protected Object getPrimitive(RelativeObjectIdentifierIri t) {
		return XerString16.c_primitive;
	}

	protected Object getPrimitive(ObjectDescriptor t) {
		// ObjectDescriptor is a GraphicString
		return XerString8.c_primitive;
	}

	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(Enumerated t) {
		return XerEnumerated.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(Sequence t) {
		return XerSequence.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(SequenceOf t) {
		return XerContainer.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(Set t) {
		return XerSet.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(SetOf t) {
		return XerSetOf.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(NumericString t) {
		return XerString8.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(PrintableString t) {
		return XerString8.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 */
	protected Object getPrimitive(TeletexString t) {
		return XerString8.c_primitive;
	}


	/**
	 * Selects the correct primitive object for the Coder.
	 */
	protected Object getPrimitive(VideotexString t) {
		return XerString8.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(IA5String t) {
		return XerString8.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(UTCTime t) {
		return XerUTCTime.c_primitive;
	}


	/**
	 * Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(GeneralizedTime t) {
		return XerGeneralizedTime.c_primitive;
	}

	protected Object getPrimitive(AbstractISO8601Time t) {
		return XerISO8601Time.c_primitive;
	}

	protected Object getPrimitive(ISO8601String t) {
		return XerISO8601String.c_primitive;
	}

	/**
	 * Selects the correct primitive object for the Coder.
	 */
	protected Object getPrimitive(GraphicString t) {
		return XerString8.c_primitive;
	}


	/**
	 * Selects the correct primitive object for the Coder.
	 */
	protected Object getPrimitive(VisibleString t) {
		// VisibleString is a GraphicString
		return XerString8.c_primitive;
	}

	/**
	 * Selects the correct primitive object for the Coder.
	 */
	protected Object getPrimitive(GeneralString t) {
		return XerString8.c_primitive;
	}
	/**
	 * Selects the correct primitive object for the Coder.
	 */
	protected Object getPrimitive(UTF8String t) {
		return XerString8.c_utf8;
	}
	/**
	 * Selects the correct primitive object for the Coder.
	 */
	protected Object getPrimitive(UTF8String16 t) {
		return XerString16.c_primitive;
	}
	/**
	 * Selects the correct primitive object for the Coder.
	 */
	protected Object getPrimitive(UTF8String32 t) {
		return XerString32.c_primitive;
	}
	/**
	 * Selects the correct primitive object for the Coder.
	 */
	protected Object getPrimitive(BMPString t) {
		// BMPString is UCS-2.
		return XerString16.c_primitive;
	}


	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */
	protected Object getPrimitive(Choice t) {
		return XerChoice.c_primitive;
	}



	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */

	protected Object getPrimitive(OpenType t) {
		return XerOpenType.c_primitive;
	}

	/**
	 *  Selects the correct primitive object for the Coder.
	 *
	 */

	protected Object getPrimitive(InstanceOf  t) {
		// INSTANCE OF is encoded with the SEQUENCE primitive, matching the "SEQUENCE" element name
		// that asn1TypeNameToXml gives it.
		return XerSequence.c_primitive;
	}

	/**
	 * Selects the correct primitive object for the coder.
	 */
	protected Object getPrimitive(DeferredComponent t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeInteger t) {
		return XerHugeInteger.c_primitive;
	}

	protected Object getPrimitive(Real t) {
		return XerBinaryReal.c_primitive;
	}

	protected Object getPrimitive(DecimalReal t) {
		return XerDecimalReal.c_primitive;
	}

	protected Object getPrimitive(MixedReal t) {
		// A MixedReal holds a binary or a decimal value; its decimal form serves both.
		return XerDecimalReal.c_primitive;
	}

	protected Object getPrimitive(External t) {
		return XerSequence.c_primitive;
	}

	protected Object getPrimitive(EmbeddedPDV t) {
		return XerSequence.c_primitive;
	}

	protected Object getPrimitive(UnrestrCharacterString t) {
		return XerSequence.c_primitive;
	}

	protected Object getPrimitive(UniversalString t) {
		return XerString32.c_primitive;
	}

	protected Object getPrimitive(RelaySafeSequence t) {
		return XerRelaySafeSequence.c_primitive;
	}

	protected Object getPrimitive(RelaySafeSet t) {
		return XerRelaySafeSet.c_primitive;
	}

	protected Object getPrimitive(RelaySafeChoice t) {
		return XerRelaySafeChoice.c_primitive;
	}

	protected Object getPrimitive(XRelaySafeEnumerated t) {
		return XerRelaySafeEnumerated.c_primitive;
	}

	protected Object getPrimitive(ContainingBitString t) {
		return XerContainingBitString.c_primitive;
	}

	protected Object getPrimitive(ContainingOctetString t) {
		return XerContainingOctetString.c_primitive;
	}

	// Values kept in storage (ValueInFile) are not implemented in XER.
	protected Object getPrimitive(HugeBitString t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeOctetString t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeString t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeBMPString t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeUTF8String16 t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeOpenType t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeDeferredComponent t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeSequenceOf t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeSetOf t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeRelaySafeSequence t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeRelaySafeSet t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeRelaySafeChoice t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeContainingBitString t) {
		return Unimplemented.c_primitive;
	}

	protected Object getPrimitive(HugeContainingOctetString t) {
		return Unimplemented.c_primitive;
	}

	/**
	 * The cast assumes that every getPrimitive overload reached through selectPrimitive returns an
	 * XerPrimitive.
	 */
	protected XerPrimitive primitive(AbstractData data) {
		return (XerPrimitive) data.selectPrimitive(this);
	}
	
	//=======================================================================
	// Methods related to Binding Information
	//=======================================================================
	
	/**
	 * Returns {@code true} if the project provides a PDU decoder, so that
	 * {@code decode()} can be called with a null type argument in order to
	 * decode an XER-encoded data stream whose top-level ASN.1 type is unknown.
	 * 
	 * @return  {@code true} if the PDU type can be discovered from the start tag.
	 */
	public final boolean isPDUDetectionAvailable() {
		return getPDUDecoder() != null;
	}
	
	protected XPDUDecoder getPDUDecoder() {
		XASN1Project project = (XASN1Project) getProject();
		if (project != null) {
			XERInfo info = project.getXERInfo();
			if (info != null) {
				return info.getPDUDecoder();
			}
		}
		
		return null;
	}

//=======================================================================
// Methods to decode and encode a data stream
// The entry point for these are the decode and encode methods.
//=======================================================================
	/**
	 * Converts an XER input stream into an {@code AbstractData} object having the
	 * ASN.1 type of the {@code AbstractData} argument.
	 *
	 * <p>If the {@code AbstractData} argument is {@code null} then it is assumed
	 * {@link #isPDUDetectionAvailable()} returned {@code true}.</p>
	 *
	 * @param  istream The XER stream to be decoded.
	 * @param  var        A value of the type of the target
	 *                    {@code AbstractData} object.
	 * @return            The {@code AbstractData} object decoded from the contents of the
	 *         input stream.
	 * @exception DecoderException
	 */

	public AbstractData decode(
		InputStream istream,
		AbstractData var)
		throws DecoderException {
		AbstractData data = null;

		TypeInfo type = null;

		try {
			beginDecoding();
			try {
				type = (var == null) ? null : var.getTypeInfo();
			} catch (Exception ex) {
				throw DecoderException.wrapException(ex);
			}
			// A fresh tokenizer per call keeps token state from an earlier decode out of this one.
			mTokenizer = new Tokenizer();
			data = doDecode(istream, type);
			// Decoded values are validated after decoding; encode validates before encoding.
			if (constraintsEnabled()) {
				decValidate(data, null);
			}
		} catch (DecoderException ex) {
			if (tracingEnabled())
				trace(new XerTraceException(ex));
			throw ex;
		} finally {
			endDecoding();
		}
		return data;
	}
       /**
	 * Converts an XER input stream into an {@code AbstractData} object having the
	 * ASN.1 type specified by the {@code ASN1Type} argument.
	 *
	 * <p>If the {@code ASN1Type} argument is {@code null} then it is assumed
	 * {@link #isPDUDetectionAvailable()} returned {@code true}.</p>
	 *
	 * @param  istream The XER stream to be decoded.
	 * @param  type       The type of the target
	 *                    {@code AbstractData} object.
	 * @return            The {@code AbstractData} object decoded from the contents of the
	 *         input stream.
	 * @exception DecoderException
	 */

public AbstractData decode(
		InputStream istream,
		ASN1Type type)
		throws DecoderException {
		AbstractData data = null;
		TypeInfo var = null;

		try {
			beginDecoding();

			try {
				var = (type == null) ? null : type.getTypeInfo(getProject());
			} catch (Exception ex) {
				throw DecoderException.wrapException(ex);
			}
			mTokenizer = new Tokenizer();
			data = doDecode(istream, var);
			if (constraintsEnabled()) {
				decValidate(data, null);
			}
		} catch (DecoderException ex) {
			if (tracingEnabled())
				trace(new XerTraceException(ex));
			throw ex;
		} finally {
			endDecoding();
		}
		return data;
	}




	public OutputStream encode(AbstractData object, OutputStream ostream)
		throws EncoderException {
		try {
			beginEncoding();
			// The null check sits inside the try so that endEncoding still runs after
			// beginEncoding.
			if (object == null) {
				throw new EncoderException(
					ExceptionDescriptor._bad_argument,
					null);
			}
			if (constraintsEnabled()) {
				encValidate(object, null);
			}
			TypeInfo type = null;
			try {
				type = object.getTypeInfo();
			} catch (Exception ex) {
				throw EncoderException.wrapException(ex);
			}
			doEncode(object, ostream, type);
		}
		catch (EncoderException ex) {
			if (tracingEnabled())
				trace(new XerTraceException(ex));
			throw ex;
		}
		finally {
  			endEncoding();
		}
		return ostream;
	}

 public void encodeValue(AbstractData elem,
                          TypeInfo type,
                          XerWriter ostream,
                          FieldInfo fieldInfo,
                          int elemNum,
			  String tag)
		throws EncoderException {
		// The nesting level is restored in the finally block, so an exception thrown deep in a
		// value cannot leave the level raised for the next encode.
		int entryNestingLevel = mNestingLevel;
		try {
			if (!type.isUseableByXER())
				throw new EncoderException(ExceptionDescriptor._rules_not_supp_err, null, "XER");

			XerPrimitive primitive = primitive(elem);

			boolean tracing = tracingEnabled();
			if (tracing)
				trace(new XerTraceBeginType(Debug.typeName(type), Debug.builtinName(elem, type), tag));
			ostream.startTag(tag);
                        mNestingLevel++;
			// A user class that implements XERCoderInterface writes its own content between the
			// tags, but only when that interface is enabled on the coder.
			if (isXERCoderInterfaceEnabled() && type.isUserClass() && elem instanceof XERCoderInterface) {
                                ((XERCoderInterface)elem).encode(ostream);
			}
			else {
				primitive.encode(this, elem, type, ostream);
                        }
			ostream.endTag(tag);
			if (tracing)
				trace(new XerTraceEndType());
		}
		catch (Exception ex) {
			EncoderException e = EncoderException.wrapException(ex);
			// Each enclosing level appends its own context as the exception propagates, so the
			// trace runs from the innermost value outwards.
			e.appendToContextTrace(EncoderException.constructContext(type, fieldInfo, elemNum));
			throw e;
		} finally {
			mNestingLevel = entryNestingLevel;
		}
	}

	public AbstractData decodeValue(
		 AbstractData data,
		 TypeInfo type,
		 XerReader reader,
		 FieldInfo field,
		 int element,
		 String tag,
		 boolean skipTag)
		throws DecoderException {
                // The level is raised before the try, and the finally block puts back the value it
                // had on entry.
                int entryNestingLevel = mNestingLevel++;
		try {
			if (!type.isUseableByXER())
				throw new DecoderException(ExceptionDescriptor._rules_not_supp_err, null, "XER");
			XerPrimitive primitive = primitive(data);
			boolean tracing = tracingEnabled();
			if (tracing)
				trace(new XerTraceBeginType(Debug.typeName(type), Debug.builtinName(data, type), tag));
                        if (!skipTag) {
                        String name = decodeStartTag(reader);
		            if (!name.equals(tag))
			        throw new DecoderException(ExceptionDescriptor._xml_invalid_start_tag, null, name);
                             }
			// The token that opened this element is saved now because primitive.decode reads
			// further tokens and overwrites mTokenID.
			int token = mTokenID;
			String endTag = tag;
                        data = primitive.decode(this, data, type, reader);
                        // only a start tag (1) needs a matching end tag
                        if (endTag != null && token == 1)
				decodeEndTag(reader, endTag);
			if (tracing)
				trace(new XerTraceEndType());
		} catch (Exception ex) {
                    // exception context is chained only while nesting is below 64
                    throw toDecoderException(ex, data, type, field, element, (mNestingLevel < 64));
		} catch (OutOfMemoryError e) {
                    // OutOfMemoryError is an Error, not an Exception, so the catch above does not
                    // see it.
                    throw toDecoderException(ExceptionDescriptor._out_stor, null, null, data, type, field, element, true);
		} finally {
                	mNestingLevel = entryNestingLevel;
              	}

		// Registration happens only after a successful decode and only for components (field is
		// null at top level); the resolver later decodes these open types in doDecode.
		if (field != null) {
			// option 8: open types are decoded
			if (getOption(8)) {
                        	if (field.isReferencedByOpenType())
                            		mResolver.registerField(data, field);
                		}
           	     }
		return data;
	}
	
	public String decodeTag(XerReader mSource) throws DecoderException, IOException {
		mTokenID = mTokenizer.nextToken(mSource);
		// accept a start tag (1), an empty element tag (4) or an end tag (2)
		if (mTokenID != 1 && mTokenID != 4 && mTokenID != 2) {
			throw new DecoderException(ExceptionDescriptor._xml_start_tag_or_empty_tag_expected, null,
				"got " + mTokenizer.formatToken());
               }
		mTag = mTokenizer.getName();
		return mTag;
      }

	public String decodeStartTag(XerReader mSource) throws DecoderException, IOException {
		// The tokenizer is created lazily so this method also works when called outside decode.
		if (mTokenizer == null)  mTokenizer = new Tokenizer();

		mTokenID = mTokenizer.nextToken(mSource);
		// accept a start tag (1) or an empty element tag (4)
		if (mTokenID != 1 && mTokenID != 4) {
			throw new DecoderException(ExceptionDescriptor._xml_start_tag_or_empty_tag_expected, null,
				"got " + mTokenizer.formatToken());
                }	
		mTag = mTokenizer.getName();
		return mTag;
        }

	public void decodeEndTag(XerReader mSource, String tag) throws DecoderException, IOException {
		mTokenID = mTokenizer.nextToken(mSource);
		// 2: end tag
		if (mTokenID != 2) {
			throw new DecoderException(ExceptionDescriptor._xml_end_tag_expected, null,
				"got " + mTokenizer.formatToken());
                        }
		mTag = mTokenizer.getName();
		if (!mTag.equals(tag)) {
			throw new DecoderException(ExceptionDescriptor._xml_tags_mismatch, null, mTag);
		}
	}
	public String decodeEmptyElementTag(XerReader mSource) throws DecoderException, IOException {
		mTokenID = mTokenizer.nextToken(mSource);
		// 4: empty element tag
		if (mTokenID != 4) {
			throw new DecoderException(ExceptionDescriptor._xml_empty_tag_expected, null,
				"got " + mTokenizer.formatToken());
                }
		mTag = mTokenizer.getName();
		return mTag;
	      }


	/**
	 * For a rigorous type, checks that this coder can be attached to the project.
	 *
	 * @param  type   The {@code TypeInfo} to be processed. 
	 *
	 * @return	{@code null} if the check was successful (or unnecessary).  Otherwise,
	 * 			an {@code ExceptionDescriptor} with information about the failure.
	 */
	private ExceptionDescriptor initPDUInfo(TypeInfo type)
	{
		//	if rigorous type then determine if project has been attached
		if ( type.isRigorous() )
		{
			Object attachedCoder = null;
			
			// try to attach coder to project
			if ( mProject != null )
				attachedCoder = mProject.attach(this);
			
			if ( attachedCoder == null )
				return ExceptionDescriptor._uae;
			else if ( attachedCoder != mProject )
			{
				if ( attachedCoder == this )
					return ExceptionDescriptor._expired;
				else
					return ExceptionDescriptor._uae1;
			}
		}
		
		return null;
	}
	
/**
 * Sends a trace event to the tracer (also for the primitives of this package).
 */
protected void trace(Object o) {
	super.trace(o);
    }

int getTraceLimit() {
    return getTracer().getTruncationLimit();
}

	/**
	 * Closes the tracer at the end of a coding, which ends the trace.
	 */
	protected void closeTracer() {
		trace(new XerTraceEnd());
		super.closeTracer();
	}

 /**
     *  Returns the version of this Coder.
     */
	public String toString() {
		return isCanonical() ? CXER_CODER : XER_CODER;
	}

	protected com.obvivia.coders.Tracer createTracer() {
		return new XerTracer();
	}

	/**
	 *  Returns the encoding rules of the coder's variant.
	 */
	public com.obvivia.asn1.EncodingRules getEncodingRules() {
		return isCanonical() ? com.obvivia.metadata.EncodedByCanonicalXER.rules
			: com.obvivia.metadata.EncodedByBasicXER.rules;
	}

	/**
	 * Should not be called except by framework
	 *
	 */
	protected void doEncode(AbstractData object, OutputStream ostream,
	    TypeInfo type)
		throws EncoderException {
		try {
			XerWriter writer;
			// An XerWriter passed in is used as is instead of being wrapped a second time.
			if (ostream instanceof XerWriter) {
				writer = (XerWriter)ostream;
			}
			else {
				writer = new XerWriter(ostream);
			}

			ExceptionDescriptor descriptor = initPDUInfo(type);
			if (descriptor != null)
				throw new EncoderException(descriptor, null);

			// The root element name is the XML form of the built-in type name unless the type
			// comes from a module other than "builtin"; then the type's own ASN.1 name is used.
			// The same rule is applied in doDecode for the PDU and for each open type.
			String name = asn1TypeNameToXml(object.getBuiltinTypeInfo().getASN1TypeName());
			if (!type.getASN1ModuleName().equalsIgnoreCase("builtin"))
				name = type.getASN1TypeName();

			// Indentation starts from zero for every encoding.
			mIndentLevel = 0;
			if (needXMLDeclaration()) {
				writer.write(getXMLDeclaration());
				newline(writer);
			}
			encodeValue(object, type, writer, null, -1, name);

			try {
				writer.flush();
			}
			catch (IOException ex) {
				throw EncoderException.wrapException(ex);
                        }
		} catch (EncoderException ex) {
			throw ex;
		} catch (Exception ex) {
			throw EncoderException.wrapException(ex);
		}
	}

	/**
	 * Should not be called except by framework
	 *
	 */
	protected AbstractData doDecode(InputStream istream,
                                                TypeInfo type)
		throws DecoderException {
		AbstractData data = null;
		AbstractData start = null;
		String tag;
		boolean decodedStartTag = false;

		Resolver resolver = null;
		// option 8: open types are decoded
		if (getOption(8)) {
			// The resolver is cleared so that fields registered during an earlier decode are not
			// resolved again.
			resolver = getResolver();
			resolver.reset();
		}

		InputStream openTypeStream;

		if (istream == null) {
			throw new DecoderException(ExceptionDescriptor._bad_argument, null);
		}
		mSource = new XerReader(istream);

		// With no type given, the PDU decoder picks the type from the name of the first start tag.
		// decodedStartTag then tells decodeValue not to read that tag a second time.
		if (type == null) {
			XPDUDecoder decoderInfo = getPDUDecoder();
			if (decoderInfo == null) {
				throw new DecoderException(ExceptionDescriptor._bad_argument, null);
                	       }
			try {
				tag = decodeStartTag(mSource);
               			decodedStartTag = true;
				data = decoderInfo.createInstance(tag, getProject());
			} catch (Exception ex) {
				throw DecoderException.wrapException(ex);
                              }
			// A start tag that names no known PDU gives _unknown_type.
			if (data == null) {
				throw new DecoderException(ExceptionDescriptor._unknown_type, null);
                    	      }
			try {
				type = data.getTypeInfo();
			} catch (Exception ex) {
				throw DecoderException.wrapException(ex);
                        	}
		} else {
			try {
				data = type.createInstance(getProject());
			} catch (Exception ex) {
				throw DecoderException.wrapException(ex);
			}
		}

		try {
			ExceptionDescriptor descriptor = initPDUInfo(type);
			if (descriptor != null)
				throw new DecoderException(descriptor, null);

			String name = asn1TypeNameToXml(data.getBuiltinTypeInfo().getASN1TypeName());
			if (!type.getASN1ModuleName().equalsIgnoreCase("builtin"))
				name = type.getASN1TypeName();

			start = decodeValue(data, type, mSource, null, -1, name, decodedStartTag);

			if (getOption(8)) {
				Resolver.Results results;
				// Decoding one open type can register further open-type fields, so batches are
				// processed until the resolver returns no more results. The reset before each
				// batch collects the new registrations for the next round.
				for (results = resolver.getResults(); results != null; results = resolver.getResults()) {
					resolver.reset();
					while (results.hasMoreResults()) {
						AbstractOpenType openType = results.nextOpenType();
						TypeInfo openTypeType = results.nextType();

						AbstractData openTypeDecoded = null;
						try {
							openTypeDecoded = openTypeType.createInstance(getProject());
						} catch (Exception ex) {
							throw DecoderException.wrapException(ex);
						}
						openTypeStream = openType.getEncodedValueAsStream();
						try {
							String name2 = asn1TypeNameToXml(openTypeDecoded.getBuiltinTypeInfo().getASN1TypeName());
							if (!openTypeType.getASN1ModuleName().equalsIgnoreCase("builtin"))
								name2 = openTypeType.getASN1TypeName();

							// mSource is replaced by a reader over the open type's stored
							// encoding; the outer stream has been fully decoded by this point.
							mSource = new XerReader(openTypeStream);
							openTypeDecoded = decodeValue(
									openTypeDecoded, openTypeType, mSource, null, -1, name2, false);
						}
						catch (DecoderException ex) {
							throw toDecoderException(ex, openType, null, null, -1, false);
						}
						finally {
							// Each open-type stream is closed whether or not its decode succeeded.
							openTypeStream.close();
						}

						openType.setDecodedValue(openTypeDecoded);
					}
				}
			}

		} catch (Exception ex) {
			// Any failure is reported together with the partially decoded value, which is null if
			// the top-level decode itself failed.
			throw toDecoderException(ex, start);
		}

		return (start);
	}

	/**
	 * Maps ASN.1 type names containing spaces, hyphens or keywords to their XER element names. For
	 * example, "BIT STRING" becomes "BIT_STRING", and EXTERNAL, INSTANCE OF, EMBEDDED PDV and
	 * CHARACTER STRING all become "SEQUENCE". Any other name, such as "INTEGER", is returned
	 * unchanged.
	 */
	public String asn1TypeNameToXml(String asn1TypeName) {
		// Keyword Exceptions
		switch (asn1TypeName.length()) {
			case 6: {
				if ("SET OF".equals(asn1TypeName)) {
					return "SET_OF";
				}
				break;
			}
			case 8: {
				if ("EXTERNAL".equals(asn1TypeName)) {
					return "SEQUENCE";
				}
				break;
			}
			case 10: {
				if ("BIT STRING".equals(asn1TypeName)) {
					return "BIT_STRING";
				}

				break;
			}
			case 11: {
				if ("SEQUENCE OF".equals(asn1TypeName)) {
					return "SEQUENCE_OF";
				}
				if ("INSTANCE OF".equals(asn1TypeName)) {
					return "SEQUENCE";
				}

				break;
			}
			case 12: {
				if ("OCTET STRING".equals(asn1TypeName)) {
					return "OCTET_STRING";
				}
				if ("RELATIVE-OID".equals(asn1TypeName)) {
					return "RELATIVE_OID";
				}
				if ("EMBEDDED PDV".equals(asn1TypeName)) {
					return "SEQUENCE";
				}

				break;
			}
			case 16: {
				if ("CHARACTER STRING".equals(asn1TypeName)) {
					return "SEQUENCE";
				}

				break;
			}
			case 17: {
				if ("OBJECT IDENTIFIER".equals(asn1TypeName)) {
					return "OBJECT_IDENTIFIER";
				}

				break;
			}
			case 21: {
				final String TYPE_IDENTIFIER_TYPE = "TYPE-IDENTIFIER.&Type";
				if (TYPE_IDENTIFIER_TYPE.equals(asn1TypeName)) {
					return "OPEN_TYPE";
				}

				break;
			}
		}

		//no exceptions - use standard mapping
		return asn1TypeName;
	}

   //    XML Input/Output Routines
  	/**
	 * If pretty output, write out a newline
	 * and then indent to the correct level.
	 *
	 * @param ostream The stream
	 */
	void newline(XerWriter ostream) throws IOException {
		if (!isCompact()) {
			ostream.write('\n');
			// The indent is level times width spaces; for example, level 3 with the default width
			// 2 writes six spaces.
			for (int i = mIndentLevel * mIndentWidth; i > 0; i--) {
				ostream.write(' ');
            		}
		}
	}

	void indent() {
		mIndentLevel++;
	}
	void undent() {
		// Unbalanced undent calls stop at zero, so the indent level never goes negative.
		if (mIndentLevel > 0) {
			--mIndentLevel;
       	}
	}

	/**
	 * Writes a character, escaping control characters and the XML
	 * markup characters '<', '>' and '&'.
	 * @param c The character
	 * @param ostream The stream
	 */
	void writeChar(int c, XerWriter ostream) throws IOException {
		// A control character below 0x20 that has an entry in ctlEscapes is written as an empty
		// element with that name. The c >= 0 test keeps a negative value from indexing the table.
		if (c >= 0 && c < 0x20 && Tokenizer.ctlEscapes[c] != null) {
			ostream.emptyElement(Tokenizer.ctlEscapes[c]);
	      		return;
		}
		if (c == '<') {
			ostream.write("&lt;");
			return;
		}
		if (c == '>') {
			ostream.write("&gt;");
	      	      	return;
		}
		if (c == '&') {
			ostream.write("&amp;");
	      	      	return;
		}
		// Characters other than control characters and '<', '>', '&' are written unescaped,
		// including quotes.
		ostream.writeChar(c);
	}

	public void writeBytes(byte[] b, int nbytes, OutputStream ostream) 
		throws IOException {
		ostream.write(b, 0, nbytes); 
     	 }

	int nextToken(XerReader istream) throws DecoderException, IOException {
	    mTokenID = mTokenizer.nextToken(istream);
	    return mTokenID;
        }

	void pushBack() {
	    mTokenizer.pushBack();
        }

	/**
	 * True while the current token is pushed back, to be read again.
	 */
	boolean isPushedBack() {
	    return mTokenizer.mUngetToken;
	}
	boolean isEmptyElement() {
	    // 4: empty element tag
	    return mTokenizer.getTokenID() == 4;
    	}

	boolean isEndTag() {
		// 2: end tag
		return mTokenizer.getTokenID() == 2;
      	}

	String getName() {
	    return mTokenizer.getName();
        }

	int getCharValue() {
	    return mTokenizer.getCharValue();
        }

	int getNextChar(XerReader mSource) throws DecoderException, IOException {
               return getNextChar(mSource, null);
        }

	/**
	 * Character data (8) returns its value, token 16 returns -1, and so does the end tag (2) of an
	 * element with no content, such as {@code <bits></bits>}: it is pushed back for the caller's
	 * decodeEndTag. Anything else is a mismatch. The message starts with what, which prints as
	 * "null" when the one-argument overload is used.
	 */
	int getNextChar(XerReader mSource, String what) throws DecoderException, IOException {
            mTokenID = mTokenizer.nextToken(mSource);
	    // 8: character data
	    if (mTokenID == 8)
		 return mTokenizer.getCharValue();
	    if (mTokenID == 16)
		return -1;
	    if (mTokenID == 2) {
		pushBack();
		return -1;
	    }
	    throw new DecoderException(ExceptionDescriptor._xml_item_mismatch, null,
			what + ": got " + formatToken());
	  }
	String getString(XerReader ostream) throws DecoderException, IOException {
	    // An empty element has no content, so no tokens are read.
	    if (isEmptyElement())  return "";

	    mAccumulator.setLength(0);
            // The loop ends on the first token that is not character data; that token is consumed
            // and stays the current token.
            while (mTokenizer.nextToken(ostream) == 8) {
		mAccumulator.append((char)mTokenizer.getCharValue());
            }
	    return mAccumulator.toString();
	 }

	/**
	 * The caller has already read the first character c0, so it is placed ahead of the remaining
	 * character data.
	 */
	String getString(XerReader ostream,  int c0) throws DecoderException, IOException {
	    mAccumulator.setLength(0);
	    mAccumulator.append((char)c0);
            while (mTokenizer.nextToken(ostream) == 8) {
		mAccumulator.append((char)mTokenizer.getCharValue());
            }
	    return mAccumulator.toString();
	 }

	// UCS-2 version
	String decodeString8(XerReader mSource) throws DecoderException, IOException {
		if (isEmptyElement())
			return "";

		int c;
	    	mAccumulator.setLength(0);
		// Escapes are recognized and whitespace is kept only while content is read; on normal
		// return both settings go back to their defaults.
		mTokenizer.setEscapeEnabled(true);
		mTokenizer.setWhiteSpaceIgnored(false);
		while (mTokenizer.nextToken(mSource) == 8) {
			c = mTokenizer.getCharValue();
			// Each value must fit in one Java char; for example, 0x1F600 is rejected rather than
			// split into a surrogate pair.
			if (c < 0 || c > 0xffff) {
				throw new DecoderException(ExceptionDescriptor._bad_UTF8_char,
					null, "character is too big for UCS-2");
			}
			mAccumulator.append((char)c);
		}
		mTokenizer.setEscapeEnabled(false);
		mTokenizer.setWhiteSpaceIgnored(true);
	        return mAccumulator.toString();
	 }

	// UCS-2 version
	String decodeString16(XerReader mSource) throws DecoderException, IOException {
		if (isEmptyElement())
			return "";

		int c;
	     	mAccumulator.setLength(0);
		mTokenizer.setEscapeEnabled(true);
		mTokenizer.setWhiteSpaceIgnored(false);
		while (mTokenizer.nextToken(mSource) == 8) {
			c = mTokenizer.getCharValue();
			if (c < 0 || c > 0xffff) {
				throw new DecoderException(ExceptionDescriptor._bad_UTF8_char,
					null, "character is too big for UCS-2");
			}
			mAccumulator.append((char)c);
		}
		mTokenizer.setEscapeEnabled(false);
		mTokenizer.setWhiteSpaceIgnored(true);
	        return mAccumulator.toString();
	 }

	// UCS-4 version
	int[] decodeString32(XerReader mSource) throws DecoderException, IOException {
		if (isEmptyElement()) {
			return new int[0];
	    	}

		int c;
		mIntAccumulator.reset();
		mTokenizer.setEscapeEnabled(true);
		mTokenizer.setWhiteSpaceIgnored(false);
		while (mTokenizer.nextToken(mSource) == 8) {
			c = mTokenizer.getCharValue();
			mIntAccumulator.append(c);
	        }
		mTokenizer.setEscapeEnabled(false);
		mTokenizer.setWhiteSpaceIgnored(true);
	        return mIntAccumulator.toIntArray();
	 }

	/**
	 * Skips the current element up to its matching end tag. Only tags with the same name as the
	 * opening tag change the depth count; differently named nested elements are read as ordinary
	 * tokens. An empty element returns at once.
	 */
	void skipContents(XerReader mSource) throws DecoderException, IOException {
		String startTag = mTag;
		int level = 1;
		if (isEmptyElement())
	              return;

	      mTokenizer.setEscapeEnabled(true);
	      do {
		  mSource.setMark();
		  mTokenID = mTokenizer.nextToken(mSource);
		  // an end tag (2) closes, a start tag (1) opens a nested element of the same name
		  if (mTokenID == 2 && startTag.equals(mTokenizer.getName())) {
			level--;
		  } else if (mTokenID == 1 && startTag.equals(mTokenizer.getName())) {
	        	level++;
		  }
	       } while (level > 0);
		mTokenizer.setEscapeEnabled(false);
	}

	/**
	 * startTagAlreadyEaten is not used; the behaviour is always that of skipContents(mSource).
	 */
	void skipContents(XerReader mSource, boolean startTagAlreadyEaten) throws DecoderException, IOException {
		skipContents(mSource);
	    }

/**
 * Traces an unknown extension on a line of its own, named by its element, its XML text below it.
 */
public void traceUnknownExtension(byte[] code) {
	String text = new String(code, StandardCharsets.UTF_8).trim();
	String name = text.startsWith("<") ? text.substring(1).split("[\\s/>]", 2)[0] : "";

	trace(new XerTraceElement(0));
	trace(new XerTraceBeginType(null, "unknown extension", name));
	trace(new XerTraceOpenType(text.getBytes(StandardCharsets.UTF_8)));
	trace(new XerTraceEndType());
    }

public void traceHugeUnknownExtension(int length) {
	trace(new XerTraceElement(0));
	trace(new XerTraceBeginType(null, "unknown extension", length + " octets"));
	trace(new XerTraceEndType());
    }

public String getXMLDeclaration() {
	return"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; 
}

	String formatToken() {
	    return mTokenizer.formatToken();
        }

	private String mTag = null;
	private Tokenizer mTokenizer = null;
	private XerReader mSource;
	/**
	 * Both accumulators are reused on every call; the strings and arrays returned from them are
	 * independent copies.
	 */
	private StringBuffer mAccumulator = new StringBuffer();
	private XerString32Accumulator mIntAccumulator = new XerString32Accumulator();
	protected int mIndentLevel = 0;
	protected int mIndentWidth = 2;
	private int mTokenID;

}
