/*
 * Encodes and decodes ASN.1 INTEGER values for the extended XML coder, either as decimal text or
 * as a named number taken from the type's member list or its XML name list. The encoder writes a
 * name as character text or as an empty element, depending on the type's XER instructions. It
 * falls back to decimal when no name matches. The decoder reads one token and tries parseValue
 * first; only on a NumberFormatException does it look the string up as a name. getInstance always
 * returns the one static instance.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.INTEGER;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

class EXerINTEGER extends EXerPrimitive {

   static EXerPrimitive getInstance()
   {
      return c_primitive;
   }

   protected void encode(EXerCoder coder, AbstractData data, TypeInfo type,
                         EXerWriter writer) throws EncoderException
   {
      try {
         INTEGER value = (INTEGER)data;
         IntegerInfo integerType = (IntegerInfo)type;
         String text = null;
         long longValue = value.longValue();
         if (coder.tracingEnabled())
            coder.trace(new EXerTraceContents(longValue));
         XTags xmlInfo = coder.getXERInstructions(type);
         if (integerType.hasMemberList()) {
            MemberList ml = integerType.getMemberList();
            // A name list in the XER instructions takes precedence over the ASN.1 member list, the
            // same order the decoder uses when mapping names back to numbers.
            if (xmlInfo != null && xmlInfo.hasNamelist()) {
               ml = xmlInfo.getProperties().getXMLNames();
            }
            text = ml.getMemberName(longValue);
         }
         // text stays null when the type has no member list or the value has no name, and the
         // decimal form is then written instead.
         if (text != null) {
            // With modified encodings or TEXT the name is written as character content; otherwise
            // it becomes an empty element whose tag is the name.
            if (xmlInfo != null &&
               (xmlInfo.isModifiedEncodings() || xmlInfo.isText()))
            {
               writer.characters(text);
            } 
            else {
               writer.emptyElement(text, null);
            }
         } 
         else {
            writer.characters(Long.toString(longValue));
         }
      } catch (Exception e) {
         // Any failure, including a class cast from mismatched data or type, is rethrown wrapped
         // as an EncoderException.
         throw EncoderException.wrapException(e);
      }
   }

   protected AbstractData decode(EXerCoder coder, AbstractData data,
                                 TypeInfo type, EXerReader reader) throws DecoderException,
                                                                          IOException
   {
      IntegerInfo intInfo = (IntegerInfo)type;
      String strValue = null;
      Object value = null;
      XTags xmlInfo = coder.getXERInstructions(type);
      boolean useEmptyTag = false;
      int token = -1;
      // Empty element content yields an empty string, which parseValue rejects, so the name lookup
      // below decides the outcome.
      if (!coder.decodingAttribute() && coder.isEmptyContent()) {
         strValue = "";
      } 
      else {
         // The option bits passed to nextToken depend on whether the value is a list item, on the
         // TEXT and whitespace instructions, and on whether an empty tag naming a number is
         // acceptable; useEmptyTag records that last case.
         int options = 17;
         if (coder.isInList()) {
            options |= 0x80;
         }
         else if (xmlInfo != null) {
            if (xmlInfo.isText()) {
               if (xmlInfo.isWhitespaceCollapse()) {
                  options |= 0x40;
               }
               else if (xmlInfo.isWhitespaceReplace()) {
                  options |= 0x20;
               }   
            }
            else {
               options |= 0x40;
               if (!xmlInfo.isModifiedEncodings()) {
                  options |= 8;
                  useEmptyTag = true;
               }
            }
         } 
         else {
            options |= 0x48;
            useEmptyTag = true;
         }
         token = coder.nextToken(reader, options);
         // An empty tag is taken as a name only when one was requested, and its tag name becomes
         // the string to resolve.
         if (useEmptyTag && token == 9) {
            if (coder.mTag.numberOfAttributes() > 0) {
               coder.checkAttributes(type, xmlInfo);
            }
            strValue = coder.getTagToken().getName();
         } 
         else if (token == 4) {
            if (coder.mTag.numberOfAttributes() > 0) {
               coder.checkAttributes(type, xmlInfo);
            }
            strValue = coder.getTagToken().getName();
            coder.decodeEndTag(reader, strValue);
            token = 9;
         } 
         else if (token == 7) {
            strValue = coder.getStringToken();
         } 
         else if (token == 8) {
            strValue = "";
         } 
         else {
            throw new DecoderException(
               ExceptionDescriptor._xml_item_mismatch,
               null,
               "INTEGER");
         }
      }
      try {
         // A leading plus sign is accepted only under modified encodings.
         boolean allowPlus =
            (xmlInfo != null) ? xmlInfo.isModifiedEncodings() : false;
         value = parseValue(strValue, allowPlus);
      } catch (NumberFormatException e) {
         // empty string, named number, or bad encoding
         MemberList ml = null;
         // A name must arrive in the form that was asked for: as a tag when useEmptyTag is set, as
         // text otherwise. Bare text where a tag was expected, or the reverse, is an item mismatch
         // rather than an invalid number.
         if (useEmptyTag ^ (token == 9)) {
            throw new DecoderException(
               ExceptionDescriptor._xml_item_mismatch,
               null,
               "INTEGER");
         }
         if (xmlInfo != null && xmlInfo.hasNamelist()) {
            ml = xmlInfo.getProperties().getXMLNames();
         } 
         else if (intInfo.hasMemberList()) {
            ml = intInfo.getMemberList();
         }
         if (ml != null) {
            value = ml.getMemberValue(strValue);
         }
      }
      // value is null when parsing failed and no list resolved the string, and the error then
      // carries that string.
      if (value != null) {
         setValue(data, value);
         if (coder.tracingEnabled())
            coder.trace(new EXerTraceContents(value.toString()));
         return data;
      } 
      else {
         throw new DecoderException(
            ExceptionDescriptor._xml_invalid_num,
            null,
            strValue);
      }
   }

   /**
    * The cast requires value to be a Long; parseValue always returns one.
    */
   public void setValue(AbstractData data, Object value)
   {
      ((INTEGER)data).setValue(((Long)value).longValue());
   }

   /**
    * Parses a signed decimal long with optional surrounding XML whitespace. It throws
    * NumberFormatException for null, blank, sign-only, digitless or out-of-range input, and for
    * any non-whitespace after the digits.
    */
   public Object parseValue(String s, boolean allowPlus)
      throws NumberFormatException
   {
      if (s == null) {
         throw new NumberFormatException();
      }
      long value = 0;
      boolean isPositive = true;
      int idx = 0;
      int len = s.length();
      while (idx < len && EXerChars.isWhitespace(s.charAt(idx))) {
         idx++;
      }
      if (idx == len) {
         throw new NumberFormatException();
      }
      char c = s.charAt(idx);
      if (c == '-') {
         isPositive = false;
         idx++;
      } 
      else if (allowPlus && (c == '+')) {
         idx++;
      }
      if (idx == len) {
         throw new NumberFormatException();
      }
      // Digits are accumulated as a negative number so that Long.MIN_VALUE, which has no positive
      // counterpart, can be reached; the limit is -Long.MAX_VALUE for positive input. For "42",
      // value goes 0, -4, -42 and is negated to 42 at the end.
      final long overflow = isPositive ? -Long.MAX_VALUE : Long.MIN_VALUE;
      final long multlimit = overflow / 10;
      int i;
      for (i = idx; i < len; i++) {
         int digit = s.charAt(i) - '0';
         if (digit < 0 || digit > 9) {
            break;
         } 
         else if (value < multlimit) {
            throw new NumberFormatException();
         } 
         else {
            value *= 10;
            if (value < (overflow + digit)) {
               throw new NumberFormatException();
            } 
            else {
               value -= digit;
            }
         }
      }
      // At least one digit is required after any sign.
      if (i == idx) {
         throw new NumberFormatException();
      }
      // Only whitespace may follow the digits, so "12 " is accepted but "12a" and "1 2" are not.
      for (; i < len; i++) {
         char next = s.charAt(i);
         if (!EXerChars.isWhitespace(next)) {
            throw new NumberFormatException();
         }
      }
      if (isPositive) {
         value = -value;
      }
      return new Long(value);
   }
   static EXerPrimitive c_primitive = new EXerINTEGER();
}
