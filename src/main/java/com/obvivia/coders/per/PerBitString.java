package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BitTool;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * Coder implementation for the bit string type.
 *
 */

class PerBitString extends PerBoundedVector {
     // ======================  getInstance ==============================
     static PerCoderPrimitive getInstance() {
         // The same instance serves every call, so encode and decode keep all their state in
         // locals.
         return c_primitive;
     }

     /**
       * Invokes the coder to encode the given
       * primitive data item. We rely on the encodeLengthDeterminant to
       * either encode the length or to deal with the fragmentation.
       * The contents are aligned unless the size is fixed and not
       * greater than 16 bits.
       */
      int encode(PerCoder coder, AbstractData data, TypeInfo info, OutputBitStream out)
        throws EncoderException {
          int bits = 0;
          try {
              BitStringInfo bridInfo = (BitStringInfo)info;
              BitString value = (BitString)data;
              int size = value.getSize();
              byte[] ps = value.byteArrayValue();
              int length = size;
              int ofs = 0;
              boolean do_align = true;
              // check the logic related to extension
              boolean extensible = typeIsExtensible(bridInfo);
              // The extension bit is written only for extensible types, and is set when the length
              // falls outside the root.
              boolean extended = extensible;
              if (extended)
                  extended = ! valueIsInExtensionRoot(length, bridInfo);

              if (extensible) {
                  out.writeBit(extended);  // write extension bit
                  bits++;
              }
              if (extended) {
                  // An extended value gets an unconstrained length. Named-bit trimming and size
                  // bounds do not apply to it.
                  bits += coder.encodeLengthDeterminant(length, out);
              } else {
                  // with named bits the encoded length may differ from the value size
                  if (bridInfo.hasNamedBits()) {
                      // With named bits, a bounded type pads or truncates to fit and an unbounded
                      // one drops trailing zero bits, so length may differ from size.
                      if (bridInfo.isBounded())
                          length = BitTool.padOrTruncate(value, bridInfo);
                      else
                          length = BitTool.truncateTrailingZeroes(value);
                  }
                  if (bridInfo.isBounded()) {
                      Bounds bounds = bridInfo.getBounds();
                      int lbound, ubound;
                      boolean hasLbound = false, hasUbound = false;
                      lbound = 0;
                      ubound = 0;
                      if (bounds.hasLowerBound()) {
                          hasLbound = true;
                          // Bounds are narrowed to int.
                          lbound = (int)bounds.getLowerBound();
                          if (length < lbound) {
                              EncoderException e = new EncoderException(
                                ExceptionDescriptor._sizeConstraint,
                                null, "length = " + length);
                              throw e;
                          }
                      }

                      if (bounds.hasUpperBound()) {
                          hasUbound = true;
                          ubound = (int)bounds.getUpperBound();
                          if (length > ubound) {
                              EncoderException e = new EncoderException(
                                ExceptionDescriptor._sizeConstraint,
                                null, "length = " + length);
                              throw e;
                          }
                      }

                      if (hasLbound && hasUbound) {
                          // decode applies the same rule. Both sides must agree, or the contents
                          // shift.
                          if (lbound == ubound && lbound <= 16)
                              do_align = false;
                          bits += coder.encodeLengthDeterminant(length,
                               lbound, ubound, out);
                      } else {
                          bits += coder.encodeLengthDeterminant(length, out);
                      }
                  } else {
                      bits += coder.encodeLengthDeterminant(length, out);
                  }
              }
              // deal with fragmentation issues. When dealing with fragmentation:
              // moreFragments signals whether to expect the length determinant
              // next or not. fragmentLength returns the bits fragment to write in
              boolean moreFragments = coder.moreFragments();
              // Without fragmentation the whole length is one fragment.
              int fragmentLength = moreFragments? coder.fragmentLength() : length;
              // The length determinant wrote bits unless the size is fixed.
              if (coder.tracingEnabled())
                  trace(coder, ps, length, extensible, extended, bits > (extensible ? 1 : 0));
              // zero bits are appended when the encoded length exceeds the value size
              boolean tail = length > size;
              // An empty string gets no alignment, matching decode.
              if (fragmentLength > 0 && do_align) { // if with align too make sure
                                                    // there were some output...
                  bits += coder.align(out);
              }

              while (fragmentLength > 0) {
                  // When the fragment runs past the value's bits, the rest of the value is written
                  // and the gap is filled with zeros, e.g. size 5 and length 8 give 5 value bits
                  // then 3 zero bits. Any later fragments then hold only zeros.
                  if (tail && fragmentLength > size) {
                      writeBits(ps, ofs, size, out);
                      writePaddingBits(fragmentLength - size, out);
                      size = 0;
                  } else {
                      writeBits(ps, ofs, fragmentLength, out);
                      size -= fragmentLength;
                  }
                  bits += fragmentLength;
                  // Keep track of the length remaining
                  length = length - fragmentLength;
                  if (!moreFragments)
                      break;
                  // ofs is an octet index, so every non-final fragment must hold a whole number of
                  // octets.
                  ofs += fragmentLength/8;
                  // Encoding the remaining length also sets what moreFragments and fragmentLength
                  // report next.
                  bits += coder.encodeLengthDeterminant(length, out);
                  moreFragments = coder.moreFragments();
                  fragmentLength = moreFragments? coder.fragmentLength() : length;
              }
          } catch(Exception e) {
              // Any failure, including a mismatched info or data type, is reported as
              // EncoderException.
              throw EncoderException.wrapException(e);
          }

          return bits;
     }


