package com.obvivia.validator;

import com.obvivia.asn1.AbstractString;

/****************************************************
 *    INTERNAL SUPPORT CODE - DO NOT MODIFY!        *
 ****************************************************/

class REJumpPoint extends REPoint
{
    /**
     * Passes the position on unchanged. With no successor, it matches only at the end of the
     * value.
     */
    int check (AbstractString value, int start) 
    {
	int match;
	if (getGo () == null)
	{
	    if (start == value.getSize ())
		match = 1;
	    else
		match = 4;
	}
	else
	    match = getGo ().check (value, start);
	return match;

    }

    void restore (REMatcher machine, int poffset)
    {
       int next = machine.getNext ();
       // A node index of -1 means no successor.
       mGo = next == -1 ? null : machine.getNode (next);
       // a jump to itself sets the 0x80 mark bit on this node
       if (next == poffset)
           machine.getNode (poffset).setMark (machine.getNode (poffset).getMark () | 0x80);
    }
}
