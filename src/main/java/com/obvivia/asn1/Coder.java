package com.obvivia.asn1;

import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.Tracer;
import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintCheckerException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * The abstract base class for all Coder instances. All of the public
 * methods on this class are used to configure the behavior of the Coder.
 */
public abstract class Coder
{
    /**
     * Creates the encoder, decoder and validator without a project.
     */
    protected
    Coder()
    {
        mEncoder = createEncoder(null);
        mDecoder = createDecoder(null);
        mValidator = new ConstraintChecker();
    }

    /**
     * Creates the encoder, decoder and validator for the given project.
     */
    // call createEncoder() and createDecoder() to build the classes.
    protected
    Coder(ASN1Project project)
    {
        mEncoder = createEncoder(project);
        mDecoder = createDecoder(project);
        mValidator = new ConstraintChecker();
    }

    /**
     * Generic protected method for creating an Encoder. This method is
     * implemented by the concrete Coder classes.
     *
     * @param project      An ASN1Project instance to be used with the encoder
     *                     or <code>null</code> for no project instance.
     */
    protected abstract com.obvivia.coders.Coder
    createEncoder(ASN1Project project);

    /**
     * Generic protected method for creating a Decoder. This method is
     * implemented by the concrete Coder classes.
     *
     * @param project      An ASN1Project instance to be used with the decoder
     *                     or <code>null</code> for no project instance.
     */
    protected abstract com.obvivia.coders.Coder
    createDecoder(ASN1Project project);

    ASN1Project
    getProject()
    {
          if (mEncoder != null)
          {
              return mEncoder.getProject();
          }
          else if (mDecoder != null)
          {
              return mDecoder.getProject();
          }
          else
          {
              return null;
          }
    }
    /**
     * Returns the string form of the encoder, or of the decoder if there
     * is no encoder.
     */
    public String
    toString()
    {
          if (mEncoder != null)
          {
              return mEncoder.toString();
          }
          else if (mDecoder != null)
          {
              return mDecoder.toString();
          }
          else
          {
              return null;
          }
    }


    public int getNumberOfPaddingBits()
    {
       return mEncoder.getNumberOfPaddingBits();
    }

    /**
     * This is the single entry point for all encodings.
     *
     * @param data            Data to be encoded.
     * @param outputStream    The output buffer.
     *
     * @exception EncodeNotSupportedException
     *
     * @exception EncodeFailedException
     *                        if encoding failed; it wraps the encoder's
     *                        exception.
     */
    public final void
    encode(
        AbstractData data,
        OutputStream outputStream) throws
            EncodeNotSupportedException,
            EncodeFailedException
    {
        try
        {
            mEncoder.encode(data, outputStream);
        }
        catch (EncoderException ex)
        {
            throw new EncodeFailedException(ex);
        }
    }

    /**
     * This is the single entry point for all decode operations.
     *
     * @param ioStream        The input buffer to be decoded.
     * @param result          The object to decode into.
     *
     * @return AbstractData     The decoded object.
     *
     * @exception DecodeNotSupportedException
     *
     * @exception DecodeFailedException
     */
    public final AbstractData
    decode(InputStream ioStream, AbstractData result) throws
            DecodeNotSupportedException,
            DecodeFailedException
    {
        try
        {
            return mDecoder.decode(ioStream, result);
        }
        catch (DecoderException ex)
        {
            throw new DecodeFailedException(ex);
        }
    }

    /**
     * This is the single entry point for all decode operations with positional
     * details.
     *
     * @param iostream        The input buffer to be decoded.
     * @param resultObject    The object to decode into.
     *
     * @return AbstractDataWithPositions  A data tree which matches the ASN.1
     *                        type and contains start and end positions of each
     *                        node.
     *
     * @exception DecodeNotSupportedException
     *
     * @exception DecodeFailedException
     */
    public final AbstractDataWithPositions
    decodeWithPositions(
        InputStream iostream,
        AbstractData resultObject) throws
            DecodeNotSupportedException,
            DecodeFailedException
    {
        return mDecoder.decodeWithPositions(iostream, resultObject);
    }

    /**
     * Validate the AbstractData tree.
     * @return 0 if the data is valid, otherwise a nonzero reason code.
     */
    public final int
    validate(
        AbstractData data) throws
            ValidateNotSupportedException,
            ValidateFailedException
    {

        try
        {
            return (mValidator.isValid(data) ? 0 : 1);
        }
        catch(ConstraintCheckerException ex)
        {
            return ex.getReason();
        }
        catch(Exception ex)
        {
            return 1;
        }
    }