     private void writePaddingBits(int nbits, OutputBitStream out) throws IOException {
         // The & 7 turns the 8 of an untouched stream into 0, so padding then goes by whole
         // octets.
         int free = out.unusedBits() & 7;
         if (free > 0) {
             if (free > nbits)
                 free = nbits;
             out.writeBits(0, free);
             nbits -= free;
         }
         int whole = nbits >> 3;
         int left  = nbits & 7;
         for(int i = 0; i < whole; i++) {
             out.write(0);
         }
         if (left > 0)
             out.writeBits(0, left);
     }

     private void writeBits(byte[] value, int i, int nbits, OutputBitStream out) throws IOException {
         int left = nbits & 7;
         int whole = nbits >> 3;
         if (whole > 0) {
             out.write(value, i, whole);
         }
         if (left > 0) {
             // The trailing partial octet comes from the top bits. Sign extension of the byte is
             // harmless, since writeBits uses only the low left bits.
             out.writeBits(value[i + whole] >> (8 - left), left);
         }
     }

     /**
      * Decodes a bit string value, reassembling the fragments if present.
      */
     AbstractData decode(PerCoder coder, InputBitStream in, AbstractData data,
                      TypeInfo info) throws DecoderException {
         try {
             BitStringInfo bridInfo = (BitStringInfo)info;
             BitString value = (BitString)data;
             int length = 0;
             byte[] ps = null;
             int ofs = 0;
             boolean do_align = true;
             boolean extended = false;
             boolean hasLbound = false, hasUbound = false;
             int lbound, ubound;
             lbound = 0;
             ubound = 0;

             // check the logic related to extension
             if (typeIsExtensible(bridInfo))
                  extended = in.readBit();  // read extension bit

             // Extended values carry an unconstrained length and are not checked against the
             // bounds.
             if (extended) {
                 length = coder.decodeLengthDeterminant(in, -1);
             } else {
                 if (bridInfo.isBounded()) {
                     Bounds bounds = bridInfo.getBounds();
                     if (bounds.hasLowerBound()) {
                          hasLbound = true;
                          lbound = (int)bounds.getLowerBound();
                     }
                     if (bounds.hasUpperBound()) {
                          hasUbound = true;
                          ubound = (int)bounds.getUpperBound();
                     }
                     if (hasLbound && hasUbound) {
                          if (lbound == ubound && lbound <= 16)
                              do_align = false;
                          length = coder.decodeLengthDeterminant(in, lbound, ubound);
                     } else {
                          length = coder.decodeLengthDeterminant(in, -1);
                     }
                 } else {
                     length = coder.decodeLengthDeterminant(in, -1);
                 }
             }

             // deal with fragmentation issues. When dealing with fragmentation:
             // moreFragments signals whether to expect the length determinant
             // next or not. When the first fragment is a full one, the contents
             // are collected in the coder's input buffer, which is trimmed to
             // the required size at the end.
             boolean moreFragments = coder.moreFragments();
             // Alignment precedes only non-empty contents, as in encode.
             if (do_align && length > 0) {
                 coder.align(in);
             }
             byte[] inputBuffer = null;
             // A first fragment of exactly 65536 bits reuses the coder's input buffer, whose
             // contents are copied out at the end.
             if (length == 65536) {
                 ps = inputBuffer = coder.getInputBuffer();
             }
             while (length > 0) {
                 // The running total is checked against the upper bound before the buffer grows
                 // for each fragment.
                 if (hasUbound && ofs + length > ubound) {
                    throw new DecoderException(ExceptionDescriptor._sizeConstraint,
                            null, "length = " + (ofs + length));
                 }
                 ps = resizeContents(ps, ofs, length, coder);
                 // Earlier fragments hold whole octets, so ofs/8 is where the next one starts.
                 readBits(in, ps, ofs/8, length);
                 ofs += length;
                 if (!moreFragments)
                      break;
                 // The previous fragment length is passed along with the next determinant.
                 length = coder.decodeLengthDeterminant(in, length);
                 moreFragments = coder.moreFragments();
             }
             // Verify whether the length constraint was fullfilled
             if (hasLbound && ofs < lbound) {
                  DecoderException e = new DecoderException(
                                ExceptionDescriptor._sizeConstraint,
                                null, "length = " + ofs);
                  throw e;
             }
             // A value with no content bits decodes to a zero-length array.
             if (ps == null)
                 ps = new byte[0];
             // the coder's buffer is reused, and a grown buffer may be larger
             // than needed, so only the needed quantity of data is preserved
             if (ps == inputBuffer || ofs > 0 && ps.length > (ofs - 1)/8 + 1) {
                 // (ofs - 1)/8 + 1 is the number of octets holding ofs bits, e.g. 13 bits need 2.
                 byte[] tmp = new byte[(ofs - 1)/8 + 1];
                 System.arraycopy(ps, 0, tmp, 0, (ofs - 1)/8 + 1);
                 ps = tmp;
             }
             value.setValue(ps, ofs);
             if (coder.tracingEnabled())
                 trace(coder, ps, ofs, typeIsExtensible(bridInfo), extended, extended || !hasLbound
                       || !hasUbound || lbound != ubound || ubound >= PerCoder.c64K);
         } catch(Exception e) {
             throw DecoderException.wrapException(e);
         }
         return data;
     }


