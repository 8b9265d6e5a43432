/*
 * PER coder for UTF-8 strings. encode turns the string's characters into UTF-8 bytes and writes
 * them as a byte array through PerByteArray. decode reads such an array back and converts it into
 * the characters of either a UTF8String16 or a UTF8String32 value. In both directions a first pass
 * over the data sizes the destination array and a second pass fills it.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.UTF8String16;
import com.obvivia.asn1.UTF8String32;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.UTF8Reader;
import com.obvivia.util.UTF8Writer;

import java.io.IOException;
import java.io.UTFDataFormatException;

final class PerUTF8String
  extends PerCoderPrimitive
{
  
  static PerCoderPrimitive getInstance () { return c_primitive; }

  int encode (
    PerCoder coder, 
    AbstractData data,
    TypeInfo t, 
    OutputBitStream buffer) 
    throws EncoderException
  {
    AbstractString as;
    // i and c are declared outside the try so the conversion error handlers can name the failing
    // character and its position.
    int i = 0, c = 0, ret;

    try 
    {
      as = (AbstractString)data;
      final int len = as.getSize ();

      int charSize;
      byte [] destBuffer;
      ret = 0;

      // get the total number of bytes needed to write all characters
      for (i = 0; i < len; i++)
      {
        c = as.getChar (i);
        charSize = UTF8Writer.charWidth (c);
        if (charSize == -1)
          throw new EncoderException (ExceptionDescriptor._UTF8_bad_conversion,
            null, "character " + c + "at position " + i);
        // The first pass only sums the widths, so the byte array can be allocated exactly; widths
        // of 1 and 2 give a 3-byte array.
        ret += charSize;
      }

      // write all UTF-8 characters to a byte buffer
      destBuffer = new byte [ret];
      ret = 0;
      for (i = 0; i < len; i++)
      {
        c = as.getChar (i);
        // writeChar's return value advances the write offset to where the next character's first
        // byte goes.
        ret += UTF8Writer.writeChar (c, ret, destBuffer);
      }

      // encode all bytes and return the size
      ret = PerByteArray.encodeByteArray (destBuffer, coder, buffer, false);
    }
    catch (UTFDataFormatException ex)
    {
      throw EncoderException.wrapException (
        new EncoderException (ExceptionDescriptor._UTF8_bad_conversion, 
          null, "character " + c + "at position " + i), ex);
    }
    catch (Exception ex)
    {
      throw EncoderException.wrapException (ex);
    }
    return ret;
  }

  AbstractData decode (
    PerCoder coder, 
    InputBitStream buffer, 
    AbstractData data,
    TypeInfo ptype) 
    throws DecoderException
  {
    try
    {
      byte [] buf = PerByteArray.decodeByteArray (buffer, coder, false);
      
      if (data instanceof UTF8String16)
        readChars (buf, (UTF8String16)data);
      else
        readChars (buf, (UTF8String32)data);
    }
    catch (UTFDataFormatException utf8ex)
    {
      // This handler must come before the IOException one because UTFDataFormatException is a
      // subclass of IOException; malformed UTF-8 therefore reports _bad_UTF8_char rather than
      // _inval_enc.
      throw DecoderException.wrapException (new DecoderException (
        ExceptionDescriptor._bad_UTF8_char, null, utf8ex.getMessage ()), utf8ex);
    }
    catch (IOException ioEx)
    {
      throw DecoderException.wrapException (new DecoderException (
        ExceptionDescriptor._inval_enc, null, ioEx.getMessage ()), ioEx);
    }
    catch (Exception ex)
    {
      throw DecoderException.wrapException (ex);
    }

    return data;
  }

  private void readChars (
    byte [] data, 
    UTF8String16 destination)
    throws IOException
  {
    int i, j, read, c2, length = data.length;
    // charCount sizes the array to the number of characters, which is at most the number of bytes.
    char [] destBuffer = new char [charCount (data)];
   
    for (i = j = 0; i < length; i += read)
    {
      read = UTF8Reader.charWidth (data[i]);
      c2 = UTF8Reader.readChar (data, i, read);
      // A char holds only 16 bits, so any code point above 65535 cannot be stored and is rejected.
      if (c2 < 0 || c2 > 65535)
      {
        throw new UTFDataFormatException ("character is too big for UCS-2");
      }
      destBuffer[j++] = (char)c2;
    }

    destination.setValue (destBuffer);
  }

  private void readChars (
    byte [] data, 
    UTF8String32 destination)
    throws IOException
  {
    int i, j, read, c2, length = data.length;
    int [] destBuffer = new int [charCount (data)];

    for (i = j = 0; i < length; i += read)
    {
      read = UTF8Reader.charWidth (data[i]);
      c2 = UTF8Reader.readChar (data, i, read);
      destBuffer[j++] = c2;
    }

    destination.setValue (destBuffer);
  }

  private int charCount (
    byte [] buf)
    throws IOException
  {
    int i = 0, j = 0, length = buf.length;
    while (i < length)
    {
      // Only lead bytes are visited: each step jumps over the whole character, so the count equals
      // the number of characters.
      i += UTF8Reader.charWidth (buf[i]);
      j++;
    }
    return j;
  }
  
  static PerCoderPrimitive c_primitive = new PerUTF8String ();
}
