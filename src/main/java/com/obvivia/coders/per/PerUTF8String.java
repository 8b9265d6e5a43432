/*
 * Encodes and decodes UTF8String values as a PER octet string holding their UTF-8 bytes. Encoding
 * measures each character's UTF-8 width, fills a buffer of exactly that size and hands it to
 * PerByteArray.encodeByteArray. Decoding takes the bytes from PerByteArray.decodeByteArray and
 * turns them into chars or int code points, depending on whether the target is a UTF8String16 or a
 * UTF8String32. With tracing on, both directions send a primitive event giving the byte count in
 * bits, then a contents event. The class holds no instance fields and is shared through
 * getInstance.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.UTF8String16;
import com.obvivia.asn1.UTF8String32;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.UTF8Reader;
import com.obvivia.util.UTF8Writer;

import java.io.IOException;
import java.io.UTFDataFormatException;

/**
 * Encoder/decoder for ASN.1 UTF8STRING values held as
 * UTF8String16 or UTF8String32.
 */
final class PerUTF8String extends PerCoderPrimitive
{
  static PerCoderPrimitive getInstance()
  {
    return c_primitive;
  } // getInstance()


  int encode(PerCoder coder, AbstractData data, TypeInfo typeInfo,
    OutputBitStream out) throws EncoderException
  {
    // i and c are declared outside the try block so the catch can report the character and
    // position being handled when the failure happened.
    int i = 0;
    int c = 0;
    int k = 0;

    try
    { 
      AbstractString val = (AbstractString )data;
      int length = val.getSize();
      int totalBytes = 0;

      // calculate the number of bytes required
 
      for(i = 0; i < length; i++)
      {
        // The first pass only sizes the buffer; a width of -1 rejects the character before
        // anything is written. For example, widths of 1 and 2 give a buffer of 3 bytes.
        c = val.getChar(i);

        int bytes = UTF8Writer.charWidth(c);

        if(bytes == -1)
          throw new EncoderException(ExceptionDescriptor._UTF8_bad_conversion,
            null, "character " + c + "at position " + i);

        totalBytes += bytes;
      }

      // allocate an array large enough to hold the UTF8 encoded data and
      // convert the string to UTF8.

      byte buf[] = new byte[totalBytes];

      // totalBytes is reused as the write offset, advanced by the number of bytes writeChar
      // reports for each character.
      totalBytes = 0;

      for(i = 0; i < length; i++)
      {
        c = val.getChar(i);

        totalBytes += UTF8Writer.writeChar(c, totalBytes, buf);
      }

      // encode the octet aligned byte array of UTF8 characters

      int ret = PerByteArray.encodeByteArray(buf, coder, out, false);

      // The traced length is the UTF-8 byte count times 8. Three two-byte
      // characters trace as 48 bits, shown as 6.0.
      if(coder.tracingEnabled())
      {
        coder.trace(new PerTracePrimitive(buf.length * 8, 0, false, false, true));

        // The characters are traced as a String or an int array depending on the value's class;
        // anything that is not a UTF8String16 is cast to UTF8String32, and a failed cast is
        // wrapped by the generic catch.
        if(val instanceof UTF8String16)
        {
          String chars = ((UTF8String16 )val).stringValue();

          coder.trace(new PerTraceContents(
            Debug.debugWideChars(chars, 0, length, coder.traceLimit())));
        }
        else
        {
          int[] codePoints = ((UTF8String32 )val).intArrayValue();

          coder.trace(new PerTraceContents(
            Debug.debugWideChars(codePoints, 0, length, coder.traceLimit())));
        }
      }

      return ret;
    }
    catch(UTFDataFormatException ufde)
    {
      // The error reports the last character and position reached by the loops.
      EncoderException ee = new EncoderException(ExceptionDescriptor._UTF8_bad_conversion,
        null, "character " + c + "at position " + i);

      throw EncoderException.wrapException(ee, ufde);
    }
    catch(Exception e)
    {
      throw EncoderException.wrapException(e);
    }
  } // encode()

  
  AbstractData decode(PerCoder coder, InputBitStream in, AbstractData data,
    TypeInfo typeInfo) throws DecoderException
  {
    try
    { // read a length determinant that indicates how many
      // octets the UTF8 string comprises

      byte[] buf = PerByteArray.decodeByteArray(in, coder, false);

      // Any destination that is not a UTF8String16 is cast to UTF8String32.
      if(data instanceof UTF8String16)
      {
        readChars(buf, (UTF8String16 )data);
      }
      else
      { // it must be a UTF8String32
        readChars(buf, (UTF8String32 )data);
      }

      if(coder.tracingEnabled())
      {
        // num is the decoded character count used to bound the contents trace, while the primitive
        // event gets the byte count times 8.
        int num = ((AbstractString )data).getSize();

        coder.trace(new PerTracePrimitive(buf.length * 8, 0, false, false, true));

        if(data instanceof UTF8String16)
        {
          String chars = ((UTF8String16 )data).stringValue();

          coder.trace(new PerTraceContents(
            Debug.debugWideChars(chars, 0, num, coder.traceLimit())));
        }
        else
        {
          int[] codePoints = ((UTF8String32 )data).intArrayValue();

          coder.trace(new PerTraceContents(
            Debug.debugWideChars(codePoints, 0, num, coder.traceLimit())));
        }
      }

      return data;
    }
    catch(UTFDataFormatException udfe)
    {
      DecoderException de = new DecoderException(ExceptionDescriptor._bad_UTF8_char, null, udfe.getMessage());

      throw DecoderException.wrapException(de, udfe);
    }
    catch(IOException ioe)
    {
      // Other I/O failures while reading the bytes become an invalid-encoding error carrying the
      // original message.
      DecoderException de = new DecoderException(ExceptionDescriptor._inval_enc, null, ioe.getMessage());

      throw DecoderException.wrapException(de, ioe);
    }
    catch(Exception e)
    {
      throw DecoderException.wrapException(e);
    }
  } // decode()


