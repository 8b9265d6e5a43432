package com.obvivia.validator;

import com.obvivia.asn1.AbstractString;

/**
 * This class creates a RERangePoint which is derived from REPoint. It is a
 * transition in the matched-machine.
 */

class RERangePoint extends REPoint 
{
    int mLoChar;
    int mHiChar;

    /**
     * get Low Character
     * 
     * @return int value
     */

    int getLoChar()
    {
	return mLoChar;
    }

    /**
     * get High Character
     * 
     * @return int value
     */

    int getHiChar()
    {
	return mHiChar;
    }

    /**
     * check the character at the current position against the range
     * 
     * @return int
     */

    int check(AbstractString input, int index)
    {
  	// A position past the end of the input always fails with 4.
  	if (index >= input.getSize())
	    return 4;
	
	if (mLoChar > input.getChar(index) || input.getChar(index) > mHiChar)
	    return mGo == null ? 4 : 2;

	if (null == mGo)
	    return (index + 1) == input.getSize() ? 1 : 4;
	else
	    return mGo.check(input, index + 1);
	
    }

    /**
     * override the restore function from parent class
     * 
     * @param matcher the current matcher with the rangepoint
     * @param nodeIndex the node index with the rangepoint
     */

    void restore(REMatcher matcher, int nodeIndex)
    {
	int index = matcher.getNext();

	// A target of -1 marks this as the last point of the path.
	if (index == -1)
	    mGo = null;
	else
	    mGo = matcher.getNode(index);
	
	mLoChar = matcher.getNext();
	
	mHiChar = matcher.getNext();
	// A negative upper value means no upper limit.
	if (mHiChar < 0)
	    mHiChar = 0x7FFFFFFF;
    }
    
}
