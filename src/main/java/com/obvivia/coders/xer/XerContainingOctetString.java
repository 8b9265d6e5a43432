/*
 * Handles an OCTET STRING whose contents hold a value of another ASN.1 type. With no encoding
 * rules declared, the contained value is written and read as a nested XML element. Otherwise it is
 * encoded into octets by the coder for the declared rules, and those octets pass through the
 * inherited OCTET STRING coder. Any octets the method stores itself are cleared in a finally
 * block, which leaves the contained value, not its bytes, on the object. The flow matches the bit
 * string variant, except that it works on whole bytes and tracks no bit count.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ContainingOctetString;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.EncodedBy;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class XerContainingOctetString extends XerOctetString
{
  public static XerContainingOctetString c_primitive 
    = new XerContainingOctetString();

  protected XerContainingOctetString ()
  {
  }

  /**
   * The contained value is encoded only when no octets are stored, a contained value exists and
   * option 32 is set. Otherwise the stored octets, if any, are written unchanged by the inherited
   * encode.
   */
  public void encode
    (XerCoder             coder, 
     AbstractData         data, 
     TypeInfo             typeInfo, 
     XerWriter            out)
    throws EncoderException, IOException
  {
    ContainingOctetString  collData = (ContainingOctetString) data;
    boolean flagremove = false;

    try {
      AbstractData containedValue = collData.getDecodedValue();

      // encode the contained value when no encoding is stored yet
      // and coder option 32 is set
      if ((collData.byteArrayValue() == null) 
          && (null != containedValue) 
          && coder.getOption(32)) 
      {
        ContainingOctetStringInfo containingOctetStringInfo =
          (ContainingOctetStringInfo) typeInfo;

        // Find coder for contained type and store value.
        TypeInfo containedTypeInfo = 
          containingOctetStringInfo.getContainedType();

        // When the metadata names no contained type, the method falls back to the value's own type
        // information.
        if (null == containedTypeInfo) {
          containedTypeInfo = containedValue.getTypeInfo();
        }

        EncodedBy encodingRules = containingOctetStringInfo.getEncodedBy();

        // Without encoding rules, the contained value is written as an indented child element, and
        // no octet content is written after it.
        if (null == encodingRules) {
          String elName;
          if (!(containedTypeInfo.getASN1ModuleName()).
              equalsIgnoreCase("builtin")){
            elName = containedTypeInfo.getASN1TypeName();
          }
          else {
            String bTypeName = 
              containedValue.getBuiltinTypeInfo().getASN1TypeName();
            elName = coder.asn1TypeNameToXml(bTypeName);
          }
          if (coder.tracingEnabled()) {
            coder.trace(new XerTraceField("CONTAINING"));
          }
          coder.indent();
          coder.newline(out);
          coder.encodeValue(containedValue,
                            containedTypeInfo, 
                            out,
                            null, 
                            -1, 
                            elName);
          coder.undent();
          coder.newline(out);
          return;
        }

        // encode with the coder for the given encoding rules, if any
        GenericCoder innerCoder = coder.getCoder(encodingRules);
        // If no coder is found for the rules, nothing is stored, and the method goes on to the
        // inherited encode.
        if (null != innerCoder) {
          if (coder.tracingEnabled()) {
            coder.trace(new XerTraceBeginContaining(innerCoder));
          }

          // make room for encoder to put data
          ByteArrayOutputStream byteArrayStream = 
            new ByteArrayOutputStream();

          // The inner coder writes straight into the byte stream; no bit wrapper or size is
          // needed, because the result is whole octets.
          innerCoder.encode(containedValue, byteArrayStream, containedTypeInfo);

          if (coder.tracingEnabled()) {
            coder.trace(new XerTraceEndContaining(innerCoder));
          }

          // The flag is set before setValue, so the finally block removes the temporary octets
          // even if validation or writing fails.
          flagremove = true;

          collData.setValue(byteArrayStream.toByteArray());
          
          if(coder.constraintsEnabled()) {
            coder.encValidate(collData, typeInfo);
          }
         
        }
      }
      super.encode(coder, collData, typeInfo, out);

    }
    catch (Exception e) {
      // Any exception here, I/O errors included, is rethrown through
      // EncoderException.wrapException.
      throw EncoderException.wrapException(e);
    }
    finally {
      if (flagremove)
        collData.setValue((byte[]) null);
    }
  }

  /**
   * With no declared encoding rules, the token read ahead decides between nested XML and plain
   * octet content; the token is pushed back first, so either path reads from the same place.
   */
  public AbstractData decode
    (XerCoder             coder, 
     AbstractData         data, 
     TypeInfo             typeInfo, 
     XerReader            in)
    throws DecoderException, IOException
  {
    boolean flagremove = false;
    ContainingOctetString  collData = (ContainingOctetString) data;
    ContainingOctetStringInfo containingOctetStringInfo =
      (ContainingOctetStringInfo) typeInfo;
    EncodedBy encodingRules = containingOctetStringInfo.getEncodedBy();

    try {
      // handle the situation where an encoding rules label is not present
      if (null == encodingRules) {
        // get token ahead to check if tag is present
        int token = coder.nextToken(in);

        // push token back
        coder.pushBack();
        // a tag here means the contained value is written as XML
        if ((token == 1)
            || (token == 4)) {
          TypeInfo containedTypeInfo = 
            containingOctetStringInfo.getContainedType();
          // With no contained type to instantiate, the object is returned without reading any
          // content.
          if (null == containedTypeInfo) {
            // No type info for contained type so just return
            return collData;
          }

          AbstractData containedValue = containedTypeInfo.createInstance();

          String elName;  
          if (!(containedTypeInfo.getASN1ModuleName()).
              equalsIgnoreCase("builtin")) {
            elName = containedTypeInfo.getASN1TypeName();
          }
          else {
            String bTypeName = 
              containedValue.getBuiltinTypeInfo().getASN1TypeName();
            elName = coder.asn1TypeNameToXml(bTypeName);
          }
          if (coder.tracingEnabled()) {
            coder.trace(new XerTraceField("CONTAINING"));
          }
          collData.setDecodedValue(coder.decodeValue(containedValue,
                                                     containedTypeInfo,
                                                     in,
                                                     null,
                                                     -1,
                                                     elName,
                                                     false));
          // Marks the octets for clearing, so the object keeps only the value decoded from the
          // nested XML.
          flagremove = true;
          return collData;
        }
      }

      // decode as if normal OCTET STRING and if contained mode is set,
      // decode the contained bytes
      super.decode(coder, collData, typeInfo, in);

      // Without option 32, the raw octets stay on the object and are not decoded further.
      if (coder.getOption(32)) {
        TypeInfo containedTypeInfo = 
          containingOctetStringInfo.getContainedType();
        if (null == containedTypeInfo) {
          // No type info for contained type so just return
          return collData;
        }

        if (null == encodingRules) {
          // With no declared rules, the octets are decoded under this coder's own encoding rules.
          encodingRules = (EncodedBy) coder.getEncodingRules();
        }

        GenericCoder innerCoder = coder.getCoder(encodingRules);

        if (null != innerCoder) {
          if (coder.tracingEnabled()) {
            coder.trace(new XerTraceBeginContaining(innerCoder));
          }

          if(coder.constraintsEnabled()) {
            // Constraints apply to the octet string as read, before its contents are decoded.
            coder.decValidate(collData, typeInfo);
          }

          // The inner coder reads from a stream over the stored octets.
          AbstractData containedValue = innerCoder.decode
            (new ByteArrayInputStream(collData.byteArrayValue()), 
             containedTypeInfo);

          if (coder.tracingEnabled()) {
            coder.trace(new XerTraceEndContaining(innerCoder));
          }

          flagremove = true;
          collData.setDecodedValue(containedValue);
        }
      }
    }
    catch (Exception e) {
      throw DecoderException.wrapException(e);
    }
    finally {
      if (flagremove) {
        collData.setValue((byte[]) null);
      }
    }
    return collData;
  }
}
