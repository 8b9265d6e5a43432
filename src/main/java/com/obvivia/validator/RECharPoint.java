/*
 * Matches one pattern character at the given position, then hands the next position to the
 * following node. The result codes are those REAnyPoint uses: 1 for a full match, 2 for no input
 * left, 4 for the pattern ending early. restore fills the node from the matcher's stream.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractString;

/****************************************************
 *    INTERNAL SUPPORT CODE - DO NOT MODIFY!        *
 ****************************************************/

class RECharPoint extends REPoint
{
   int mChar;   

   int getChar ()
   {
      return mChar;
   }

   int check (AbstractString value, int start) 
   {
      int match;
      if (start >= value.getSize ())
	 match = 2;
      else if (mChar == value.getChar (start))
      {
         start++;
         if (getGo () == null)
         {
	    if (start == value.getSize ())
	       match = 1;
	    else
	       match = 4;
         }
         else
	    match = getGo ().check (value, start);
      }
      else
      {
         // A mismatch yields 4 at the last node and 2 otherwise.
         if (getGo () == null)
	    match = 4;
         else
	    match = 2;
      }
      return match;
   }

   void restore (REMatcher machine, int poffset)
   {
      int next = machine.getNext ();
      mGo = next == -1 ? null : machine.getNode (next);
      // The matcher's values are read in this order: next-node index, then character code. An
      // index of -1 means there is no next node.
      mChar = machine.getNext ();
   }



}