    public void enableEncoderDebugging()
    {
        mEncoder.setOption(1);
    }
    public void disableEncoderDebugging()
    {
        mEncoder.clearOption(1);
    }
    public void enableDecoderDebugging()
    {
        mDecoder.setOption(1);
    }
    public void disableDecoderDebugging()
    {
        mDecoder.clearOption(1);
    }

    public void enableRichDecoderExceptions()
    {
        mDecoder.setOption(512);
    }
    public void disableRichDecoderExceptions()
    {
        mDecoder.clearOption(512);
    }
    public PrintWriter getEncoderDebugOut()
    {
        return mEncoder.getTracer().getOut();
    }

    public PrintWriter getDecoderDebugOut()
    {
        return mDecoder.getTracer().getOut();
    }

    public void setEncoderDebugOut(PrintWriter out)
    {
        if (out == null) {
            throw new IllegalArgumentException(
                    "null argument in setEncoderDebugOut()");
        }
        final Tracer tracer = mEncoder.getTracer();
        tracer.setOut(out);
        mEncoder.setTracer(tracer);
   }

    public void setDecoderDebugOut(PrintWriter out)
    {
        if (out == null) {
            throw new IllegalArgumentException(
                    "null argument in setDecoderDebugOut()");
       }

        final Tracer tracer = mDecoder.getTracer();
        tracer.setOut(out);
        mDecoder.setTracer(tracer);
    }

    public Properties getEncoderDebugProperties()
    {
        return mEncoder.getTracer().getProperties();
    }

    public Properties getDecoderDebugProperties()
    {
        return mDecoder.getTracer().getProperties();
    }

    public void setEncoderDebugProperties(Properties properties)
    {
        final Tracer tracer = mEncoder.getTracer();
        tracer.setProperties(properties);
        mEncoder.setTracer(tracer);
    }

    public void setDecoderDebugProperties(Properties properties)
    {
        final Tracer tracer = mDecoder.getTracer();
        tracer.setProperties(properties);
        mDecoder.setTracer(tracer);
    }
    /**
     * Method used to enable constraint validation when encoding.
     */
    public void enableEncoderConstraints()
    {
        mEncoder.clearOption(4);
    }

    /**
     * Method used to disable constraint validation when encoding
     */
    public void disableEncoderConstraints()
    {
        mEncoder.setOption(4);
    }

    /**
     * Method used to enable constraint validation when decoding.
     */
    public void enableDecoderConstraints()
    {
        mDecoder.clearOption(4);
    }

    /**
     * Method used to disable constraint validation when decoding
     */
    public void disableDecoderConstraints()
    {
        mDecoder.setOption(4);
    }

    /**
     * Enables automatic encoding.
     */
    public void enableAutomaticEncoding()
    {
        mEncoder.setOption(8);
    }

    /**
     * Disables automatic encoding.
     */
    public void disableAutomaticEncoding()
    {
        mEncoder.clearOption(8);
    }

    /**
     * Checks whether auto-detection is available for the Coder
     * instance and returns true. Otherwise false is returned.
     *
     * @return boolean.
     */
    public boolean isPDUDetectionAvailable()
    {
        return mDecoder.isPDUDetectionAvailable();
    }

    /**
     * Enables auto-detection-based decoding.
     * @see #isPDUDetectionAvailable
     */
    public void enableAutomaticDecoding()
    {
        mDecoder.setOption(8);
    }

    /**
     * Disables auto-detection-based decoding for decoder.
     */
    public void disableAutomaticDecoding()
    {
        mDecoder.clearOption(8);
    }

    /**
     * Disables deferred decoding for the Coder decoder.
     */
    public void disableDeferredDecoding()
    {
        mDecoder.setOption(16);
    }

    public void enableDeferredDecoding()
    {
        mDecoder.clearOption(16);
    }

    /**
     * Enables encoding mode to support encoding with contained subtype.
     */
    public void enableContainedValueEncoding()
    {
        mEncoder.setOption(32);
    }

    /**
     * Disables encoding mode to support encoding with contained subtype if set.
     */
    public void disableContainedValueEncoding()
    {
        mEncoder.clearOption(32);
    }

    /**
     * Enables decoding mode to support decoding with the contained subtype.
     */
    public void enableContainedValueDecoding()
    {
        mDecoder.setOption(32);
    }

    /**
     * Disables decoding mode to support decoding with the contained subtype if
     * set.
     */
    public void disableContainedValueDecoding()
    {
        mDecoder.clearOption(32);
    }

    /**
     * Enables relaxed decoding.
     */
    public void enableRelaxedDecoding()
    {
        mDecoder.setOption(64);
    }

