/*
 * Closes a loop body. Once the body has matched, it raises the count of the RELoopPoint it links
 * to and tries the body again or, once the minimum is met, the rest of the pattern.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractString;

/****************************************************
 *    INTERNAL SUPPORT CODE - DO NOT MODIFY!        *
 ****************************************************/

class REEndLoopPoint extends REPoint {

    int check (AbstractString value, int start) 
    {
	int lcv, match, result, loopMatch;

	// Precomputes the result of ending the pattern at this position.
	match = start == value.getSize () ? 1 : 4;
	if (getGo () == null) { 
	    result = match; 
	} else {
	    RENode next = getGo ();
	    REPoint jnext = next.getPoint ();
	    if (! (jnext instanceof RELoopPoint)) {
		// The following node must be a loop point; anything else fails with 4.
		result = 4;
	    } else {
		RELoopPoint loopback  = (RELoopPoint) jnext;
		lcv = loopback.getCnt (); 
		// The count is raised for the nested checks and set back to lcv on every exit, so other
		// paths see the count unchanged.
		loopback.setCnt (lcv + 1);
		// A maximum of -1 means unbounded. Example: with max 2 and count now 2, loopMatch is 0 and
		// only the exit path is tried.
		if (loopback.getMax() != -1 && loopback.getCnt() >= loopback.getMax()) {
		    loopMatch = 0;
		} else {
		    if (loopback.getLoopNode () == null) {
			loopback.setCnt(lcv);
			result = match;
			return result;
		    }
		    else {   			    
			loopMatch = loopback.getLoopNode ().check (value, start);
		    }
		}
		// The exit path is tried once the minimum count is reached and repeating did not match the
		// whole value.
		if (loopback.getCnt () >= loopback.getMin () &&
		    loopMatch != 1) {

		    if (loopback.getGo () == null) {
			loopback.setCnt(lcv);
			result = match;
			return result;
		    }
		    else {
			loopMatch = loopback.getGo ().check (value, start);
		    }
		} 
		loopback.setCnt (lcv);
		result = loopMatch;
	    }
	}
	return result;

    } // end check


    void restore (REMatcher machine, int poffset)
    {
       int next = machine.getNext ();
       mGo = next == -1 ? null : machine.getNode (next);
    }


} // end REEndLoopPoint
