package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.XNamespace;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <P>
 * This class abstracts away the writing of the output formatting of an 'E-XER'
 * encoding of an ASN.1 value.
 * <P>
 * It takes as input the sink OutputStream that the E-XER bytes are to be
 * written to. Methods are then called to encode various parts of the ASN.1
 * value, including start tags, end tags, etc.
 */
public class EXerWriter extends XmlOutputStream {
	/**
	 * @ignore This coder flag specifies that, if present, a String 
	 * in a value that is being written is already UTF-8 encoded
	 */
	public static final int UTF8 = 1;
	/**
	 * @ignore This flag specifies that the value is HSTRING
	 * encoded.
	 */
	public static final int HSTRING = 2;
	/**
	 * @ignore This flag specifies that the value is BASE64
	 * encoded.
	 */
	public static final int BASE64 = 4;

	/**
	 * @ignore This flag specifies that no character translations should be
	 * done by the coder.
	 */
	public static final int RAW = 65536;

	/**
	 * @ignore This flag specifies that the user is sure that only ascii
	 * characters will be written to the stream.
	 */
	public static final int NONUNICODE = 131072;

	// INTERNAL CLASS to keep track of namespaces declared at local scopes.
	private class LocalNamespaces {
		/**
		 * The namespace and scope arrays start with 8 slots each and grow by 8 when full. Both
		 * arrays always have the same length and are indexed by mTop.
		 */
		private final static int cINITIAL_SIZE = 8;
		private final static int cINCREMENT = 8;

		/**
		 * This is a stack: entries 0..mTop-1 are live. mScope[i] is the nesting level at which
		 * mNamespaces[i] was declared.
		 */
		private int mTop = 0; // the number of namespaces currently stored in
								// the arrays
		private XNamespace[] mNamespaces = new XNamespace[cINITIAL_SIZE];
		private int[] mScope = new int[cINITIAL_SIZE];

		LocalNamespaces() {
		}

		void addNamespace(int scope, XNamespace namespace) {

			// When full, both arrays are copied into larger ones together so they stay parallel.
			// For example, the 9th add grows 8 to 16.
			if (mTop == mNamespaces.length) {
				int newSize = mTop + cINCREMENT;
				int[] scopeTemp = new int[newSize];
				XNamespace[] namespaceTemp = new XNamespace[newSize];
				System.arraycopy(mScope, 0, scopeTemp, 0, mTop);
				System.arraycopy(mNamespaces, 0, namespaceTemp, 0, mTop);
				mNamespaces = namespaceTemp;
				mScope = scopeTemp;
			}

			mScope[mTop] = scope;
			mNamespaces[mTop++] = namespace;
		}

		// takes away some namespaces from top of the namespace stack
		void endScope(int scope) {

			// Only entries declared at exactly this level are popped. The loop relies on deeper
			// scopes always being pushed above shallower ones.
			while ((mTop > 0) && (mScope[mTop - 1] == scope)) {
				mNamespaces[--mTop] = null;
			}

			// Generated prefix numbering restarts at the count of namespaces still in scope. This
			// lets sibling elements reuse the same generated prefixes.
			mUnspecifiedPrefixIndex = mTop;
		}

		// looks through the stored namespaces for one that is declared with the
		// given URI.
		XNamespace getNamespaceForUri(String uri) {

			// Searches from the top so the innermost declaration of a URI wins over outer ones.
			for (int i = mTop - 1; i >= 0; i--) {
				if (uri.equals(mNamespaces[i].getURI()))
					return mNamespaces[i];
			}

			return null;
		}
	}

	private static String cLIST_SEPARATOR = " ";
	private boolean mCloseStartTag = false;
	private XNamespace[] mGlobalNamespaces = null;
	private EXerCoder.EmbedValueStack mEmbedValues;
	private EXerCoder mCoder = null;
	private String mUnspecifiedPrefix = null;
	private int mUnspecifiedPrefixIndex = 0;
	private LocalNamespaces mLocalNamespaces = new LocalNamespaces();
	private String piOrCommentBeforeValue = null;
	private static char cDEFAULT_QUOTE_STYLE = '"';
	private char mQuoteForEndAttribute = cDEFAULT_QUOTE_STYLE;
	private boolean mAllowCollapse = false;
	private long mListMark;

