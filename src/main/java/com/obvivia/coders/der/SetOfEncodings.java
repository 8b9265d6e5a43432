package com.obvivia.coders.der;

import com.obvivia.coders.ber.OSSRevOutputStream;

import java.io.EOFException;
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
      // The storage entries now belong to the sink.
      mStorage = null;
   }

   /**
    * Write an element to the sink. 
    *  
    * @param element index of the element in this collection.
    */
   public void flush(int element) throws IOException {
      int start = capacity - mOffset[element];
      int end = capacity - mOffset[element - 1];
      if (hasByteStorage(element)) {
         // The octets held in storage are handed to the sink as entries of its own. The sink is
         // written backwards, so the pieces go last first: the octets after an entry, then the
         // entry.
         for (int i = mStorageCount[element - 1]; i < mStorageCount[element]; i++) {
            StorageEntry entry = (StorageEntry) mStorage.elementAt(i);
            int pos = capacity - entry.getPos();
            mSink.write(mBuffer, pos, end - pos);
            end = pos;
            ((OSSRevOutputStream) mSink).write(entry.getRef(), entry.getOffset(), entry.getLength(),
               entry.needDelete());
         }
      }
      // Writes the octets from capacity - mOffset[element] up to the first entry.
      mSink.write(mBuffer, start, end - start);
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
       private StorageEntry entry;

       void begin(int idx)
       {
           curOctet = capacity - mOffset[idx];
           lastOctet = capacity - mOffset[idx - 1];

           if (hasByteStorage(idx))
           {
               // The entries of the element, last pushed first: that one comes first in the
               // encoding.
               curEntry = mStorageCount[idx];
               lastEntry = mStorageCount[idx - 1];
               nextEntry();
           }
           else
           {
               // next() stops at this bound, the start of the preceding element.
               entry = null;
               bound = lastOctet;
           }
       }

       /**
        * Moves to the next storage entry of the element: the buffer is read up to its place.
        */
       void nextEntry()
       {
           if (curEntry > lastEntry)
           {
               entry = (StorageEntry) mStorage.elementAt(--curEntry);
               bound = capacity - entry.getPos();
           }
           else
           {
               entry = null;
               bound = lastOctet;
           }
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
                   if (curOctet < bound)
                   {
                       return mBuffer[curOctet++] & 0xff;
                   }
                   if (entry == null)
                   {
                       return -1;
                   }
                   // The octets of the entry follow the buffer octets before its place.
                   reader = entry.getRef().getReader();
                   // A negative length stands for the rest of the storage after the offset.
                   bytesToRead = (int) ((entry.getLength() < 0) ? entry.getRef().getSize() - entry.getOffset() : entry.getLength());
                   for (int i = entry.getOffset(); i > 0; i--)
                   {
                       reader.read();
                   }
               }
               if (bytesToRead > 0)
               {
                   bytesToRead--;
                   int c = reader.read();
                   if (c == -1)
                   {
                       throw new EOFException();
                   }
                   return c;
               }
               terminate();
               nextEntry();
           }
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
          else if (len > lenTarget)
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
