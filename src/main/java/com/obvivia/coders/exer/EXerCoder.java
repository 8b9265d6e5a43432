/*
 * Encodes ASN.1 values as Extended XML Encoding Rules text and decodes such text back into values,
 * steered by the XER instructions attached to each TypeInfo. encode and decode wrap doEncode and
 * doDecode with begin/end bookkeeping, optional constraint validation and tracing. Both paths
 * recurse through encodeValue and decodeValue, which use the overloaded getPrimitive methods to
 * pick a per-type primitive that writes or reads the content. The primitives call back into the
 * token helpers here (getString, decodeString, decodeStartTag, decodeEndTag and the union, list
 * and embed-value state switches), which share one ETokenizer, the current tag mTag and several
 * mode flags. Decoding therefore has to go strictly in document order, and each start/end switch
 * pair has to bracket the work it affects.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.ASN1Type;
import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.asn1.AbstractOpenType;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.asn1.AbstractString32;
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
import com.obvivia.asn1.XASN1Project;
import com.obvivia.asn1.XERCoderInterface;
import com.obvivia.coders.Coder;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.Resolver;
import com.obvivia.coders.xer.XerString32Accumulator;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.SetInfo;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XERInfo;
import com.obvivia.metadata.XNamespace;
import com.obvivia.metadata.XPDUDecoder;
import com.obvivia.metadata.XPiORComment;
import com.obvivia.metadata.XTags;
import com.obvivia.metadata.XTagsProperties;
import com.obvivia.metadata.XUnionData;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.UTF8Reader;
import com.obvivia.util.UTF8Writer;
import com.obvivia.util.XNamespaceTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.io.Writer;
import java.util.Enumeration;

/**
* Coder to Encode Data Types in Extended XML Encoding Rules.
*
* EXerCoder extends com.obvivia.coders.Coder
*
* It is possible to obtain the following variants:
*   - EXerCoder.cBASIC_EXER
*
* Coder-specific options:
*   - EXerCoder.cCOMPACT - compact mode;
*   - EXerCoder.cNO_XML_DECLARATION - no XML declaration.
*
*/
public class
EXerCoder extends Coder
{
    /**
     * The encoder/decoder name.
     *
     */
    public static final String EXER_CODER = "Extended XML Encoding Rules (EXER) Coder";

    /**
     * Defines basic EXer variant.
     *
     */
    public static final int cBASIC_EXER	= 30;

    /**
     * Compact mode: removal of all default attributes.
     *
     */
    public static final int cCOMPACT       =	0x80;

    /**
     * When set, no XML declaration is produced by the encoder.
     *
     */
    public static final int cNO_XML_DECLARATION =    0x100;

    /**
     * mIndentLevel is reset to 0 at the start of every encode. mIndentWidth is handed to the
     * writer in doEncode, so a new width from setIndentWidth only takes effect on the next encode.
     */
    protected int                 mIndentLevel  = 0;
    protected int                 mIndentWidth  = 2;

    /**
     * The writer is created on the first encode and then reopened on each new output stream.
     * mSource is replaced on every decode. The tokenizer is created once and reset at the start of
     * each decode.
     */
    protected EXerWriter          mWriter        = null;
    protected EXerReader          mSource        = null;
    private   ETokenizer          mTokenizer     = null;
    /**
     * Holds the embed-values containers in use while encoding or decoding. It is reset at the
     * start of every encode and decode, so no entries carry over from an earlier call.
     */
    protected EmbedValueStack     mEmbValuesStack = new EmbedValueStack();

    /**
     * Written as the XML prolog in doEncode unless the cNO_XML_DECLARATION option bit is set.
     */
    protected static final String cXML_DECLARATION =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Contains the encoding name -- used during decoding.
     *
     */
    public    String              mEncoding           = "UTF-8";
    private   StringBuffer        mAccumulator        = new StringBuffer();
    /**
     * Shared integer buffer used by decodeString32 and utf8ToUcs4. Each of them resets it first,
     * so a result must be taken out through toIntArray before the next call reuses the buffer.
     */
    XerString32Accumulator        mIntAccumulator     = new XerString32Accumulator();
    /**
     * The most recent start or empty-element tag read. checkAttributes, skipContents,
     * reencodeStartTag and the end-tag checks read it, so it has to be set before those are
     * called.
     */
    ETokenizer.Tag                mTag;

    /**
     * Deferred attribute start. When an attribute value's type has both useQname and useUnion,
     * encodeValue stores the name here instead of opening the attribute. The next nested value
     * whose tags lack useQname then opens the attribute and clears both fields.
     */
    String qname_name = null;
    com.obvivia.metadata.XNamespace qname_namespace = null;

    /**
     * Mode switches for the decoder, turned on and off by the start/end pairs further down. Each
     * is a single boolean rather than a counter, so an inner end call also clears the flag for any
     * enclosing region.
     */
    boolean mDecodeUnion = false;
    boolean mDecodingEmptyContent = false;
    boolean mIsInList = false;
    boolean mIsInAttributeList = false;
    boolean mNextValueIsAttribute = false;
    /**
     * Both are cleared at the start of every decode, so an error flagged during one decode does
     * not affect the next.
     */
    boolean mFatalDecodingError = false;
    /**
     * A pending decoding error. If the expected tag is missing, decodeStartTag and decodeEndTag
     * throw this exception instead of their own. A successful tag read clears it.
     */
    protected DecoderException mSuspendedException = null;
    /**
     * Reset to false at the start of each encode. It is set and read through setParentIsUseType
     * and isParentUseType.
     */
    protected boolean mParentIsUseType = false;

    /**
     *
     * Constructs an instance of the EXerCoder class.
     *
     */
    public EXerCoder() {
    }

    /**
     *
     * Constructs an instance of the EXerCoder class. Uses the project,
     * specified by project parameter, as the basis for EXer encoding.
     *
     *
     * @param   project     The ASN.1 project that will be used as the
     *      basis for EXer encoding.
     *
     */
    public EXerCoder(ASN1Project project) {
        super(project);
    }

    /**
     *
     * Initializes the EXer coder.
     *
     * @param   project     The ASN.1 project that will be used as the
     *      basis for EXer encoding.
     *
     * @param   options     The options that will be used during EXer
     *      encoding.
     *
     * @param   variant     The variant for EXer encoding/decoding.
     *
     * @param   flags       The coder flags.
     *
     */
    protected
    EXerCoder(ASN1Project project, int options, int variant, int flags) {
        super(project, options, variant, flags);
    }

    /**
     *
     * Provides the default variant for EXer: EXerCoder.cBASIC_EXER.
     *
     * @return  Default variant for EXer encoding/decoding.
     *
     */
    public int
    defaultVariant() {
        return cBASIC_EXER;
    }

    /**
     *
     * Returns all the options that can be used by Sender/Receiver for EXer
     * encoding/decoding: the common coder options plus EXerCoder.cCOMPACT
     * and EXerCoder.cNO_XML_DECLARATION.
     *
     * @return  All the options that can be used by Sender/Receiver for EXer
     *  encoding/decoding.
     *
     */
    protected int
    validOptions() {
        // Adds the two coder-specific bits to the common option mask, so callers can set cCOMPACT
        // (0x80) and cNO_XML_DECLARATION (0x100) along with the shared options.
        return getValidOptions() | cCOMPACT | cNO_XML_DECLARATION;
    }

    /**
     *
     * Checks whether a provided variant is valid for EXer
     * encoding/decoding.
     *
     * @param   variant     The processed variant.
     *
     * @return  True if a provided variant is valid.
     *
     */
    protected boolean
    validVariant(int variant) {
        // cBASIC_EXER (30) is the only variant this coder accepts. Any other value is reported as
        // invalid.
        if (variant == cBASIC_EXER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * Checks whether the cCOMPACT flag is set on. If it is set on, no
     * default attributes are emitted by the encoder.
     *
     */
    final boolean
    isCompact() {
        // Tests the cCOMPACT bit in mOptions. With it set, default attributes are left out of the
        // output.
        return ((mOptions & cCOMPACT) != 0);
    }

    /**
     *
     * Checks whether the flag cNO_XML_DECLARATION is set on. If it is set on, no
     * XML declaration is produced by the encoder.
     *
     * Note: by default, an XML declaration takes the form <?xml version=\"1.0\"
     * encoding=\"UTF-8\"?>
     *
     */
    final boolean
    needXMLDeclaration() {
        // The test is inverted: the declaration is written by default, and setting the bit
        // suppresses it.
        return ((mOptions & cNO_XML_DECLARATION) == 0);
    }



    /**
     *
     * Gets the current indent width setting. The default indent width is 2.
     *
     * @return The indent width.
     */
    public int
    getIndentWidth() {
        return mIndentWidth;
    }

    /**
     *
     *
     * Use this method to set the indent width. The default indentation is 2.
     *
     */
    public void
    setIndentWidth(int w) {
        // Not validated. The value is only copied into the writer when doEncode next runs.
        this.mIndentWidth = w;
    }

    /**
     * Gets a stack of Embed Values Containers.
     *
     * @return A stack EmbedValueStack formed by AbstractContainer instances.
     *
     */
    public EmbedValueStack
    getEmbedValues() {
        // Returns the coder's own stack object, so changes made by the caller affect the current
        // coding.
        return mEmbValuesStack;
    }


    /**
     *
     * Extracts primitive object for BOOLEAN class.
     *
     * @param   b   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(BOOLEAN b) {
        // Each getPrimitive overload returns one shared primitive instance for its ASN.1 kind. The
        // matching overload is reached through AbstractData.selectPrimitive in primitive(), which
        // dispatches on the value's runtime class.
        return EXerBOOLEAN.getInstance();
    }

    /**
     *
     * Extracts primitive object for INTEGER class.
     *
     * @param   i   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(INTEGER i) {
        return EXerINTEGER.getInstance();
    }

    /**
     *
     * Extracts primitive object for BitString class.
     *
     * @param   b   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(BitString b) {
        return EXerBitString.getInstance();
    }

    /**
     *
     * Extracts primitive object for OctetString class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(OctetString o) {
        return EXerOctetString.getInstance();
    }

    /**
     *
     * Extracts primitive object for Null class.
     *
     * @param   n   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(Null n) {
        return EXerNULL.getInstance();
    }

    /**
     *
     * Extracts primitive object for ObjectIdentifier class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(ObjectIdentifier o) {
        return EXerObjectIdentifier.getInstance();
    }

    /**
     *
     * Extracts primitive object for RelativeObjectIdentifier class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(RelativeObjectIdentifier o) {
        // A relative OID is written and read by the same primitive as a full OBJECT IDENTIFIER.
        return EXerObjectIdentifier.getInstance();
    }

    /**
     *
     * Extracts primitive object for ObjectIdentifierIri class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(ObjectIdentifierIri o) {
        // The IRI-based identifier types are handled as UTF8String16 text, with no primitive of
        // their own.
        return EXerUTF8String16.getInstance();
    }

    /**
     *
     * Extracts primitive object for RelativeObjectIdentifierIri class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(RelativeObjectIdentifierIri o) {
        return EXerUTF8String16.getInstance();
    }

    /**
     *
     * Extracts primitive object for ObjectDescriptor class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(ObjectDescriptor o) {
        // ObjectDescriptor and most restricted character string types share the generic EXerString
        // primitive.
        return EXerString.getInstance();
    }



    /**
     *
     * Extracts primitive object for Enumerated class.
     *
     * @param   e   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(Enumerated e) {
        return EXerEnumerated.getInstance();
    }


    /**
     *
     * Extracts primitive object for Sequence class.
     *
     * @param   s   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(Sequence s) {
        // Sequence, and also InstanceOf, External, EmbeddedPDV and UnrestrCharacterString below,
        // are all encoded as SEQUENCE structures by EXerSequence.
        return EXerSequence.getInstance();
    }

    /**
     *
     * Extracts primitive object for SequenceOf class.
     *
     * @param   s   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object getPrimitive(SequenceOf s) {
        // SequenceOf and SetOf share EXerContainer, so both use the same element-list encoding.
        return EXerContainer.getInstance();
    }

    /**
     *
     * Extracts primitive object for Set class.
     *
     * @param   s   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object getPrimitive(Set s) {
        return EXerSet.getInstance();
    }

    /**
     *
     * Extracts primitive object for RelaySafeSequence class.
     *
     */
    protected Object getPrimitive(RelaySafeSequence s) {
        return EXerRelaySafeSequence.getInstance();
    }

    /**
     *
     * Extracts primitive object for RelaySafeSet class.
     *
     */
    protected Object getPrimitive(RelaySafeSet s) {
        return EXerRelaySafeSet.getInstance();
    }

    /**
     *
     * Extracts primitive object for SetOf class.
     *
     * @param   s   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object getPrimitive(SetOf s) {
        return EXerContainer.getInstance();
    }


    /**
     *
     * Extracts primitive object for NumericString class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object getPrimitive(NumericString o) {
        return EXerString.getInstance();
    }

    /**
     *
     * Extracts primitive object for PrintableString class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(PrintableString o) {
        return EXerString.getInstance();
    }

    /**
     *
     * Extracts primitive object for TeletexString class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(TeletexString o) {
        return EXerString.getInstance();
    }

    /**
     *
     * Extracts primitive object for VideotexString class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object getPrimitive(VideotexString o) {
        return EXerString.getInstance();
    }

    /**
     *
     * Extracts primitive object for IA5String class.
     *
     * @param   t   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object getPrimitive(IA5String t) {
        return EXerString.getInstance();
    }

    /**
     *
     * Extracts primitive object for UTCTime class.
     *
     * @param   t   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object getPrimitive(UTCTime t) {
        return EXerUTCTime.getInstance();
    }

    /**
     *
     * Extracts primitive object for GeneralizedTime class.
     *
     * @param   t   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object getPrimitive(GeneralizedTime t) {
        return EXerGeneralizedTime.getInstance();
    }

    /**
     *
     * Extracts primitive object for AbstractISO8601Time class.
     *
     * @param   c   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(AbstractISO8601Time c) {
        return EXerISO8601Time.c_primitive;
    }

    /**
     *
     * Extracts primitive object for ISO8601String class.
     *
     * @param   s   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(ISO8601String s) {
        return EXerISO8601String.c_primitive;
    }

    /**
     *
     * Extracts primitive object for GraphicString class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(GraphicString o)  {
        return EXerString.getInstance();
    }

    /**
     *
     * Extracts primitive object for VisibleString class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(VisibleString o)  {
        return EXerString.getInstance();
    }

    /**
     *
     * Extracts primitive object for GeneralString class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(GeneralString o)  {
        return EXerString.getInstance();
    }

    /**
     *
     * Extracts primitive object for UTF8String class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(UTF8String o)  {
        // UTF8String maps to EXerRawUTF8, while the 16- and 32-bit variants below use their own
        // primitives.
        return EXerRawUTF8.getInstance();
    }

    /**
     *
     * Extracts primitive object for UTF8String16 class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(UTF8String16 o)  {
        return EXerUTF8String16.getInstance();
    }

    /**
     *
     * Extracts primitive object for UTF8String32 class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(UTF8String32 o)  {
        // 32-bit string values, including UniversalString further down, go through EXerString32,
        // which works on int code points.
        return EXerString32.getInstance();
    }

    /**
     *
     * Extracts primitive object for BMPString class.
     *
     * @param   o   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(BMPString o)  {
        return EXerString.getInstance();
    }


    /**
     *
     * Extracts primitive object for Choice class.
     *
     * @param   c   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(Choice c) {
        return EXerChoice.c_primitive;
    }

    /**
     *
     * Extracts primitive object for OpenType class.
     *
     * @param   t   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object getPrimitive(OpenType t) {
        return EXerOpenType.c_primitive;
    }

    /**
     *
     * Extracts primitive object for InstanceOf class.
     *
     * @param   io   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(InstanceOf io) {
        return EXerSequence.getInstance();
    }

    /**
     *
     * Extracts primitive object for DeferredComponent class.
     *
     * @param   oc   Provided object.
     *
     * @return  The object that implements the EXerPrimitive interface.
     *
     */
    protected Object
    getPrimitive(DeferredComponent oc) {
        // DeferredComponent has no EXer primitive and maps to Unimplemented.
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeInteger i) {
        return EXerHugeInteger.getInstance();
    }

    protected Object getPrimitive(Real r) {
        return EXerReal.getInstance();
    }

    protected Object getPrimitive(DecimalReal r) {
        return EXerDecimalReal.getInstance();
    }

    protected Object getPrimitive(MixedReal r) {
        // MixedReal shares the REAL primitive. DecimalReal has a separate one.
        return EXerReal.getInstance();
    }

    protected Object getPrimitive(External e) {
        return EXerSequence.getInstance();
    }

    protected Object getPrimitive(EmbeddedPDV e) {
        return EXerSequence.getInstance();
    }

    protected Object getPrimitive(UnrestrCharacterString s) {
        return EXerSequence.getInstance();
    }

    protected Object getPrimitive(UniversalString s) {
        return EXerString32.getInstance();
    }

    // No EXer primitive codes contained values or values kept in storage.
    protected Object getPrimitive(ContainingBitString b) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(ContainingOctetString o) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeBitString b) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeOctetString o) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeString s) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeBMPString s) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeUTF8String16 s) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeOpenType t) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeDeferredComponent c) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeSequenceOf s) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeSetOf s) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeRelaySafeSequence s) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeRelaySafeSet s) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeRelaySafeChoice c) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeContainingBitString b) {
        return Unimplemented.c_primitive;
    }

    protected Object getPrimitive(HugeContainingOctetString o) {
        return Unimplemented.c_primitive;
    }


    /**
     *
     * Obtains EXer Primitive from ASN.1 data by means of selectPrimitive()
     * method of AbstractData.
     *
     * @param   data    The processed ASN.1 data.
     *
     * @return  EXer Primitive class.
     *
     */
    protected EXerPrimitive
    primitive(AbstractData data) {
        // The cast assumes every getPrimitive overload returns an EXerPrimitive. selectPrimitive
        // calls back the overload that matches the value's class.
        return (EXerPrimitive)data.selectPrimitive(this);
    }

    /**
     * beginEncoding runs before the null check, so the endEncoding in finally is always paired
     * with it. Constraint validation, when enabled, runs before any output is written. Errors are
     * traced and then rethrown unchanged.
     */
    public OutputStream
    encode(AbstractData data, OutputStream out)
    throws EncoderException {
        try {
            beginEncoding();
            if (data == null) {
                throw new EncoderException(
                    ExceptionDescriptor._bad_argument, null);
            }

            if (constraintsEnabled()) {
                encValidate(data, null);
            }

            TypeInfo typeInfo = null;
            try {
                // Any failure while getting the type metadata is wrapped as an EncoderException,
                // so callers only see that one checked type.
                typeInfo = data.getTypeInfo();
            } catch (Exception e) {
                throw EncoderException.wrapException(e);
            }
            doEncode(data, out, typeInfo);
            return out;
        } catch (EncoderException e) {
            if (tracingEnabled())
                trace(new EXerTraceException(e));
            throw e;
        } finally {
            endEncoding();
        }
    }


    public final boolean
    isPDUDetectionAvailable() {
        // PDU detection works only when the project carries XER info that has an EXer PDU decoder.
        return (getPDUDecoder() != null);
    }

    protected XPDUDecoder
    getPDUDecoder() {
        // The project is cast to XASN1Project, so a project of another class causes a
        // ClassCastException. A null project or missing XER info gives null.
        XASN1Project xProject = (XASN1Project)getProject();

        if (xProject != null) {
            XERInfo xei = xProject.getXERInfo();

            if (xei != null) {
                return xei.getEXerPDUDecoder();
            }
        }

        return null;
    }

    /**
     *
     * Decodes an EXer data stream.
     *
     * @param   in          Decoding input.
     *
     * @param   dataType    The type of data that is being decoded.
     *                      If this argument is null, the decoder will
     *                      try to decode EXer input in PDU mode.
     *
     * @return  The decoded data.
     *
     * @exception DecoderException
     *          Thrown if decoding failed.
     *
     */
    public AbstractData
    decode(InputStream in, AbstractData dataType)
    throws DecoderException {
        // Error state from a previous decode is cleared before anything else, so a new decode
        // never starts in a failed state.
        mFatalDecodingError = false;
        mSuspendedException = null;

        try {
            AbstractData data = null;

            beginDecoding();
            TypeInfo dataTypeInfo = null;
            try {
                // A null dataType leaves dataTypeInfo null, which makes doDecode pick the type
                // from the first element name (PDU mode).
                dataTypeInfo =
                    (dataType == null) ? null : dataType.getTypeInfo();
            } catch (Exception e) {
                throw DecoderException.wrapException(e);
            }
            data = doDecode(in, dataTypeInfo);

            // Validation runs on the fully decoded value, after any deferred open types have been
            // resolved in doDecode.
            if (constraintsEnabled()) {
                decValidate(data, null);
            }

            return data;
        } catch (DecoderException e) {
            if (tracingEnabled())
                trace(new EXerTraceException(e));
            throw e;
        } finally {
            endDecoding();
        }
    }


    /**
     * Same flow as the AbstractData overload, except the TypeInfo comes from the ASN1Type looked
     * up in this coder's project.
     */
    public AbstractData
    decode(InputStream in, ASN1Type dataType)
    throws DecoderException {
        mFatalDecodingError = false;
        mSuspendedException = null;

        try {
            AbstractData data = null;

            beginDecoding();
            TypeInfo dataTypeInfo = null;
            try {
                dataTypeInfo =
                    (dataType == null) ? null : dataType.getTypeInfo(getProject());
            } catch (Exception e) {
                throw DecoderException.wrapException(e);
            }
            data = doDecode(in, dataTypeInfo);

            if (constraintsEnabled()) {
                decValidate(data, null);
            }

            return data;
        } catch (DecoderException e) {
            if (tracingEnabled())
                trace(new EXerTraceException(e));
            throw e;
        } finally {
            endDecoding();
        }
    }


    protected XNamespace[]
    getNamespaces() {
        // Same lookup chain as getPDUDecoder. The result feeds the tokenizer's known namespaces at
        // the start of each decode.
        XASN1Project xProject = (XASN1Project)getProject();

        if (xProject != null) {
            XERInfo xei = xProject.getXERInfo();

            if (xei != null) {
                return xei.getNamespaces();
            }
        }

        return null;
    }

    protected void
    doEncode(AbstractData data, OutputStream out, TypeInfo typeInfo)
    throws EncoderException {
        try {
            // State that must not leak from a previous encode is reset before anything is written.
            mParentIsUseType = false;
            if (mWriter == null) { mWriter = new EXerWriter(out, this); }
            // open binds the reused writer to this call's stream, so every encode writes to its
            // own out.
            mWriter.open(out);
            mWriter.setIndentWidth(mIndentWidth);

            mEmbValuesStack.reset();

            // Licensing and attachment check for rigorous types. A non-null descriptor stops the
            // encode before any output is produced.
            ExceptionDescriptor ed = initPDUInfo(typeInfo);
            if (ed != null) {
                throw new EncoderException(ed, null);
            }

            String pduName = null;
            XNamespace pduNamespace = null;
            XTags tags = getXERInstructions(typeInfo);
            // For an anyElement PDU no name or namespace is computed, so encodeValue receives a
            // null name and writes no enclosing element.
            if (tags == null || !tags.isAnyElement()) {
                pduName = getElementName(typeInfo, true, null);
                pduNamespace = getElementNamespace(typeInfo);
            }

            String prolog = null;
            mIndentLevel = 0;

            // The declaration is only queued here as the prolog. The newline is requested right
            // away so that it follows the declaration.
            if (needXMLDeclaration()) {
                prolog = EXerCoder.cXML_DECLARATION;
                mWriter.addNewline();
            }

            mWriter.setXMLProlog(prolog);

            // All namespaces the value will need are collected from the whole value tree before
            // startDocument, so the writer can declare them all up front.
            XNamespace[] namespaces =
                extractRequiredNamespaces(data, typeInfo);

            mWriter.initNamespaceTable(namespaces);

            mWriter.startDocument();
            // A null field and index -1 mark the top level. decodeValue uses the same pair to
            // recognise the PDU.
            encodeValue(data, typeInfo, mWriter, null, -1, pduName, pduNamespace);
            mWriter.endDocument();
        } catch (EncoderException e) {
            throw e;
        } catch (Exception e) {
            throw EncoderException.wrapException(e);
        }
    }


    protected AbstractData
    doDecode(InputStream in, TypeInfo dataTypeInfo)
    throws DecoderException {
        AbstractData data = null;
        TypeInfo info = null;
        Resolver resolver = null;

        // When option 8 is set, a Resolver is used to decode open types after the fields that
        // select their types. It is reset so results from an earlier decode are dropped.
        if (getOption(8)) {
            resolver = getResolver();
            resolver.reset();
        }

        if (in == null) {
            throw new DecoderException(ExceptionDescriptor._bad_argument, null);
        }

        // A fresh reader is made for every decode. The tokenizer is reused but reset, so no tokens
        // or nesting from an earlier input remain.
        mSource = new EXerReader(in);

        if (mTokenizer == null) {
            mTokenizer = new ETokenizer();
        }

        mTokenizer.resetState();
        mEmbValuesStack.reset();

        mTokenizer.setKnownNamespaces(getNamespaces());
        try {
            // The first token is read to look for an XML declaration. Any other token is pushed
            // back so the element parsing below sees it.
            int tokenKind = mTokenizer.nextToken(mSource, 8);

            // token kind 1: XML declaration
            if (tokenKind == 1) {
                setEncoding(mTokenizer.getStringToken());

                // Without relaxed decoding, only US-ASCII and UTF-8 are accepted. For example,
                // encoding="ISO-8859-1" fails with _xml_enc_format.
                if (!mEncoding.equalsIgnoreCase("US-ASCII") &&
                        !mEncoding.equalsIgnoreCase("UTF-8") &&
                        !relaxedDecodingEnabled()) {
                    throw new DecoderException(
                        ExceptionDescriptor._xml_enc_format, null, mEncoding);
                }
            } else {
                mTokenizer.pushbackToken();
            }
        } catch (Exception ioe) {
            throw DecoderException.wrapException(ioe);
        }

        boolean dontReadTag = false;

        if (dataTypeInfo == null) {
            // In PDU mode the first start tag selects the type to decode
            XPDUDecoder pduDecoder = getPDUDecoder();
            if (pduDecoder == null) {
                throw new DecoderException(ExceptionDescriptor._bad_argument, null);
            }

            try {
                // The first start tag is read here to choose the PDU type. dontReadTag then tells
                // decodeValue not to read it a second time.
                mTag = decodeStartTag(mSource);
                dontReadTag = true;
                data = pduDecoder.createInstance(
                    mTag.getLocalName(), getProject(), mTag.getNamespace());
            } catch (Exception e) {
                throw DecoderException.wrapException(e);
            }

            // An element name that the PDU decoder cannot map to a type fails with _unknown_type.
            if (data == null) {
                throw new DecoderException(ExceptionDescriptor._unknown_type, null);
            } else {
                try {
                    info = data.getTypeInfo();
                } catch (Exception e) {
                    throw DecoderException.wrapException(e);
                }
            }
        } else {
            try {
                // With a known type, an empty instance is created and filled by decodeValue, which
                // reads its own start tag.
                data = dataTypeInfo.createInstance(getProject());
            } catch (Exception e) {
                throw DecoderException.wrapException(e);
            }
            info = dataTypeInfo;
        }

        AbstractData decoded = null;

        try {
            ExceptionDescriptor ed = initPDUInfo(info);
            if (ed != null) {
                throw new DecoderException(ed, null);
            }

            String pduName = getElementName(info, true, null);
            XNamespace pduNamespace = getElementNamespace(info);

            // decodeValue returns the decoded value. It may be a different object from data, for
            // example a cloned default.
            decoded = decodeValue(data, info, mSource, null, -1, mTag, dontReadTag);

            if (getOption(8)) {
                Resolver.Results results = null;
                // Each pass takes the pending open types, resets the resolver and decodes them.
                // Decoding can register more fields, so the loop runs until getResults returns
                // null.
                while ((results = resolver.getResults()) != null) {
                    resolver.reset();

                    while (results.hasMoreResults()) {
                        AbstractOpenType aot = results.nextOpenType();
                        TypeInfo ti = results.nextType();

                        AbstractData ad = null;
                        try {
                            ad = ti.createInstance(getProject());
                        } catch (Exception e) {
                            throw DecoderException.wrapException(e);
                        }

                        InputStream inn = aot.getEncodedValueAsStream();

                        // The open type came before the fields that select its type: its saved
                        // text is decoded now, as an element named after that type.
                        try {
                            ad = decodeValue(ad, ti, new EXerReader(inn), null, -1, null, false);
                        } finally {
                            inn.close();
                        }

                        // The decoded value is stored back into the open type, so the value tree
                        // returned to the caller contains it.
                        aot.setDecodedValue(ad);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is converted to a DecoderException that carries whatever part of the
            // value was decoded.
            throw toDecoderException(e, decoded);
        }

        return decoded;
    }

    String
    getString(EXerReader source)
    throws DecoderException, IOException {
        // In element content that is empty and not whitespace-only, "" is returned without
        // reading. Attribute values are always read, because an attribute's text is not governed
        // by element emptiness.
        if (!decodingAttribute() && isEmptyContent() && !isWhitespaceContent()) {
            return "";
        } else {
            int tokenFlag = 0x10;

            if (isInList()) {
                tokenFlag |= 0x80;
            }

            // Bit 0x10 is always requested, and 0x80 is added inside a list. The string read is
            // the result.
            mTokenizer.nextToken(source, tokenFlag);

            return mTokenizer.getStringToken();
        }
    }

    int
    getNextChar(EXerReader source, String errorContext, int specialCharOption)
    throws DecoderException, IOException {
        // Reads one token with the caller's flag. A character gives its code, and the end of the
        // value gives -1.
        int token = mTokenizer.nextToken(source, specialCharOption);

        // 6: character, 8: end tag, -1: end of input
        if (token == 6) {
            return mTokenizer.getCharToken();
        } else if (token == 8) {
            // An end tag is pushed back, so the caller's later decodeEndTag still finds it.
            mTokenizer.pushbackToken();

            return -1;
        } else if (token == -1) {
            return -1;
        } else {
            // Any other token is a mismatch. errorContext names what was expected, and formatToken
            // shows what was found.
            throw new DecoderException(ExceptionDescriptor._xml_item_mismatch,
                null, errorContext + ": got " + mTokenizer.formatToken());
        }
    }

    String
    getString(EXerReader source, int tokenFlag)
    throws DecoderException, IOException {
        // Returns "" without reading when element content is empty and either is not whitespace or
        // the given flag asks for whitespace to be collapsed. Whitespace-only content therefore
        // still counts as empty under collapsing.
        if (!decodingAttribute() && isEmptyContent()
                && (!isWhitespaceContent()
                    || ETokenizer.collapseWhitespace(tokenFlag))) {
            return "";
        } else {
            tokenFlag |= 0x10;

            if (isInList()) {
                tokenFlag |= 0x80;
            }

            // 7: string
            if (mTokenizer.nextToken(source, tokenFlag) != 7) {
                mTokenizer.pushbackToken();

                return "";
            }

            return mTokenizer.getStringToken();
        }
    }

    boolean
    isEmptyElement() {
        return mTokenizer.getTokenKind() == 9;
    }


    boolean
    decodingAttribute() {
        return mTokenizer.isDecodingFromAttributeValue();
    }

    boolean
    isEmptyContent() {
        return mTokenizer.isEmpty();
    }

    boolean
    isWhitespaceContent() {
        return mTokenizer.isWhitespaceContent();
    }

    boolean
    isEndTag() {
        return mTokenizer.getTokenKind() == 8;
    }

    void pushbackToken() throws IOException {
        mTokenizer.pushbackToken();
    }

    void ungetChar(int ch) throws IOException {
        mTokenizer.ungetChar(ch);
    }


    int
    nextToken(EXerReader source, int tokenFlag)
    throws DecoderException, IOException {
        return mTokenizer.nextToken(source, tokenFlag);
    }

    int
    getCharToken() {
        return mTokenizer.getCharToken();
    }

    String
    getStringToken() {
        return mTokenizer.getStringToken();
    }

    ETokenizer.Tag
    getTagToken() {
        return mTokenizer.getTagToken();
    }

    void selectAttribute(int i) {
        mTokenizer.selectAttribute(i);
    }

    void doneAttribute() {
        mTokenizer.doneAttribute();
    }

    public XNamespace
    getNamespace(String prefix) {
        return mTokenizer.getNamespace(prefix);
    }

    /**
     * Both a start tag and an empty-element tag are accepted. On success the suspended error is
     * cleared and mTag is updated. Otherwise a pending suspended error is thrown in preference to
     * the generic one.
     */
    protected ETokenizer.Tag
    decodeStartTag(EXerReader source)
    throws DecoderException, IOException {
        int token = mTokenizer.nextToken(source, 8);

        // 4: start tag, 9: empty-element tag
        if (token == 4
                || token == 9) {
            setSuspendedException(null);
            mTag = mTokenizer.getTagToken();
            return mTag;
        } else {
            DecoderException de  = getSuspendedException();
            if (de != null) {
                throw de;
            } else {
                throw new DecoderException(
                    ExceptionDescriptor._xml_start_tag_or_empty_tag_expected,
                    null, null);
            }
        }
    }

    protected ETokenizer.Tag
    decodeEndTag(EXerReader source, String name)
    throws DecoderException, IOException {
        // If an end tag is not next, the fatal flag is set and _xml_end_tag_expected is raised,
        // unless a suspended error is pending, which is thrown instead.
        if (mTokenizer.nextToken(source, 8) != 8) {
            DecoderException de  = getSuspendedException();
            if (de == null) {
                final String emp = "got: " + mTokenizer.formatToken();
                setFatalErrorFound();
                throw new DecoderException(
                    ExceptionDescriptor._xml_end_tag_expected, null, emp);
            } else {
                throw de;
            }
        }

        ETokenizer.Tag endTag = mTokenizer.getTagToken();

        // Names are compared in full, including any prefix. For example, </p:a> does not close
        // <a>, even if p maps to the default namespace.
        if (!name.equals(endTag.getName())) {
            DecoderException de  = getSuspendedException();
            if (de == null) {
                setFatalErrorFound();
                throw new DecoderException(
                    ExceptionDescriptor._xml_tags_mismatch, null, endTag.getName());
            } else {
                throw de;
            }
        }

        setSuspendedException(null);
        return endTag;
    }

    protected boolean
    levelHasEmbedValues() {
        // True only when the top embed-values container was pushed at the tokenizer's current
        // nesting level, so text is only collected at the element where embedValues applies.
        return mEmbValuesStack.levelHasEmbedValues(mTokenizer.getNestingLevel());
    }

    protected ETokenizer.Tag
    decodeTag(EXerReader source)
    throws IOException, DecoderException {
        int tagFlag = 8;
        boolean tryEmbValues = levelHasEmbedValues();
        // Text before a tag is only read as an embed value when the current level has an
        // embed-values container and the tokenizer reports that text is present.
        boolean haveEmbValue = tryEmbValues && mTokenizer.tryToReadEmbedValue();

        if (haveEmbValue) {
            tagFlag |= 0x11;
        }

        int token = mTokenizer.nextToken(source, tagFlag);

        if (haveEmbValue) {
            // Text found before the tag becomes the next embed value, and the tag is then read.
            // With no text, an empty string is stored so the values stay aligned with the
            // elements.
            if (token == 7) {
                mEmbValuesStack.setNextEmbedValue(mTokenizer.getStringToken(), getProject());
                token = mTokenizer.nextToken(source, 8);
            } else {
                mEmbValuesStack.setNextEmbedValue("", getProject());
            }
        }

        // Start, empty-element and end tags are all accepted. The end tag lets a caller find the
        // close of an enclosing element.
        if (token != 4 && token != 9
            && token != 8) {
            throw new DecoderException(
                ExceptionDescriptor._xml_start_tag_or_empty_tag_expected, null, null);
        }

        mTag = mTokenizer.getTagToken();
        return mTag;
    }

    protected ETokenizer.Tag
    decodeEmptyElementTag(EXerReader source)
    throws IOException, DecoderException {
        int token = mTokenizer.nextToken(source, 8);

        // A start tag counts as empty content only if its end tag follows right away. Attributes
        // on mTag are checked with no type, so any non-control attribute is rejected.
        if (token == 4) {
            if (mTag.numberOfAttributes() > 0) {
                checkAttributes(null, null);
            }
            return decodeEndTag(source, mTokenizer.getTagToken().getName());
        } else if (token != 9) {
            throw new DecoderException(
                ExceptionDescriptor._xml_empty_tag_expected, null,
                "got: " + mTokenizer.formatToken());
        } else {
            return mTokenizer.getTagToken();
        }
    }

    protected ETokenizer.Tag
    decodeEmptyElementTagList(EXerReader source)
    throws IOException, DecoderException {
        int token = mTokenizer.nextToken(source, 8);

        // List form: a start tag must be followed by its end tag. Any other token is pushed back
        // and null is returned, instead of raising an error.
        if (token == 4) {
            return decodeEndTag(source, mTokenizer.getTagToken().getName());
        } else if (token != 9) {
            pushbackToken();
            return null;
        } else {
            return mTokenizer.getTagToken();
        }
    }

    protected String
    decodeString(EXerReader source, boolean allowsUnions, int tokenFlag, boolean stripNamespace)
    throws IOException, DecoderException {
        // An empty element outside a list yields "" without reading. Attributes and list items are
        // always read.
        if (!decodingAttribute() && !mIsInList && isEmptyElement()) {
            return "";
        } else {
            tokenFlag |= 0x10;

            if (isInList()) {
                tokenFlag |= 0x80;
            }

            int token = mTokenizer.nextToken(source, tokenFlag);
            String s = "";

            // In union or list mode without union support, exactly one string token is taken, so
            // the text is not joined across tags.
            if ((mDecodeUnion || mIsInList) && !allowsUnions) {
                if (token == 7) {
                    return mTokenizer.getStringToken();
                } else {
                    return "";
                }
            }

            // Joins string tokens and the characters of special-character elements. For example,
            // text "a", an element standing for one character, then text "b" gives "a" + that
            // character + "b". Any other tag is pushed back and ends the value.
            do {
                if (token == 7) {
                    s = s + mTokenizer.getStringToken();
                } else {
                    if (token == 9 ||
                            token == 4) {
                        ETokenizer.Tag tag = mTokenizer.getTagToken();
                        int c = ETokenizer.specialCharValue(tag, stripNamespace);

                        if (c == -1) {
                            mTokenizer.pushbackToken();
                            return s;
                        }

                        s = s + ((char) c);
                        // A special-character element may carry no attributes of its own. If it is
                        // a start tag, its end tag is consumed before reading goes on.
                        checkAttributes(null, null);

                        if (token == 4) {
                            decodeEndTag(source, tag.getName());
                        }
                    } else {
                        mTokenizer.pushbackToken();
                        return s;
                    }
                }

                // Stops after a token that ended at whitespace, so a list item ends at its
                // separator instead of absorbing the next item.
                if (mTokenizer.isTerminatedByWhitespace()) {
                    return s;
                }

                token = mTokenizer.nextToken(source, tokenFlag);
            } while (true);
        }
    }

    protected int[]
    decodeString32(EXerReader source, boolean allowsUnions, int tokenFlag, boolean stripNamespace)
    throws IOException, DecoderException {
        // An empty element outside an attribute gives a zero-length array. Otherwise characters
        // are collected as int code points in the shared accumulator.
        if (!decodingAttribute() && isEmptyElement()) {
            return new int[0];
        } else {
            mIntAccumulator.reset();
            // Bit 0x10 is cleared here, the opposite of decodeString, so the tokenizer delivers
            // single characters (token 6) instead of whole strings.
            tokenFlag &= ~0x10;
            int token = mTokenizer.nextToken(source, tokenFlag);

            // With unions allowed, special-character elements also add code points. The first
            // token that is neither a character nor such an element is pushed back and ends the
            // value.
            if (allowsUnions) {
                do {
                    if (token == 6) {
                        int c = mTokenizer.getCharToken();
                        mIntAccumulator.append(c);
                    } else {
                        if (token == 9 || token == 4) {
                            ETokenizer.Tag tag = mTokenizer.getTagToken();
                            int c = ETokenizer.specialCharValue(tag, stripNamespace);

                            if (c == -1) {
                                mTokenizer.pushbackToken();
                                break;
                            }

                            mIntAccumulator.append(c);

                            if (token == 4) {
                                decodeEndTag(source, tag.getName());
                            }
                        } else {
                            mTokenizer.pushbackToken();
                            break;
                        }
                    }

                    token = mTokenizer.nextToken(source, tokenFlag);
                } while (true);
            } else {
                // Without unions, only consecutive character tokens are taken. The first other
                // token is pushed back each time, so it stays available to the caller.
                if (token != 6) {
                    mTokenizer.pushbackToken();
                }
                while (token == 6) {
                    int c = mTokenizer.getCharToken();
                    mIntAccumulator.append(c);
                    token = mTokenizer.nextToken(source, tokenFlag);

                    if (token != 6) {
                        mTokenizer.pushbackToken();
                    }
                }
            }

            return mIntAccumulator.toIntArray();
        }
    }

    protected int[]
    utf8ToUcs4(byte[] buf, int offset, int length) throws UTFDataFormatException {
        // length becomes an end index, so the loop covers buf[offset] up to offset+length-1. Each
        // step reads charWidth(lead byte) bytes as one code point. For example, 0x41 0xC3 0xA9
        // gives [0x41, 0xE9].
        length += offset;

        int ch = 0;
        mIntAccumulator.reset();

        for (int i = offset; i < length;) {
            int n = UTF8Reader.charWidth(buf[i]);
            ch = UTF8Reader.readChar(buf, i, n);
            mIntAccumulator.append(ch);
            i += n;
        }

        return mIntAccumulator.toIntArray();
    }

    void
    skipContents(EXerReader source)
    throws DecoderException, IOException {
        String tagname = mTag.getName();
        // Skips the whole body of the element in mTag. An empty-element tag needs no skipping, so
        // depth starts at 0.
        int depth = isEmptyElement() ? 0 : 1;

        while (depth > 0) {
            int tk;

            source.setMark();
            tk = mTokenizer.nextToken(source, 256);

            // Only tags with the same name as mTag change the depth, so same-named nested elements
            // are matched correctly. For example, <a><a></a><b/></a> goes 1 → 2 → 1 → 0. Other
            // tokens are simply consumed, and end of input fails.
            if (tk == 8 && tagname.equals(mTokenizer.getTagToken().getName())) {
                depth--;

                continue;
            } else if (tk == 4 && tagname.equals(mTokenizer.getTagToken().getName())) {
                depth++;

                continue;
            } else if (tk == -1) {
                throw new DecoderException(
                    ExceptionDescriptor._xml_end_tag_expected, null, null);
            }
        }
    }

    void
    skipContents(EXerReader source, boolean fix)
    throws DecoderException, IOException {
        skipContents(source);
    }

    protected void
    encodeValue(AbstractData data, TypeInfo inf, EXerWriter sink, FieldInfo field, int index,
                String name, XNamespace ns)
    throws EncoderException {
        // The nesting level is restored in finally, so a failure in a nested value cannot leave
        // the count raised.
        int savedNestingLevel = this.mNestingLevel;
        XTags xTags = getXERInstructions(inf);

        try {
            // Types marked unusable by EXER are rejected before any output is written for them.
            if (!inf.isUseableByEXER()) {
                throw new EncoderException(
                    ExceptionDescriptor._rules_not_supp_err, null, "EXER");
            }

            EXerPrimitive primitive = primitive(data);
            XPiORComment piOrComment = null;
            boolean tracing = tracingEnabled();

            if (tracing) {
                trace(new EXerTraceBeginType(inf, Debug.builtinName(data, inf), name, ns));
            }

            // Attribute mode applies once: startEncodingAttribute sets the flag, and it is cleared
            // here before the value is written as an attribute instead of an element.
            if (mNextValueIsAttribute) {
                mNextValueIsAttribute = false;

                if (xTags != null && xTags.containsUseQname() && xTags.isUseUnion()) {
                    // remember the attribute name for a deferred start
                    this.qname_name = name;
                    this.qname_namespace = ns;
                } else {
                    sink.startAttribute(name, ns);
                }

                // A user class that implements XERCoderInterface writes itself. Replacement
                // filtering and UTF-8 conversion are switched off for that call and restored after
                // it, so the class's own output is passed through as written.
                if (isXERCoderInterfaceEnabled() && inf.isUserClass()
                        && data instanceof XERCoderInterface) {
                    int filter = sink.getReplacementFilter();
                    sink.setReplacementFilter(0);
                    boolean conversion = sink.setUTF8Conversion(false);
                    ((XERCoderInterface)data).encode(sink);
                    sink.setReplacementFilter(filter);
                    sink.setUTF8Conversion(conversion);
                } else {
                    primitive.encode(this, data, inf, sink);
                }

                sink.endAttribute(name, ns);
            } else {
                // Processing instructions or comments can be placed before the tag, before the
                // value, after the value and after the tag. Each position is optional.
                if (xTags != null && xTags.isPIOrComment()) {
                    piOrComment = xTags.getProperties().getPiORComment();
                }

                // With a null name, or inside a list, no element wrapper is written and only the
                // content is produced.
                if (name != null && !isInList()) {
                    if (piOrComment != null) {
                        String beforeTag = piOrComment.getPIOrCommentBT();
                        if (beforeTag != null) {
                            sink.piOrComment(beforeTag);
                        }
                    }
                    sink.startElement(name, ns);
                }

                if (piOrComment != null) {
                    String beforeValue = piOrComment.getPIOrCommentBV();
                    if (beforeValue != null) {
                        sink.pushPiOrCommentBeforeValue(beforeValue);
                    }
                }

                AbstractData defaultValue = null;
                if (xTags != null && xTags.isDefaultForEmpty()) {
                    defaultValue = xTags.getProperties().getDefaultValue();
                }

                // If the value equals the default-for-empty value, checkDefaultForEmpty returns
                // true and no content is written, so the element comes out empty and decodes back
                // to the default.
                if (defaultValue == null
                        || !primitive.checkDefaultForEmpty(data, inf, defaultValue)) {
                    this.mNestingLevel++;
                    long written = sink.getBytesWritten();

                    if (isXERCoderInterfaceEnabled() && inf.isUserClass()
                            && data instanceof XERCoderInterface) {
                        // The pending start tag is completed before the user class writes its
                        // content, so that content lands inside the element.
                        sink.checkStartTag();
                        int filter = sink.getReplacementFilter();
                        sink.setReplacementFilter(0);
                        boolean conversion = sink.setUTF8Conversion(false);
                        ((XERCoderInterface)data).encode(sink);
                        sink.setReplacementFilter(filter);
                        sink.setUTF8Conversion(conversion);
                    } else {
                        // Opens an attribute that was deferred for a useQname union, once a nested
                        // value without useQname is being written. Both fields are cleared so the
                        // attribute opens only once.
                        if (xTags != null && !xTags.containsUseQname() && this.qname_name != null) {
                            sink.startAttribute(this.qname_name, this.qname_namespace);
                            this.qname_name = null;
                            this.qname_namespace = null;
                        }
                        primitive.encode(this, data, inf, sink);
                    }

                    // emit a space so that the element is not empty
                    if (defaultValue != null && !xTags.isUseNil() && !xTags.isEmbedValues()
                            && written == sink.getBytesWritten()) {
                        sink.characters(' ');
                    }
                }

                if (piOrComment != null) {
                    String afterValue = piOrComment.getPIOrCommentAV();
                    if (afterValue != null) {
                        sink.piOrComment(afterValue);
                    }
                }

                if (name != null && !isInList()) {
                    sink.endElement(name, ns);
                    if (piOrComment != null) {
                        String afterTag = piOrComment.getPIOrCommentAT();
                        if (afterTag != null) {
                            sink.piOrComment(afterTag);
                        }
                    }
                }
            }
            if (tracing) {
                trace(new EXerTraceEndType());
            }
        } catch (Exception e) {
            // Each level adds its type, field and index to the context trace, so a failure deep in
            // the tree reports the full path.
            EncoderException ee = EncoderException.wrapException(e);
            ee.appendToContextTrace(EncoderException.constructContext(inf, field, index));
            throw ee;
        } finally {
            this.mNestingLevel = savedNestingLevel;
        }
    }

    public AbstractData
    decodeValue(AbstractData data, TypeInfo inf, EXerReader source, FieldInfo field, int index,
                ETokenizer.Tag tag, boolean tagRead)
    throws DecoderException {
        // Post-increment: the saved value is the caller's level, and the level is raised for this
        // value. finally restores it.
        int savedNestingLevel = mNestingLevel++;
        XTags xTags = getXERInstructions(inf);
        // When the caller already read a start tag (kind 4, not an empty-element tag), this call
        // must consume the matching end tag.
        boolean readEndTag = tagRead && tag != null && mTokenizer.getTokenKind() == 4;

        try {
            if (!inf.isUseableByEXER()) {
                throw new DecoderException(
                    ExceptionDescriptor._rules_not_supp_err, null, "EXER");
            }

            EXerPrimitive primitive = primitive(data);

            // The start tag is read here unless the caller already did, or the type is untagged or
            // anyElement, which have no element of their own.
            if (!tagRead && (xTags == null || !xTags.isUntagged() && !xTags.isAnyElement())) {
                tag = decodeStartTag(source);
                tagRead = true;
                readEndTag = mTokenizer.getTokenKind() == 4;

                boolean isPdu = field == null && index == -1;

                // The local name must equal the expected element name (the PDU name form at top
                // level). The namespace is compared by object identity, so the XNamespace instance
                // from the tokenizer must be the project's own.
                if (!tag.getLocalName().equals(getElementName(inf, isPdu, null))
                        || tag.getNamespace() != getElementNamespace(inf)) {
                    throw new DecoderException(
                        ExceptionDescriptor._xml_invalid_start_tag, null, tag.getName());
                }
            }

            String tagName = (tag != null) ? tag.getName() : null;
            AbstractData defaultValue = null;
            boolean tracing = tracingEnabled();

            if (tracing) {
                // The component of a SEQUENCE or SET; a CHOICE traces its alternative itself.
                if (field != null && index < 0) {
                    trace(new EXerTraceField(field.getFieldName()));
                }
                trace(new EXerTraceBeginType(inf, Debug.builtinName(data, inf), tagName,
                    (tag != null) ? tag.getNamespace() : null));
            }

            // The default is used only for empty, non-whitespace content, and for a SEQUENCE only
            // when useQname is set. It is cloned so the shared default in the metadata is never
            // changed by the caller.
            if (xTags != null && xTags.isDefaultForEmpty()
                    && (!(inf instanceof SequenceInfo) || xTags.isUseQname())
                    && isEmptyContent() && !isWhitespaceContent()) {
                defaultValue = (AbstractData)xTags.getProperties().getDefaultValue().clone();
            }

            // Attributes are checked here only when the type has no attribute, anyAttributes or
            // useType instruction. Otherwise the primitive handles them.
            if (tag != null && tagRead && tag.numberOfAttributes() > 0
                    && (xTags == null || !xTags.hasAttributes()
                        && !xTags.hasAnyAttributes() && !xTags.isUseType())) {
                checkAttributes(inf, xTags);
            }

            if (defaultValue != null) {
                data = defaultValue;
            } else {
                data = primitive.decode(this, data, inf, source);
            }

            if (readEndTag) {
                decodeEndTag(source, tagName);
            }
            if (tracing) {
                trace(new EXerTraceEndType());
            }
        } catch (Exception e) {
            // Ordinary failures carry the partial data and field context. The last argument is
            // true only while nesting is below 64. Running out of memory is reported as _out_stor.
            throw toDecoderException(e, data, inf, field, index, mNestingLevel < 64);
        } catch (OutOfMemoryError e) {
            throw toDecoderException(ExceptionDescriptor._out_stor, null, null,
                data, inf, field, index, true);
        } finally {
            mNestingLevel = savedNestingLevel;
        }

        // After a successful decode, a field that selects an open type is registered with the
        // resolver (option 8), so doDecode can later decode the open types that depend on it.
        if (field != null && getOption(8) && field.isReferencedByOpenType()) {
            mResolver.registerField(data, field);
        }

        return data;
    }

    protected void
    writeBase64(EXerWriter sink, byte[] buf, int offset, int length)
    throws IOException, MetadataException, EncoderException {
        // Zero length writes nothing, not even the newlines. Otherwise the data is placed between
        // two newlines.
        if (length == 0) {
            return;
        }

        sink.addNewline();
        sink.characters(buf, offset, length, 65540);
        sink.addNewline();
    }

    protected void
    writeHstring(EXerWriter sink, byte[] buf, int offset, int length)
    throws IOException, MetadataException, EncoderException {
        // Writes the bytes through the writer's characters call with mode 2, with no surrounding
        // newlines.
        sink.characters(buf, offset, length, 2);
    }

    /**
     *
     * Sends a trace event to the tracer (also for the primitives of this
     * package).
     *
     * @param   arg     Debug value.
     *
     */
    protected void
    trace(Object arg) {
        super.trace(arg);
    }

    /**
     *
     * Returns the limit on the maximum number of trace contexts and
     * entries to print.
     *
     * @return  Maximum number of contexts or entries to print: the
     *          truncation limit of the tracer.
     *
     */
    protected int
    traceLimit() {
        return getTracer().getTruncationLimit();
    }

    /**
     * Closes the tracer at the end of a coding, which ends the trace.
     */
    protected void
    closeTracer() {
        // The end event is traced first, so it reaches the tracer before the superclass closes it.
        trace(new EXerTraceEnd());
        super.closeTracer();
    }

    protected com.obvivia.coders.Tracer
    createTracer() {
        return new EXerTracer();
    }

    /**
     *
     * Returns the encoding rules of the coder: E-XER.
     *
     */
    public com.obvivia.asn1.EncodingRules
    getEncodingRules() {
        return com.obvivia.metadata.EncodedByEXER.rules;
    }

    /**
     *
     * Returns the encoder/decoder name, which is also the relay ID of the
     * unknown extensions it decodes.
     *
     */
    public String
    toString() {
        return EXER_CODER;
    }

    private ExceptionDescriptor initPDUInfo(TypeInfo inf) {
        // Only rigorous types are checked. The attach result is compared by identity: the project
        // means success, this coder gives _expired, null (or no project at all) gives _uae, and
        // anything else gives _uae1.
        if (inf.isRigorous()) {
            Object state = null;
            if (mProject != null) {
                state = mProject.attach(this);
            }
            if (state == null) {
                return ExceptionDescriptor._uae;
            } else if (state == mProject) {
                return null;
            } else if (state == this) {
                return ExceptionDescriptor._expired;
            } else {
                return ExceptionDescriptor._uae1;
            }
        }
        return null;
    }
    public String asn1TypeNameToXml(String name) {
        // Switches on length first so only names of that length are compared. For example, "BIT
        // STRING" (10) becomes "BIT_STRING" and "EMBEDDED PDV" (12) becomes "SEQUENCE". Names of
        // other lengths, such as "INTEGER", are returned unchanged.
        switch (name.length()) {
        case 6:
            if ("SET OF".equals(name)) {
                return "SET_OF";
            }
            break;
        case 8:
            if ("EXTERNAL".equals(name)) {
                return "SEQUENCE";
            }
            break;
        case 10:
            if ("BIT STRING".equals(name)) {
                return "BIT_STRING";
            }
            break;
        case 11:
            if ("SEQUENCE OF".equals(name)) {
                return "SEQUENCE_OF";
            }
            if ("INSTANCE OF".equals(name)) {
                return "SEQUENCE";
            }
            break;
        case 12:
            if ("OCTET STRING".equals(name)) {
                return "OCTET_STRING";
            }
            if ("RELATIVE-OID".equals(name)) {
                return "RELATIVE_OID";
            }
            if ("EMBEDDED PDV".equals(name)) {
                return "SEQUENCE";
            }
            break;
        case 16:
            if ("CHARACTER STRING".equals(name)) {
                return "SEQUENCE";
            }
            break;
        case 17:
            if ("OBJECT IDENTIFIER".equals(name)) {
                return "OBJECT_IDENTIFIER";
            }
            break;
        case 21:
            if ("TYPE-IDENTIFIER.&Type".equals(name)) {
                return "OPEN_TYPE";
            }
            break;
        }
        return name;
    }


    /**
     *
     * The following method gets element name of the solicited TypeInfo.
     *
     * @param   inf         TypeInfo which name is solicited.
     *
     * @param   mustBe      Is the name is mandatory.
     *
     * @param   defName     Default name to be assumed.
     *
     */
    protected String
    getElementName(TypeInfo inf, boolean mustBe, String defName) {
        XTags xTags = getXERInstructions(inf);

        if (xTags != null) {
            // anyElement always has no name. An untagged type has none only when a name is
            // optional. A declared name of null is returned only when optional; with mustBe it
            // falls through to the defaults below.
            if ((!mustBe && xTags.isUntagged()) || xTags.isAnyElement()) {
                return null;
            } else if (xTags.hasName()) {
                final String name = xTags.getName();

                if (name != null || !mustBe) {
                    return name;
                }
            }
        }

        // no name given by the XER instructions
        if (defName != null) {
            return defName;
        } else {
            String mn = inf.getASN1ModuleName();
            String tn = inf.getASN1TypeName();

            // Types from a built-in or unnamed module get XML-safe names with spaces replaced.
            // Types from user modules keep their ASN.1 type name as is.
            if (mn == null || mn.equalsIgnoreCase("builtin")) {
                return asn1TypeNameToXml(tn);
            } else {
                return tn;
            }
        }
    }

    protected XNamespace
    getElementNamespace(TypeInfo inf) {
        XTags xTags = getXERInstructions(inf);

        // A namespace is returned only for a qualified type that has its own element, meaning it
        // is not untagged and not anyElement.
        if (xTags != null && !xTags.isUntagged() && !xTags.isAnyElement() &&
                (xTags.isQualified())) {
            return xTags.getNamespace();
        }

        return null;
    }



    void
    pushEmbedValues(AbstractContainer values) {
        // Records the tokenizer's current nesting level with the container, so levelHasEmbedValues
        // matches only at this element's level.
        mEmbValuesStack.push(values, mTokenizer.getNestingLevel());
    }

    void
    popEmbedValues()
    throws EncoderException {
        // Checks that every value in the popped container was used. A mismatch raises
        // _xml_embed_size.
        mEmbValuesStack.pop();
    }

    protected XNamespace
    getControlNamespace() {
        XASN1Project xProject = (XASN1Project)getProject();

        if (xProject != null) {
            XERInfo xei = xProject.getXERInfo();

            if (xei != null) {
                return xei.getControlNamespace();
            }
        }

        return null;
    }

    protected XTags
    getXERInstructions(TypeInfo inf) {
        // Null when the type has no Tags, which callers treat as having no XER instructions.
        Tags tags = inf.getTags();

        if (tags != null) {
            return tags.getXTags();
        }

        return null;
    }


    protected XNamespace[]
    extractRequiredNamespaces(AbstractData data, TypeInfo inf)
    throws MetadataException {
        // Walks the value tree once, collecting into a namespace table, and then returns the table
        // as an array for the writer.
        XNamespaceTable nTab = new XNamespaceTable();
        addNamespacesForData(nTab, data, inf);
        return nTab.toArray(new XNamespace[nTab.size()]);
    }

    protected void
    addNamespacesForData(XNamespaceTable nTab, AbstractData data, TypeInfo inf)
    throws MetadataException {
        XTags xTags = getXERInstructions(inf);
        // A type counts as untagged if it has a declared null name or the untagged instruction.
        // Such a type has no element, so its own namespace is not needed.
        boolean untagged = (xTags != null) &&
                ((xTags.hasName() && xTags.getName() == null) ||
                 (xTags.isUntagged()));

        if ((xTags != null) && !untagged && xTags.isQualified() &&
                !xTags.isAnyElement() && !xTags.isAnyAttributes()) {
            nTab.add(xTags.getNamespace());
        }

        if (data instanceof AbstractCollection) {
            AbstractCollection col = (AbstractCollection)data;
            CollectionInfo ci = (CollectionInfo)inf;
            Fields flds = ci.getFields();
            int nComps = flds.count();

            int i = 0;
            // With embedValues and/or useOrder set, the first one or two components are skipped.
            // For example, both set makes the walk start at component 2.
            i += (xTags != null && xTags.isEmbedValues()) ? 1 : 0;
            i += (xTags != null && xTags.isUseOrder()) ? 1 : 0;

            for (; i < nComps; i++) {
                FieldInfo fi = flds.getFieldInfo(i);
                TypeInfo ti = fi.getTypeInfo();
                XTags xti = getXERInstructions(ti);
                int id = fi.getFieldId();

                if (!fi.isRemoved() && (xti == null ||
                        (!xti.isAnyAttributes() && !xti.isAnyElement()))) {
                    if (col.componentIsPresent(id)) {
                        addNamespacesForData(
                            nTab, col.getComponent(id), fi.getTypeInfo());
                    } else {
                        // An absent, non-attribute component inside a useNil type needs the
                        // control namespace for the nil marker.
                        if (xti != null && !xti.isAttribute() && xTags != null && xTags.isUseNil()) {
                            nTab.add(getControlNamespace());
                        }
                    }
                }
            }
        } else if (data instanceof Choice) {
            Choice c = (Choice)data;
            int fid = c.getChosenFlag();
            int fid1 = fid;
            ChoiceInfo ci = (ChoiceInfo)inf;

            // No alternative, or an unknown one, has no namespaces; EXerChoice reports it.
            if (fid < 1 || fid > ci.getFields().count()) {
                return;
            }

            if (xTags != null) {
                // Maps the chosen alternative through the field order, so the first-alternative
                // test below uses the declared position.
                fid1 = getOriginalIndex(xTags, fid - 1) + 1;
            }

            // The control namespace is needed only when the alternative is not the first original
            // one and the choice uses useType, or useUnion with a conflict for that alternative.
            if ((fid1 > 1) && (xTags != null) &&
                    (xTags.isUseType() ||
                     (xTags.isUseUnion() && isConflict(xTags, fid - 1))
                    )) {
                nTab.add(getControlNamespace());
            }

            addNamespacesForData(
                nTab, c.getTrueChosenValue(),
                ci.getFields().getFieldInfo(fid - 1).getTypeInfo());
        } else if (data instanceof AbstractContainer) {
            // Elements are walked only when the container has XER instructions and is not a list.
            // A list is written as plain text, so its elements add no namespaces.
            if ((xTags != null && !xTags.isList())) {
                AbstractContainer c = (AbstractContainer)data;
                int size = c.getSize();
                ContainerInfo ci = (ContainerInfo)inf;
                TypeInfo ti = ci.getElementType();

                for (int i = 0; i < size; i++) {
                    addNamespacesForData(nTab, c.getElement(i), ti);
                }
            }
        } else if (data instanceof AbstractString) {
            // A string type with the namespaceAll instruction needs the ASN.1 namespace.
            if (xTags != null && xTags.isNamespaceAll()) {
                nTab.add(XNamespace.cASN1);
            }
        }
    }

    AbstractData
    getDataForEmpty(TypeInfo inf)
    throws InstantiationException, MetadataException,
           ClassNotFoundException, IllegalAccessException {
        AbstractData data = null;

        // Builds the value whose encoding is empty: every mandatory component of a SEQUENCE or SET
        // is filled recursively, and optional or defaulted ones are left out.
        if (inf instanceof SequenceInfo || inf instanceof SetInfo) {
            CollectionInfo ci = (CollectionInfo)inf;
            Fields flds = ci.getFields();
            int nComps = flds.count(getProject());
            data = inf.createInstance(getProject());

            for (int i = 0; i < nComps; i++) {
                FieldInfo fi = flds.getFieldInfo(i);

                if (!fi.isOptional() && !fi.hasDefault()) {
                    TypeInfo ti = fi.getTypeInfo(getProject());
                    AbstractData cd = getDataForEmpty(ti);
                    AbstractCollection col = (AbstractCollection)data;
                    col.setComponent(cd, fi.getFieldId());
                }
            }
        } else if (inf instanceof ChoiceInfo) {
            ChoiceInfo ci = (ChoiceInfo)inf;
            Fields flds = ci.getFields();
            int nComps = flds.count(getProject());
            data = inf.createInstance(getProject());

            for (int i = 0; i < nComps; i++) {
                FieldInfo fi = flds.getFieldInfo(i);
                TypeInfo ti = fi.getTypeInfo(getProject());
                XTags xTags = getXERInstructions(ti);

                // Every untagged alternative with an empty encoding is set in turn, so the last
                // such alternative in field order is the one kept.
                if (xTags != null && xTags.isUntagged() && hasEmptyEncoding(ti)) {
                    Choice c = (Choice)data;
                    c.setChosenFlag(i + 1);

                    AbstractData val = getDataForEmpty(ti);
                    c.setChosenValue(val);
                }
            }
        } else if (inf instanceof ContainerInfo) {
            ContainerInfo ci = (ContainerInfo)inf;
            Bounds b = ci.getBounds();
            // A container with no lower bound or a lower bound of 0 stays empty. Otherwise it gets
            // exactly lower-bound elements, each built by the same rule.
            boolean empty = ((b == null) || !b.hasLowerBound() ||
                             (b.getLowerBound() == 0));
            data = inf.createInstance(getProject());

            if (!empty) {
                long sz = b.getLowerBound();
                TypeInfo ti = ci.getElementType(getProject());

                for (long i = 0; i < sz; i++) {
                    AbstractData cd = getDataForEmpty(ti);
                    AbstractContainer c = (AbstractContainer)data;
                    c.addElement(cd);
                }
            }
        }

        // Types other than SEQUENCE, SET, CHOICE and containers give null here.
        return data;
    }

    boolean
    hasEmptyEncoding(TypeInfo inf)
    throws MetadataException {
        // A SEQUENCE or SET is empty-encodable only if every mandatory component is untagged and
        // itself empty-encodable. One with only optional fields gives true.
        if (inf instanceof SequenceInfo || inf instanceof SetInfo) {
            CollectionInfo ci = (CollectionInfo)inf;
            Fields flds = ci.getFields();
            int nComps = flds.count(getProject());

            for (int i = 0; i < nComps; i++) {
                FieldInfo fi = flds.getFieldInfo(i);

                if (!fi.isOptional() && !fi.hasDefault()) {
                    TypeInfo ti = fi.getTypeInfo(getProject());
                    XTags xTags = getXERInstructions(ti);

                    if (xTags == null || !xTags.isUntagged() ||
                            !hasEmptyEncoding(ti)) {
                        return false;
                    }
                }
            }

            return true;
        } else if (inf instanceof ChoiceInfo) {
            ChoiceInfo ci = (ChoiceInfo)inf;
            Fields flds = ci.getFields();
            int nComps = flds.count(getProject());

            for (int i = 0; i < nComps; i++) {
                FieldInfo fi = flds.getFieldInfo(i);
                TypeInfo ti = fi.getTypeInfo(getProject());
                XTags xTags = getXERInstructions(ti);

                // A CHOICE qualifies if any untagged alternative is empty-encodable. Tagged
                // alternatives always produce an element and are skipped.
                if (xTags == null || !xTags.isUntagged()) {
                    continue;
                }

                if (hasEmptyEncoding(ti)) {
                    return true;
                }
            }

            return false;
        } else if (inf instanceof ContainerInfo) {
            ContainerInfo ci = (ContainerInfo)inf;
            Bounds b = ci.getBounds();
            boolean empty = ((b == null) || !b.hasLowerBound() ||
                             (b.getLowerBound() == 0));

            // A container whose lower bound is 0 or missing can be empty. Otherwise its element
            // type decides.
            if (empty) {
                return true;
            } else {
                return hasEmptyEncoding(ci.getElementType(getProject()));
            }
        } else {
            return false;
        }
    }

    void startDecodingUnion() {
        mDecodeUnion = true;
    }

    void startDecodeUnionValue(EXerReader source)
    throws IOException, DecoderException {
        // The tokenizer flag is 17, with 0x80 added inside a list, as for the other list-aware
        // reads.
        int tokenFlag = 17;

        if (isInList()) {
            tokenFlag |= 0x80;
        }

        mTokenizer.startDecodeUnionValue(source, tokenFlag);
    }

    void endDecodingUnion() {
        mDecodeUnion = false;
    }

    void rewindUnionValue() {
        mTokenizer.rewindUnionValue();
    }

    void endDecodeUnionValue() {
        // Ending a union value also clears union mode, the same as endDecodingUnion, before the
        // tokenizer ends its union value.
        mDecodeUnion = false;
        mTokenizer.endDecodeUnionValue();
    }

    boolean isDecodingUnion() {
        return mDecodeUnion;
    }

    void startList() {
        mIsInList = true;
    }

    void endList() {
        mIsInList = false;
    }

    boolean isInList() {
        return mIsInList;
    }

    void startAttributeList() {
        mIsInAttributeList = true;
    }

    void endAttributeList() {
        mIsInAttributeList = false;
    }

    boolean isInAttributeList() {
        return mIsInAttributeList;
    }

    int getLastTokenKind() {
        return mTokenizer.mToken;
    }

    void startEncodingAttribute() {
        // Consumed by the next encodeValue, which writes that value as an attribute and clears the
        // flag.
        mNextValueIsAttribute = true;
    }

    boolean isEncodingAttribute() {
        return mNextValueIsAttribute;
    }

    boolean isDecodingEmptyContent() {
        return mDecodingEmptyContent;
    }

    void setDecodingEmptyContent(boolean dec) {
        mDecodingEmptyContent = dec;
    }

    boolean isOpenType(AbstractData data) {
        return primitive(data).isOpenType();
    }


    protected void
    reencodeStartTag(Writer out)
    throws IOException {
        // Rebuilds the start tag in mTag as text: the name, namespace declarations as (prefix,
        // namespace) pairs from the tokenizer, then each attribute with its namespace prefix and
        // original quote character. For example: <a xmlns:p="u" p:x='1'/>
        out.write('<');

        String name = mTag.getName();
        out.write(name, 0, name.length());

        Enumeration e = mTokenizer.getNamespaces();

        while (e.hasMoreElements()) {
            String prefix = (String)e.nextElement();
            String uri = ((XNamespace)e.nextElement()).getURI();

            out.write(" xmlns", 0, 6);

            // A null prefix gives a default declaration, xmlns="uri".
            if (prefix != null) {
                out.write(':');
                out.write(prefix, 0, prefix.length());
            }

            out.write('=');
            out.write('\"');
            out.write(uri, 0, uri.length());
            out.write('\"');
        }

        int n = mTag.numberOfAttributes();

        for (int i = 0; i < n; i++) {
            String atName = mTag.getAttributeName(i);
            com.obvivia.metadata.XNamespace atNs = mTag.getAttributeNamespace(i);
            String atValue = mTag.getAttributeValue(i);
            char quote = mTag.getAttributeQuote(i);
            String prefix = null;

            if (atNs != null) {
                prefix = mTokenizer.getPrefix(atNs);
            }

            if (prefix != null) {
                atName = prefix + ":" + atName;
            }

            out.write(' ');

            out.write(atName, 0, atName.length());
            out.write('=');

            out.write(quote);

            out.write(atValue, 0, atValue.length());

            out.write(quote);
        }

        // A "/" is added when the last token read was an empty-element tag, so a self-closing tag
        // is rebuilt as self-closing.
        if (isEmptyElement()) {
            out.write('/');
        }

        out.write('>');
    }

    protected void
    reencodeStartTag(OutputStream out)
    throws IOException {
        // Byte version of the method above: the same output, with each char written through
        // UTF8Writer.writeChar so the stream receives UTF-8.
        out.write('<');

        String name = mTag.getName();
        int l = name.length();

        for (int i = 0; i < l; i++) {
            UTF8Writer.writeChar(name.charAt(i), out);
        }

        Enumeration e = mTokenizer.getNamespaces();

        while (e.hasMoreElements()) {
            String prefix = (String)e.nextElement();
            String uri = ((XNamespace)e.nextElement()).getURI();

            out.write(' ');

            out.write('x');
            out.write('m');
            out.write('l');
            out.write('n');
            out.write('s');

            if (prefix != null) {
                out.write(':');
                l = prefix.length();

                for (int i = 0; i < l; i++) {
                    UTF8Writer.writeChar(prefix.charAt(i), out);
                }
            }

            out.write('=');
            out.write('\"');

            l = uri.length();

            for (int i = 0; i < l; i++) {
                UTF8Writer.writeChar(uri.charAt(i), out);
            }

            out.write('\"');
        }

        int n = mTag.numberOfAttributes();

        for (int i = 0; i < n; i++) {
            String atName = mTag.getAttributeName(i);
            com.obvivia.metadata.XNamespace atNs = mTag.getAttributeNamespace(i);
            String atValue = mTag.getAttributeValue(i);
            char quote = mTag.getAttributeQuote(i);
            String prefix = null;

            if (atNs != null) {
                prefix = mTokenizer.getPrefix(atNs);
            }

            if (prefix != null) {
                atName = prefix + ":" + atName;
            }

            out.write(' ');

            l = atName.length();

            for (int j = 0; j < l; j++) {
                UTF8Writer.writeChar(atName.charAt(j), out);
            }

            out.write('=');

            out.write(quote);

            l = atValue.length();

            for (int j = 0; j < l; j++) {
                UTF8Writer.writeChar(atValue.charAt(j), out);
            }

            out.write(quote);
        }

        if (isEmptyElement()) {
            out.write('/');
        }

        out.write('>');
    }

    void setDefaultEmbedValue(AbstractData value) {
        mEmbValuesStack.setDefaultEmbedValue(value);
    }

    void setNextEmbedValue(String s)
    throws DecoderException {
        mEmbValuesStack.setNextEmbedValue(s, getProject());
    }

    void checkEmbedValues(EXerWriter sink)
    throws EncoderException {
        // Embed values are written only when the writer is in embed-values mode. Metadata errors
        // are rethrown as EncoderException.
        if (sink.useEmbedValues()) {
            try {
                mEmbValuesStack.writeEmbedValue(sink, this);
            } catch (MetadataException me) {
                throw EncoderException.wrapException(me);
            }
        }
    }

    void setFatalErrorFound() {
        mFatalDecodingError = true;
    }

    boolean fatalErrorFound() {
        return mFatalDecodingError;
    }

    void setSuspendedException(DecoderException de) {
        mSuspendedException = de;
    }

    DecoderException getSuspendedException() {
        return mSuspendedException;
    }

    void setParentIsUseType(boolean b) {
        mParentIsUseType = b;
    }

    boolean isParentUseType() {
        return mParentIsUseType;
    }


    /**
     * Three parallel arrays (container, level, next index) share one top index. They start at 4
     * entries and grow by 4 when full, so the fifth push grows them to 8.
     */
    static class EmbedValueStack {
        private static final int cINITIAL_SIZE = 4;
        private static final int cINCREMENT = 4;

        private int mTop;
        private int mEmbValuesIndex[] = new int[cINITIAL_SIZE];
        private int mEmbValuesLevel[] = new int[cINITIAL_SIZE];
        private AbstractContainer mEmbValuesStack[] =
            new AbstractContainer[cINITIAL_SIZE];

        EmbedValueStack() {
            mTop = 0;
        }

        /**
         * Each push starts its container's index at 0, so values are used from the first element.
         */
        void push(AbstractContainer values, int level) {
            if (mTop == mEmbValuesStack.length) {
                int length = mTop + cINCREMENT;
                int newIndex[] = new int[length];
                int newLevel[] = new int[length];
                AbstractContainer newStack[] = new AbstractContainer[length];

                System.arraycopy(mEmbValuesIndex, 0, newIndex, 0, mTop);
                System.arraycopy(mEmbValuesLevel, 0, newLevel, 0, mTop);
                System.arraycopy(mEmbValuesStack, 0, newStack, 0, mTop);

                mEmbValuesIndex = newIndex;
                mEmbValuesLevel = newLevel;
                mEmbValuesStack = newStack;
            }

            mEmbValuesStack[mTop] = values;
            mEmbValuesLevel[mTop] = level;
            mEmbValuesIndex[mTop++] = 0;
        }

        // Get the embed value.
        AbstractData getNextEmbedValue() {
            // The post-increment moves to the next element. With an empty stack, null is returned
            // and no index changes.
            return (mTop > 0)
                   ? mEmbValuesStack[mTop - 1].getElement(
                       mEmbValuesIndex[mTop - 1]++)
                   : null;
        }

        // Check that the embed value at the same level is set.
        boolean levelHasEmbedValues(int level) {
            return mTop > 0 && mEmbValuesLevel[mTop - 1] == level;
        }

        void pop()
        throws EncoderException {
            if (mTop-- > 0) {
                int ind = mEmbValuesIndex[mTop];
                int size = mEmbValuesStack[mTop].getSize();

                // Requires that every stored value was used. For example, using 2 of 3 fails with
                // "2 != 3".
                if (size != ind) {
                    throw new EncoderException(ExceptionDescriptor._xml_embed_size, null,
                        ind + " != " + size);
                }

                mEmbValuesStack[mTop] = null;
            }
        }

        int getCurrentIndex() {
            return (mTop > 0) ? mEmbValuesIndex[mTop - 1] : 0;
        }

        int getCurrentSize() {
            return (mTop > 0) ? mEmbValuesStack[mTop - 1].getSize() : 0;
        }

        int getSize() {
            return mTop;
        }

        /**
         * Makes an element of the top container's element type from the decoded text and appends
         * it. The stack must not be empty, and only 16- and 32-bit string element types are
         * handled.
         */
        void setNextEmbedValue(String token, Object proj) throws DecoderException {
            try {
                AbstractContainer stack = mEmbValuesStack[mTop - 1];
                AbstractData cd = ((ContainerInfo)stack.getTypeInfo()).getElementType(
                    proj).createInstance(proj);

                if (cd instanceof AbstractString32) {
                    ((AbstractString32)cd).setValue(token);
                } else if (cd instanceof AbstractString16) {
                    ((AbstractString16)cd).setValue(token);
                } else {
                    throw new Exception("TODO");
                }

                stack.addElement(cd);
                // The index moves with the appended element, so during decoding the index always
                // equals the container's size.
                mEmbValuesIndex[mTop - 1]++;
            } catch (Exception e) {
                throw DecoderException.wrapException(e);
            }
        }

        void setDefaultEmbedValue(AbstractData d) {
            // Appends a ready-made value to the top container and moves its index, like
            // setNextEmbedValue. The stack must not be empty.
            mEmbValuesStack[mTop - 1].addElement(d);
            mEmbValuesIndex[mTop - 1]++;
        }


        void writeEmbedValue(EXerWriter writer, EXerCoder coder)
        throws MetadataException, EncoderException {
            // Writing more embed values than the container holds fails with _xml_embed_size before
            // anything is written.
            if (getCurrentIndex() >= getCurrentSize()) {
                throw new EncoderException(
                    ExceptionDescriptor._xml_embed_size, null,
                    getCurrentIndex());
            }

            AbstractData embVal = getNextEmbedValue();

            // A null name means no element wrapper, so the embed value is written as bare text
            // between child elements.
            coder.encodeValue(embVal, embVal.getTypeInfo(), writer, null, -1, null, null);
        }

        boolean
        nextEmpty() {
            AbstractString cs = null;

            // True when the stack is empty, all values are used, or the next value is a
            // zero-length string. Elements are cast to AbstractString.
            if ((mTop > 0) &&
                    (mEmbValuesStack[mTop - 1].getSize() >
                     mEmbValuesIndex[mTop - 1])) {
                cs = (AbstractString)mEmbValuesStack[mTop - 1].getElement(
                    mEmbValuesIndex[mTop - 1]);
            }

            if ((cs == null) || (cs.getSize() == 0)) {
                return true;
            } else {
                return false;
            }
        }

        void
        reset() {
            // References are cleared so no containers from a finished coding stay reachable.
            for (int i = 0; i < mTop; i++) {
                mEmbValuesStack[i] = null;
            }

            mTop = 0;
        }

    }

    XMLQName
    parseQName(String qname)
    throws DecoderException {
        return new XMLQName(qname);
    }

    /**
     * Parses an xsd:QName-style value and resolves its prefix through the tokenizer. For example,
     * "  p:item " gives prefix p, local name item and p's namespace; "item" uses
     * getNamespace(null).
     */
    class XMLQName {
        XNamespace ns;
        String name;

        XMLQName(String value)
        throws DecoderException {
            String prefix = null;
            int len = value.length();
            int ptr = 0;

            // Leading whitespace is skipped. A value that is blank or starts with a non-name
            // character fails with _xml_name_expected.
            while (ptr < len && EXerChars.isWhitespace(value.charAt(ptr))) {
                ptr++;
            }

            if (ptr == len) {
                throw new DecoderException(ExceptionDescriptor._xml_name_expected, null, value);
            }

            int off1 = ptr;

            if (!EXerChars.isNameStart(value.charAt(ptr++))) {
                throw new DecoderException(ExceptionDescriptor._xml_name_expected, null, value);
            }

            int off2 = -1;

            while (ptr < len) {
                char ch = value.charAt(ptr);

                // The first colon ends the prefix. Whitespace ends the name, and any other
                // non-name character is an error.
                if (ch == ':') {
                    off2 = ptr;
                    ptr++;
                    break;
                } else if (EXerChars.isWhitespace(ch)) {
                    break;
                } else if (!EXerChars.isNameChar(ch)) {
                    throw new DecoderException(ExceptionDescriptor._xml_name_expected, null, value);
                }

                ptr++;
            }

            int off3 = off1;

            if (off2 != -1) {
                prefix = value.substring(off1, off2);
                ns = getNamespace(prefix);
                off3 = ptr;

                if (!EXerChars.isNameStart(value.charAt(ptr++))) {
                    throw new DecoderException(ExceptionDescriptor._xml_name_expected, null, value);
                }

                while (ptr < len) {
                    char ch = value.charAt(ptr);

                    if (EXerChars.isWhitespace(ch)) {
                        break;
                    } else if (!EXerChars.isNameChar(ch)) {
                        throw new DecoderException(ExceptionDescriptor._xml_name_expected, null, value);
                    }

                    ptr++;
                }
            } else {
                ns = getNamespace(null);
            }

            int off4 = ptr;

            // Only whitespace may follow the name. For example, "a b" fails.
            while (ptr < len) {
                char ch = value.charAt(ptr);

                if (!EXerChars.isWhitespace(ch)) {
                    throw new DecoderException(ExceptionDescriptor._xml_name_expected, null, value);
                }

                ptr++;
            }

            name = value.substring(off3, off4);

            // A prefix that maps to no namespace fails with _xml_undef_prefix, naming prefix:name.
            if (prefix != null && ns == null) {
                throw new DecoderException(ExceptionDescriptor._xml_undef_prefix, null,
                        prefix + ":" + name);
            }
        }

        XNamespace
        getNs() {
            return ns;
        }

        String
        getLocalName() {
            return name;
        }
    }


    void checkAttributes(TypeInfo inf, XTags xTags)
    throws DecoderException {
        int count = mTag.numberOfAttributes();

        for (int i = 0; i < count; i++) {
            String atName = mTag.getAttributeName(i);
            XNamespace atns = mTag.getAttributeNamespace(i);
            XNamespace controlns = getControlNamespace();
            String fullName = ((atns == null) ? "" : (atns.getURI() + " "))
                              + atName;

            // An attribute is in the control namespace if it has the same object, or both URI and
            // prefix match. Any other attribute is rejected unless a type is given and that type
            // is extensible.
            if (atns != controlns &&
                    (atns == null || controlns == null ||
                     !atns.getURI().equals(controlns.getURI()) ||
                     !atns.getPrefix().equals(controlns.getPrefix()))) {
                if (inf == null || !inf.isExtensible()) {
                    throw new DecoderException(
                        ExceptionDescriptor._xml_unknown_attribute, null, fullName);
                }
            } else {
                // A control-namespace "nil" attribute is allowed only when the type has the useNil
                // instruction. A null xTags forbids it.
                if ((xTags != null && !xTags.isUseNil()) || xTags == null) {
                    if (atName.equals("nil")) {
                        throw new DecoderException(
                            ExceptionDescriptor._xml_nil_forbidden, null, fullName);
                    }
                }
            }
        }
    }

    boolean isUnionValueTerminatedByWhitespace() {
        return mTokenizer.isUnionValueTerminatedByWhitespace();
    }

    /**
     * Finds the position of src in the field order by linear search. For example, order {2,0,1}
     * with src 0 gives 1. If there is no order or src is not found, src is returned.
     */
    int getOriginalIndex(XTags xTags, int src) {
        XTagsProperties xTagsProps = xTags.getProperties();

        if (xTagsProps != null) {
            int[] fieldOrder = xTagsProps.getFieldOrder();
            if (fieldOrder != null) {
                for (int i = 0; i < fieldOrder.length; i++) {
                    if (src == fieldOrder[i]) {
                        return i;
                    }
                }
            }
        }
        return src;
    }

    boolean isConflict(XTags xTags, int i) {
        XTagsProperties xTagsProps = xTags.getProperties();

        // Per-alternative union data decides when present. Otherwise every alternative counts as
        // conflicting unless the union is marked safe.
        if (xTagsProps != null) {
            XUnionData xUnionData = xTagsProps.getUnionData();

            if (xUnionData != null) {
                return xUnionData.isConflict(i);
            }
        }
        return !xTags.isSafeUnion();
    }

    long getProgressCount() {
        // Snapshot of the tokenizer's token count. isProgress compares against it to see whether
        // any token was read since.
        return mTokenizer.getTokenCount();
    }

    boolean isProgress(long token) {
        return (token != mTokenizer.getTokenCount());
    }

    public void setEncoding(String encoding) {
        // Null leaves mEncoding unchanged, as does a string in which "encoding" is not found after
        // its first character.
        if (encoding == null) {
            return;
        }

        int off = encoding.indexOf("encoding");

        if (off > 0) {
            // Skips past "encoding", then whitespace and '=', takes the quote character and reads
            // up to the matching quote. For example, version="1.0" encoding="UTF-8" sets mEncoding
            // to UTF-8.
            off += 8;

            while (EXerChars.isWhitespace(encoding.charAt(off)) || encoding.charAt(off) == '=') {
                off++;
            }

            char quote = encoding.charAt(off++);
            mEncoding = encoding.substring(off, encoding.indexOf(quote, off));
        }
    }

}
