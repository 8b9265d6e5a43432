/*
 * Handles a BIT STRING whose contents hold a value of another ASN.1 type. With no encoding rules
 * declared for the contained type, the value is written and read as a nested XML element inside
 * the bit string. With rules declared, it is encoded into bits by the coder for those rules, and
 * the inherited BIT STRING coder writes those bits as ordinary content; decoding reverses this. In
 * each direction, a finally block clears any bits the method stored itself, so the object keeps
 * the contained value rather than its encoding.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ContainingBitString;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.BitInput;
import com.obvivia.coders.BitOutput;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainingBitStringInfo;
import com.obvivia.metadata.EncodedBy;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class XerContainingBitString extends XerBitString 
{
  public static XerContainingBitString c_primitive 
    = new XerContainingBitString();

  protected XerContainingBitString ()
  {
  }

  /**
   * The contained value is encoded only when the object has no stored bits and coder option 32 is
   * set. In any other case the inherited encode writes whatever the object already holds, and the
   * contained value is not used.
   */
  public void encode
  (XerCoder             coder, 
   AbstractData         data, 
   TypeInfo             typeInfo, 
   XerWriter            out) 
    throws EncoderException, IOException
  {
    ContainingBitString  collData = (ContainingBitString) data;
    boolean flagremove = false;

    try {
      AbstractData containedValue = collData.getDecodedValue();

      // encode the contained value when no encoding is stored yet
      // and coder option 32 is set
      if ((collData.byteArrayValue() == null) 
          && (null != containedValue) 
          && coder.getOption(32)) 
      {
        ContainingBitStringInfo containingBitStringInfo =
          (ContainingBitStringInfo) typeInfo;

        // Find coder for contained type and store value.
        TypeInfo containedTypeInfo = 
          containingBitStringInfo.getContainedType();

        // When the metadata names no contained type, the method falls back to the value's own type
        // information.
        if (null == containedTypeInfo) {
          containedTypeInfo = containedValue.getTypeInfo();
        }

        EncodedBy encodingRules = containingBitStringInfo.getEncodedBy();

        // Without encoding rules, the contained value is written as an indented child element on
        // its own line. The method then returns, and no bit string content is written.
        if (null == encodingRules) {
          String elName;

          if (!(containedTypeInfo.getASN1ModuleName()).
              equalsIgnoreCase("builtin")) 
            elName = containedTypeInfo.getASN1TypeName();
          else 
            elName = coder.asn1TypeNameToXml(containedValue.getBuiltinTypeInfo().
                                             getASN1TypeName());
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
        // If no coder is found for the rules, nothing is stored, and the inherited encode runs on
        // the object as it is.
        if (null != innerCoder) {
          if (coder.tracingEnabled()) {
            coder.trace(new XerTraceBeginContaining(innerCoder));
          }

          // make room for encoder to put data
          ByteArrayOutputStream byteArrayStream = 
            new ByteArrayOutputStream();

          // wrap stream in a BitOutput and pass to inner coder
          BitOutput bitOut = new BitOutput(byteArrayStream);

          innerCoder.encode(containedValue, bitOut, containedTypeInfo);

          // The size is counted in bits, so a contained encoding that ends partway through an
          // octet keeps its exact length. For example, 13 bits written are recorded as size 13,
          // not as 16.
          int size = bitOut.bitsWritten();

          bitOut.close();

          if (coder.tracingEnabled()) {
            coder.trace(new XerTraceEndContaining(innerCoder));
          }

          // The flag is set before setValue, so the finally block clears the temporary bits even
          // if validation or the inherited encode throws.
          flagremove = true;

          collData.setValue(byteArrayStream.toByteArray(), size);
          if (coder.constraintsEnabled()) {
            coder.encValidate(collData, typeInfo);
          }
        }
      }

      super.encode(coder, collData, typeInfo, out);

    }
    catch (Exception e) {
      // Any exception raised here, including I/O errors, leaves through
      // EncoderException.wrapException.
      throw EncoderException.wrapException(e);
    }
    finally {
      if (flagremove)
        collData.setValue((byte[]) null, 0);
    }

  }

  /**
   * When no encoding rules are declared, the input decides the form: a tag next means nested XML,
   * and anything else is read as plain bit string content.
   */
  public AbstractData decode
  (XerCoder             coder, 
   AbstractData         data, 
   TypeInfo             typeInfo, 
   XerReader            in) 
    throws DecoderException, IOException
  {
    boolean flagremove = false;
    ContainingBitString  collData = (ContainingBitString) data;
    ContainingBitStringInfo containingBitStringInfo =
      (ContainingBitStringInfo) typeInfo;
    EncodedBy encodingRules = containingBitStringInfo.getEncodedBy();
    // One token is read ahead and pushed back, so whichever branch follows starts reading at the
    // same place.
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
            containingBitStringInfo.getContainedType();
          // With no contained type there is nothing to build, so the object is returned without
          // reading any content.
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
          // Marks the bit storage for clearing, so decoding nested XML leaves only the contained
          // value on the object.
          flagremove = true;
          return collData;
        } 
      }
      // decode as if normal BIT STRING and if contained mode is set, 
      // decode the contained bytes
      super.decode(coder, collData, typeInfo, in);

      // Without option 32, the decoded bits stay on the object and no contained value is produced.
      if (coder.getOption(32)) {

        TypeInfo containedTypeInfo = 
          containingBitStringInfo.getContainedType();

        if (null == containedTypeInfo) {
          // No type info for contained type so just return
          return collData;
        }

        if (null == encodingRules) {
          // With no declared rules, the contained bits are decoded under this coder's own encoding
          // rules.
          encodingRules = (EncodedBy) coder.getEncodingRules();
        }

        GenericCoder innerCoder = coder.getCoder(encodingRules);

        if (null != innerCoder) {
          if (coder.tracingEnabled()) {
            coder.trace(new XerTraceBeginContaining(innerCoder));
          }

          if (coder.constraintsEnabled()) {
            // Constraints are checked on the raw bit string before its contents are decoded.
            coder.decValidate(collData, typeInfo);
          }

          // The inner coder is given the bit count from the inherited decode as well as the bytes.
          AbstractData containedValue = innerCoder.decode
            (new BitInput(collData.byteArrayValue(), collData.getSize()), 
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
        collData.setValue((byte[]) null, 0);
      }
    }
    return collData;
  }
}
