package com.obvivia.coders;

import com.obvivia.coders.per.InputBitStream;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides an input bit stream for Aligned PER encoding.
 * <p>
 * The class is normally used internally by the generated code.
 * <p>
 * Application engineers should never need to use the class
 * directly. PER decoders will automatically instantiate the classes.
 */
public class BitInput extends InputBitStream {

  /**
   * Protected default constructor used to facilitate delayed
   * stream binding.
   * 
   * @see #open(InputStream, int)
   * @see #close()
   */
  protected BitInput() {
  }

  /**
   * The first overloading of the <code>BitInput</code> constructor.
   * 
   * @param bytes A byte array containing the bits that will be used to
   *   decode the ASN.1 type.
   * @param bits The number of bits in the array that may be used by
   *  the decoder.
   * @exception IOException Thrown if an I/O error occurs during
   *   the opening of the bit input stream.
   */
  public BitInput(byte[] bytes, int bits) throws IOException {
    // bits may be fewer than bytes.length * 8. Reads past it fail even while bytes remain.
    this(new ByteArrayInputStream(bytes), bits);
  }

  /**
   * The second overloading of the <code>BitInput</code> constructor.
   * 
   * @param input An {@link java.io.InputStream InputStream} instance that
   *   will be wrapped by the bit input stream.
   * @param bits The number of bits in the array that may be used by
   *  the decoder.
   * @exception IOException Thrown if an I/O error occurs during
   *   the opening of the bit input stream.
   */
  public BitInput(InputStream input, int bits) throws IOException {
    // open sets the bit budget. Every read below is charged against it before the read happens.
    open(input, bits);
    mBitsAvailable = bits;
  }

  /**
   * Binds a stream to the buffer of bits which can be
   * read when the stream is created and initialized for the Aligned PER
   * encoder.
   * 
   * @param in The bit stream's input source.
   * @param available The number of bits available for reading decoders.
   * @exception IOException Thrown if an error occurs binding the stream
   *  to a buffer.
   */
  public void open(InputStream in, int available) throws IOException {
    super.open(in);
    mBitsAvailable = available;
    // Mark support follows the wrapped stream and is cached when the stream is opened.
    mMarkSupported = this.in.markSupported();
    mMarked = false;
  }

  /**
   * Reads a single bit from the input stream.
   * 
   * @return A <code>true</code> if the bit is "1", 
   *  otherwise a <code>false</code>.
   * @exception IOException Thrown if an I/O error occurs reading a bit.
   */
  @Override
  public boolean readBit() throws IOException {
    ensureAvailableBits(1);
    return super.readBit();
  }

  /**
   * Reads a series of bits from the input stream.
   * 
   * @see InputBitStream#readBits(int)
   * 
   * @param bits
   *            The number of bits to read.
   * @return An integer containing the desired bits.
   * @exception IOException
   *                Thrown if an I/O error occurs reading bits.
   */
  @Override
  public int readBits(int bits) throws IOException {
    ensureAvailableBits(bits);
    return super.readBits(bits);
  }

  /**
   * Reads a series of bits from the input stream.
   * 
   * @param buf
   *            The buffer receiving the bits.
   * @param bits
   *            The number of bits that are requested.
   * @return The actual number of bits that were read.
   * @exception IOException
   *                Thrown if an I/O error occurs reading bits.
   */
  public int readBits(byte buf[], int bits) throws IOException {
    return readBits(buf, 0, bits);
  }

