package com.obvivia.validator;

import com.obvivia.asn1.AbstractString;

/**
 * This class creates a REWordBoundaryPoint which is derived from REPoint. It is a
 * transition in the matched-machine.
 */
class REWordBoundaryPoint extends REPoint 
{
    
 /**
  * check if the current position of input string is a word boundary
  * 
  * @param input the input string
  * @param index the current position
  * 
  * @return value
  */
    
  int check(AbstractString input, int index)
  {
	// The mask flips once for each side that has an alphanumeric neighbour, so it ends at 1 only
	// at a boundary. In "a b" at index 1, 'a' flips it and ' ' does not.
	int mask = 0;
      if (index > 0 && is_alnum(input.getChar(index - 1)))
	  mask ^= 0x01;
      if (index < input.getSize() && is_alnum(input.getChar(index)))
	  mask ^= 0x01;
      if (mask == 0)
	  return index < input.getSize() && mGo == null ? 4 : 2;
      else
      {
	  if (mGo == null)
	  {
	      return index == input.getSize() ? 1 : 4;
	  }
	  else
	      return mGo.check(input, index);
      }
  }
  
  @Override
  void restore(REMatcher matcher, int nodeIndex)
  {
    int index = matcher.getNext();
    
    if (index == -1)
      mGo = null;
    else
      mGo = matcher.getNode(index);
  }

  /**
   * check if the character is alphanumeric
   * 
   * @param c the character to check
   * 
   * @return true if it is alphanumeric
   */

  boolean is_alnum(int c)
  {
      // Only ASCII digits and letters count. Underscore and non-ASCII characters do not.
      return (c>='0' && c<='9' || c>='A' && c<='Z' || c>='a' && c<='z');
  }
  
}
