package com.obvivia.validator;

import com.obvivia.asn1.AbstractString;

/**
 * A point (transition) of the matching machine of {@link REMatcher}. The points of one
 * {@link RENode} form a chain of alternatives; each point leads to the node in mGo, or ends the
 * pattern when mGo is null.
 */
abstract class REPoint
{
    /**
     * The node this point leads to, null at the end of the pattern.
     */
    RENode mGo;

    /**
     * The next alternative of the same node, null after the last.
     */
    REPoint mNext;

    RENode getGo ()
    {
	return mGo;
    }

    REPoint getNext ()
    {
	return mNext;
    }

    void setNext (REPoint next)
    {
	mNext = next;
    }

    /**
     * Tries this point at a position of the value.
     * @param value the value being matched
     * @param start the position of the next character to match
     * @return 1 when a path through this point matches the rest of the value, another code
     * (2 or 4, 0 from a loop past its maximum) when it does not
     */
    abstract int check (AbstractString value, int start);

    /**
     * Reads the operands of this point from the compiled pattern.
     * @param machine the matcher reading the pattern
     * @param poffset the index of the node this point belongs to
     */
    abstract void restore (REMatcher machine, int poffset);
}
