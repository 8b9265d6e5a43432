package com.obvivia.coders;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractDataPositions;
import com.obvivia.asn1.AbstractDataVisitor;
import com.obvivia.asn1.AbstractDataWithPositions;
import com.obvivia.asn1.DecodeFailedException;
import com.obvivia.asn1.DecodeNotSupportedException;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.asn1.Position;
import com.obvivia.asn1.Storage;
import com.obvivia.asn1.StorageManager;
import com.obvivia.metadata.EncodedBy;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.storage.OSSStorageManager;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintCheckerException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The base of the coders of the encoding rules (BerCoder, PerCoder,
 * XerCoder, EXerCoder, and through BerCoder DerCoder and CerCoder), which the
 * {@link com.obvivia.asn1.Coder} classes hold as their encoder and decoder.
 * As an {@link AbstractDataVisitor} a coder answers, for each kind of value,
 * the primitive of its package that codes it.
 * <p>
 * The coder keeps what all the rules share: the project, the options, the
 * variant and the compatibility flags; the constraint checks before encoding
 * and after decoding; the scopes of the {@link Resolver} that decodes open
 * types from table constraints; the tracer; the storage manager of the huge
 * values; the positions of a decoding with positions; and the conversion of
 * a failure into the {@link DecoderException} (or RichDecoderException)
 * that the decoder throws.
 * <p>
 * The options (bits of {@link #getOptions()}):
 * <ul>
 * <li>1: debugging; the coder traces its work to its tracer;
 * <li>4: constraints off; values are not checked before encoding or after
 * decoding;
 * <li>8: automatic encoding and decoding of open types;
 * <li>16: deferred decoding off;
 * <li>32: contained values (CONTAINING) are encoded and decoded;
 * <li>64: relaxed decoding;
 * <li>128: strict decoding (decoder), compact encoding (encoder);
 * <li>256: no XML declaration (XML coders);
 * <li>512: rich decoder exceptions, which carry the partially decoded value;
 * <li>1024: the XER coder interface of user classes.
 * </ul>
 */
public abstract class Coder extends AbstractDataVisitor implements GenericCoder
{
    /** Option: trace the coding. */
    private static final int cDEBUGGING = 1;

    /** Option: do not check constraints. */
    private static final int cNO_CONSTRAINTS = 4;

    /** Option: code open types automatically. */
    private static final int cAUTOMATIC = 8;

    /** Option: relaxed decoding. */
    private static final int cRELAXED = 64;

    /** Option: strict decoding, or compact encoding. */
    private static final int cSTRICT = 128;

    /** Option: rich decoder exceptions. */
    private static final int cRICH_EXCEPTIONS = 512;

    /** Option: the XER coder interface of user classes. */
    private static final int cXER_CODER_INTERFACE = 1024;

    /**
     * The options every coder accepts; the XML coders add their own.
     */
    private static final int cVALID_OPTIONS = cDEBUGGING | cNO_CONSTRAINTS | cAUTOMATIC
	| 16 | 32 | cRELAXED | cSTRICT | cRICH_EXCEPTIONS | cXER_CODER_INTERFACE;

    /**
     * The options of a new coder: contained values are coded.
     */
    private static final int cDEFAULT_OPTIONS = 32;

    /**
     * The compatibility flags every coder accepts: values of GeneralizedTime
     * (2) and UTCTime (4) without zero seconds.
     */
    private static final int cVALID_COMPATIBILITY = 2 | 4;

    /** The project the coder is attached to; null for none. */
    protected ASN1Project mProject = null;

    /** The options. */
    protected int mOptions;

    /** The variant of the encoding rules. */
    protected int mVariant;

    /** The compatibility flags. */
    protected int mCompatibility;

    /**
     * The depth of the value being coded; the context of a failure is traced
     * only below a depth of 64.
     */
    protected int mNestingLevel = 0;

    /** The resolver of open types; created on first use. */
    protected Resolver mResolver = null;

    /** The tracer; created on first use. */
    private Tracer mTracer = null;

    /** The storage manager set; null for the default one. */
    private StorageManager mStorageManager = null;

    /** The constraint checker; created on first use. */
    private ConstraintChecker mChecker = null;

    /** The positions of a decoding with positions; null at other times. */
    private AbstractDataPositions mPositions = null;

    /**
     * The storages allocated for decoded values, kept while rich decoder
     * exceptions are enabled so that an exception can release them.
     */
    private Vector mAllocations = null;

    /**
     * Constructs a coder that is attached to no project.
     */
    protected Coder()
    {
	this(null);
    }

    /**
     * Constructs a coder with the default variant, options and compatibility
     * flags.
     *
     * @param project  the project to attach the coder to, or null
     */
    protected Coder(ASN1Project project)
    {
	mProject = project;
	mVariant = defaultVariant();
	mOptions = defaultOptions() & validOptions();
	mCompatibility = defaultCompatibility() & validCompatibilityOptions();
    }

    /**
     * Constructs a coder with the given variant, options and compatibility
     * flags. An invalid variant gives the default one; option and
     * compatibility bits that are not valid are dropped.
     *
     * @param project        the project to attach the coder to, or null
     * @param variant        the variant of the encoding rules
     * @param options        the options
     * @param compatibility  the compatibility flags
     */
    protected Coder(ASN1Project project, int variant, int options, int compatibility)
    {
	mProject = project;
	mVariant = validVariant(variant) ? variant : defaultVariant();
	mOptions = options & validOptions();
	mCompatibility = compatibility & validCompatibilityOptions();
    }

    ///////////////////////////////////////////////////////////////////////
    //    Coding, as each coder does it
    ///////////////////////////////////////////////////////////////////////

    /**
     * Encodes a value as a value of its own type, checking it first unless
     * constraints are off.
     *
     * @param value  the value
     * @param out    the stream the encoding is written to
     * @return the stream
     * @exception EncoderException if the value cannot be encoded
     */
    public abstract OutputStream encode(AbstractData value, OutputStream out)
	throws EncoderException;

    /**
     * Decodes a value of the type of the value given, checking it afterwards
     * unless constraints are off.
     *
     * @param in     the stream the encoding is read from
     * @param value  a value of the type to decode, or null to detect the
     *               type where the rules allow it
     * @return the decoded value
     * @exception DecoderException if the encoding cannot be decoded
     */
    public abstract AbstractData decode(InputStream in, AbstractData value)
	throws DecoderException;

    /**
     * Encodes a value as a value of the given type.
     *
     * @param value  the value
     * @param out    the stream the encoding is written to
     * @param type   the type
     * @exception EncoderException if the value cannot be encoded
     */
    protected abstract void doEncode(AbstractData value, OutputStream out, TypeInfo type)
	throws EncoderException;

    /**
     * Decodes a value of the given type.
     *
     * @param in    the stream the encoding is read from
     * @param type  the type, or null to detect it where the rules allow it
     * @return the decoded value
     * @exception DecoderException if the encoding cannot be decoded
     */
    protected abstract AbstractData doDecode(InputStream in, TypeInfo type)
	throws DecoderException;

    /**
     * Encodes a value as a value of the given type, as a contained value is
     * encoded: {@link #doEncode} between {@link #beginEncoding} and
     * {@link #endEncoding}.
     */
    public void encode(AbstractData value, OutputStream out, TypeInfo type)
	throws EncoderException
    {
	try {
	    beginEncoding();
	    doEncode(value, out, type);
	}
	finally {
	    endEncoding();
	}
    }

    /**
     * Decodes a value of the given type, as a contained value is decoded:
     * {@link #doDecode} between {@link #beginDecoding} and
     * {@link #endDecoding}.
     */
    public AbstractData decode(InputStream in, TypeInfo type)
	throws DecoderException
    {
	try {
	    beginDecoding();
	    return doDecode(in, type);
	}
	finally {
	    endDecoding();
	}
    }

    /**
     * Decodes a value and records the positions that the coder finds of its
     * parts in the encoding.
     *
     * @param in     the stream the encoding is read from
     * @param value  a value of the type to decode
     * @return the decoded value with its positions
     * @exception DecodeNotSupportedException never thrown by this coder
     * @exception DecodeFailedException if the encoding cannot be decoded
     */
    public AbstractDataWithPositions decodeWithPositions(InputStream in, AbstractData value)
	throws DecodeNotSupportedException, DecodeFailedException
    {
	AbstractDataPositions positions = new AbstractDataPositions();

	mPositions = positions;
	try {
	    return new AbstractDataWithPositions(decode(in, value), positions);
	}
	catch (DecoderException e) {
	    throw new DecodeFailedException(e);
	}
	finally {
	    mPositions = null;
	}
    }

    /**
     * Tells whether the coder can decode a value whose type is not given,
     * detecting it from the encoding. This coder cannot.
     *
     * @return false
     */
    public boolean isPDUDetectionAvailable()
    {
	return false;
    }

    /**
     * Returns the number of padding bits at the end of the last encoding. The
     * encodings of this coder are whole octets.
     *
     * @return 0
     */
    public int getNumberOfPaddingBits()
    {
	return 0;
    }

    /**
     * Marks the start of an encoding: the nesting level starts from 0 and the
     * tracer is opened if the coder traces.
     */
    protected void beginEncoding()
    {
	mNestingLevel = 0;
	if (tracingEnabled())
	    openTracer();
    }

    /**
     * Marks the end of an encoding: the tracer is closed if the coder
     * traces.
     */
    protected void endEncoding()
    {
	if (tracingEnabled())
	    closeTracer();
    }

    /**
     * Marks the start of a decoding: the nesting level starts from 0, no
     * storage is recorded yet, and the tracer is opened if the coder traces.
     */
    protected void beginDecoding()
    {
	mNestingLevel = 0;
	mAllocations = null;
	if (tracingEnabled())
	    openTracer();
    }

    /**
     * Marks the end of a decoding: the storages recorded are forgotten and
     * the tracer is closed if the coder traces.
     */
    protected void endDecoding()
    {
	mAllocations = null;
	if (tracingEnabled())
	    closeTracer();
    }

    ///////////////////////////////////////////////////////////////////////
    //    Project
    ///////////////////////////////////////////////////////////////////////

    /**
     * Returns the project the coder is attached to.
     *
     * @return the project, or null
     */
    public ASN1Project getProject()
    {
	return mProject;
    }

    ///////////////////////////////////////////////////////////////////////
    //    Options
    ///////////////////////////////////////////////////////////////////////

    /**
     * Returns the options every coder accepts: 1, 4, 8, 16, 32, 64, 128, 512
     * and 1024.
     *
     * @return the mask of the options
     */
    public static int getValidOptions()
    {
	return cVALID_OPTIONS;
    }

    /**
     * Returns the options this coder accepts.
     *
     * @return the mask of the options
     */
    protected int validOptions()
    {
	return getValidOptions();
    }

    /**
     * Returns the options of a new coder: contained values are coded.
     *
     * @return the options
     */
    protected int defaultOptions()
    {
	return cDEFAULT_OPTIONS;
    }

    /**
     * Sets the options, dropping the bits that are not valid.
     *
     * @param options  the options
     * @return the options in use
     */
    public int setOptions(int options)
    {
	mOptions = options & validOptions();
	return mOptions;
    }

    /**
     * Returns the options.
     *
     * @return the options
     */
    public int getOptions()
    {
	return mOptions;
    }

    /**
     * Sets the option bits given, ignoring the bits that are not valid.
     *
     * @param option  the option bits
     * @return true if at least one of the bits is a valid option
     */
    public boolean setOption(int option)
    {
	int valid = option & validOptions();

	mOptions |= valid;
	return valid != 0;
    }

    /**
     * Clears the option bits given.
     *
     * @param option  the option bits
     * @return true if at least one of the bits is a valid option
     */
    public boolean clearOption(int option)
    {
	mOptions &= ~option;
	return (option & validOptions()) != 0;
    }

    /**
     * Tells whether any of the option bits given is set.
     *
     * @param option  the option bits
     * @return true if one of them is set
     */
    public boolean getOption(int option)
    {
	return (mOptions & option) != 0;
    }

    /**
     * Tells whether the coder traces its work (option 1).
     *
     * @return true if it does
     */
    public boolean tracingEnabled()
    {
	return getOption(cDEBUGGING);
    }

    /**
     * Tells whether values are checked against their constraints (unless
     * option 4 is set).
     *
     * @return true if they are
     */
    public boolean constraintsEnabled()
    {
	return !getOption(cNO_CONSTRAINTS);
    }

    /**
     * Tells whether the decoder accepts encodings that are longer than
     * necessary or otherwise not quite correct (option 64).
     *
     * @return true if it does
     */
    public boolean relaxedDecodingEnabled()
    {
	return getOption(cRELAXED);
    }

    /**
     * Tells whether the coder codes strictly (option 128).
     *
     * @return true if it does
     */
    protected boolean isStrictCodingEnabled()
    {
	return getOption(cSTRICT);
    }

    /**
     * Tells whether values of user classes that implement the XER coder
     * interface code themselves (option 1024).
     *
     * @return true if they do
     */
    protected boolean isXERCoderInterfaceEnabled()
    {
	return getOption(cXER_CODER_INTERFACE);
    }

    ///////////////////////////////////////////////////////////////////////
    //    Variant and compatibility flags
    ///////////////////////////////////////////////////////////////////////

    /**
     * Tells whether a variant of the encoding rules is one this coder
     * supports.
     *
     * @param variant  the variant
     * @return true if it is
     */
    protected abstract boolean validVariant(int variant);

    /**
     * Returns the variant of a new coder.
     *
     * @return the variant
     */
    protected abstract int defaultVariant();

    /**
     * Selects a variant of the encoding rules; a variant the coder does not
     * support leaves the variant as it is.
     *
     * @param variant  the variant
     */
    public void setVariant(int variant)
    {
	if (validVariant(variant))
	    mVariant = variant;
    }

    /**
     * Returns the compatibility flags every coder accepts: 2 (GeneralizedTime
     * values without zero seconds) and 4 (UTCTime values without zero
     * seconds).
     *
     * @return the mask of the flags
     */
    public static int getValidCompatibilityOptions()
    {
	return cVALID_COMPATIBILITY;
    }

    /**
     * Returns the compatibility flags this coder accepts.
     *
     * @return the mask of the flags
     */
    protected int validCompatibilityOptions()
    {
	return getValidCompatibilityOptions();
    }

    /**
     * Returns the compatibility flags of a new coder: none.
     *
     * @return the flags
     */
    protected int defaultCompatibility()
    {
	return 0;
    }

    /**
     * Sets the compatibility flags given, ignoring those that are not valid.
     *
     * @param flags  the flags
     */
    public void setCompatibility(int flags)
    {
	mCompatibility |= flags & validCompatibilityOptions();
    }

    /**
     * Clears the compatibility flags given.
     *
     * @param flags  the flags
     */
    public void clearCompatibility(int flags)
    {
	mCompatibility &= ~flags;
    }

    /**
     * Tells whether any of the compatibility flags given is set.
     *
     * @param flags  the flags
     * @return true if one of them is set
     */
    public boolean compatibilityEnabled(int flags)
    {
	return (mCompatibility & flags) != 0;
    }

    ///////////////////////////////////////////////////////////////////////
    //    Constraint checks
    ///////////////////////////////////////////////////////////////////////

    /**
     * Checks a value to be encoded against its constraints.
     *
     * @param value  the value
     * @param type   the type of the value, or null for its own type
     * @exception EncoderException with the reason and text of the failure if
     *            the value does not meet its constraints
     */
    public void encValidate(AbstractData value, TypeInfo type)
	throws EncoderException
    {
	try {
	    validate(value, type);
	}
	catch (ConstraintCheckerException e) {
	    throw EncoderException.wrapException(e);
	}
    }

    /**
     * Checks a decoded value against its constraints.
     *
     * @param value  the value
     * @param type   the type of the value, or null for its own type
     * @exception DecoderException with the reason and text of the failure if
     *            the value does not meet its constraints
     */
    public void decValidate(AbstractData value, TypeInfo type)
	throws DecoderException
    {
	try {
	    validate(value, type);
	}
	catch (ConstraintCheckerException e) {
	    throw DecoderException.wrapException(e);
	}
    }

    /**
     * Runs the constraint checker of the coder over a value.
     */
    private void validate(AbstractData value, TypeInfo type)
	throws ConstraintCheckerException
    {
	if (mChecker == null)
	    mChecker = new ConstraintChecker(this);
	if (type == null)
	    mChecker.isValid(value);
	else
	    mChecker.isValid(value, type);
    }

    ///////////////////////////////////////////////////////////////////////
    //    Open types: scopes and the resolver
    ///////////////////////////////////////////////////////////////////////

    /**
     * Returns the resolver of open types, which decodes the values of open
     * types constrained by a table constraint (option 8).
     *
     * @return the resolver
     */
    public Resolver getResolver()
    {
	if (mResolver == null)
	    mResolver = new Resolver();
	return mResolver;
    }

    /**
     * Opens the scope of a value whose type starts one: the fields that open
     * types refer to are looked up there first. Only decoding with option 8
     * uses scopes.
     *
     * @param type  the type of the value
     */
    public void openScope(TypeInfo type)
    {
	if (getOption(cAUTOMATIC))
	    getResolver().openScope();
    }

    /**
     * Closes the scope of a value whose type starts one; the open types of
     * the scope that waited for fields decoded later are resolved now.
     *
     * @param type  the type of the value
     * @exception DecoderException if the resolution fails
     */
    public void closeScope(TypeInfo type)
	throws DecoderException
    {
	if (getOption(cAUTOMATIC))
	    getResolver().closeScope();
    }

    ///////////////////////////////////////////////////////////////////////
    //    Tracing
    ///////////////////////////////////////////////////////////////////////

    /**
     * Creates the tracer of this coder's encoding rules.
     *
     * @return the tracer
     */
    protected abstract Tracer createTracer();

    /**
     * Returns the tracer the coder traces its work to.
     *
     * @return the tracer
     */
    public Tracer getTracer()
    {
	if (mTracer == null)
	    mTracer = createTracer();
	return mTracer;
    }

    /**
     * Sets the tracer the coder traces its work to.
     *
     * @param tracer  the tracer
     */
    public void setTracer(Tracer tracer)
    {
	mTracer = tracer;
    }

    /**
     * Opens the tracer at the start of a coding.
     */
    protected void openTracer()
    {
	getTracer().open();
    }

    /**
     * Closes the tracer at the end of a coding.
     */
    protected void closeTracer()
    {
	getTracer().close();
    }

    /**
     * Sends a trace event to the tracer.
     *
     * @param event  the event, a {@link TraceEvent} of the coder's package
     */
    protected void trace(Object event)
    {
	getTracer().trace((TraceEvent) event);
    }

    ///////////////////////////////////////////////////////////////////////
    //    Relay-safe values
    ///////////////////////////////////////////////////////////////////////

    /**
     * Refuses to relay an unknown extension or enumerator that another
     * coder decoded: only the coder its relay ID names may encode it again.
     *
     * @param relayID  the relay ID of the value
     * @param what     what is relayed, such as <code>extension</code>
     * @exception EncoderException <code>_relay_error</code> if the relay ID
     *            names another coder
     */
    public void checkRelayID(String relayID, String what)
	throws EncoderException
    {
	if (!toString().equals(relayID))
	    throw new EncoderException(ExceptionDescriptor._relay_error, null,
				       "the " + what + " was decoded by the " + relayID
				       + " but is relayed by the " + this);
    }

    ///////////////////////////////////////////////////////////////////////
    //    Contained values
    ///////////////////////////////////////////////////////////////////////

    /**
     * Returns a coder of the encoding rules of a contained value, attached
     * to this coder's project; a coder of this package takes this coder's
     * options and storage manager.
     *
     * @param rules  the encoding rules
     * @return the coder, null if the rules have none
     */
    public GenericCoder getCoder(EncodedBy rules)
    {
	GenericCoder coder = rules.getCoder(mProject);

	if (coder instanceof Coder) {
	    Coder child = (Coder) coder;
	    child.setOptions(mOptions);
	    child.mStorageManager = mStorageManager;
	}
	return coder;
    }

    ///////////////////////////////////////////////////////////////////////
    //    Storage of huge values
    ///////////////////////////////////////////////////////////////////////

    /**
     * Returns the storage manager that allocates the storages of huge values.
     *
     * @return the storage manager set, or the default one
     */
    public StorageManager getStorageManager()
    {
	return (mStorageManager != null) ? mStorageManager : OSSStorageManager.getInstance();
    }

    /**
     * Sets the storage manager that allocates the storages of huge values.
     *
     * @param manager  the storage manager, or null for the default one
     */
    public void setStorageManager(StorageManager manager)
    {
	mStorageManager = manager;
    }

    /**
     * Allocates a storage.
     *
     * @param kind  the kind of storage (StorageManager.STORAGE_BYTES, ...)
     * @return the storage
     */
    public Storage allocate(int kind)
    {
	return getStorageManager().allocate(kind);
    }

    /**
     * Allocates a storage for a decoded value. While rich decoder exceptions
     * are enabled the storage is recorded, so that the exception of a failed
     * decoding can release it.
     *
     * @param value  the value the storage is for
     * @param kind   the kind of storage (StorageManager.STORAGE_BYTES, ...)
     * @return the storage
     */
    public Storage allocate(AbstractData value, int kind)
    {
	Storage storage = allocate(kind);

	if (getOption(cRICH_EXCEPTIONS)) {
	    if (mAllocations == null)
		mAllocations = new Vector();
	    mAllocations.addElement(storage);
	}
	return storage;
    }

    ///////////////////////////////////////////////////////////////////////
    //    Positions
    ///////////////////////////////////////////////////////////////////////

    /**
     * Tells whether the coder records positions: it does during
     * {@link #decodeWithPositions}.
     *
     * @return true if it does
     */
    public boolean positionsEnabled()
    {
	return mPositions != null;
    }

    /**
     * Records the position in the encoding of a decoded value, or of a value
     * kept in storage.
     *
     * @param blob      the value, or the storage of the value
     * @param position  the position
     */
    public void putBLOBPosition(Object blob, Position position)
    {
	if (mPositions != null)
	    mPositions.put(blob, position);
    }

    ///////////////////////////////////////////////////////////////////////
    //    Decoder exceptions
    ///////////////////////////////////////////////////////////////////////

    /**
     * Converts the failure of the decoding of a value into the exception the
     * decoder throws: a DecoderException with the place of the value
     * appended to its context trace or, with rich decoder exceptions, a
     * RichDecoderException that also carries the value as far as it was
     * decoded.
     *
     * @param e           the failure
     * @param value       the value being decoded
     * @param type        the type of the value
     * @param field       the component that holds the value, null if it is
     *                    not one
     * @param index       the position of an element of a SEQUENCE OF or SET
     *                    OF, or with a field the number (from 1) of the
     *                    alternative of a CHOICE; -1 if the value is neither
     * @param addContext  whether the place of the value is appended
     * @return the exception
     */
    protected DecoderException toDecoderException(Exception e, AbstractData value,
						  TypeInfo type, FieldInfo field, int index,
						  boolean addContext)
    {
	DecoderException de = DecoderException.wrapException(e);

	if (addContext)
	    de.appendToContextTrace(DecoderException.constructContext(type, field, index));
	if (getOption(cRICH_EXCEPTIONS)) {
	    RichDecoderException rde = RichDecoderException.wrapDecoderException(de);
	    if (field != null && index >= 0)
		rde.pushData(value, RichDecoderException.cALTERNATIVE, index);
	    else if (field != null)
		rde.pushData(value, RichDecoderException.cFIELD, field.getFieldId());
	    else if (index >= 0)
		rde.pushData(value, RichDecoderException.cELEMENT, index);
	    else
		rde.pushData(value, RichDecoderException.cPDU, -1);
	    de = rde;
	}
	return de;
    }

    /**
     * Converts a failure of the decoding of a value, described by an
     * ExceptionDescriptor, into the exception the decoder throws.
     *
     * @param descriptor  the code and text of the failure
     * @param message     text that describes the failure further, or null
     * @param extra       extra text, or null
     * @param value       the value being decoded
     * @param type        the type of the value
     * @param field       the component that holds the value, null if it is
     *                    not one
     * @param index       the position of an element, -1 if the value is not
     *                    one
     * @param addContext  whether the place of the value is appended
     * @return the exception
     * @see #toDecoderException(Exception, AbstractData, TypeInfo, FieldInfo, int, boolean)
     */
    protected DecoderException toDecoderException(ExceptionDescriptor descriptor,
						  String message, String extra,
						  AbstractData value, TypeInfo type,
						  FieldInfo field, int index,
						  boolean addContext)
    {
	return toDecoderException(new DecoderException(descriptor, message, extra),
				  value, type, field, index, addContext);
    }

    /**
     * Converts the failure of a whole decoding into the exception the
     * decoder throws. With rich decoder exceptions it is a
     * RichDecoderException that carries the value decoded (if the failure
     * came after the value was decoded) or as much of it as was decoded, and
     * the storages allocated for it.
     *
     * @param e        the failure
     * @param decoded  the decoded value, null if its decoding failed
     * @return the exception
     */
    protected DecoderException toDecoderException(Exception e, AbstractData decoded)
    {
	DecoderException de = DecoderException.wrapException(e);

	if (getOption(cRICH_EXCEPTIONS)) {
	    RichDecoderException rde = RichDecoderException.wrapDecoderException(de);
	    if (decoded != null)
		rde.setDecodedValue(decoded);
	    rde.pushAllocations(mAllocations);
	    mAllocations = null;
	    de = rde;
	}
	return de;
    }
}
