/*
 * Encodes and decodes ASN.1 ENUMERATED values for the extended XML coder, either as the
 * enumerator's number under USE-NUMBER or as its name. Names come from the XML name list when one
 * is given and otherwise from the enumeration list. Names go out as character text under modified
 * encodings or TEXT, and as an empty element otherwise; decode reads the same form back and
 * resolves it to an index in the list. An unresolved index falls back to the value's unknown
 * enumerator, and decode returns the resolved Enumerated rather than the object passed in.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Enumerated;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.EnumeratedInfo;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

final class EXerEnumerated extends EXerPrimitive {

   static EXerPrimitive getInstance()
   {
      return c_primitive;
   }

   protected void encode(EXerCoder coder, AbstractData data, TypeInfo type,
                         EXerWriter writer) throws EncoderException
   {
      try {
         Enumerated value = (Enumerated)data;
         EnumeratedInfo typeInfoObj = (EnumeratedInfo)type;
         // An unknown enumerator is refused before any output is written.
         if (value.isUnknownEnumerator()) {
            throw new EncoderException(
               ExceptionDescriptor._not_enumerated,
               null);
         }
         long longValue = value.longValue();
         XTags xmlInfo = coder.getXERInstructions(type);
         if (xmlInfo != null && xmlInfo.isUseNumber()) {
            writer.characters(Long.toString(longValue));
         } else {
            MemberList ml = typeInfoObj.getEnumerationList();
            if (xmlInfo != null && xmlInfo.hasNamelist()) {
               ml = xmlInfo.getProperties().getXMLNames();
            }
            String text = ml.getMemberName(longValue);
            if (xmlInfo != null &&
               (xmlInfo.isModifiedEncodings() || xmlInfo.isText()))
            {
               writer.characters(text);
            } 
            else {
               writer.emptyElement(text, null);
            }
         }
      } catch (Exception e) {
         throw EncoderException.wrapException(e);
      }
   }

   protected AbstractData decode(EXerCoder coder, AbstractData data,
                                 TypeInfo type, EXerReader reader) throws DecoderException,
                                                                          IOException
   {
      XTags xmlInfo = coder.getXERInstructions(type);
      String text = null;
      Enumerated value = (Enumerated)data;
      EnumeratedInfo typeInfoObj = (EnumeratedInfo)type;
      MemberList ml;
      int index;
      if (xmlInfo != null && xmlInfo.isUseNumber()) {
         int options = 81;
         ml = typeInfoObj.getEnumerationList();
         text = coder.getString(reader, options);
         try {
            // A non-numeric string is reported as not enumerated; a parsed number is mapped to its
            // index in the enumeration list.
            long longValue = Long.parseLong(text);
            index = ml.getIndex(longValue);
         } catch (java.lang.NumberFormatException e) {
            throw new DecoderException(
               ExceptionDescriptor._not_enumerated,
               null,
               text);
         }
      } else {
         ml =
         (xmlInfo != null && xmlInfo.hasNamelist()) ?
            xmlInfo.getProperties().getXMLNames() :
            typeInfoObj.getEnumerationList();
         if (xmlInfo != null &&
            (xmlInfo.isModifiedEncodings() || xmlInfo.isText()))
         {
            // The option bits depend on TEXT and its whitespace handling, as in the INTEGER
            // decoder.
            int options = 17;
            if (!xmlInfo.isText()) {
               options |= 0x40;
               if (!xmlInfo.isModifiedEncodings()) {
                  options |= 8;
               }
            }
            else if (xmlInfo.isWhitespaceCollapse()) {
               options |= 0x40;
            }
            else if (xmlInfo.isWhitespaceReplace()) {
               options |= 0x20;
            }
            text = coder.getString(reader, options);
            index = resolveName(ml, text);
         } 
         else if (coder.mTag.numberOfAttributes() > 0) {
            coder.checkAttributes(type, xmlInfo);
            ETokenizer.Tag tag = coder.decodeEmptyElementTag(reader);
            if (tag != null) {
               if (tag.numberOfAttributes() > 0) {
                  coder.checkAttributes(type, xmlInfo);
               }
               text = tag.getName();
               index = resolveName(ml, text);
            } else {
               // No tag gives index -1, which leads to the unknown-enumerator fallback below.
               index = -1;
            }
         } 
         else {
            ETokenizer.Tag tag = coder.decodeEmptyElementTag(reader);
            if (tag != null) {
               if (tag.numberOfAttributes() > 0) {
                  coder.checkAttributes(type, xmlInfo);
               }
               text = tag.getName();
               index = resolveName(ml, text);
            } else {
               index = -1;
            }
         }
      }
      Enumerated resolved;
      // Index -1 uses the type's unknown enumerator when there is one; otherwise the unmatched
      // text is reported.
      if (index == -1) {
         resolved = value.getUnknownEnumerator();
         if (resolved == null) {
            throw new DecoderException(
               ExceptionDescriptor._not_enumerated,
               null,
               text);
         }
      } 
      else {
         // The returned object comes from lookupValue, so callers must use the return value rather
         // than data.
         resolved = value.lookupValue(ml.getValue(index));
      }
      return resolved;
   }

   /**
    * Reports enumerated values as an XML value list; EXerContainer checks this when deciding
    * whether each element gets its own tag.
    */
   public boolean isXMLValueList()
   {
      return true;
   }

   /**
    * Case-sensitive linear search that returns the position of the first member whose name equals
    * text, or -1 when none does.
    */
   protected int resolveName(MemberList ml, String text)
   {
      int items = ml.count();
      for (int x = 0; x < items; x++) {
         if (text.equals(ml.getMember(x).getName())) {
            return x;
         }
      }
      return -1;
   }
   static EXerPrimitive c_primitive = new EXerEnumerated();
}
