/*
 * Encodes and decodes repeated-element containers for the extended XML coder, choosing per type
 * between a list form and one value per element, with each element wrapped in its own named tag
 * when required. encode derives its choices from the XER instructions of the container and of its
 * element type, plus the coder of the first element, then hands each element to coder.encodeValue.
 * decode mirrors those choices. It reads tokens until a terminating token, end of input, a tag
 * outside an any-element namespace restriction or a size bound stops it, checks each element tag
 * and delegates to coder.decodeValue. Before list items are written, the namespace prefixes of
 * QName items, including QName alternatives of unions, are declared.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.Choice;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XNamespace;
import com.obvivia.metadata.XNamespaceRestriction;
import com.obvivia.metadata.XTags;
import com.obvivia.metadata.XTagsProperties;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

final class EXerContainer extends EXerPrimitive {

   static EXerPrimitive getInstance()
   {
      return c_primitive;
   }

   protected void encode(EXerCoder coder, AbstractData data, TypeInfo type,
                         EXerWriter writer) throws EncoderException
   {
      try {
         AbstractContainer container = (AbstractContainer)data;
         int size = container.getSize();
         // An empty container writes nothing at all: no list markers and no namespace
         // declarations.
         if (size == 0) {
            return;
         }
         ContainerInfo containerType = (ContainerInfo)type;
         XTags xmlInfo = coder.getXERInstructions(type);
         TypeInfo elementType = containerType.getElementType();
         XTags elementXmlInfo = coder.getXERInstructions(elementType);
         String elementName = null;
         XNamespace elementNamespace = null;
         // Only the first element's coder is consulted, so the element form chosen here applies to
         // every element.
         EXerPrimitive elementCoder = coder.primitive(container.getElement(0));
         boolean useList =
            (xmlInfo != null && xmlInfo.isList());
         // Each element gets its own tag unless the container is a list or the element is untagged
         // or an any-element. Tags are also dropped when the element coder reports a value list
         // (EXerEnumerated does) and none of these hold: its encoding is empty, the element has
         // TEXT or USE-NUMBER, or the container uses modified encodings.
         boolean encodeElement =
            !useList &&
            (elementXmlInfo == null ||
             (!elementXmlInfo.isUntagged() && !elementXmlInfo.isAnyElement())) &&
            ((!elementCoder.isXMLValueList()) ||
             elementCoder.encodingIsEmpty() ||
             ((elementXmlInfo != null &&
               (elementXmlInfo.isText() || elementXmlInfo.isUseNumber())) ||
              (xmlInfo != null &&
               (xmlInfo.isModifiedEncodings()))));
         boolean useJuxtapose = false;
         // When elements cannot be tagged individually and the container is not a list, TEXT
         // elements are still written in list form.
         if (!encodeElement && !useList) {
            useList = (elementXmlInfo != null && elementXmlInfo.isText());
         }
         boolean isUntagged = (xmlInfo != null && xmlInfo.isUntagged());
         if (encodeElement) {
            elementName = coder.getElementName(elementType, false,
                                               containerType.getElementName());
            elementNamespace = coder.getElementNamespace(elementType);
         }
         EXerWriter valueWriter = writer;
         // Newlines between elements are allowed unless the elements are TEXT without whitespace
         // collapse.
         boolean allowWhitespace =
            (elementXmlInfo != null && elementXmlInfo.isText()) ?
            elementXmlInfo.isWhitespaceCollapse() : true;
         if (useList) {
            valueWriter.addNewline();
            coder.startList();
            // For an attribute, an attribute list is started; otherwise the prefixes the list
            // items refer to are declared before any item is written.
            if (xmlInfo != null && xmlInfo.isAttribute()) {
               coder.startAttributeList();
            } 
            else {
               declareNamespacesNeededForList(coder, container, writer);
            }
         }
         if (useList) {
            writer.startListItem();
         }
         coder.encodeValue(container.getElement(0), elementType, valueWriter,
                           null, 0, elementName, elementNamespace);
         if (useList) {
            writer.endListItem();
         } 
         else if (!isUntagged && !writer.useEmbedValues() && allowWhitespace) {
            writer.addNewline();
         }
            
         // Elements after the first are preceded by a list separator in list form, and each passes
         // its index to encodeValue.
         for (int i = 1; i < size; i++) {
            if (useList) {
               writer.writeListSeparator();
               writer.startListItem();
            }
            coder.encodeValue(container.getElement(i), elementType, valueWriter,
                              null, i, elementName, elementNamespace);
            if (useList) {
               writer.endListItem();
            } 
            else if (!isUntagged && !writer.useEmbedValues() && allowWhitespace) {
               writer.addNewline();
            }
         }
         if (useList) {
            valueWriter.addNewline();
            coder.endList();
            coder.endAttributeList();
         }
      } catch (Exception e) {
         // Any failure is rethrown wrapped as an EncoderException.
         throw EncoderException.wrapException(e);
      }
   }

   protected AbstractData decode(EXerCoder coder, AbstractData data,
                                 TypeInfo type, EXerReader reader)
      throws DecoderException, IOException
   {
      try {
         boolean isFixedSize;
         long lowerBoundValue;
         AbstractData element;
         ETokenizer.Tag elementTag = null;
         ContainerInfo containerType = (ContainerInfo)type;
         TypeInfo elementType = containerType.getElementType(coder.getProject());
         int token;
         XNamespace elementNamespace = null;
         String elementName = null;
         AbstractContainer container = (AbstractContainer)data;
         XTags xmlInfo = coder.getXERInstructions(type);
         XTags elementXmlInfo = coder.getXERInstructions(elementType);
         XNamespaceRestriction namespaceRestriction = null;
         int index = 0;
         boolean useList = (xmlInfo != null && xmlInfo.isList());
         boolean isUntagged = (xmlInfo != null && xmlInfo.isUntagged());
         if (useList) {
            coder.startList();
         }
         Bounds bounds = containerType.getBounds();
         if (bounds == null) {
            isFixedSize = false;
         } 
         else {
            isFixedSize = bounds.isFixedSize();
         }
         // A fixed size takes its count from the lower bound, so for a fixed SIZE(3) the loop
         // stops after the third element.
         lowerBoundValue = (isFixedSize) ? bounds.getLowerBound() : 0;
         // An element instance is created up front to find its coder and is reused as the first
         // element decoded; after each add a fresh one is created.
         element = container.createInstance();
         EXerPrimitive elementCoder = coder.primitive(element);
         // Same rule as the encoder's encodeElement, except that the modified-encodings test reads
         // the element's instructions. When true, every element must arrive as a start or empty
         // tag.
         boolean decodeElement =
            !useList &&
            (elementXmlInfo == null ||
             (!elementXmlInfo.isUntagged() && !elementXmlInfo.isAnyElement())) &&
            ((!elementCoder.isXMLValueList()) ||
             elementCoder.encodingIsEmpty() ||
             (elementXmlInfo != null &&
              (elementXmlInfo.isUseNumber() ||
               elementXmlInfo.isText() ||
               elementXmlInfo.isModifiedEncodings())));

         // For ANY ELEMENT, get the restriction on the namespace
         if (elementXmlInfo != null && elementXmlInfo.isAnyElement()) {
            XTagsProperties props = elementXmlInfo.getProperties();
            if (props != null) {
               namespaceRestriction = props.getNamespaceRestriction();
            }
         }
         boolean emptyContent;
         // Check for ATTRIBUTE that has no value
         if (xmlInfo != null && xmlInfo.isAttribute()) {
            token = coder.nextToken(reader, 0);  // Look ahead
            if (token == -1) {
               emptyContent = true;
            }
            else {
               emptyContent = false;
               coder.pushbackToken();
            }
         }
         else {
            emptyContent =
               ((coder.isEmptyContent() && !isUntagged) ||
                (coder.isDecodingEmptyContent() && isUntagged));
         }
         // Even empty content is scanned when it is whitespace at a level with embedded values.
         if ((!emptyContent) ||
            (coder.isWhitespaceContent() && coder.levelHasEmbedValues())) {
            while (true) {
               // The progress count taken here lets an untagged container tell whether an
               // iteration consumed any input.
               long startCount = coder.getProgressCount();
               int tokenOptions = 0;
               if (useList) {
                  tokenOptions = 128;
               }
               // At levels with embedded values, outside lists and attributes, decodeTag reads the
               // next tag and its kind is then read back from the coder.
               if (coder.levelHasEmbedValues() && !useList &&
                  !coder.decodingAttribute()) {
                  coder.decodeTag(reader);
                  token = coder.getLastTokenKind();
               } 
               else {
                  token = coder.nextToken(reader, tokenOptions);
               }
               if (token == 4 || token == 9) {
                  elementTag = coder.getTagToken();
               }
               // Token 8, or a tag whose namespace fails the any-element restriction, ends the
               // container, and the token is pushed back so the caller's next read sees it. Token
               // -1 ends it without a pushback.
               if (token == 8 ||
                  (elementTag != null && namespaceRestriction != null &&
                     !namespaceRestriction.isValidNamespace(
                     elementTag.getNamespace())))
               {
                  coder.pushbackToken();
                  break;
               }
               else if (token == -1) {
                  break;
               }
               else {
                  if (decodeElement) {
                     elementNamespace = coder.getElementNamespace(elementType);
                     elementName = coder.getElementName(elementType, false,
                        containerType.getElementName());
                     if (token == 4 || token == 9)
                     {
                        // Make sure we have the right tag
                        if (!elementName.equals(elementTag.getLocalName()) ||
                           elementNamespace != elementTag.getNamespace())
                        {
                           if (isUntagged) {
                              coder.pushbackToken();
                              coder.setSuspendedException(new
                                 DecoderException(
                                 ExceptionDescriptor._xml_invalid_element,
                                 null,
                                 null));
                              break;
                           }
                           else {
                              throw new DecoderException(
                                 ExceptionDescriptor._xml_invalid_element,
                                 null,
                                 null);
                           }
                        }
                     }
                     else {
                        // When elements must be tagged, any token other than a start or empty tag
                        // is an error.
                        throw new DecoderException(
                           ExceptionDescriptor._xml_start_tag_or_empty_tag_expected,
                           null,
                           null);
                     }
                  }
                  else {
                     // Unwrapped elements read their own tokens, so the token just taken is pushed
                     // back and no tag is passed to decodeValue.
                     elementTag = null;
                     coder.pushbackToken();
                  }

                  if (element == null) {
                     element = container.createInstance();
                  }

                  AbstractData newElement;
                  if (isUntagged) {
                     try {
                        newElement =
                           coder.decodeValue(element, elementType, reader, null,
                           index, elementTag, true);
                     } catch (DecoderException de) {
                        // Save the decoder exception and use it later
                        if (elementTag  != null || coder.fatalErrorFound()) {
                           throw de;
                        }
                        try {
                           coder.pushbackToken();
                        } catch (IOException ie) {}

                        coder.setSuspendedException(de);
                        break;
                     }
                     // If an iteration after the first consumed nothing while an exception is
                     // suspended, the decoded value is dropped and the loop ends, so an iteration
                     // that reads nothing cannot add an element.
                     if (coder.isProgress(startCount) || index == 0 ||
                        coder.getSuspendedException() == null)
                     {
                        // Progress was made or there is no suspended exception
                     }
                     else {
                        // No progress was made decoding the value
                        break;
                     }
                  } 
                  else {
                     newElement =
                        coder.decodeValue(element, elementType, reader, null,
                        index, elementTag, true);
                  }

                  container.addElement(newElement);
                  index++;
                  element = null;
                  // The loop stops when a fixed size reaches its count, or when an untagged,
                  // non-extensible container with an upper bound reaches that bound; for an
                  // untagged SIZE(1..2) that is after the second element. Otherwise it goes on
                  // until a stopping token.
                  if ((!isFixedSize || index != lowerBoundValue) &&
                     (!isUntagged || bounds == null ||
                        !bounds.hasUpperBound() || type.isExtensible() ||
                        index != bounds.getUpperBound()))
                  {
                     continue;
                  }
                  else {
                     break;
                  }
               }
            }
         }
         // endList pairs with the startList made for list containers above.
         coder.endList();

         return container;
      } catch (MetadataException e) {
         // Only MetadataException is wrapped here; DecoderException and IOException propagate
         // unchanged.
         throw DecoderException.wrapException(e);
      }
   }

   protected static void declareNamespacesNeededForList(EXerCoder coder,
                                                        AbstractContainer container, EXerWriter writer) throws MetadataException, IOException,
                                                        EncoderException
   {
      // Declares the namespace prefix of every QName value in the list
      XTags elementXmlInfo = coder.getXERInstructions(((ContainerInfo)container.getTypeInfo()).
             getElementType());
      if (elementXmlInfo != null) {
         AbstractCollection qNameStruct;
         AbstractString prefix;
         // For QName elements, component 0 holds the prefix, which is declared only when present.
         if (elementXmlInfo.isUseQname()) {
            int size = container.getSize();
            for (int i = 0; i < size; i++) {
               qNameStruct = (AbstractCollection)container.getElement(i);
               prefix = (AbstractString)qNameStruct.getComponent(0);
               if (qNameStruct.componentIsPresent(0)) {
                  writer.declareNamespace(prefix.stringValue());
               }
            }
         }
         else if (elementXmlInfo.isUseUnion()) {
            int size = container.getSize();
            for (int i = 0; i < size; i++) {
               Choice choice = (Choice)container.getElement(i);
               ChoiceInfo typeInfo = (ChoiceInfo)choice.getTypeInfo();
               // The chosen flag is one-based, and a value outside 1 to the field count, such as
               // 0, skips that element.
               int chosenFlag = choice.getChosenFlag();
               Fields fields = typeInfo.getFields();
               int numFields = fields.count();
               if (chosenFlag < 1 || chosenFlag > numFields) {
                  continue;
               }
               TypeInfo type = fields.getFieldInfo(chosenFlag - 1).getTypeInfo();
               // Instructions are looked up on the chosen alternative's type, so a union that
               // mixes QName and other alternatives declares prefixes only for its QName items.
               elementXmlInfo = coder.getXERInstructions(type);
               if (elementXmlInfo != null && elementXmlInfo.isUseQname()) {
                  qNameStruct = (AbstractCollection)choice.getTrueChosenValue();
                  prefix = (AbstractString)qNameStruct.getComponent(0);
                  if (qNameStruct.componentIsPresent(0)) {
                     writer.declareNamespace(prefix.stringValue());
                  }
               }
            }
         }
      }
   }
   static EXerPrimitive c_primitive = new EXerContainer();
}
