/*
 * Shared PER coding for time types, which travel as character strings. encode checks the fields
 * when constraints are enabled, gets the text from the subclass's formatTime and writes it through
 * encodeTime. The text goes out as a length determinant followed by one character per 8 bits when
 * aligned, or 7 bits when unaligned. decode runs the same steps backwards through decodeTime,
 * parseTime and validateTime. encodeTime and decodeTime must keep the same alignment and width
 * rules, or strings written by one cannot be read by the other.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractTime;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ExceptionDescriptor;

abstract class PerTime
  extends PerCoderPrimitive
{
 
  /**
   * Subclasses render the value as the text that encodeTime writes.
   */
  abstract String formatTime(
    AbstractTime t) 
    throws BadTimeValueException;

  /**
   * Subclasses parse the text into t or into a new value; decode keeps whichever instance is
   * returned.
   */
  abstract AbstractTime parseTime(
    final String str,
    AbstractTime t) 
    throws BadTimeFormatException;

  final int encode(
    PerCoder coder, 
    AbstractData data,
    TypeInfo ptype, 
    OutputBitStream buffer) 
    throws EncoderException
  {
    AbstractTime t = (AbstractTime)data;
    try
    {
      if (coder.constraintsEnabled ())
      {
        validateTime (t);
      }
      String str = formatTime (t);
      return encodeTime (coder, str, buffer);
    }
    catch (BadTimeValueException ex)
    {
      // Bad field values become a _bad_time error that keeps the original exception as its cause;
      // any other exception is wrapped as it is.
      throw EncoderException.wrapException (
        new EncoderException (
          ExceptionDescriptor._bad_time, 
          null, 
          ex.getMessage ()), 
        ex);
    }
    catch (Exception ex)
    {
      throw EncoderException.wrapException (ex);
    }
  }
  
  final int encodeTime (
    PerCoder coder,
    String str,
    OutputBitStream buffer) 
    throws EncoderException
  {
    int bits_encoded = 0;
    try
    {
      int i, len = str.length ();
      
      bits_encoded = coder.encodeLengthDeterminant (len, buffer);
      // Padding is added only when there are characters, so an empty string costs just the length
      // determinant.
      if (len > 0) bits_encoded += coder.align (buffer);
      
      int char_bits = coder.isAligned () ? 8 : 7;
      
      if (char_bits == 8) // assuming one-byte character encoding is being used
      {
        for (i = 0; i < len; i++)
        {
          buffer.write (str.charAt (i));
        }             
      }
      else 
      {
        for (i = 0; i < len; i++)
        {
          buffer.writeBits (str.charAt (i), 7);
        }
      }
      // The total is the determinant bits plus the padding plus the characters: a 13-character
      // string adds 104 bits aligned and 91 bits unaligned.
      bits_encoded += len * char_bits;
    }
    catch (Exception ex)
    {
      throw EncoderException.wrapException (ex);
    }
    return bits_encoded;
  }
  
  final AbstractData decode (
    PerCoder coder,
    InputBitStream buffer, 
    AbstractData data, 
    TypeInfo ptype)
    throws DecoderException
  {
    AbstractTime r = (AbstractTime)data;

    try
    {
      String s = decodeTime (coder, buffer);
      r = parseTime (s, r);
        
      if (coder.constraintsEnabled ())
      {
        validateTime (r);
      }
    }
    catch (BadTimeValueException be)
    {
      // Value errors map to _bad_time and text that cannot be parsed maps to _inval_enc, each
      // keeping the original exception as its cause.
      throw DecoderException.wrapException (
        new DecoderException (
          ExceptionDescriptor._bad_time, 
          null, 
          be.getMessage ()), 
        be);
    }
    catch (BadTimeFormatException bb)
    {
      throw DecoderException.wrapException (
        new DecoderException (
          ExceptionDescriptor._inval_enc, 
          null, 
          bb.getMessage ()), 
        bb);
    }
    catch (Exception ex)
    {
      throw DecoderException.wrapException (ex);
    }
    return r;
  }  
    
  final String decodeTime (
    PerCoder coder, 
    InputBitStream buffer)
    throws DecoderException
  {
    StringBuffer result;
    
    try
    {

      int len = coder.decodeLengthDeterminant (buffer, -1);
      // A fragmented length is rejected, since the string is read here in a single piece.
      if (coder.moreFragments ())
      {
        throw new DecoderException (
          ExceptionDescriptor._inval_enc,
          null, 
          "unexpected fragmentation");
      }

      result = new StringBuffer ();

      if (len > 0) coder.align (buffer);

      int char_bits = coder.isAligned () ? 8 : 7;
      if (char_bits == 8) // assuming one-byte character encoding is being used
      {
        for (int i = 0; i < len; i++)
        {
          result.append ((char)buffer.read ());
        }
      }
      else 
      {
        for (int i = 0; i < len; i++)
        {
          result.append ((char)buffer.readBits (7));
        }
      }
    }
    catch (Exception ex)
    {
      throw DecoderException.wrapException (ex);
    }
    return result.toString ();
  }
  
  /**
   * Checks each field only against its own fixed range, independently of the other fields, and
   * throws on the first one out of range. For example, month 13 throws "Month = 13" before the day
   * is looked at. Returns true when every field passes.
   */
  boolean validateTime (
    AbstractTime r)
    throws BadTimeValueException
  {
    int value;
    
    value = r.getMonth ();
    if (value < 1 || value > 12) 
    {
      throw new BadTimeValueException ("Month = " + value);
    }
    
    value = r.getDay ();
    if (value < 1 || value > 31) 
    {
      throw new BadTimeValueException ("Day = " + value);
    }
    
    value = r.getHour ();
    if (value < 0 || value > 23) 
    {
      throw new BadTimeValueException ("Hour = " + value);
    }
    
    value = r.getMinute ();
    if (value < 0 || value > 59) 
    {
      throw new BadTimeValueException ("Minute = " + value);
    }
    
    value = r.getSecond ();
    if (value < 0 || value > 59) 
    {
      throw new BadTimeValueException ("Second = " + value);
    }
    
    return true;
  }
}