  private void readChars(byte[] buf, UTF8String16 dest) throws IOException
  {
    // The array size comes from a counting pass over the lead bytes, so the decode loop fills it
    // exactly.
    char[] codePoints = new char[charCount(buf)];
    int charCount = 0;
    int byteCount = 0;

    for(byteCount = 0; byteCount < buf.length; )
    {
      int num = UTF8Reader.charWidth(buf[byteCount]);
      int c = UTF8Reader.readChar(buf, byteCount, num);

      // Values that do not fit in a Java char, or that are negative, are rejected, so a character
      // needing more than 16 bits cannot be stored in a UTF8String16.
      if(c < 0 || c > Character.MAX_VALUE)
        throw new UTFDataFormatException("character is too big for UCS-2");

      // The loop moves on by the width taken from the lead byte, the same width charCount used.
      byteCount += num;

      codePoints[charCount++] = (char )c;
    }

    dest.setValue(codePoints);
  } // readChars()


  private void readChars(byte[] buf, UTF8String32 dest) throws IOException
  {
    // No range check here, so code points above Character.MAX_VALUE are kept as they are.
    int[] codePoints = new int[charCount(buf)];
    int charCount = 0;
    int byteCount = 0;

    for(byteCount = 0; byteCount < buf.length; )
    {
      int num = UTF8Reader.charWidth(buf[byteCount]);
      int c = UTF8Reader.readChar(buf, byteCount, num);

      byteCount += num;

      codePoints[charCount++] = c;
    }

    dest.setValue(codePoints);
  } // readChars()


  private int charCount(byte[] buf) throws IOException
  {
    int numChars = 0;

    // Only lead bytes are read: if the widths found are 1 and then 2 in a 3-byte buffer, the loop
    // runs twice and returns 2.
    for(int i = 0; i < buf.length; numChars++)
      i += UTF8Reader.charWidth(buf[i]);

    return numChars;
  } // charCount()


  /**
   * The single instance is created when the class is initialized.
   */
  static PerCoderPrimitive c_primitive = new PerUTF8String();

} // PerUTF8String