	/**
	 * Uses a 512-byte buffer. With no coder, the writer gets its own empty embed-value stack and
	 * is never compact.
	 */
	public EXerWriter(java.io.OutputStream out) {
		this(out, null, 512);
	}

	public EXerWriter(OutputStream out, EXerCoder coder) {
		this(out, coder, 512);
	}

	public EXerWriter(OutputStream out, EXerCoder coder, int bufSize) {
		super(out, bufSize);

		if (coder != null) {
			mEmbedValues = coder.getEmbedValues();
			mCoder = coder;
		} else
			mEmbedValues = new EXerCoder.EmbedValueStack();
	}

	boolean isCompact() {
		return (mCoder != null) ? mCoder.isCompact() : false;
	}

	/**
	 * @ignore
	 */
	public void open(OutputStream out) throws IOException {
		// Pending output goes to the old sink before the sink is swapped. The remaining fields are
		// reset so the writer can encode a new document.
		flushBuffer();
		mSink = out;
		mGlobalNamespaces = null;
		mUnspecifiedPrefixIndex = 0;
		mCloseStartTag = false;
		mAddNewline = false;
		mNestingLevel = 0;
		piOrCommentBeforeValue = null;
	}

	void pushEmbedValues(AbstractContainer container) {
		// Embed values are keyed by the current nesting level. useEmbedValues and newline look
		// them up by that level.
		mEmbedValues.push(container, mNestingLevel);
	}

	public void setXMLProlog(String prolog) throws IOException, EncoderException {
		int flags = getReplacementFilter();

		//send any prolog info
		setReplacementFilter(0);
		if (prolog != null) {
			write(prolog);
			newline();
		}
		setReplacementFilter(flags);
	}

	void allowCollapse(boolean allow) {
	}

	/**
	 * @ignore Sets the namespaces which define the prefix/namespace mappings
	 * that are 'global' to the encoding and chooses a prefix for namespaces
	 * that are not among them.
	 * <p>
	 * 
	 * @param namespaces
	 *            an array of XNamespace objects which are 'global' to the
	 *            mapping.
	 */
	public void initNamespaceTable(XNamespace[] namespaces) {
		// A null array leaves the previous globals and generated prefix unchanged.
		if (namespaces != null) {
			mGlobalNamespaces = namespaces;
			mUnspecifiedPrefix = findUnspecifiedPrefix("");
		}
	}

	/**
	 * @ignore This method currently does nothing
	 */
	public void startDocument() {
	}

	public void startListItem() throws IOException, EncoderException {
		// The byte count at the start of the item is remembered so endListItem can detect an item
		// that produced no output.
		mListMark = getBytesWritten();
		setReplacementFilter(getReplacementFilter() | 0x20); // list item bit
	}

	public void endListItem() throws EncoderException {
		setReplacementFilter(getReplacementFilter() & ~0x20);
		// No bytes written since startListItem means the list item was empty, which cannot be
		// encoded, so this throws.
		if (mListMark == getBytesWritten()) {
			throw new EncoderException(ExceptionDescriptor._xml_empty_list_enc, null);
		}
	}

	public void endDocument() throws IOException {
		flushBuffer();
	}

	/**
	 * @ignore
	 */
	boolean useEmbedValues() {
		return (mEmbedValues.levelHasEmbedValues(mNestingLevel));
	}

	public void startElement(String localName, XNamespace namespace) throws IOException, com.obvivia.metadata.MetadataException,
			EncoderException {

		// Close the prior start tag, embed values, etc:
		if (mCloseStartTag)
			closeStartTag(); // closes the prior start tag

		// we cant encode non-ascii chars in tags
		setReplacementFilter(0);

		// Embed values pending at this level are written as content before the child element's
		// tag.
		if (mEmbedValues.levelHasEmbedValues(mNestingLevel)) {
			mEmbedValues.writeEmbedValue(this, mCoder);
		}

		// Add line breaks and indentation if they are present and allowed:
		newline();

		// Now write the start tag:
		mNestingLevel++;
		write('<');
		writeQName(namespace, localName);

		// Global namespace declarations are written once, on the root element only.
		if (mNestingLevel == 1 && mGlobalNamespaces != null) {
			for (int i = 0; i < mGlobalNamespaces.length; i++)
				writeNamespaceDeclaration(mGlobalNamespaces[i]);
		}

		// no > until we know if empty etc...
		mCloseStartTag = true;
	}

