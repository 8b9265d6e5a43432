package com.obvivia.validator;

import com.obvivia.asn1.AbstractString;

/**
 * A node (state) of the matching machine of {@link REMatcher}: a chain of points, the
 * alternatives that lead on from it. The node matches the rest of a value when one of its points
 * does.
 */
class RENode
{
    /**
     * The first point of the chain, null for a node without points, which ends the pattern.
     */
    REPoint mPoint;

    /**
     * While the machine is built, the union of the point types (see REMatcher), starting from 0.
     * While a value is matched, the position at which the node was entered on the current path,
     * -1 when it is not on it.
     */
    int mMark = 0;

    /**
     * The shape REMatcher found, which check runs without recursing for each character: 0 none;
     * 1 a node whose first point consumes a character and leads back to itself, as in "a*";
     * 2 a node of consuming points whose first point leads to a node of jumps that jumps back, as
     * in "a+"; 3 a loop of more than two passes around a body of one character, as in "a{3,}".
     */
    int mKind = 0;

    REPoint getPoint ()
    {
	return mPoint;
    }

    void setPoint (REPoint point)
    {
	mPoint = point;
    }

    int getMark ()
    {
	return mMark;
    }

    void setMark (int mark)
    {
	mMark = mark;
    }

    void setKind (int kind)
    {
	mKind = kind;
    }

    /**
     * Tries the node at a position of the value.
     * @param value the value being matched
     * @param start the position of the next character to match
     * @return 1 when the rest of the value matches from this node, another code when it does not
     */
    int check (AbstractString value, int start)
    {
	if (mPoint == null)
	    return start == value.getSize () ? 1 : 4;

	// Coming back to a node at the position it was entered at, without consuming a character,
	// adds nothing the first visit does not try, and would loop for ever. (Only the pass count
	// of a loop differs: a loop body that matches the empty string counts once in a row, so
	// "(a?){2}" does not match "a".)
	if (mMark == start)
	    return 2;

	int savedMark = mMark;
	int result;

	switch (mKind)
	{
	case 1:
	    result = checkSelfLoop (value, start);
	    break;
	case 2:
	    result = checkJumpBack (value, start);
	    break;
	case 3:
	    result = checkRepeat (value, start);
	    break;
	default:
	    mMark = start;
	    result = checkPoints (mPoint, value, start);
	}

	mMark = savedMark;
	return result;
    }

    /**
     * Tries the points of a chain in turn until one matches.
     */
    private int checkPoints (REPoint first, AbstractString value, int start)
    {
	int result = 4;
	for (REPoint p = first; p != null; p = p.getNext ())
	{
	    result = p.check (value, start);
	    if (result == 1)
		break;
	}
	return result;
    }

    /**
     * Kind 1. The points that consume a character and lead back here advance the position, and
     * at each position reached the other points are tried.
     */
    private int checkSelfLoop (AbstractString value, int start)
    {
	for (int pos = start; ; pos++)
	{
	    mMark = pos;
	    int result = checkStep (this, value, pos);
	    if (result != -1)
		return result;
	}
    }

    /**
     * Kind 2. The points leading to the jump node advance the position; there the jumps that do
     * not lead back here are tried, and the loop goes on from this node at the next position.
     */
    private int checkJumpBack (AbstractString value, int start)
    {
	RENode back = mPoint.getGo ();

	for (int pos = start; ; )
	{
	    mMark = pos;
	    int result = checkStep (back, value, pos);
	    if (result != -1)
		return result;

	    pos++;
	    int savedBackMark = back.mMark;
	    back.mMark = pos;
	    for (REPoint q = back.mPoint; q != null; q = q.getNext ())
	    {
		if (q.getGo () != this && q.check (value, pos) == 1)
		{
		    result = 1;
		    break;
		}
	    }
	    back.mMark = savedBackMark;
	    if (result == 1)
		return 1;
	}
    }

    /**
     * One step of kinds 1 and 2 at a position: tries the points of this node other than those
     * that consume a character into the node given.
     * @return 1 when one of them matches the rest of the value, -1 when none does but a point
     * into the node accepts the character at the position, another code otherwise
     */
    private int checkStep (RENode target, AbstractString value, int pos)
    {
	boolean advance = false;
	int result = 4;

	for (REPoint p = mPoint; p != null; p = p.getNext ())
	{
	    if (p.getGo () == target && isConsuming (p))
	    {
		if (!advance && pos < value.getSize () && accepts (p, value.getChar (pos)))
		    advance = true;
	    }
	    else
	    {
		result = p.check (value, pos);
		if (result == 1)
		    return 1;
	    }
	}
	return advance ? -1 : result;
    }

    /**
     * Kind 3. When every point of the loop body consumes one character and ends the pass, the
     * passes are counted along the value and the rest of the pattern is tried after each count
     * between the loop's minimum and maximum; otherwise the points are tried as they are.
     */
    private int checkRepeat (AbstractString value, int start)
    {
	mMark = start;
	RELoopPoint loop = (RELoopPoint) mPoint;
	RENode body = loop.getLoopNode ();
	RENode end = body.getPoint ().getGo ();

	boolean onePerPass = end.getPoint ().getNext () == null;
	for (REPoint p = body.getPoint (); onePerPass && p != null; p = p.getNext ())
	    onePerPass = p.getGo () == end;
	if (!onePerPass)
	    return checkPoints (mPoint, value, start);

	int size = value.getSize ();
	int min = loop.getMin ();
	int max = loop.getMax ();
	int result = 4;
	int pos = start;

	for (int passes = 0; ; passes++, pos++)
	{
	    if (passes >= min)
	    {
		if (loop.getGo () == null)
		    result = pos == size ? 1 : 4;
		else
		    result = loop.getGo ().check (value, pos);
		if (result == 1)
		    return 1;
	    }
	    if ((max != -1 && passes >= max) || pos >= size
		|| !bodyAccepts (body, value.getChar (pos)))
		break;
	}

	// the other loops of this node
	return checkPoints (loop.getNext (), value, start) == 1 ? 1 : result;
    }

    private static boolean isConsuming (REPoint p)
    {
	return p instanceof RECharPoint || p instanceof RERangePoint || p instanceof REAnyPoint;
    }

    /**
     * Tells whether a consuming point accepts a character.
     */
    private static boolean accepts (REPoint p, int c)
    {
	if (p instanceof RECharPoint)
	    return ((RECharPoint) p).getChar () == c;
	if (p instanceof RERangePoint)
	    return ((RERangePoint) p).getLoChar () <= c && c <= ((RERangePoint) p).getHiChar ();
	return p instanceof REAnyPoint;
    }

    private static boolean bodyAccepts (RENode body, int c)
    {
	for (REPoint p = body.getPoint (); p != null; p = p.getNext ())
	    if (accepts (p, c))
		return true;
	return false;
    }
}
