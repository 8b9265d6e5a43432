/*
 * Encodes and decodes the BER contents octets of UTF-8 string values, and the path depends on the
 * value's runtime class. HugeUTF8String16 values go through character storage in both directions:
 * encodeHuge counts octets and hands a UTF8ToByteStorage to the coder, and decode fills the
 * storage through HugeUTF8WriterStream. Other values are written one character at a time through a
 * BerUTF8Writer. On decode, their whole contents are read into one array and parsed by a
 * BerUTF8Reader into a char or int array by one of the two readChars overloads. Bad characters
 * come out as EncoderException or DecoderException carrying an ExceptionDescriptor code.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.CharStorage;
import com.obvivia.asn1.HugeUTF8String16;
import com.obvivia.asn1.UTF8String;
import com.obvivia.asn1.UTF8String16;
import com.obvivia.asn1.UTF8String32;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.UTF8Writer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;

/**
 * BER codec for UTF8String values, also for values held in storage (HugeUTF8String16). encode
 * returns the number of octets it wrote, and decode fills the value it is given and returns it.
 */
public class BerUTF8String extends BerPrimitive {

	protected BerUTF8String() {
		super();
	}

	/**
	 * Shared instance for callers, since the constructor is protected.
	 */
	public static BerUTF8String c_primitive = new BerUTF8String();

	public long encode(BerCoder coder, AbstractData value, TypeInfo typeInfo, OutputStream dst)
			throws EncoderException, IOException {

		// Running total returned to the caller: the length octets written here, if any, plus the
		// content octets.
		long cont_ossl = 0;
		if (value instanceof HugeUTF8String16) {
			return encodeHuge(coder, ((HugeUTF8String16) value).charStorageValue(), dst);
		}
		AbstractString astr = (AbstractString) value;
		int size = astr.getSize();
		int vlen = 0;

		BerUTF8Writer utoker = new BerUTF8Writer(dst);

		// When usingDefiniteLength is false, the content octets are counted first so that
		// encodeLength can come before the characters. A character for which charWidth returns -1
		// throws before any octet is written.
		if (!coder.usingDefiniteLength()) {
			for (int i = 0; i < size; i++) {
				int aLen = UTF8Writer.charWidth(astr.getChar(i));
				if (aLen == -1)
					throw new EncoderException(ExceptionDescriptor._UTF8_bad_conversion, null,
							"character " + astr.getChar(i) + "at position " + i);
				vlen += aLen;
			}
			cont_ossl += coder.encodeLength(vlen, dst);

			// Tracing needs the underlying int array or string, so the value is cast to its
			// concrete class.
			if (coder.tracingEnabled()) {
				if (astr instanceof UTF8String32) {
					BerDebug.debugWideChars(((UTF8String32) astr).intArrayValue(), 0, size, coder);
				} else if (astr instanceof UTF8String16) {
					BerDebug.debugWideChars(((UTF8String16) astr).stringValue(), 0, size, coder);
				} else {
					BerDebug.debugString(((UTF8String) astr).stringValue(), coder);
				}
			}

			for (int i = 0; i < size; i++) {
				utoker.writeChar(astr.getChar(i));
			}

			cont_ossl += utoker.getBytesWritten();
		} else {
			if (coder.tracingEnabled()) {
				if (astr instanceof UTF8String32) {
					BerDebug.debugWideChars(((UTF8String32) astr).intArrayValue(), 0, size, coder);
				} else if (astr instanceof UTF8String16) {
					BerDebug.debugWideChars(((UTF8String16) astr).stringValue(), 0, size, coder);
				} else {
					BerDebug.debugString(((UTF8String) astr).stringValue(), coder);
				}
			}

			// Characters are written in reverse order
			for (int i = size - 1; i >= 0; i--) {
				// This branch writes no length, and no charWidth check runs before the characters
				// are written.
				utoker.writeChar(astr.getChar(i));
			}

			cont_ossl += utoker.getBytesWritten();
		}

		return cont_ossl;
	}

