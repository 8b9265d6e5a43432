/*
 * Writes and reads the elements of a SET OF or SEQUENCE OF value as XML, guided by the XER
 * instructions of the container type and of its element type. The encode side decides once, for
 * all elements, whether each element gets its own tag or is written as an item of a list. It then
 * hands each element in index order to the coder's encodeValue, adding newlines or list separators
 * between them. The decode side loops over tokens, checks each element's tag name and namespace
 * when elements are tagged, and adds each value returned by decodeValue to the container. The loop
 * ends at the end of the content, at a fixed size, or at the upper bound of an untagged type.
 * Before list items are written, declareNamespacesNeededForList declares the namespace prefixes
 * that QName values in the list use.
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

/**
 * XER primitive codec for ASN.1 SET OF and SEQUENCE OF data.
 */
final class EXerContainer extends EXerPrimitive
{
/**
 * Get codec singleton object.
 */
static EXerPrimitive getInstance() { return c_primitive; }

/**
 * Nothing is decided per element: the layout chosen from the instructions and from element 0's
 * codec applies to every element that follows.
 */
protected void encode(EXerCoder coder,AbstractData value,TypeInfo td,
	EXerWriter xml) throws EncoderException
{
    try
    {
        AbstractContainer container = (AbstractContainer)value;
        int i, nelem = container.getSize();

        // An empty container returns before any instruction lookup, so it writes no content, no
        // newlines and no list markers.
        if(nelem == 0)
	        return;
        
        ContainerInfo cinfo = (ContainerInfo)td;
	XTags tags = coder.getXERInstructions(td);

	TypeInfo elemTDesc = cinfo.getElementType();
	XTags elemTags = coder.getXERInstructions(elemTDesc);
	String listElemTag = null;
	XNamespace listNS = null;

	AbstractData elemObject = container.getElement(0);
	// The tag decision below is made from the codec of the first element only, and the same choice
	// is then used for every later element.
	EXerPrimitive elemCodec = coder.primitive(elemObject);
        boolean is_list = ((tags != null) && tags.isList());
        // Each element gets its own tag unless the container is a LIST or the element is UNTAGGED
        // or ANY-ELEMENT. A value-list codec that has a non-empty encoding also skips the tag,
        // unless TEXT, USE-NUMBER, USE-TYPE, USE-UNION or modified encodings force it back.
        boolean add_tag = !is_list && ((elemTags==null) ||
          !(elemTags.isUntagged() || elemTags.isAnyElement())) &&
           (!elemCodec.isXMLValueList() || elemCodec.encodingIsEmpty() ||
            (elemTags != null && (elemTags.isText() || elemTags.isUseNumber() ||
             elemTags.isUseType() || elemTags.isUseUnion())) ||
            (tags != null && tags.isModifiedEncodings()));
	boolean add_newline = false;

	// A container without LIST is still written as a list when its elements get no tag and the
	// element type has TEXT; for example UNTAGGED and TEXT on the element makes add_tag false and
	// is_list true.
	if(!add_tag && !is_list)
		is_list = ((elemTags != null) && elemTags.isText());

	// An UNTAGGED container writes no newlines around its elements.
	boolean is_untagged = (tags != null) && tags.isUntagged();

	if(add_tag)
	{
		// The element name and namespace are resolved once here and reused for every element; when
		// add_tag is false they stay null.
		listElemTag = coder.getElementName(elemTDesc, false,
		  cinfo.getElementName());
		listNS = coder.getElementNamespace(elemTDesc);
	}

	EXerWriter lastxml = xml;

	// newline between elements, except for TEXT elements without whitespace collapse
	if(elemTags != null && elemTags.isText()) {
		boolean ws_collapse = elemTags.isWhitespaceCollapse();
		add_newline = ws_collapse;
	} else {
		add_newline = true;
	}
	
	// List mode opens list state on the coder before the first item. An ATTRIBUTE container also
	// opens attribute-list state; any other list first declares the QName prefixes its items use.
	// Both are closed after the last item.
	if(is_list) {
            lastxml.addNewline();
	    coder.startList();

	    if(tags != null && tags.isAttribute())
	        coder.startAttributeList();
	    else
	        declareNamespacesNeededForList(coder, container, xml);
	}

	// Element 0 is written outside the loop so that the loop can put a separator before each later
	// list item; three items come out as item0, separator, item1, separator, item2.
	if(coder.tracingEnabled()) coder.trace(new EXerTraceElement(0));

	if(is_list) xml.startListItem();
	else if(!is_untagged && !xml.useEmbedValues() && add_newline)
            lastxml.addNewline();
	coder.encodeValue(container.getElement(0),elemTDesc,lastxml,null,0,
	  listElemTag,listNS);
	if(is_list) xml.endListItem();
	else if(!is_untagged && !xml.useEmbedValues() && add_newline)
            lastxml.addNewline();

	// Every later element gets the same tag name and namespace, plus its own index i for tracing
	// and naming in the coder.
	for(i=1;i<nelem;i++)
	{
	    if(coder.tracingEnabled()) coder.trace(new EXerTraceElement(i));

	    if(is_list) {
                xml.writeListSeparator();
                xml.startListItem();
            }

	    coder.encodeValue(container.getElement(i),elemTDesc,lastxml,null,i,
	      listElemTag,listNS);

	    if(is_list) xml.endListItem();
	    else if(!is_untagged && !xml.useEmbedValues() && add_newline)
		lastxml.addNewline();
	}

	// Closes the list state that was opened before the first item, with a newline after the last
	// item.
	if(is_list)
        {
	    lastxml.addNewline();
            coder.endList();
            coder.endAttributeList();
        }
    }
    catch(Exception e)
    {
        // Any failure is rethrown as an EncoderException, including a cast failure when value or
        // td is not a container.
        throw EncoderException.wrapException(e);
    }
}

/**
 * Fills the given container in place and returns that same object. Each pass reads one token to
 * decide whether another element follows, then decodes one element.
 */
protected AbstractData decode(EXerCoder coder,AbstractData value,TypeInfo td,
	EXerReader xml) throws DecoderException, IOException
{
    try
    {
    int tokv;
    ETokenizer.Tag startTag = null;
    ContainerInfo cinfo = (ContainerInfo)td;
    TypeInfo elemTDesc = cinfo.getElementType();
    AbstractData nextElemObj = null;
    AbstractContainer container = (AbstractContainer)value;
    XTags tags = coder.getXERInstructions(td);
    XTags elemTags = coder.getXERInstructions(elemTDesc);
    XNamespaceRestriction nsrestriction = null;
	
    // UNTAGGED changes how the loop ends: a wrong tag or a failed untagged element stops the list
    // instead of failing the decode.
    boolean is_list = (tags != null) && tags.isList();
    boolean is_untagged = (tags != null) && tags.isUntagged();
    
    // setup for comma-separated list
    if(is_list) coder.startList();
    
    // A fixed-size type stops the loop once count reaches the lower bound, without reading another
    // token; for SIZE(3) fixedLen is 3, so the loop ends after the third element.
    Bounds bounds = cinfo.getBounds();
    boolean fixedLength = (bounds == null) ? false : bounds.isFixedSize();
    long count = 0;
    long fixedLen = fixedLength ? bounds.getLowerBound() : 0;

    // This instance is created up front so its codec can be asked for tag_used, and it is also the
    // target of the first decoded element.
    AbstractData element = container.createInstance();
    EXerPrimitive elemCodec = coder.primitive(element);

    // Same test as add_tag in encode, except that MODIFIED-ENCODINGS is read from the element
    // type's instructions rather than the container's.
    boolean tag_used = (is_list == false) && ((elemTags==null) ||
      !(elemTags.isUntagged() || elemTags.isAnyElement())) &&
       (!elemCodec.isXMLValueList() || elemCodec.encodingIsEmpty() ||
        (elemTags != null && (elemTags.isUseNumber() || elemTags.isText() ||
         elemTags.isUseType() || elemTags.isUseUnion() ||
         elemTags.isModifiedEncodings())));

    boolean end_of_list = false;

    // For ANY-ELEMENT elements, the namespace restriction is kept so that a start tag from a
    // namespace it rejects ends the list instead of being decoded.
    if((elemTags != null) && elemTags.isAnyElement()) {
      XTagsProperties xprops = (XTagsProperties)elemTags.getProperties();
      if(xprops != null)
        nsrestriction = xprops.getNamespaceRestriction();
    }

    // For an ATTRIBUTE container, one token is read to test for an empty value and is pushed back
    // when there is one. Other containers use the coder's empty-content flags, one for tagged and
    // one for untagged containers.
    if((tags != null) && tags.isAttribute()) {
      end_of_list = (coder.nextToken(xml, 0) == -1);

      if(!end_of_list)
        coder.pushbackToken();
    } else {
      end_of_list = (coder.isEmptyContent() && !is_untagged) ||
        (coder.isDecodingEmptyContent() && is_untagged);
    }

    // Empty content skips the loop entirely, unless the content is whitespace at a level that has
    // embedded values.
    if(end_of_list && (!coder.isWhitespaceContent() || !coder.levelHasEmbedValues()))
      element = null;
    else do {
		// The progress count recorded here lets the untagged case spot a pass that consumed no
		// input.
		long pos1 = coder.getProgressCount();

		int flags = 0;

		if(is_list)
		    flags = 128;

		// At a level with embedded values, outside lists and attributes, the token is read through
		// decodeTag, and its kind is then read back from the coder.
		if(coder.levelHasEmbedValues() && !is_list &&
		   !coder.decodingAttribute()) {
			coder.decodeTag(xml);
			tokv = coder.getLastTokenKind();
		}
		else
			tokv = coder.nextToken(xml, flags);   

		// start tag or empty-element tag; it is also the coder's current tag, whose attributes
		// the element's primitive reads
		if(tokv == 4 || tokv == 9)
		  startTag = coder.mTag = coder.getTagToken();

		// A token of kind 8, or a start tag rejected by the namespace restriction, is pushed back
		// so the enclosing decoder sees it, and the list ends; kind -1 ends the list with no
		// pushback.
		if(tokv == 8 ||
		   (startTag != null && nsrestriction != null &&
		    !nsrestriction.isValidNamespace(startTag.getNamespace()))) {
		  coder.pushbackToken();
		  break;
		}
				
		if(tokv == -1)
		    break;
			
		// Tagged elements must open with a start or empty-element tag whose local name equals the
		// element name. The namespace is compared by reference, not with equals.
		if(tag_used)
		{				
			// check for correct starting tag
			XNamespace elemNS = coder.getElementNamespace(elemTDesc);
			String listElemTag = coder.getElementName(elemTDesc, false,
			  cinfo.getElementName());
					  
			if(tokv != 4 && tokv != 9)
				throw new DecoderException(ExceptionDescriptor._xml_start_tag_or_empty_tag_expected,null,null);
				
			if(!listElemTag.equals(startTag.getLocalName()) ||
			   elemNS != startTag.getNamespace()) {
				// A mismatched tag is an error for a tagged container. For an UNTAGGED container
				// it is pushed back and the error is suspended, so the elements read so far stay
				// in the container.
				if(!is_untagged)
				  throw new DecoderException(ExceptionDescriptor._xml_invalid_element,null,null);
				else {
				  coder.pushbackToken();
				  coder.setSuspendedException(new DecoderException(
				    ExceptionDescriptor._xml_invalid_element,null,null));
				  break;
				}
				
			}
		}
		else {
			// Without element tags the token was only a look-ahead, so it goes back to the reader
			// and decodeValue gets a null start tag.
			startTag = null;
			coder.pushbackToken();
		}
				
		// Element is reset to null after each stored value, so every pass decodes into a fresh
		// instance.
		if(element == null)
			element = container.createInstance(); //new element
		
		if(coder.tracingEnabled())
		    coder.trace(new EXerTraceElement((int)count));

		if(!is_untagged) {
			nextElemObj =
			  coder.decodeValue(element,elemTDesc,xml,null,(int)count,startTag,true);
		}
		else {
		  // In an UNTAGGED container, an element read without a start tag that fails while the
		  // coder has no fatal error ends the list. The token is pushed back, any IOException from
		  // the pushback is ignored, and the error is suspended.
		  try {
			nextElemObj =
			  coder.decodeValue(element,elemTDesc,xml,null,(int)count,startTag,true);
		  }
		  catch(DecoderException de) {
		    if(startTag == null && !coder.fatalErrorFound()) {
		      try { coder.pushbackToken(); }
		      catch(IOException ioe) { }
		      coder.setSuspendedException(de);
		      element = null;
		      break;
		    } else
		      throw de;
		  }
		  
		  // stop an untagged list that makes no progress from looping endlessly
		  if(!coder.isProgress(pos1) && (count > 0)) {
		    // The loop stops here only when no input was consumed and a suspended error exists;
		    // otherwise the element is still stored.
		    if(coder.getSuspendedException() != null) {
		      element = null;
		      break;
                    }
                  }
		}

		container.addElement(nextElemObj);
		nextElemObj = null;
		// The loop condition then stops a fixed-size type at fixedLen elements, and a
		// non-extensible UNTAGGED type with an upper bound at that bound; for UNTAGGED SIZE(1..2)
		// it stops at count 2.
		count++;
		element = null;
				
	} while((!fixedLength || count != fixedLen) &&
	        (!is_untagged || bounds==null || !bounds.hasUpperBound() ||
		 td.isExtensible() || count != bounds.getUpperBound()));
		
    // end comma-separated list
    coder.endList();
        
    return container;
    }
    catch(MetadataException e)
    {
        // Only MetadataException is wrapped here; a DecoderException or IOException thrown inside
        // passes through unchanged.
        throw DecoderException.wrapException(e);
    }
}

/**
 * Declares on the writer the namespace prefix held in component 0 of each element value. This
 * happens when the element type uses QNAME, or, under USE-UNION, when the chosen alternative's
 * type uses QNAME; other element types declare nothing.
 */
protected static void declareNamespacesNeededForList(EXerCoder coder,
  AbstractContainer container, EXerWriter xml)
  throws MetadataException, IOException, EncoderException {

  TypeInfo elemType = ((ContainerInfo)container.getTypeInfo()).getElementType();
  XTags xer = coder.getXERInstructions(elemType);

  if(xer == null) return;

  // Each element is cast to a collection whose first component is the prefix string, and that
  // prefix is declared only when the component is present.
  if(xer.isUseQname()) {
    int count = container.getSize();

    for(int i = 0; i < count; i++) {
      AbstractCollection item = (AbstractCollection)container.getElement(i);
      AbstractString prefix = (AbstractString)item.getComponent(0);

      if(item.componentIsPresent(0))
        xml.declareNamespace(prefix.stringValue());
    }
  }
  else if(xer.isUseUnion()) {
    int count = container.getSize();

    for(int i = 0; i < count; i++) {
      Choice item = (Choice)container.getElement(i);
      ChoiceInfo ci = (ChoiceInfo)item.getTypeInfo();
      int cf = item.getChosenFlag();
      Fields fields = ci.getFields();
      int nfields = fields.count();
      boolean inclNS = false;

      // The chosen flag is 1-based and checked against the field count, so flag 1 reads field
      // index 0; a flag out of range skips the element.
      if(cf < 1 || cf > nfields)
        continue;

      TypeInfo field_type = fields.getFieldInfo(cf-1).getTypeInfo();
      XTags ftags = coder.getXERInstructions(field_type);

      if(ftags != null && ftags.isUseQname())
        inclNS = true;

      if(!inclNS)
        continue;

      // The chosen value is cast to a collection whose component 0 holds the prefix, as in the
      // QNAME case above.
      AbstractCollection chosen = (AbstractCollection)item.getTrueChosenValue();

      AbstractString prefix = (AbstractString)chosen.getComponent(0);

      if(chosen.componentIsPresent(0))
        xml.declareNamespace(prefix.stringValue());
    }
  }
}

/**
 * A single shared instance; the class declares no instance fields, so per-call state lives in the
 * coder, reader and writer.
 */
static EXerPrimitive c_primitive = new EXerContainer();
}
