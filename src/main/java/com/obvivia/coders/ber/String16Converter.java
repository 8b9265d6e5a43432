/*
 * Collects written bytes into 16-bit chars, high byte first: a byte at an even position is held,
 * and the next byte completes the char, so 0x00 then 0x41 gives 'A'. A write after the char array
 * is full raises an IOException.
 */
package com.obvivia.coders.ber;

import java.io.IOException;
import java.io.OutputStream;

public class String16Converter extends OutputStream {
   protected char[] mChars;
   protected int mBytes = 0;
   protected int mCount = 0;
   protected int mNextChar = 0;
   
   public String16Converter(int expectedChars) {
      mChars = new char[expectedChars];
      mBytes = 0;
      mCount = 0;
   }
   
   @Override
   public void write(int b) throws IOException {
      if (mCount == mChars.length) {
         throw new IOException("Invalid encoding of the BMPString: number of contents octets is not multiple of 2");
      }
      if ((mBytes & 1) == 0) {
         mNextChar = b;
         mBytes++;
      }
      else {
         mNextChar = (mNextChar << 8) | (b & 0xFF);
         mChars[mCount++] = (char)mNextChar;
         mBytes++;
      }
   }
   
   public @Override String toString() {
      return (new String(mChars));
   }
}
