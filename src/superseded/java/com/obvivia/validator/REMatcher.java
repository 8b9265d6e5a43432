/*
 * Builds a regular-expression matcher from an int array. The first value is the node count; then,
 * for each node, come point type codes, each followed by the data that point reads in restore,
 * ending with a code createPoint does not map. The constructor chains points onto nodes, sets mark
 * bits from their types, assigns kinds to some node shapes, and resets marks to -1. matches resets
 * marks again and runs node 0's check from position 0. mPos is one read cursor shared by getNext
 * and every restore call, so the array must be read strictly in this order.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractString;

public class REMatcher {
    int[] mDump;
    int mPos = 0;
    RENode[] mNodes;

    REMatcher(int[] dump) {
	mDump = dump;

	int length = getNext();

	// An empty pattern leaves mNodes null; matches then accepts only an empty string.
	if (length == 0)
	    mNodes = null;
	else
	    mNodes = new RENode[length];

	// All nodes are allocated before any point is read, so every index is valid through getNode
	// while points restore.
	for (int i = 0; i < length; i++)
	    mNodes[i] = new RENode();

	boolean hasJumps = false;

	for (int i = 0; i < length; i++) {
	    RENode node = mNodes[i];
	    int pointType = getNext();
	    REPoint point = createPoint(pointType);
	    node.setPoint(point);
	    while (point != null) {
		// Point types 1 to 3 set the mark to 7; a type t of 4 or more sets bit 1<<(t-1), e.g. a
		// loop point (5) sets 16 and a jump point (7) sets 64.
		node.setMark(node.getMark() |
			     ((pointType <= 3) ? 7 : 1 << (pointType - 1)));
		point.restore(this, i);
		pointType = getNext();
		point.setNext(createPoint(pointType));
		point = point.getNext();
	    }
	    hasJumps |= (node.getMark() == 0) ? false : true;
	}

	// Kinds are assigned only after every node's points exist, because each test follows go links
	// to other nodes.
	if (hasJumps) {
	    for (int i = 0; i < length; i++) {
		RENode node = mNodes[i];
		    REPoint point = node.getPoint();
		    
		    if (node.getMark() == 7) {
			if ((point instanceof RECharPoint) &&
			    (point.getGo() != null) &&
			    ((point.getGo().getMark() & 0x40) > 0) &&
			    ((point.getGo().getMark() & ~0x40) == 0) &&
			    (point.getGo().getPoint() instanceof REJumpPoint) &&
			    (point.getGo().getPoint().getGo() == node)) {
			    node.setKind(2);
			}
		    } else if ((node.getMark() & 7) > 0) {
			if (((node.getMark() & 0x40) > 0) &&
			    ((node.getMark() & ~0x47) == 0) &&
			    (point.getGo() != null) &&
			    (point.getGo().getPoint() instanceof RECharPoint) &&
			    (point.getGo().getPoint().getGo() == node)) {
			    node.setKind(1);
			}
		    } else if (node.getMark() == 16) {
			// We can use the counter only if the COUNT is greater 
			// than two or infinite
			if (point instanceof RELoopPoint) {
			    RELoopPoint p = (RELoopPoint) point;
			    if (((p.getMin() > 2) || (p.getMin() == -1)) &&
				(p.getLoopNode().getMark() == 7) &&
				(p.getLoopNode().getPoint() instanceof RECharPoint) &&
				(p.getLoopNode().getPoint().getGo().getMark() == 32) &&
				(p.getLoopNode().getPoint().getGo() == node))
				node.setKind(3);
			}
		    } 
	    }
	}

	// Reset marks
	for (int i = 0; i < length; i++)
	    mNodes[i].setMark(-1);
    }
    RENode getNode(int index) {
	return mNodes[index];
    }

    int getNext() {
	return mDump[mPos++];
    }
    private void resetMarks() {

	for (int i = 0; i < mNodes.length; i++)
	    mNodes[i].setMark(-1);

    }

    boolean matches(AbstractString str){

	if (mNodes == null) {
	    if (str.getSize() == 0)
		return true;
	    else 
		return false;
	}

	resetMarks();
	// A match requires node 0's check to return exactly 1.
	return (1 == getNode(0).check(str,0));

    }

    /**
     * Codes 1 to 7 map to point classes; any other code yields null, which ends a node's point
     * chain in the constructor.
     */
    REPoint createPoint(int type) {

	REPoint p = null;
	switch (type) {

	    case 1:
		p = new RECharPoint();
		break;
	    case 2:
		p = new RERangePoint();
		break;
	    case 3:
		p = new REAnyPoint();
		break;
	    case 4:
		p = new REWordBoundaryPoint();
		break;
	    case 5:
		p = new RELoopPoint();
		break;
	    case 6:
		p = new REEndLoopPoint();
		break;
	    case 7:
		p = new REJumpPoint();
		break;
	    default:
		break;
	}
	return p;
    }

}
