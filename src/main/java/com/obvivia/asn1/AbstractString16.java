/*
 * Holds an ASN.1 string value as a Java String of 16-bit chars and gives read, write, equality and
 * ordering over it. Comparisons against 32-bit strings are passed to helpers in the superclass.
 * The value can be null after delete, and equalTo and compareTo both handle that case.
 */
package com.obvivia.asn1;

/**
 * Abstract java class for ASN.1 string types held as 16-bit characters.
 */
public abstract class AbstractString16
  extends AbstractString implements Sizeable
{
  protected String mValue;

  protected AbstractString16 ()
  {
    mValue = new String ();
  }

  /**
   * Returns the char at position widened to an int; a position outside 0 to getSize() - 1 throws
   * from charAt.
   */
  public final int getChar (int position)
  {
    return (mValue.charAt (position));
  }

  public final void setValue (String value)
  {
    mValue = value;
  }

  public final void setValue (char[] value)
  {
    mValue = new String (value);
  }

  public final String stringValue ()
  {
    return mValue;
  }

  public final char[] charArrayValue ()
  {
    return mValue.toCharArray ();
  }

  public final int getSize ()
  {
    return mValue.length ();
  }

  /**
   * Identical objects are equal and a null argument never is; two values both null after delete
   * count as equal.
   */
  public final boolean equalTo (AbstractString16 aschar)
  {
    if (this == aschar || aschar == null)
    {
      return (this == aschar);
    }
    if (mValue != null && aschar.mValue != null)
    {
      return mValue.equals (aschar.mValue);
    }
    else
    {
      return (mValue == aschar.mValue);
    }
  }

  public final boolean equalTo (AbstractString32 aschar)
  {
    return (super.string16EqualToString32 (this, aschar));
  }

  public final int compareTo (AbstractString16 aschar)
  {
    if (aschar == null)
    {
      throw new NullPointerException ();
    }
    else if (mValue == null)
    {
      // A null value sorts before any non-null value, and two nulls are equal.
      return (aschar.mValue == null ? 0 : -1);
    }
    else if (aschar.mValue == null)
    {
      return 1;
    }

    /* compare according to standard lexicographical order */

    int i = mValue.compareTo (aschar.mValue);

    // String.compareTo returns a difference, not a sign, so it is clamped to -1, 0 or 1.
    return (i == 0 ? 0 : (i < 0 ? -1 : 1));
  }

  public final int compareTo (AbstractString32 aschar)
  {
    return (super.string16CompareToString32 (this, aschar));
  }

  public Object clone ()
  {
    AbstractString16 newObj = (AbstractString16) super.clone ();
    // A deleted (null) value stays null in the copy.
    if (mValue != null)
      newObj.mValue = new String (mValue.toCharArray ());
    return (newObj);
  }

  public void delete ()
  {
    mValue = null;
  }

}
