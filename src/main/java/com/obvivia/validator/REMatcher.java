package com.obvivia.validator;

import com.obvivia.asn1.AbstractString;

/**
 * Class representing the state machine for the REPattern class, as
 *   derived from the compiled characteristic data. 
 */

public class REMatcher
{
    // instance fields
    int[] mDump;
	int mPos = 0;    
	RENode[] mNodes;

  /**
   * Constructor for the REMatcher Object- creates the matching machine.
   * 
   * @param REDump the binary representation of the compiled pattern
   */
    
    REMatcher(int[] REDump)
    {
		mDump = REDump;
		
		// The first value in the dump is the node count. A count of zero leaves mNodes null, and
		// matches() then accepts only an empty string.
		int N = getNext();
		
	    if (0 == N)
			mNodes = null;
		else
			mNodes = new RENode[N];
		
		// All nodes exist before any point is read, because restore() resolves target indices
		// through getNode(), and those indices may point forward.
		for (int i = 0; i < N; i++)
			mNodes[i] = new RENode();
		
		boolean isOptimizable = false;
		
		for (int i = 0; i < N; i++)
		{
		    RENode node = mNodes[i];
		    int type = getNext();
		    REPoint p = createPoint(type);
		    node.setPoint(p);
		    // A node's points form a chain that is read until a type code outside 1..7 gives a
		    // null point. Each type adds one mark bit: 4 adds 0x08, 5 adds 0x10, 6 adds 0x20 and 7
		    // adds 0x40.
		    while (p != null)
		    {
				// char, range and any points all set the low three mark bits
				node.setMark(node.getMark()
			| (type <= 3 ? 0x07 : (1 << (type - 1))));
				p.restore(this, i);
				type = getNext();
				p.setNext(createPoint(type));
				p = p.getNext();
		    }
		    isOptimizable |= node.getMark() != 0;
		}
		
		// During construction the marks hold only the union of point types. Kind 1 is a node with
		// char, range or any points plus a jump, whose first point leads back to itself. Kind 2 is
		// a node whose first target is a jump-only node leading straight back. Kind 3 is a
		// loop-only node with max above 2 or -1 around such a shape.
		if (isOptimizable)
		{
		    for (int j = 0; j < N; j++)
		    {
			RENode node = mNodes[j];
			REPoint point = node.getPoint();
			
			if (node.getMark() == 0x07)
			{
			    if (point.getGo() == null || (point.getGo().getMark() & 0x40) <= 0) continue;
			    if ((point.getGo().getMark() & ~0x40) != 0 || point.getGo().getPoint().getGo() != node) continue;
			    node.setKind(2);
			}
			else if ((node.getMark() & 0x07) > 0)
			{
			    if ((node.getMark() & 0x40) <= 0) continue;
			    if ((node.getMark() & ~0x47) != 0 || point.getGo() != node) continue;
			    node.setKind(1);
			}
			else if (node.getMark() == 16)
			{                       
				if ( point instanceof RELoopPoint ) 
				{
					RELoopPoint p = (RELoopPoint)point;
				    if ((p.getMax() > 2 || p.getMax() == -1)
					&& p.getLoopNode().getMark() == 0x07
					&& p.getLoopNode().getPoint().getGo().getMark() == 32
					&& p.getLoopNode().getPoint().getGo().getPoint().getGo() == node) node.setKind(3);
				}
			}
		    }
		}
		
		// The type masks are no longer needed, so every mark returns to -1. This is the same state
		// resetMarks() sets before a match.
		for (int k = 0; k < N; k++)
		    mNodes[k].setMark(-1);
    }
  
    /**
     * get the matching machine node at the specified index
     * 
     * @param index int
     * 
     * @return the node at the specified index
     */

    RENode getNode(int index)
    {
        return mNodes[index];
    }

    /**
     * read the next value from the compiled pattern
     * 
     * @return int
     */

    int getNext()
    {
    	// Every read advances mPos, so nodes and points must be restored in exactly the order the
    	// dump stores them.
    	return mDump[mPos++];
    }

    /**
     * reset the marks of all nodes
     */

    private void resetMarks()
    {
	for (int i = 0; i < mNodes.length; i++)
	    mNodes[i].setMark(-1);
    }

    /**
     * match the input string with the pattern
     * 
     * @param contentsString the input string to match
     * @return boolean, true if the input string matches the pattern
     */

    boolean matches(AbstractString contentsString) 
    {
	if (null == mNodes)
	  return 0 == contentsString.getSize();
	else
	{
	    // Each match starts with all marks at -1.
	    resetMarks();
	    // Only a result of 1 from the first node counts as a match. The codes 2 and 4 both mean
	    // failure here.
	    return 1 == getNode(0).check(contentsString, 0);
	}
    }




  /**
   * create a point (transition) to be used in the REMatcher class
   */

    REPoint createPoint(int index)
    {
		REPoint point = null;
		
		// Codes 1 to 7 select a point class. Any other code returns null, which ends the current
		// node's chain in the constructor.
		switch (index)
		{
    		case 1 : 
    			point = new RECharPoint(); 
    			break;
    		case 2 :
    			point = new RERangePoint(); 
    			break;
    		case 3 :
    			point = new REAnyPoint();
    			break;
    		case 4 :
    			point = new REWordBoundaryPoint();
    			break;
    		case 5 :
    			point = new RELoopPoint();
    			break;
    		case 6 :
    			point = new REEndLoopPoint();
    			break;
    		case 7 :
    			point = new REJumpPoint();
    			break;
		}
		
		return point;
    }
    
}