	public void endElement(String localName, XNamespace namespace) throws IOException, com.obvivia.metadata.MetadataException,
			EncoderException {

		// remove any namespaces declared at the scope we are leaving:
		mLocalNamespaces.endScope(mNestingLevel);

		// we may have an open start tag along with embedded PI's waiting to be
		// closed or embed values
		if (mCloseStartTag && !(mEmbedValues.levelHasEmbedValues(mNestingLevel))) {
			closeAndEndStartTag(localName, namespace);
		} else {
			if (mEmbedValues.levelHasEmbedValues(mNestingLevel)) {
				mEmbedValues.writeEmbedValue(this, mCoder);
			}
			if (mCloseStartTag) {
				closeAndEndStartTag(localName, namespace);
			} else {
				//Write the end tag:
				mNestingLevel--;
				newline();
				write('<');
				write('/');
				writeQName(namespace, localName);
				closeEndTag();
			}
		}
		// The embed values belonged to the element just closed, one level deeper than the current
		// level.
		if (mEmbedValues.levelHasEmbedValues(mNestingLevel + 1))
			mEmbedValues.pop();
		flushBuffer();
	}

	public void emptyElement(String localName, XNamespace namespace) throws IOException, MetadataException, EncoderException {
		// Close the prior start tag:
		if (mCloseStartTag)
			closeStartTag(); // closes the prior start tag

		int flags = getReplacementFilter();
		setReplacementFilter(0);
		write('<');
		writeQName(namespace, localName);
		write('/');
		write('>');
		setReplacementFilter(flags);
		flushBuffer();
	}

	/**
	 * @ignore Like emptyElement, but also writes a namespace declaration for
	 * the element's namespace if that namespace is not yet known.
	 */
	public void emptyElementCheckNamespace(String localname, XNamespace namespace) throws IOException,
			com.obvivia.metadata.MetadataException, EncoderException {

		// Close the prior start tag:
		if (mCloseStartTag)
			closeStartTag(); // closes the prior start tag

		// check to see if the NS map exists
		XNamespace preexistingNamespace = null;
		// A namespace already in scope is reused with its existing prefix.
		if (namespace != null) {
			preexistingNamespace = getNamespace(namespace.getURI());
		}
		int flags = getReplacementFilter();
		setReplacementFilter(0);
		write('<');
		writeQName((preexistingNamespace != null) ? preexistingNamespace : namespace, localname);

		// An unknown namespace is declared only on this empty element and is not recorded, because
		// nothing nests inside it.
		if ((preexistingNamespace == null) && (namespace != null))
			writeNamespaceDeclaration(namespace);
		write('/');
		write('>');
		setReplacementFilter(flags);
		flushBuffer();
	}

	void startAttribute(String localName, String namespace, char quote) throws java.io.IOException, com.obvivia.coders.EncoderException {
		startAttribute(localName, declareNamespace(namespace), quote);
	}

	public void startAttribute(String localName, XNamespace xnamespace, char quote) throws IOException, com.obvivia.coders.EncoderException {
		write(' ');
		writeQName(xnamespace, localName);
		write('=');
		write(quote);
		// This stops characters() from writing '>' into the middle of the attribute value.
		// endAttribute sets the flag back.
		mCloseStartTag = false; // prevent closing as we have already closed
		mQuoteForEndAttribute = quote;
		// replacement filters for double- and single-quoted attribute values
		if (quote == '"') {
			setReplacementFilter(87);
		} else {
			setReplacementFilter(79);
		}
	}

	public void startAttribute(String localName, XNamespace xnamespace) throws IOException, com.obvivia.coders.EncoderException {
		startAttribute(localName, xnamespace, cDEFAULT_QUOTE_STYLE);
	}

	public void endAttribute(String localName, XNamespace namespace) throws IOException {
		write(mQuoteForEndAttribute);
		// Attributes can follow, so the tag is only marked closable again, not closed.
		mCloseStartTag = true; //It is ok to close the tag now...
		setReplacementFilter(0);
	}