	public AbstractData decode(BerCoder coder, AbstractData resval, TypeInfo typeInfo, DecoderInputStream src)
			throws DecoderException, IOException {
		// Storage-backed values are decoded straight into character storage, and
		// HugeUTF8WriterStream assembles characters from the octets as they arrive.
		if (resval instanceof HugeUTF8String16) {
			try {
				((HugeUTF8String16) resval).setValue(
						coder.decodeCharStorage(src, resval, HugeUTF8WriterStream::new));
			} catch (UTFDataFormatException e) {
				throw new DecoderException(ExceptionDescriptor._bad_UTF8_char, null, e.getMessage());
			}
			return resval;
		}
		// The whole contents are gathered into one array because readChars walks them twice, once
		// to count and once to fill.
		byte[] chunk = coder.decodeBytes(src, false, true);

		BerUTF8Reader utok = new BerUTF8Reader(chunk);

		// UTFDataFormatException is a subclass of IOException, so its catch must come first or it
		// would be reported as _inval_enc instead of _bad_UTF8_char.
		try {
			if (resval instanceof UTF8String16) {
				readChars(utok, coder, (UTF8String16) resval);
			} else {
				readChars(utok, coder, (UTF8String32) resval);
			}
		} catch (UTFDataFormatException e) {
			throw new DecoderException(ExceptionDescriptor._bad_UTF8_char, null, e.getMessage());
		} catch (IOException e) {
			throw new DecoderException(ExceptionDescriptor._inval_enc, null, e.getMessage());
		}

		return resval;
	}

	/**
	 * Encodes a string held in storage, with definite lengths (CER refuses such values): the
	 * characters are read once to count the octets of their UTF-8 form, which is written from the
	 * storage.
	 */
	private long encodeHuge(BerCoder coder, CharStorage chars, OutputStream dst)
			throws EncoderException, IOException {
		// A null storage writes nothing and reports zero octets.
		if (chars == null) {
			return 0;
		}
		long vlen = 0;
		Reader reader = chars.getReader();
		try {
			// The Reader yields UTF-16 code units, so each half of a surrogate pair appears
			// separately and is rejected here, before any octet is counted.
			for (int c, i = 0; (c = reader.read()) != -1; i++) {
				// UTF8ToByteStorage converts no surrogate and neither FFFE nor FFFF.
				if ((c >= 0xD800 && c <= 0xDFFF) || c >= 0xFFFE)
					throw new EncoderException(ExceptionDescriptor._UTF8_bad_conversion, null,
							"character " + c + " at position " + i);
				vlen += UTF8Writer.charWidth(c);
			}
		} finally {
			// The reader is closed even when a bad character throws.
			reader.close();
		}
		// The same vlen sizes both the storage and the length that writeStorage emits, so the two
		// agree.
		return coder.writeStorage(new UTF8ToByteStorage(chars, vlen), vlen, dst);
	}

	/**
	 * The first pass counts characters so the array is sized exactly, and reset rewinds the reader
	 * for the second pass. A value that is negative or above 0xFFFF cannot fit in a char and
	 * raises UTFDataFormatException, which decode reports as _bad_UTF8_char.
	 */
	void readChars(BerUTF8Reader utok, BerCoder oss, UTF8String16 gstr) throws IOException {
		int size = 0;
		while (utok.readChar() != -1) {
			size++;
		}

		char[] gchars = new char[size];

		utok.reset();
		int i = 0;
		int c;

		while ((c = utok.readChar()) != -1) {
			if ((c < 0) || (c > 0xffff)) {
				throw new UTFDataFormatException("character is too big for UCS-2");
			}
			gchars[i++] = (char) c;
		}

		gstr.setValue(gchars);
	}

	/**
	 * Same two passes as the UCS-2 overload, but each decoded value is stored in the int array
	 * without a range check.
	 */
	void readChars(BerUTF8Reader utok, BerCoder oss, UTF8String32 gstr) throws IOException {
		int size = 0;
		while (utok.readChar() != -1) {
			size++;
		}

		int[] gchars = new int[size];

		utok.reset();
		int i = 0;
		int c;

		while ((c = utok.readChar()) != -1) {
			gchars[i++] = c;
		}

		gstr.setValue(gchars);
	}
}