  /**
   * Reads a series of bits from the input stream.
   * 
   * @param buf
   *            The buffer used to store the bits.
   * @param bytePos
   *            The bit offset within the buffer where the first bit
   *            should be stored.
   * @param bits
   *            The number of bits that are requested.
   * @return The number of bits read after the first partial byte.
   * @exception IOException
   *                Thrown if an I/O error occurs or if not enough
   *                bits are available.
   */
  public int readBits(byte buf[], int bytePos, int bits) throws IOException {
    // The whole count is charged once here. The body then calls the super methods directly so that
    // the overridden read, readBits and skip do not charge it a second time.
    ensureAvailableBits(bits);

    // bytePos is a bit offset. First the rest of a partly used byte is filled. For example,
    // bytePos 11 means byte 1, bit 3, which leaves 5 free bits.
    if (bytePos > 0) {
      int ba = bytePos >> 3;
      int bb = bytePos & 0x07;
      bytePos = ba;
      if (bb > 0) {
        int avail = 8 - bb;
        // When fewer bits are wanted than the byte has room for, only those bits are replaced and
        // the rest of the byte is kept. With bb 3 and 2 bits, the mask keeps 0xe7 and the read
        // bits are shifted left by 3.
        if (avail > bits) {
          buf[ba] = (byte)((buf[ba] & (0xff >> bb ^ (0xff << (avail -
            bits)))) | (super.readBits(bits) << (avail - bits)));
          avail = bits;
        }
        else {
          // Otherwise the top bb bits are kept and the low avail bits are filled from the stream.
          buf[ba] = (byte)((buf[ba] & (0xff << avail)) |
            super.readBits(avail));
        }
        bits -= avail;
        bytePos++;
      }
    }
    // Whole bytes go through the byte read. The final bb bits fill the top of the next byte, and
    // its low 8 - bb bits are kept.
    if (bits > 0) {
      int ba = bits >> 3;
      int bb = bits & 0x7;
      if (ba > 0)
        super.read(buf, bytePos, ba);
      if (bb > 0) {
        int idx = bytePos + ba;
        buf[idx] = (byte)((buf[idx] & (0xff >> bb)) | (super.readBits(bb) <<
          (8 - bb)));
      }
    }
    // The return value counts only the bits after the leading partial byte.
    return bits;
  }

  /**
   * Skips a series of bits from the input stream. 
   * 
   * @param bits The number of bits to skip.
   * @return The number of bits that were requested to be skipped.
   * @exception IOException Thrown if an I/O error occurs reading the stream
   *   or if not enough bits are available.
   */
  public int skipBits(int bits) throws IOException {
    // Charged once here; super.skip and super.readBits avoid a second charge.
    ensureAvailableBits(bits);
    int ba = bits >> 3;
    int bb = bits & 7;
    if (ba > 0)
      super.skip(ba);
    if (bb > 0)
      super.readBits(bb);
    return bits;
  }

  /**
   * Attempts to read the next byte in the buffer.
   * 
   * @see java.io.DataInputStream#read()
   * 
   * @return The <code>unsigned byte</code> value read from the stream.
   * @exception IOException Thrown if not enough bits are available
   *   or an I/O error occurs.
   */
  @Override
  public int read() throws IOException {
    ensureAvailableBits(8);
    return super.read();
  }

  /**
   * Attempts to read the next buffer in the stream.
   * 
   * @see java.io.DataInputStream#read(byte[],int,int)
   * 
   * @param buf
   *            The array to store the buffer.
   * @param off
   *            The position in the array for storing the data.
   * @param len
   *            The maximum number of bytes that may be read.
   * @return The number of actual bytes that were read.
   * @exception IOException
   *                Thrown if not enough bits are available or an
   *                I/O error occurs.
   */
  @Override
  public int read(byte buf[], int off, int len) throws IOException {
    // For a very large len, len << 3 can wrap negative, and ensureAvailableBits then throws
    // "apparent overflow". The cast in skip behaves the same way.
    ensureAvailableBits(len << 3);
    return super.read(buf, off, len);
  }

  /**
   * Attempts to skip a number of bytes in the stream.
   * 
   * @see java.io.DataInputStream#skip(long)
   * 
   * @param bytes
   *            The maximum number of bytes to be skipped.
   * @return The actual number of bytes that were skipped.
   * @exception IOException
   *                Thrown if not enough bits are available or an
   *                I/O error occurs.
   */
  @Override
  public long skip(long bytes) throws IOException {
    ensureAvailableBits((int)(bytes << 3));
    return super.skip(bytes);
  }