	public void characters(String x) throws IOException, MetadataException, EncoderException {

		if ((x == null) || x.equals(""))
			return;

		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
								// etc.
		} 
		write(x);		
	}

	public void characters(String x, int parms) throws IOException, MetadataException, EncoderException {

		if ((x == null) || x.equals(""))
			return;

		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
								// etc.
		}

		boolean utf8Conversion = initUTF8Conversion(parms);
		if ((parms & HSTRING) != 0) {
			// HSTRING content is the UTF-8 bytes of the string written as hex.
			byte[] bytes = x.getBytes("UTF-8");
			writeHstring(bytes, 0, bytes.length);
		} else {
			boolean base64 = (parms & BASE64) != 0;
			if (base64) {
				addBase64Translation();
			}
			write(x);
			if (base64) {
				removeBase64Translation();
			}
		}
		// Restores the UTF-8 conversion setting that was in force before this call.
		setUTF8Conversion(utf8Conversion);
	}

	public boolean initUTF8Conversion(int parms) {
		// UTF-8 conversion is turned off for RAW and HSTRING values and on otherwise. The returned
		// value is what callers pass back to setUTF8Conversion afterwards.
		return ((parms & RAW) != 0
		|| ((parms & HSTRING) != 0))
						? setUTF8Conversion(false)
						: setUTF8Conversion(true);
	}

	public void characters(int[] chars, int offset, int length, int parms) throws IOException, MetadataException, EncoderException {
		if (length == 0)
			return;
		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
								// etc.
		}
		boolean utf8Conversion = initUTF8Conversion(parms);
		boolean base64Conversion = (parms & BASE64) != 0;
		if (base64Conversion) {
			addBase64Translation();
		}
		for (int i = offset; i < offset + length; i++) {
			writeChar(chars[i]);
		}
		if (base64Conversion) {
			removeBase64Translation();
		}
		setUTF8Conversion(utf8Conversion);
	}

	public void characters(char[] buf) throws IOException, MetadataException, EncoderException {
		if (buf.length == 0)
			return;
		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
								// etc.
		}
	}

	public void characters(char ch) throws IOException, MetadataException, EncoderException {
		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
								// etc.
		}
		writeChar(ch);
	}

	public void characters(
	byte[] buf, int offset, int count, int parms) throws IOException, MetadataException, EncoderException {
		if (count == 0)
			return;
		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
								// etc.
		}
		boolean utf8Conversion = initUTF8Conversion(parms);
		if ((parms & HSTRING) != 0) {
			writeHstring(buf, offset, count);
		} else {
			boolean base64 = (parms & BASE64) != 0;
			if (base64) {
				addBase64Translation();
			}
			for (int i = offset; i < offset + count; i++) {
				writeChar(buf[i]);
			}
			if (base64) {
				removeBase64Translation();
			}
		}
		setUTF8Conversion(utf8Conversion);
	}

	/**
	 * @ignore method to add a translation state for base64 encoding of the
	 * element content.
	 */
	public void addBase64TranslationForContent() throws IOException, MetadataException, EncoderException {
		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
			// etc.
		}
		addBase64Translation();
	}

	public void writeEncoding(byte[] value, int offset, int length) throws IOException, EncoderException, MetadataException {
		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
			// etc.
		}
		writeEncoding(value, offset, length, true);
	}

	/**
	 * Interface required for EXer coding wildcards. The value is written
	 * without character replacement.
	 */
	public void wildcard(String wildcard, int parms) throws IOException, EncoderException, MetadataException {
		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
								// etc.
		}

		int flags = getReplacementFilter();
		// A filter of 0 writes the wildcard text without character replacement.
		setReplacementFilter(0);
		characters(wildcard, parms);
		setReplacementFilter(flags);
	}

	public void wildcard(int[] wildcard, int parms) throws IOException, MetadataException, EncoderException {
		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
								// etc.
		}
	}

	public void piOrComment(String text) throws IOException, EncoderException {
		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
								// etc.
		}
		int flags = getReplacementFilter();
		setReplacementFilter(0);
		if (text != null) {
			write(text);
			newline();
		}
		setReplacementFilter(flags);
	}

	/**
	 * @ignore Interface required for QName types. Unfortunately, the content
	 * requires two types of data.
	 */
	public void writeQNameContent(String uri, String localName) throws IOException, Exception {
		if (mCloseStartTag) {
			closeStartTag(); // close parent tag and any embedded attributes
								// etc.
		}
		writeQName(uri, localName);
	}

	/**
	 * @ignore Interface required for QName types. This writes the prefixed name
	 * string for a QName.
	 */
	public void writeQName(String uri, String localName) throws IOException, Exception {

		// The URI must already be declared, locally or globally. Otherwise this throws, so callers
		// declare the namespace first.
		if (uri != null) {
			XNamespace namespace = getNamespace(uri);
			if (namespace == null) {
				throw new Exception("Internal Error");
			}
			if (namespace.getPrefix() != "") {
				write(namespace.getPrefix());
				write(':');
			}
		}

		write(localName);
	}

	public void writeQName(XNamespace namespace, String localName) throws IOException, EncoderException {
		if ((namespace != null) && namespace.getPrefix() != "") {
			write(namespace.getPrefix());
			write(':');
		}
		write(localName);
	}

	/**
	 * This method returns the namespace declared for the given URI. It uses a
	 * preexisting prefix if there is one to be associated with the namespace,
	 * otherwise it generates a new prefix and writes a namespace declaration.
	 */
	public XNamespace declareNamespace(String namespace) throws IOException, EncoderException {
		// The xml namespace always gets the prefix "xml". It is recorded but no xmlns declaration
		// is written, since the Namespaces in XML rules bind that prefix already.
		if ("http://www.w3.org/XML/1998/namespace".equals(namespace)) {
			XNamespace namespr = new XNamespace(namespace, "xml");
			mLocalNamespaces.addNamespace(mNestingLevel, namespr);
			return namespr;
		} else if (namespace != null) {
			XNamespace namespr = getNamespace(namespace);
			if (namespr != null) {
				return namespr;
			} else {
				// New prefixes are the generated base plus a running index, for example "b0", then
				// "b1". The declaration goes into the currently open start tag.
				XNamespace newNamespace = new XNamespace(namespace, mUnspecifiedPrefix + mUnspecifiedPrefixIndex++);
				mLocalNamespaces.addNamespace(mNestingLevel, newNamespace);
				writeNamespaceDeclaration(newNamespace);
				return newNamespace;
			}
		}
		return null;

	}

	public void pushPiOrCommentBeforeValue(String text) {
		piOrCommentBeforeValue = text;
	}

	public void writeListSeparator() throws IOException, MetadataException, EncoderException {
		characters(cLIST_SEPARATOR);
	}

	boolean whitespacesNotSignificant() {
		return !mEmbedValues.levelHasEmbedValues(mNestingLevel);
	}

	private XNamespace getNamespace(String uri) {
		// check this namespace was used in a prior scope:
		XNamespace xnamespace = null;

		// Local declarations are searched first so they shadow global ones for the same URI.
		if (uri != null) {
			if (mLocalNamespaces != null) {
				if ((xnamespace = mLocalNamespaces.getNamespaceForUri(uri)) != null) {
					return xnamespace;
				}
			}
			if (mGlobalNamespaces != null) {
				for (int i = 0; i < mGlobalNamespaces.length; i++)
					if (mGlobalNamespaces[i].getURI().equals(uri)) {
						return mGlobalNamespaces[i];
					}
			}
		}
		return null;
	}

	/**
	 * @ignore Declares a known namespace at the current scope and writes its
	 * namespace declaration.
	 */
	public void declareNamespace(XNamespace xnamespace) throws IOException, EncoderException {

		// verify this namespace hasn't already been used:
		if (getNamespace(xnamespace.getURI()) == null) {
			mLocalNamespaces.addNamespace(mNestingLevel, xnamespace);
		}
		writeNamespaceDeclaration(xnamespace);
	}

	public void writeNamespaceDeclaration(XNamespace xnamespace) throws IOException, EncoderException {

		write(' ');
		write("xmlns");
		if (xnamespace.getPrefix() != "") {
			write(':');
			write(xnamespace.getPrefix());
		}
		write('=');
		write('"');
		// The filter is changed only while the URI is written, then restored before the closing
		// quote.
		int flags = getReplacementFilter();
		setReplacementFilter(flags + 1); // bumping to attribute flags
		write(xnamespace.getURI());

		setReplacementFilter(flags);
		write('"');
	}

	void checkStartTag() throws IOException, EncoderException {
		if (mCloseStartTag)
			closeStartTag();
	}

	private void closeStartTag() throws IOException, EncoderException {
		write('>');
		newline();
		mCloseStartTag = false;
		// A pending PI or comment is written just after the '>' so it appears before the element's
		// value.
		if (piOrCommentBeforeValue != null) {
			piOrComment(piOrCommentBeforeValue);
			piOrCommentBeforeValue = null;
		}
		setReplacementFilter(7); // replacement filter for element content
	}

	private void closeAndEndStartTag(String localName, XNamespace namespace)
					throws IOException, com.obvivia.metadata.MetadataException, EncoderException {
		boolean writeEndTag = false;
		//The start tag has attribute embed values so we have to close it.
		if (piOrCommentBeforeValue != null) {
			String pendingText = piOrCommentBeforeValue;
			piOrCommentBeforeValue = null;
			piOrComment(pendingText);
			writeEndTag = true;
		} else if (mEmbedValues.levelHasEmbedValues(mNestingLevel)) {
			//we need to close the start tag to write our embed values.
			if (!mEmbedValues.nextEmpty()) {
				// The flag is cleared first so writing the embed value does not close the tag a
				// second time.
				mCloseStartTag = false; //prevent recursive call.
				write('>');
				mEmbedValues.writeEmbedValue(this, mCoder); //Write the embedded value
			}
		}

		// Still open means no content was written, so the tag collapses to "/>".
		if (mCloseStartTag) {
			write('/');
			write('>');
			mCloseStartTag = false;
			mNestingLevel--;
			newline();
		} else {
			mNestingLevel--;
			writeEndTag = true;
		}
		if (writeEndTag) {
			newline();
			write('<');
			write('/');
			writeQName(namespace, localName);
			closeEndTag();
		}
	}

	private void closeEndTag() throws IOException, MetadataException, EncoderException {
		write('>');
		newline();
		setReplacementFilter(7); // replacement filter for element content
	}

	private String findUnspecifiedPrefix(String prefix) {
		// Generation restarts from the first seed on each call. "a" and "xml" are never returned
		// as the base prefix.
		mSeed = 0;
		String newPrefix;
		do {
			newPrefix = prefix + generateString();
		} while (newPrefix.equals("a") || newPrefix.equals("xml"));

		for (int i = 0; i < mGlobalNamespaces.length; i++) {
			if (!((mGlobalNamespaces[i].getPrefix().length() < (newPrefix.length() + 1))
							|| (!newPrefix.equals(mGlobalNamespaces[i].getPrefix()
											.substring(0, newPrefix.length()))))
					&& mGlobalNamespaces[i].getPrefix().substring(newPrefix.length()).matches("0|[1-9][0-9]*")) {
				do {
					newPrefix = prefix + generateString();
				} while (newPrefix.equals("a") || newPrefix.equals("xml"));
				i = -1;
			}
		}
		return newPrefix;
	}

	// The range of letters used to generate namespace prefixes.
	private static char cFIRST_CHAR = 'a';
	private static char cLAST_CHAR = 'z';
	private static int cTOTAL_CHARS = cLAST_CHAR - cFIRST_CHAR + 1;
	private int mSeed = 0;

	private String generateString() {

		StringBuffer buf = new StringBuffer(33);
		boolean allLast = true;
		// Seeds below 26 are raised to 26, so the first string is "a" and the next is "b".
		if (mSeed < cTOTAL_CHARS)
			mSeed = cTOTAL_CHARS;
		int seed = mSeed;
		do {
			int idx = seed % cTOTAL_CHARS;
			if (idx != (cTOTAL_CHARS - 1))
				allLast = false;
			buf.append((char) (idx + cFIRST_CHAR));
			// The loop stops once the remaining seed is below 26, so that last quotient gives no
			// letter. For example, seed 27 yields only "b".
			seed = seed / cTOTAL_CHARS;
		} while (seed >= cTOTAL_CHARS);
		mSeed++;
		if (allLast) {
			// After a string made only of 'z' the seed jumps ahead. For example, seed 51 gives
			// "z", then 52/2*26 = 676 gives "aa".
			mSeed /= 2;
			mSeed *= cTOTAL_CHARS;
		}

		return buf.reverse().toString();
	}

	protected void newline() throws IOException {
		// Line breaks are skipped where embed values exist, because whitespace there would become
		// part of the content.
		if (this.mAddNewline && !mEmbedValues.levelHasEmbedValues(mNestingLevel))
			this.newLineIndent();
	
		// A pending newline is always dropped, whether or not it was written.
		this.mAddNewline = false;
	}
}
