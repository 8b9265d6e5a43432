/*
 * Writes and reads a SEQUENCE OF or SET OF value in XER as a run of child values, one per
 * container element. Encode and decode choose the element tag name the same way: the container's
 * declared element name, else the element type's ASN.1 name when the type is not from the builtin
 * module, else the XML name of its builtin type. When the first element's primitive reports a
 * non-empty XML value list, no name is resolved and the values appear without element tags.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

/**
 * Container primitive coder
 *
 */
class XerContainer extends XerPrimitive 
{
  public static XerContainer c_primitive 
    = new XerContainer();

  protected XerContainer()
  {
  }

  /**
   * An empty container returns before any indent or newline, so it adds nothing to the output. The
   * layout is decided once, from the first element's primitive, and applied to every element. When
   * that primitive does not write its own newline, the body is indented, each element starts on a
   * new line, and a final newline follows the last element.
   */
  public void encode
  (XerCoder             coder, 
   AbstractData         data, 
   TypeInfo             typeInfo, 
   XerWriter            out) 
    throws EncoderException, IOException
  {
    AbstractData  elemData = null;
    AbstractContainer collData = (AbstractContainer) data;
    ContainerInfo containerInfo = (ContainerInfo)typeInfo;
    int x;
    int n;
    TypeInfo elemTypeInfo;
    String  xmlElemName = null;

    try {
      n = collData.getSize();

      elemTypeInfo = containerInfo.getElementType();

      if (n == 0)
        return;

      // element values of an XML value list are written without
      // element tags; elements that do not start a new line themselves
      // are indented and put on lines of their own
      elemData = collData.getElement(0);      
      XerPrimitive prim = coder.primitive(elemData);
      boolean sameLine = prim.isXMLValueList() && !prim.encodingIsEmpty();
      boolean indented = !prim.doesNewline();

      // get element name if known
      if (!sameLine) {
        // On the value-list path this block is skipped and xmlElemName stays null for every
        // encodeValue call below.
        xmlElemName = containerInfo.getElementName(); 
        if (xmlElemName == null) {
          if (!elemTypeInfo.getASN1ModuleName().equalsIgnoreCase("builtin")) {
            xmlElemName = elemTypeInfo.getASN1TypeName();
          }
          else {
            String bTypeName = elemData.getBuiltinTypeInfo().getASN1TypeName();
            xmlElemName = coder.asn1TypeNameToXml(bTypeName);
          }
        }
      }

      if (indented) {
        coder.indent();
      }

      for (x = 0; x < n; ++x) {
        int idx = x;

        if (coder.tracingEnabled()) {
          coder.trace(new XerTraceElement(idx));
        }

        if (indented) {
           coder.newline(out);
        }

        elemData = collData.getElement (idx);

        coder.encodeValue(elemData, 
                          elemTypeInfo,
                          out, 
                          null, 
                          idx, 
                          xmlElemName);
      }

      if (indented)
        coder.undent();

      if (indented && n > 0)
        coder.newline(out);
    }
    catch (MetadataException e) { throw EncoderException.wrapException(e); }
  }

  /**
   * Reads child values until the container's closing tag and appends each decoded value in
   * document order. An empty element returns the container with no elements added; the indent is
   * undone before returning.
   */
  public AbstractData decode
  (XerCoder             coder, 
   AbstractData         data, 
   TypeInfo             typeInfo, 
   XerReader            in) 
    throws DecoderException, IOException
  {
    try {
      ContainerInfo containerInfo = (ContainerInfo)typeInfo;
      TypeInfo elemTypeInfo = containerInfo.getElementType();
      AbstractData  elemData = null;
      String elemName = null;
      AbstractContainer collData = (AbstractContainer) data;
      int idx = 0;
      // The instance is created this early so its primitive can be asked about the value-list
      // form. It then serves as the first element, and it is replaced after each add, so every
      // element gets an instance of its own.
      elemData = collData.createInstance();

      // element values of an XML value list come without element tags
      XerPrimitive prim = coder.primitive(elemData);
      boolean sameLine = prim.isXMLValueList() && !prim.encodingIsEmpty();

      // get element name if known
      if (!sameLine) {
        elemName = containerInfo.getElementName(); 
        if (elemName == null) {
          if (!elemTypeInfo.getASN1ModuleName().equalsIgnoreCase("builtin")) {
            elemName = elemTypeInfo.getASN1TypeName();
          }
          else {
            String bTypeName = elemData.getBuiltinTypeInfo().getASN1TypeName();
            elemName = coder.asn1TypeNameToXml(bTypeName);
          }
        }
      }

      coder.indent();

      if(coder.isEmptyElement()) {
        coder.undent();
        return data;
      }


      while (true) {
        coder.decodeTag(in);
        if (coder.isEndTag())
          break;

        // The start tag just read is pushed back so that decodeValue sees the start of the element
        // again.
        coder.pushBack();

        if (null == elemData) {
          elemData = collData.createInstance();
        }

        if (coder.tracingEnabled()) {
          coder.trace(new XerTraceElement(idx));
        }

        // The last argument is true whenever elemName is null, as on the value-list path, where
        // the elements carry no tags.
        collData.addElement(coder.decodeValue(elemData, 
                                              elemTypeInfo,
                                              in, 
                                              null,
                                              idx, 
                                              elemName, 
                                              elemName == null));
        elemData = null;
        ++idx;
      }

      coder.undent();

      // The end tag that stopped the loop is pushed back so the caller can read the container's
      // own closing tag.
      coder.pushBack();
    }
    catch (MetadataException e) { throw DecoderException.wrapException(e); }

    return data;
  }
}
