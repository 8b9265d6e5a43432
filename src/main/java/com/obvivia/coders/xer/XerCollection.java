package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.RelaySafe;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.cer.CerSet;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SetInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.util.Arrays;

/**
 * Base coder for collections with named fields. It writes each present field as a child element on
 * its own indented line, and lets subclasses hook in handling of unknown extensions.
 */
abstract class XerCollection extends XerPrimitive
{
  protected XerCollection()
  {
  }

  public void encode(
    XerCoder         coder,
    AbstractData     data,
    TypeInfo         typeInfo,
    XerWriter        out
  )
    throws EncoderException, IOException
  {
    AbstractCollection  collData = (AbstractCollection)data;
    CollectionInfo      collInfo = (CollectionInfo)typeInfo;
    Fields              fields = collInfo.getFields();
    int                 x;
    int                 n;
    int                 numEncoded = 0;
    FieldInfo           fieldInfo;
    AbstractData        fieldData = null;

    try
    {
      n = fields.count();

      if (collInfo.isExtensible()) {
        // Runs before indent() so that a failed extension check leaves the coder's indentation as
        // it was.
        checkExtensions(collData, fields);
      }

      // Canonical XER writes the components of a SET whose fields are not in tag order in the
      // canonical order of their tags, as CER does; the low 32 bits of a key hold the position.
      long[] order = null;
      if (coder.isCanonical() && collInfo instanceof SetInfo && !collInfo.isSorted()) {
        order = new long[n];
        for (x = 0; x < n; ++x) {
          order[x] = ((long)CerSet.canonicalTag(fields.getFieldInfo(x).getTypeInfo()) << 32) | x;
        }
        Arrays.sort(order);
      }

      coder.indent();

      for (x = 0; x < n; ++x) {
        fieldInfo = fields.getFieldInfo(order == null ? x : (int)order[x]);
        int fieldId = fieldInfo.getFieldId();

        // Removed fields are never written, even when a value is present.
        if (fieldInfo.isRemoved()) {
          continue;
        }

        // An absent OPTIONAL or DEFAULT field is skipped.
        if (fieldInfo.isOptional() && !collData.componentIsPresent(fieldId)) {
          continue;
        }
        fieldData = collData.getComponent(fieldId);

        // Canonical XER leaves out a DEFAULT field whose value is the default value.
        if (fieldInfo.hasDefault() && coder.isCanonical()
            && fieldInfo.getDefaultValue().abstractEqualTo(fieldData)) {
          continue;
        }

        // An absent extension is skipped; absent extensions are never written, DEFAULT or not.
        if (fieldInfo.isExtension() && !collData.componentIsPresent(fieldId)) {
          continue;
        }

        if (coder.tracingEnabled()) {
          coder.trace(new XerTraceField(fieldInfo.getFieldName()));
        }

        coder.newline(out);

        coder.encodeValue(fieldData,
                          fieldInfo.getTypeInfo(),
                          out,
                          fieldInfo,
                          -1,
                          fieldInfo.getFieldName());
        ++numEncoded;
      }

      coder.undent();

      // The closing newline is written only after at least one field, so a collection with nothing
      // to encode adds no blank line.
      if (numEncoded > 0)
        coder.newline(out);
    }
    catch (MetadataException e) {
      // Metadata lookup failures reach the caller as EncoderException.
      throw EncoderException.wrapException(e);
    }
  }

  /**
   * Verifies that no mandatory extension field is absent while a later
   * extension field or an unknown extension is present.
   *
   * @param collData instance of the collection
   * @param fields the fields of the instance
   * 
   * @exception com.obvivia.coders.EncoderException
   */
  protected void checkExtensions(
    AbstractCollection collData,
    Fields fields
  )
  throws EncoderException, MetadataException
  {
    FieldInfo fieldInfo;
    FieldInfo missingMandatory = null;
    /* 
     * Check the extension fields for a missing mandatory extension.
     */
    int n = fields.count();
    // Fields are scanned in definition order, so "later" means a higher field index.
    for (int x = 0; x < n; ++x) {
      fieldInfo = fields.getFieldInfo(x);
      int fieldId = fieldInfo.getFieldId();

      if (fieldInfo.isRemoved()) {
        continue;
      }

      if (fieldInfo.isExtension() == false) {
        continue;
      }

      if(!collData.componentIsPresent(fieldId)) {
        if(fieldInfo.isOptional() == false) {
          /* 
           * Save off the first mandatory extension that is not present
           */
          if(missingMandatory == null) {
            // Only the first missing mandatory extension is kept. It is the name reported, even if
            // more are missing.
            missingMandatory = fieldInfo;
          }
        }
      }
      else {
        /*
         * A present extension after a missing mandatory one
         * is an error.
         */
        if(missingMandatory != null) {
          // Missing mandatory extensions at the end, with nothing present after them, pass this
          // check.
          throw new EncoderException(ExceptionDescriptor._mandatory_field, 
                                     null, missingMandatory.getFieldName());
        }
      }
    }

    /* 
     * Unknown extensions after a missing mandatory one are an error too.
     */
    if (checkUnknownExtensions(collData)) {
      if(missingMandatory != null) {
        throw new EncoderException(ExceptionDescriptor._mandatory_field, 
                                   null, 
                                   missingMandatory.getFieldName());
      }
    }
  }


  protected void skipContents(
    XerCoder           coder,
    XerReader          in,
    OpenTypeDecoderStream openTypeStream,
    AbstractCollection collData
  )
     throws DecoderException, IOException
  {
    // Contents are skipped by the coder itself. openTypeStream and collData are not used here.
    coder.skipContents(in, true);
  }

  protected boolean checkUnknownExtensions(AbstractCollection collData)
  {
    // Always false in this class, so the unknown-extension branch of checkExtensions only takes
    // effect when overridden.
    return false;
  }

  /**
   * Writes each stored unknown extension as its raw bytes, in stored order. With no unknown
   * extensions nothing is checked or written.
   */
  protected void encodeUnknownExtensions(
    XerCoder     coder,
    AbstractData data,
    XerWriter    out
  )
    throws EncoderException, IOException
  {
    RelaySafe collData = (RelaySafe)data;

    int n = collData.numberOfUnknownExtensions();
    int x;

    for (x = 0; x < n; ++x) {
      byte[] buf = collData.getUnknownExtension(x);

      if (coder.tracingEnabled()) {
        // Tracing happens before the relay check, so a rejected extension is still traced.
        traceUnknownExtension(coder, buf);
      }

      /*
       *  Verify that this data type was decoded by
       *  the same encoder that is being used to
       *  re-encode it. Extensions written before this one stay in the output when the
       *  exception is raised.
       */
      coder.checkRelayID(collData.getRelayID(), "extension");

      // The bytes go to the output unchanged, with no escaping or element wrapping added here.
      coder.writeBytes(buf, buf.length, out);
    }
  }

  protected void traceUnknownExtension(
    XerCoder coder,
    byte[]   octets
  )
  {
    coder.traceUnknownExtension(octets);
  }
}
