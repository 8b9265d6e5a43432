/*
 * Wraps another DecoderInputStream so the octets read through it while decoding an open type can
 * be taken back afterwards as one array. When the wrapped stream's underlying input is null or
 * lacks mark support, each octet read or skipped is copied into a buffer. Otherwise the input is
 * marked, and getSavedBytes rewinds to the mark and rereads the span. reset() starts a new span in
 * either mode.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.DecoderException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * DecoderInputStream subclass used to buffer the encoding of an open type field.
 * This decoder stream wraps the functionality of an existing decoder stream.
 */
public class OpenTypeDecoderStream extends DecoderInputStream {
   protected DecoderInputStream mStream;
   protected ByteArrayOutputStream mBuf;
   /* following is true if the mark/reset functionality is not supported by the input stream */
   boolean markNotSupported;
   long mCountAtMark;
   
   public OpenTypeDecoderStream(DecoderInputStream stream) {
      // The wrapper has no input of its own: every read, skip and count goes to mStream.
      super(null);
      mStream = stream;
      markNotSupported = (mStream.mIn == null || mStream.mIn.markSupported() == false);
      if (markNotSupported) {
         mBuf = new ByteArrayOutputStream();
      }
      else {
         // A readlimit of Integer.MAX_VALUE keeps the mark valid however long the open type turns
         // out to be.
         mStream.mIn.mark(Integer.MAX_VALUE);
         mCountAtMark = count();
      }
   }
   
   @Override
   public int read() throws DecoderException, IOException {
      int res = mStream.read();
      if (markNotSupported && res != -1) {
         mBuf.write(res);
      }
      return (res);
   }

   @Override
   public int read(byte[] b, int off, int len) throws DecoderException, IOException {
      int res = mStream.read(b, off, len);
      if (markNotSupported && res > 0) {
         mBuf.write(b, off, res);
      }
      return (res);
   }

   @Override
   public long skip(long n) throws DecoderException, IOException  {
      if (markNotSupported) {
         if (n > Integer.MAX_VALUE) {
            throw new DecoderException(ExceptionDescriptor._length_too_long, null, n);
         }
         // In buffering mode the skipped octets are read instead, so they also land in the saved
         // buffer. The check above keeps the cast to int from overflowing.
         byte[] b = new byte[(int)n];
         int res = mStream.read(b);
         if (res > 0) {
            mBuf.write(b, 0, res);
         }
         return (res);
      }
      return (mStream.skip(n));
   }

   @Override
   public long count() {
      return (mStream.count());
   }
   
   public byte[] getSavedBytes() throws DecoderException, IOException {
      if (markNotSupported) {
         return (mBuf.toByteArray());
      }
      // The span length is how far the count has moved since the mark; for example, a count of 120
      // now and 100 at the mark gives 20 octets.
      long len = count() - mCountAtMark;
      if (len > Integer.MAX_VALUE) {
         throw new DecoderException(ExceptionDescriptor._length_too_long, null, len);
      }
      byte[] ret = new byte[(int)len];
      mStream.mIn.reset();
      mStream.read(ret);
      // Takes the reread length back off the wrapped stream's byte count, to offset the second
      // read of the same octets.
      mStream.mBytesRead -= len;
      return (ret);
   }
   
   public void reset() {
      if (markNotSupported) {
         mBuf.reset();
      }
      else {
         mStream.mIn.mark(Integer.MAX_VALUE);
         mCountAtMark = count();
      }
   }
   
   /**
    * Return the underlying DecoderInputStream object used in the constructor. 
    * @return the underlying stream object.
    */
   public DecoderInputStream getStream() {
      return (mStream);
   }

}
