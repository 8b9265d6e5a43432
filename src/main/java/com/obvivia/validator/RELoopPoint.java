/*
 * Starts a loop. check resets the iteration count that REEndLoopPoint raises, tries the body up to
 * mMax times, and once mMin is reached tries the continuation. restore reads the body link, the
 * next link and both bounds from the matcher.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractString;

/****************************************************
 *    INTERNAL SUPPORT CODE - DO NOT MODIFY!        *
 ****************************************************/

class RELoopPoint extends REPoint
{
   /**
    * The body's first node; null means an empty body.
    */
   RENode mLoopNode;
   int mMin;
   /**
    * A maximum of -1 means no upper bound.
    */
   int mMax;
   /**
    * The iteration count, shared with REEndLoopPoint, which raises it on each pass.
    */
   int mCnt;

   RENode getLoopNode ()
   {
      return mLoopNode;
   }

   int getMin ()
   {
      return mMin;
   }

   int getMax ()
   {
      return mMax;
   }

   int getCnt ()
   {
      return mCnt;
   }

   void setCnt (int cnt)
   {
      mCnt = cnt;
   }

   int check (AbstractString value, int start) 
   {
      // The count is saved and reset so that a fresh entry starts at zero.
      int savedCnt = getCnt ();
      setCnt (0);
      int match;
      if (start == value.getSize ())
	 match = 1;
      else
	 match = 4;

      int matchLoop;

      // At count 0 the body is tried unless the maximum is 0. Example: with max 0 the body is
      // skipped, and with min 0 the continuation decides the result.
      if (getMax () == -1 || getCnt () < getMax ())
      {
         if (getLoopNode () == null)
         {
	    return match;
         }
         else
         {
	    matchLoop = getLoopNode ().check (value, start);
         }
      }
      else
         matchLoop = 0;

      // once the minimum count is reached, try the rest of the pattern
      if (getCnt () >= getMin () && matchLoop != 1)
      {
         if (getGo () == null)
            return match;
         matchLoop = getGo ().check (value, start);
      }

      // The saved count is put back so that an enclosing pass sees its own value.
      setCnt (savedCnt);

      return matchLoop;
   }

   /**
    * Reads four values in order: body index, next index, minimum, maximum. Node indexes of -1 mean
    * no node.
    */
   void restore (REMatcher machine, int poffset)
   {
      int next;
      next = machine.getNext ();
      mLoopNode = next == -1 ? null : machine.getNode (next);
      next = machine.getNext ();
      mGo = next == -1 ? null : machine.getNode (next);
      mMin = machine.getNext ();
      mMax = machine.getNext ();
   }



}
