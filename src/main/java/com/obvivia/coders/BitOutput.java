package com.obvivia.coders;

import com.obvivia.coders.per.OutputBitStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides an output bit stream for Aligned PER encoding. The class is
 * normally used internally by the generated code.
 * <p>
 * Application engineers should never need to use the class directly.
 * PER encoders will automatically instantiate the class.
 * <p>
 * <B>Bit Ordering</B> Bits taken from a byte array are written to the
 * output stream from the most to the least significant bits.
 */

public class BitOutput extends OutputBitStream {

  /**
   * protected constructor used to defer the build the bit output
   * stream instance.
   * 
   * @see #open(OutputStream, int)
   */
  protected BitOutput() {
  }

  /**
   * Constructor for creating a new instance of a bit output stream.
   * 
   * @param out
   *            The PDU stream for the bit encoded ASN.1 types.
   * @exception IOException
   *                This exception is thrown if an I/O error occurs
   *                writing
   *                the stream to the output destination.
   */
  public BitOutput(OutputStream out) throws IOException {
    open(out);
  }

  /**
   * Opens the bit output stream making it suitable for encoding PDUs.
   * 
   * @see OutputBitStream#open(OutputStream)
   * 
   * @param out
   *            The output stream for the newly opened bit output
   *            stream.
   * @param limit
   *            The maximum number of bytes that may be written to the
   *            stream. Note that this parameter is no longer used.
   * @exception IOException
   *                This exception is thrown if an I/O error occurs.
   */
  public void open(OutputStream out, int limit) throws IOException {
    // limit is ignored.
    super.open(out);
  }

  /**
   * The first overloading of the <code>writeBits</code> method. This
   * method is identical to calling
   * <code>writeBits(buf, 0, bits)</code>.
   * 
   * @see #writeBits(byte[], int, int)
   * 
   * @param buf
   *            A byte array containing the bits to be written.
   * @param bits
   *            The number of bits that should be removed from the byte
   *            array and written to the output stream.
   * @exception IOException
   *                Thrown if an I/O error occurs writing the bits.
   */
  public void writeBits(byte buf[], int bits) throws IOException {
    writeBits(buf, 0, bits);
  }

  /**
   * The second overloading of the <code>writeBits</code> method.
   * This method remove <code>bits</code> from an array written to the
   * output stream. The
   * bits are written from the specified bit location in the array
   * from the most significant bit (to the least significant). The
   * first bit removed from <code>buf[0]</code> will correspond to a
   * <code>bytePos = 0</code>.
   * 
   * @see #writeBit
   * 
   * @param buf
   *            An array containing the bits that are to be written to
   *            the output stream.
   * @param bytePos
   *            A bit offset into the array where the bits are located.
   * @param bits
   *            The number of bits to be written.
   * @exception IOException
   *                Thrown if an I/O error occurs writing the bits.
   */
  public void writeBits(byte buf[], int bytePos, int bits)
      throws IOException {
    // bytePos is a bit offset into buf, counted from the top bit of buf[0]. The rest of a partly
    // used byte is written first. For example, bytePos 11 means byte 1, bit 3, with 5 bits left.
    if (bytePos > 0) {
      int ba = bytePos >> 3;
      int bb = bytePos & 0x07;
      bytePos = ba;
      if (bb > 0) {
        int avail = 8 - bb;
        if (avail > bits) {
          // When fewer bits are wanted than remain, the byte is shifted right so the wanted bits
          // are the lowest. With 5 left and 2 wanted, the shift is 3.
          writeBits(buf[ba] >> (avail - bits), bits);
          avail = bits;
        }
        else
          writeBits(buf[ba], avail);
        bits -= avail;
        bytePos++;
      }
    }
    // Whole bytes are written directly. Then the top bb bits of the next byte are written, shifted
    // down by 8 - bb.
    if (bits > 0) {
      int ba = bits >> 3;
      int bb = bits & 0x07;
      if (ba > 0)
        super.write(buf, bytePos, ba);
      if (bb > 0)
        super.writeBits(buf[bytePos + ba] >> (8 - bb), bb);
    }
  }

  /**
   * Forces a byte alignment of the output destination. This allows the
   * encoder to
   * align the output destination before encoding "byte aligned"
   * structures. This
   * is an internal method and should not normally be necessary.
   * 
   * @return The number of bits added during the alignment process.
   * @exception IOException
   *                Thrown if an I/O exception occurs while writing
   *                additional bits.
   */
  public int align() throws IOException {
    // Returns the number of padding bits written.
    return writePaddingBits();
  }

  /**
   * Used to obtain the number of bits written to the bit output stream.
   * 
   * @return The total number of bits written to the stream.
   */
  @Override
  public int bitsWritten() {
    return super.bitsWritten();
  }

}
