/*
 * Tees a DecoderInputStream: every read, and every skip (done as a read), goes to the wrapped
 * stream and copies the octets it gets into mBuf, while count reports the wrapped stream's total.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.DecoderException;

import java.io.IOException;
import java.io.OutputStream;

public class HugeOpenTypeDecoderStream extends DecoderInputStream {
	protected DecoderInputStream mStream;
	protected OutputStream       mBuf;



	public HugeOpenTypeDecoderStream(DecoderInputStream str, OutputStream buf) {
		// The inherited source stays null; all reads go through mStream instead.
		super(null);
		mStream = str;
		mBuf    = buf;
	}

	public int read() throws DecoderException, IOException {
		int b = mStream.read();
		
		if (b >= 0)
			mBuf.write(b);
		
		return b;
	}

	public int read(byte[] b, int off, int len)
			throws DecoderException, IOException {
		int l = mStream.read(b, off, len);
		
		if (l > 0)
			mBuf.write(b, off, l);

		return l;
	}

	public long skip(long n) throws DecoderException, IOException {
		byte[]  b = new byte[(int) n];
		int     l = mStream.read(b);

		if (l > 0)
			mBuf.write(b, 0, l);
		return l;
	}

	public long count() {
		return mStream.count();
	}

	public DecoderInputStream getStream(){
		return mStream;
	}
}