  @Override
  public int available() throws IOException {
    // Counts bytes in the wrapped stream, not limited by the bit budget.
    return in.available();
  }

  public int availableBits() throws IOException {
    // Returns -1 when the budget is zero, which includes the state before any open.
    if (mBitsAvailable == 0)
      return -1;
    int result = in.available();
    if (result < 0)
      result = 0;
    // Stream bytes times 8 plus 8 - mBitPosition, capped at the remaining budget. A negative
    // stream count is treated as zero.
    int nb = result * 8 + (8 - mBitPosition);
    if (nb > mBitsAvailable)
      nb = mBitsAvailable;
    return nb;
  }

  /**
   * Forces a byte alignment for the input bit stream. This is an internal
   * method and should not normally be used.
   * 
   * @return The number of bits skipped.
   * @exception IOException
   *                Thrown if an I/O error occurs reading the bits to
   *                reach alignment or if not enough bits are available.
   */
  public int align() throws IOException {
    // The padding bits are charged against the budget like any other read.
    ensureAvailableBits(8 - mBitPosition);
    return skipPaddingBits();
  }

  @Override
  public boolean markSupported() {
    return mMarkSupported;
  }

  @Override
  public void mark(int readAheadLimit) {
    // Without mark support this does nothing, so a later reset throws.
    if (markSupported()) {
      mMarked = true;
      mMarkAccumulator = mAccumulator;
      mMarkBitPosition = mBitPosition;
      mMarkBitsAvailable = mBitsAvailable;
      in.mark(readAheadLimit);
    }
  }

  @Override
  public void reset() throws IOException {
    // Restores the bit state saved by mark and clears the mark, so each mark allows one reset.
    if (!mMarked)
      throw new IOException("reset is not available");
    in.reset();
    mMarked = false;
    mAccumulator = mMarkAccumulator;
    mBitPosition = mMarkBitPosition;
    mBitsAvailable = mMarkBitsAvailable;
  }

  @Override
  public void close() throws IOException {
    super.close();
    mMarked = false;
    mMarkSupported = false;
    // A budget of -1 makes every later read throw EOFException, even a read of zero bits.
    mBitsAvailable = -1;
  }
  
  /**
   * Ensures that adequate bits exist in the buffer for the requested
   * buffered read operation.
   * 
   * @param n The number of bits requested.
   * @exception EOFException Thrown if the number of bits available is 
   *   inadequate.
   * @exception IOException Throw if overflow occurs.
   */
  protected void ensureAvailableBits(int n) throws IOException {
    // A negative n means the caller's count overflowed. The budget is reduced before the read
    // itself runs.
    if (n < 0)
      throw new IOException("apparent overflow");
    if (mBitsAvailable < n)
      throw new EOFException("need " + (n - mBitsAvailable) + " extra bit(s)");
    mBitsAvailable -= n;
  }

  /**
   * Used to dump the positions of an ASN.1 type after decoding.
   * 
   * @return A BitField instance containing the positions of the type.
   */
  public BitField getPositions() {
    return m_ContentBits;
  }

  /**
   * The total number of bits available for reading.
   */
  protected int mBitsAvailable = 0;
  
  /**
   * A flag identifying if input streams supports the {@link BitInput#mark(int) mark}
   * functionality.
   */
  protected boolean mMarkSupported = false;
  
  /**
   * Flag set to <code>true</code> following the execution of the <code>mark</code> method.
   */
  protected boolean mMarked = false;
  
  /**
   * Temporary location where the accumulator is stored when 
   * the {@link #mark(int)} method is called.
   */
  protected int mMarkAccumulator = 0;
  
  /**
   * Temporary location where the bit position is stored when
   * the {@link #mark(int)} method is called.
   */
  protected int mMarkBitPosition = 0;

  /**
   * Temporary location where the bits available is stored when
   * the {@link #mark(int)} method is called.
   */
  protected int mMarkBitsAvailable = 0;
  
}
