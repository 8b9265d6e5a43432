package com.obvivia.validator;

import com.obvivia.asn1.AbstractString;

/****************************************************
 *    INTERNAL SUPPORT CODE - DO NOT MODIFY!        *
 ****************************************************/

class REAnyPoint extends REPoint
{

   // result codes: 1 - the whole value matched, 2 - no input left to match,
   // 4 - the pattern ended before the end of the value
   int check (AbstractString value, int start) 
   {
      int match;
      if (start >= value.getSize ())
      {
         match = 2;
      }
      else
      {
         // Any single character matches. With no successor, the match succeeds only if this was
         // the last character, e.g. size 3 and start 2 give 1.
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
      return match;
   }

   void restore (REMatcher machine, int poffset)
   {
      int next = machine.getNext ();
      // A node index of -1 means no successor.
      mGo = next == -1 ? null : machine.getNode (next);
   }



}
