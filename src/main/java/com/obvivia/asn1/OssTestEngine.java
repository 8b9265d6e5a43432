package com.obvivia.asn1;

import com.obvivia.asn1printer.DataPrinter;
import com.obvivia.util.ByteTool;
import com.obvivia.util.HexTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A simple implementation of the <I><B>Tester</B></I> interface that
 * can be used to help implement a concrete subclass.<P>
 *
 * This implementation, while not required, will satisfy many
 * test environments.
 */
public class OssTestEngine
    implements Tester
{
    /**
     * Constructs an <I><B>OssTestEngine</B></I> object.
     */    
    public OssTestEngine()
    {
        // This is the default constructor.
    }   

    /**
     * Constructs an <I><B>OssTestEngine</B></I> object and applies the
     * given program arguments.<P>
     * 
     * @param args              an array of program arguments.
     *
     * @exception Exception     if the program arguments have problems.
     */
    public OssTestEngine(String[] args)
        throws Exception
    {
        // Arguments are applied during construction, so a bad argument makes the constructor
        // throw.
        init(args);
    }
        
    /**
     * Enables user-specified program arguments.<P>
     * 
     * @param args              an array of program arguments. Valid arguments are <tt>-truncate</tt> and <tt>size</tt>.
     * 
     * @throws Exception        if the truncation size is missing or not a number.
     */
    public void init(String[] args)
        throws Exception
    {
        if( args != null )
        {
            for (int i = 0; i < args.length; i++)
            {
                // The argument after -truncate is consumed as the limit and the loop steps past
                // it. A non-numeric limit throws NumberFormatException. The limit is applied
                // through DataPrinter's setter, not stored in this engine.
                if (args[i].equalsIgnoreCase("-truncate"))
                {
                    i++;
                    DataPrinter.setDefaultTruncationLimit
                                           (java.lang.Integer.parseInt(args[i]));
                }
            }
        }
    }
    
    /**
     * Encodes, decodes, and prints out PDU values.<P>
     *
     * For each value in <I><B>values</B></I>, <B>testValues()</B> encodes,
     * decodes, and prints the value using each of the specified <I><B>Coder</B></I>s.
     *
     * @param coders            an array of the Coder objects to run for each value.
     *
     * @param values            an array of the TestValue objects to encode, decode, and print.
     *
     * @param verboseLevel      whether to enable tracing and all coder options.
     */
    public void testValues(Coder[] coders, TestValue[] values, 
                                                         boolean verboseLevel)
    {

        // Check that there is at least one value to test

        if( values.length == 0 )
        {
            System.out.println("There are no PDU values to test.");
            return;
        }

        // Encode and decode each value using each encoder in turn.
        // The tested value can have any type, since only abstract
        // methods are used.

        for (int i = 0; i < values.length; i++)
        {
            boolean failure = false;
            // A null entry counts as one failure, and no coder runs for it.
            if (values[i] == null)
            {
                System.out.println("\n---------- Run " + (i+1) + 
                                                " skipped: value is null\n");
                mFailureCount++;
                continue;
            }

            for (int j = 0; j < coders.length; j++)
            {

                // Turn on tracing, constraint checking and automatic
                // and contained-value coding.

                if (verboseLevel)
                {
                    // These options are switched on and never switched off here. They stay in
                    // effect on the coder for later values and later calls.
                    coders[j].enableEncoderDebugging();
                    coders[j].enableDecoderDebugging();
                    coders[j].enableEncoderConstraints();
                    coders[j].enableDecoderConstraints();
                    coders[j].enableAutomaticEncoding();
                    coders[j].enableAutomaticDecoding();
                    coders[j].enableContainedValueEncoding();
                    coders[j].enableContainedValueDecoding();
                }
    
                // Every coder runs even after one has failed. A value still adds at most one to
                // mFailureCount however many coders fail.
                if (!encodeDecodeAndPrint(coders[j],values[i].getValue(),i+1))
                    failure = true;
            }
            if (failure)
            {
                System.out.println("\nTesting failed for the value \"" + 
                                  getASN1Name(values[i]) + "\".");
                mFailureCount++;
            }

        }

    }

    /**     
     *  === INTERNAL CODE FOR TESTING PURPOSES ONLY ===
     */
    
    /**
     * Encodes, decodes, prints out, and performs other
     * processing for the specified abstract value.
     *
     * @param coder         an instance of a Coder object that identifies which encoding rules to use.
     *
     * @param value         a reference to an AbstractData object to encode, decode, and print out.
     *
     * @param valueNum      the current PDU value number to be tested.
     *
     * @return <B>encodeDecodeAndPrint()</B> returns one of the following values:<P>
     *          <I>true</I> - All processing completed without errors.<P>
     *          <I>false</I> - One or more errors encountered during processing.
     */
    protected boolean encodeDecodeAndPrint( 
        Coder coder, AbstractData value, int valueNum )
    {
  try
  {
    // Runs constraint checking, encoding, decoding, re-encoding,
    // copying and comparison, printing the outcome of each step.

    boolean success = true;  // The return value; false once any step fails

    byte[] encodedValue = null;
    String[] messages = getMessages(coder, valueNum);

    // The very first header is printed without its leading newline.
    if( mFirstRun )
    {
        // substring(1) drops exactly one character. Every header in cTestMessages supplies that
        // character as its leading newline.
        System.out.print(
                messages[0].substring(1,messages[0].length()) );
        mFirstRun = false;
    }
    else
        System.out.print( messages[0] );
    System.out.print("\n" + "\tUnencoded PDU...\n\n");
    System.out.print( value );

    try
    {
        System.out.print("\n" + "\tChecking constraints...\n\n"); 
        int ret = coder.validate( value );
        // A non-zero return code is only reported. Only an exception from validate marks the run
        // as failed.
        if (ret == 0)
            System.out.print("Constraints checking succeeded\n");
        else
            System.out.print("OssCheckConstraints failed with return code " +
                             "= " + ret + "\n");
    }
    catch(Exception e)
    {
        System.out.print("Constraints checking failed!\n");
        success = false;
    }

    try
    {
        System.out.print(messages[1]);
        encodedValue = encodeDecodedValue(value,coder);
        System.out.print("\nPDU successfully encoded, in " + 
                                    encodedValue.length + " bytes:\n");
        // These encodings are printed byte by byte as characters. Output from every other coder is
        // printed in hex.
        if( coder instanceof com.obvivia.asn1.XERCoder ||
            coder instanceof com.obvivia.asn1.CXERCoder ||
            coder instanceof com.obvivia.asn1.EXERCoder )
        {
            for( int i=0; i<encodedValue.length; i++ )
                System.out.print( (char)encodedValue[i] );
        }
        else
            HexTool.printHex(encodedValue);
    }
    catch(EncodeFailedException e)
    {
        System.out.println("Encoding failed with return code = " +
                                                      e.getReason());
        System.out.print(e);
        success = false;
    }

    // Stop here if any earlier step failed
    if (success == false)
        return success;

    AbstractData decodedValue = null;

    try
    {
        System.out.print(messages[2]);
        // Print a title for the decoder tracing information.
        System.out.print("\n" + "\tTracing Information from Decoder..." +
                                                            "\n\n");
        decodedValue = decodeEncodedValue(value,encodedValue,coder);
        System.out.print("\n" + "PDU successfully decoded.\n");
    }
    catch(DecodeFailedException e)
    {
        System.out.println("Decoding failed with return code = " + 
                                              e.getReason());
        System.out.print(e);
        success = false;
    }

    // If decoding failed, then don't continue test
    if (success == false)
        return success;

    System.out.print("\n" + "\tDecoded PDU...\n\n");
    System.out.print(decodedValue);

    // turn off debugging for encoder, remembering whether it was on

    boolean encoderDebugging = (coder.getEncoderOptions() & 1) != 0;
    coder.disableEncoderDebugging();

    //  Re-encode the output of the first decode and compare with original
    //  encoding.

    int reencodedSize = 0;
    byte[] reencodedValue = null;

    try
    {
        // Encoder tracing is off here so that re-encoding does not repeat the trace of the first
        // encoding.
        reencodedValue = encodeDecodedValue(decodedValue,coder);
        // The re-encoding must match the first encoding byte for byte. A mismatch fails the run,
        // but the copy and comparison steps still follow.
        boolean valueMatch = ByteTool.compare(encodedValue,reencodedValue);
        if ((valueMatch == false))
        {
            System.out.println("Reencoded value does not match original " +
                                                            "encoding.");
            success = false;
        }
        reencodedSize = reencodedValue.length;
    }
    catch(EncodeFailedException e)
    {
        System.out.println("Rencoding failed with return code = " +
                                                      e.getReason());
        System.out.print(e);
        success = false;
    }

    // turn debugging for the encoder back on if it was on

    if (encoderDebugging)
        coder.enableEncoderDebugging();

    AbstractData pCopy = null;

    try
    {
        System.out.print("\nCopying the Decoded PDU...\n");
        pCopy = (AbstractData) decodedValue.clone();
    }
    catch(Exception e)
    {
        System.out.println("Copy failed due to: " + e);
        success = false;
    }

    // If cloning failed nothing more can be checked, so the result so far is returned.
    if (pCopy == null) return success;

    //  Compare the copy with the original value

    decodedValue.delete();

    System.out.print("Comparing the Original and Copied PDUs...\n");
    // The copy is compared with the original input value, not with the decoded value, which has
    // already been deleted. A match shows that encoding, decoding and copying preserved the value.
    boolean compareResult = pCopy.abstractEqualTo(value);
    if (compareResult == true) 
        System.out.print("Value comparison succeeded\n");
    else
    {
        System.out.print("OssCmpValue failed with return code = -1\n");
        success = false;
    }

    pCopy.delete();

    return success;
  }
  catch( Exception e )
  {
    // Any exception not caught by a step above ends the run as a failure.
    e.printStackTrace();
    return false;
  }

    }

    /**
     * Encodes a decoded value.<P>
     * 
     * @param value         the decoded PDU value.
     *
     * @param coder         the encoding rule to use for encoding.
     *
     * @return  an array of bytes containing the reencoded PDU. An <I>EncodeNotSupportedException</I>
     *          is thrown if encoding of the Java runtime value is not supported. An
     *          <I>EncodeFailedException</I> is thrown if encoding failed.
     */
    protected byte[] encodeDecodedValue( AbstractData value,
                                     Coder coder )
        throws EncodeNotSupportedException, EncodeFailedException
    {
        // Encodes into memory and returns a new array holding the complete encoding.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        coder.encode(value, out);

        return out.toByteArray();
    }

    /**
     * Decodes an encoded value.<P>
     * 
     * @param value         the original PDU value.
     *
     * @param encodedValue  the encoded PDU to be decoded.
     *
     * @param coder         the encoding rule to use for decoding.
     * 
     * @return the decoded PDU value. A "DecodeNotSupportedException" is thrown
     *         if decoding of the Java runtime value is not supported. A
     *         "DecodeFailedException" is thrown if decoding failed. 
     */
    protected AbstractData decodeEncodedValue(
        AbstractData value, byte[] encodedValue, Coder coder )
        throws DecodeNotSupportedException,DecodeFailedException
    {
        AbstractData valToDecode = null;

        // With PDU detection available and a PDU value, null is passed so the coder determines the
        // type from the encoding. Otherwise the original value is passed to decode.
        if ((coder.isPDUDetectionAvailable()) && (value.isPDU()))
            valToDecode = null;
        else
            valToDecode = value;

        return coder.decode(new ByteArrayInputStream(encodedValue), valToDecode);
    }
    /**
     * === REQUIRED INTERFACE METHODS ===
     */

    /**
     * Prints a summary of the run.<P>
     * 
     * @return 1 if any values failed, 0 otherwise.
     */
    public int getTestResults()
    {
        if (mFailureCount > 0)
            System.out.println(mFailureCount + " values failed.");
        else
            System.out.println("All values encoded and decoded successfully.");

        // Returns 1 when any value failed and 0 otherwise, suitable as a process exit status.
        return (mFailureCount > 0) ? 1 : 0;
    }

    /**
     * === INTERNAL CODE FOR TESTING PURPOSES ONLY ===
     * 
     * Retrieves a string containing the name of the ASN.1 value for the given
     * index.<P>
     * 
     * @param entry         the TestValue object to get the ASN.1 name value out of.
     * 
     * @return a String containing the ASN.1 name of the value.
     */
    protected String getASN1Name(TestValue entry)
    {
        String result = entry.getValueName();
        // Keeps the part after the last '.' and changes '_' to '-'. For example, "Values.my_value"
        // gives "my-value". A name without '.' is kept whole.
        result = 
          result.substring(result.lastIndexOf('.') + 1,
                           result.length()).replace('_','-');
        return result;
    }

    /**
     * === INTERNAL CODE FOR TESTING PURPOSES ONLY ===
     */
    String[] getMessages( Coder coder, int run )
  {
      String[] msg = null;
      // BER uses entry 0 or 1 depending on its length form. The table lists CER at 2 and DER at 3,
      // so the indices do not follow the order of the tests here.
      if ( coder instanceof com.obvivia.asn1.BERCoder )
      {
          if ( coder.usingDefiniteLengthEncoding() )
        msg = cTestMessages[0];
          else
        msg = cTestMessages[1];
      }
      else if ( coder instanceof com.obvivia.asn1.DERCoder )
                msg = cTestMessages[3];
      else if ( coder instanceof com.obvivia.asn1.CERCoder )
          msg = cTestMessages[2];
      else if ( coder instanceof com.obvivia.asn1.PERAlignedCoder )
          msg = cTestMessages[4];
      else if ( coder instanceof com.obvivia.asn1.PERUnalignedCoder )
          msg = cTestMessages[5];
      else if ( coder instanceof com.obvivia.asn1.XERCoder )
        msg = cTestMessages[6];
      else if ( coder instanceof com.obvivia.asn1.CXERCoder )
        msg = cTestMessages[7];
      else if ( coder instanceof com.obvivia.asn1.EXERCoder )
        msg = cTestMessages[8];

    Object[] arg = new Object[] { new Long(run) };
    // Only the first and third strings carry the run number. The encoder trace title is used as
    // is.
    return new String[] { format (msg[0], arg), msg[1], format(msg[2], arg) };
  }

    private String format( String pattern, Object[] values )
    {
        // Replaces only the first "{0}", and pos+3 skips its three characters. For example, "Run
        // {0} of" with 7 gives "Run 7 of". A pattern without "{0}" is returned unchanged.
        int pos = pattern.indexOf("{0}");
        if( pos < 0 )
            return pattern;
        
        StringBuffer buf = new StringBuffer( pattern.length() );

        buf.append( pattern.substring(0, pos) );
        buf.append( values[0] );
        buf.append( pattern.substring(pos+3) );

        return new String(buf);

    }

    /**
     * === INTERNAL CODE FOR TESTING PURPOSES ONLY ===
     *
     * Declaration of test messages and titles
     */
   private static final String[][] cTestMessages = 
   {
     // Array entry #0: Messages for BER DEFINITE
    {"\n---------- Run {0} of the BER DEFINITE-Length Encoder ----------\n",
     "\n\tTracing Information from the BER DEFINITE-Length Encoder..." + 
     "\n\n", 
     "\n========== Run {0} of the BER Decoder for DEFINITE PDU ==========\n"},       
     
      // Array entry #1: Messages for BER INDEFINITE
    {"\n---------- Run {0} of the BER INDEFINITE-Length Encoder ----------\n",
     "\n\tTracing Information from the BER INDEFINITE-Length Encoder..." +
        "\n\n", 
     "\n========== Run {0} of the BER Decoder for INDEFINITE PDU ==========\n"},       
  
     // Array entry #2: Messages for CER
    {"\n---------- Run {0} of the CER Encoder ----------\n",
     "\n\tTracing Information from the CER Encoder...\n\n", 
     "\n========== Run {0} of the CER Decoder ==========\n"},       


     // Array entry #3: Messages for DER
     {"\n---------- Run {0} of the DER Encoder ----------\n", 
     "\n\tTracing Information from the DER Encoder...\n\n",
     "\n========== Run {0} of the DER Decoder ==========\n"},
     
     // Array entry #4: Messages for PER ALIGNED
    {"\n---------- Run {0} of the PER ALIGNED Encoder ----------\n",
     "\n\tTracing Information from the PER ALIGNED Encoder...\n\n", 
     "\n========== Run {0} of the PER ALIGNED Decoder ==========\n"},       
  
     // Array entry #5: Messages for PER UNALIGNED
    {"\n---------- Run {0} of the PER UNALIGNED Encoder ----------\n",
     "\n\tTracing Information from the PER UNALIGNED Encoder...\n\n", 
     "\n========== Run {0} of the PER UNALIGNED Decoder ==========\n"},       
  
     // Array entry #6: Messages for XER
    {"\n---------- Run {0} of the XER Encoder ----------\n",
     "\n\tTracing Information from the XER Encoder...\n\n", 
     "\n========== Run {0} of the XER Decoder ==========\n"},       
  
     // Array entry #7: Messages for Canonical XER
    {"\n---------- Run {0} of the Canonical XER Encoder ----------\n",
     "\n\tTracing Information from the Canonical XER Encoder...\n\n", 
     "\n========== Run {0} of the Canonical XER Decoder ==========\n"},       
  
     // Array entry #8: Messages for EXER
    {"\n---------- Run {0} of the EXER Encoder ----------\n",
     "\n\tTracing Information from the EXER Encoder...\n\n", 
     "\n========== Run {0} of the EXER Decoder ==========\n"}};       
     
    /**
     * Number of tests that failed.
     */    
    protected int mFailureCount = 0;
    /**
     * This is an instance field, so each new engine prints its first header without the leading
     * newline again.
     */
    protected boolean mFirstRun = true;
}