    /**
     * Disables relaxed decoding.
     */
    public void disableRelaxedDecoding()
    {
        mDecoder.clearOption(64);
    }

    /**
     * Enables strict decoding.
     */
    public void enableStrictDecoding()
    {
        mDecoder.setOption(128);
    }

    /**
     * Disables strict decoding.
     */
    public void disableStrictDecoding()
    {
        mDecoder.clearOption(128);
    }

    /**
     * Enables the XER coder interface option.
     */
    public void enableXERCoderInterface()
    {
        mEncoder.setOption(1024);
    }

    /**
     * Disables the XER coder interface option.
     */
    public void disableXERCoderInterface()
    {
        mEncoder.clearOption(1024);
    }

    /**
     * Enable the compact encoding.
     */
    public void enableCompact()
    {
        mEncoder.setOption(128);
    }

    /**
     *Disable the compact encoding.
     */
    public void disableCompact()
    {
        mEncoder.clearOption(128);
    }

    /**
     *Includes an XML declaration in the encoding.
     */
    public void includeXMLDeclaration()
    {
        mEncoder.clearOption(256);
    }

    /**
     *Excludes the XML declaration from the encoding.
     */
    public void excludeXMLDeclaration()
    {
        mEncoder.setOption(256);
    }

    /**
     *Set encoding variant to be definite length encoding.
     */
    public void useDefiniteLengthEncoding()
    {
        mEncoder.setVariant(0);
        mUsingDefiniteLength = true;
    }

    /**
     *Set encoding variant to be indefinite length encoding.
     */
    public void useIndefiniteLengthEncoding()
    {
        mEncoder.setVariant(1);
        mUsingDefiniteLength = false;
    }

    /**
     *Returns true if definite length encoding is set for this coder
     */
    public boolean usingDefiniteLengthEncoding()
    {
        return mUsingDefiniteLength;
    }

    /**
     *Enable compatibility for Generalized Time truncating or omitting
     *the '00' seconds if it is zero.
     */
    public void enableTruncatedZeroSecondsInGeneralizedTime()
    {
        mEncoder.setCompatibility(
                2);
    }

    /**
     *Disable compatibility for Generalized Time truncating or omitting
     *the '00' seconds if it is zero.
     */
    public void disableTruncatedZeroSecondsInGeneralizedTime()
    {
        mEncoder.clearCompatibility(
                2);
    }

    /**
     *Enable compatibility for UTC Time truncating or omitting
     *the '00' seconds if it is zero.
     */
    public void enableTruncatedZeroSecondsInUTCTime()
    {
        mEncoder.setCompatibility(4);
    }

    /**
     *Disable compatibility for UTC Time truncating or omitting
     *the '00' seconds if it is zero.
     */
    public void disableTruncatedZeroSecondsInUTCTime()
    {
        mEncoder.clearCompatibility(4);
    }

    /**
     * Enables the old PER encodings of extended restricted KMCStrings.
     */
    public void enableOldPERExtendedRestrictedKMCString()
    {
        final int compat = 64;
        mEncoder.setCompatibility(compat);
        mDecoder.setCompatibility(compat);
    }

    /**
     * Disables the old PER encodings of extended restricted KMCStrings.
     */
    public void disableOldPERExtendedRestrictedKMCString()
    {
        final int compat = 64;
        mEncoder.clearCompatibility(compat);
        mDecoder.clearCompatibility(compat);
    }

    public int
    getEncoderOptions()
    {
        return mEncoder.getOptions();
    }

    public int
    getDecoderOptions()
    {
        return mDecoder.getOptions();
    }

    public void
    setEncoderOptions(int opts)
    {
        mEncoder.setOptions(opts);
    }

    public void
    setDecoderOptions(int opts)
    {
        mDecoder.setOptions(opts);
    }

    /**
     * Get the storage manager whose Storage objects are to be used during coding
     *
     * @return StorageManager for use in creating Storage objects during coding
     */
    public StorageManager
    getStorageManager()
    {
        return mDecoder.getStorageManager();
    }

    /**
     * Set the storage manager whose Storage objects are to be used during coding
     *
     * @param sm The StorageManager to use in creating Storage objects during coding
     */
    public void
    setStorageManager(StorageManager sm)
    {
        mEncoder.setStorageManager(sm);
        mDecoder.setStorageManager(sm);
    }

    protected com.obvivia.coders.Coder mEncoder;
    protected com.obvivia.coders.Coder mDecoder;
    protected ConstraintChecker mValidator;
    private boolean mUsingDefiniteLength = true;
}
