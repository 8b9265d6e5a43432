package com.obvivia.coders.der;

import com.obvivia.coders.ber.OSSRevOutputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * OutputStream implementation that buffers the encodings of a SETOF and reports
 * the encodings sorted in canonical order.
 */
public class SetOfEncodings extends OSSRevOutputStream {
   /**
    * mOffset[i] is capacity - sp after element i, so element i occupies mBuffer from capacity -
    * mOffset[i] up to capacity - mOffset[i - 1]; e.g. capacity 100 and a 5-octet first element
    * give mOffset[1] = 5.
    */
   protected int[] mOffset;
   protected int[] mStorageCount;
   protected int mSize;
	
   public SetOfEncodings(OSSRevOutputStream sink, int numberOfElements) {
      super(sink);
      // One extra slot, because mOffset[0] stays 0 as the base for element 1.
      mOffset = new int[numberOfElements + 1];
      mSize = 0;
   }

   public void markElement() {
      // Records mStorage.size() at each mark, so hasByteStorage can tell whether an element added
      // to mStorage.
      mOffset[++mSize] = capacity - sp;
      if (mStorage != null)
      {
          if (mStorageCount == null)
          {
              // Allocated only once mStorage exists.
              mStorageCount = new int[mOffset.length];
          }
          mStorageCount[mSize] = mStorage.size();
      }
   }

   public void flush() throws IOException {
      // Element indices are 1-based because slot 0 of mOffset is the base.
      int[] order = new int[mSize];
      for (int i=0; i<mSize; i++) {
         order[i] = i + 1;
      }
      sortEncodings(order);
      for (int i = 0; i < mSize; i++) {
         flush(order[i]);
      }
   }

   /**
    * Write an element to the sink. 
    *  
    * @param element index of the element in this collection.
    */
   public void flush(int element) throws IOException {
      int m = mOffset[element];
      int n = mOffset[element - 1];
      // Writes m - n octets starting at capacity - m.
      mSink.write(mBuffer, capacity - m, m - n);
   }

   // Shell sort of the element indices by decreasing encoding.
   void sortEncodings(int[] order) throws IOException {
      int len = order.length;

      int gap = 1;
      int next;
      for (next = 2; next <= len; next += gap) {
         gap += next;
      }
      while ((gap -= next -= gap) != 0) {
         for (int i=gap; i<len; ++i) {
            int j = i;
            int elem = order[i];
            int k;
            do {
               k = j;
               if (j < gap || cmpEncodings(order[j -= gap], elem) >= 0) {
                  break;
               }
               order[k] = order[j];
            } while (true);
            if (i != k) {
               order[k] = elem;
            }
         }
      }
   }

   class ByteIterator 
   {
       private InputStream reader;
       private int bytesToRead;
       private int curOctet;
       private int lastOctet;
       private int curEntry;
       private int lastEntry;
       private int bound;

       void begin(int idx)
       {
           curOctet = capacity - mOffset[idx];
           lastOctet = capacity - mOffset[idx - 1];

           // next() stops at this bound, the start of the preceding element.
           bound = lastOctet;
       }

       /**
        * Returns the next octet as 0-255, or -1 past the end, so an encoding that is a prefix of
        * another compares lower.
        */
       int next() throws IOException
       {
           while (true)
           {
               if (reader == null)
               {
                   break;
               }
           }
           if (curOctet < bound)
           {
               return mBuffer[curOctet++] & 0xff;
           }
           return -1;
       }

       void terminate() throws IOException
       {
          if (reader != null)
          {
              try
              {
                  reader.close();
              }
              finally
              {
                  reader = null;
              }
          }
       }
   }

   private int mIterator = 0;
   /**
    * Two iterators are reused in turn, one for the source and one for the target of each compare.
    */
   private ByteIterator[] mIterators;
   
   ByteIterator byteIterator(int idx)
   {
      if (mIterators == null)
      {
          mIterators = new ByteIterator[2];
      }
      if (mIterators[mIterator] == null)
      {
          mIterators[mIterator] = new ByteIterator();
      }
      ByteIterator retval = this.mIterators[mIterator];
      retval.begin(idx);
      // Parsed as (mIterator + 1) & 1, alternating between 0 and 1.
      mIterator = mIterator + 1 & 1;
      return retval;
   }

   boolean hasByteStorage(int idx)
   {
       // idx must be at least 1, since idx - 1 is read.
       return mStorageCount != null && mStorageCount[idx] - mStorageCount[idx - 1] > 0;
   }

   int cmpEncodings(int iSource, int iTarget) throws IOException
   {
       int len = 0;
       int lenTarget = 0;
       if (hasByteStorage(iSource) || hasByteStorage(iTarget))
       {
           // Source or target may have stored bytes. So use iterators.
           //
           ByteIterator source = null;
           ByteIterator target = null;

           try {
               source = byteIterator(iSource);
               target = byteIterator(iTarget);

               for (;;)
               {
                   int res = source.next();
                   int tres = target.next();
                   if (res != tres)
                   {
                       // The first differing octet decides; end of encoding (-1) ranks below any
                       // octet.
                       return res < tres? -1 : 1;
                   }
                   if (res == -1)
                   {
                       return 0;
                   }
               }
           }
           finally {
               if (source != null)
               {
                   try {
                       source.terminate();
                   }
                   catch (Exception e)
                   {
                      // ignored
                   }
               }
               if (target != null)
               {
                   try {
                       target.terminate();
                   }
                   catch (Exception e)
                   {
                      // ignored
                   }
               }
           }
       }
       else
       {
          int retval = 0;

          // Neither source nor target have stored bytes. So compare the buffer directly.
          len = this.mOffset[iSource] - this.mOffset[iSource - 1];
          lenTarget = this.mOffset[iTarget] - this.mOffset[iTarget - 1];
          if (len < lenTarget)
          {
             retval = -1;
          }
          else if (len > 1)
          {
             retval = 1;
             len = lenTarget;
          }

          // Start offsets of both encodings in mBuffer.
          int src = capacity - mOffset[iSource];
          int tgt = capacity - mOffset[iTarget];
          for (int i = 0; i < len; i++)
          {
             int res = this.mBuffer[src++] & 0xff;
             int tres = this.mBuffer[tgt++] & 0xff;
             if (res != tres)
             {
                return res < tres? -1 : 1;
             }
          }
          return retval;
       }
   }

   public @Override void reset() {
      super.reset();
      // Drops the storage counts so a later use starts without stale entries.
      mStorageCount = null;
   }
}