     /**
      * This method reads in bits from the input and writes them into a buffer.
      * The output octet offset within the buffer is defined by the ofs value.
      * Then nbits tells the number of bits to read starting at that octet.
      * Note that nbits can be 0! However, this leads to no change.
      */
     private void readBits(InputBitStream in, byte[] sink, int ofs, int nbits)
          throws IOException {
         // Trailing bits go to the top of the last octet, and its lower bits are zero.
         int left = nbits & 7;
         int whole = nbits >> 3;
         if (whole > 0) {
             in.read(sink, ofs, whole);
        }
        if (left > 0) {
             byte bits = (byte)(in.readBits(left) << (8 - left));
             sink[ofs + whole] = bits;
        }
     }

     /**
      * Grows only when the needed bits do not fit. A non-negative increment adds that many octets,
      * and a negative one adds that percentage of the current size, e.g. -50 on 100 octets gives
      * 150. If that is still short, the exact size is used, so a first allocation with a
      * percentage is always exact.
      */
     private byte[] resizeContents(byte[] contents, int ofs, int nbits, PerCoder coder) {
         int needBits = ofs + nbits;
         int nbytes = contents == null? 0 : contents.length;
         if (needBits > nbytes*8) {
             int rincr  = coder.getInputIncrement();
             long xincr = 0;
             if (rincr >= 0) {
                 xincr = rincr;
             } else {
                 xincr = (long)nbytes * -rincr/100;
             }
             nbytes += (int)xincr;
             if (needBits > nbytes*8)
                 nbytes = (needBits - 1)/8 + 1;
             byte [] tmp = new byte[nbytes];
             // Only the octets holding earlier bits are copied.
             if (ofs > 0 && contents != null)
                 System.arraycopy(contents, 0, tmp, 0, (ofs - 1)/8 + 1);
             contents = tmp;
         }
         return contents;
     }
     /**
      * Traces the number of bits of a value (not encoded for a fixed size) and the bits.
      */
     private static void trace(PerCoder coder, byte[] bits, int count, boolean extensible,
                               boolean extension, boolean lengthEncoded) {
         coder.trace(new PerTracePrimitive(count, 0, extensible, extension, lengthEncoded));
         coder.trace(new PerTraceContents(Debug.debugBits(bits, 0, count, bits.length * 8,
                                                          coder.traceLimit(), false)));
     }

     //=====================================================================
     // ============= D A T A ===================================
     //=====================================================================
     static PerCoderPrimitive c_primitive = new PerBitString();
}
