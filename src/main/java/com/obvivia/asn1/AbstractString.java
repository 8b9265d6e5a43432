package com.obvivia.asn1;

/**
 * Abstract java class for the ASN.1 character string types. A value is a
 * sequence of characters, held as 16-bit characters by
 * {@link AbstractString16} and as 32-bit characters by {@link AbstractString32};
 * values of the two kinds compare by their characters.
 */
public abstract class AbstractString
  extends AbstractData
{
  protected AbstractString ()
  {
    super ();
  }

  /**
   * Returns the number of characters of the value.
   */
  public abstract int getSize ();

  /**
   * Returns the character at <code>position</code>.
   */
  public abstract int getChar (int position);

  /**
   * Returns the value as a String.
   */
  public abstract String stringValue ();

  public abstract boolean equalTo (AbstractString16 aschar);

  public abstract boolean equalTo (AbstractString32 aschar);

  /**
   * Generic equality to support collection classes
   *
   * Description copied from class: AbstractData
   */
  public boolean abstractEqualTo (AbstractData aschar)
  {
    // Any string compares with any other by its characters. An argument that is not a string
    // throws ClassCastException.
    if (aschar instanceof AbstractString32)
      return (equalTo ((AbstractString32) aschar));
    return (equalTo ((AbstractString16) aschar));
  }

  /**
   * Compares a string of 16-bit characters with a string of 32-bit characters.
   * A surrogate pair of the first counts as the one character it stands for.
   */
  protected final boolean string16EqualToString32 (AbstractString16 s16,
                                                   AbstractString32 s32)
  {
    if (s16 == null || s32 == null)
    {
      return (false);
    }
    String value16 = s16.stringValue ();
    int[] value32 = s32.intArrayValue ();
    if (value16 == null || value32 == null)
    {
      return (value16 == null && value32 == null);
    }
    return (compareChars (value16, value32) == 0);
  }

  /**
   * Compares a string of 16-bit characters with a string of 32-bit characters
   * in lexicographical order of their characters; a null value sorts before
   * any other. The result is -1, 0 or 1.
   */
  protected final int string16CompareToString32 (AbstractString16 s16,
                                                 AbstractString32 s32)
  {
    if (s16 == null || s32 == null)
    {
      throw new NullPointerException ();
    }
    String value16 = s16.stringValue ();
    int[] value32 = s32.intArrayValue ();
    if (value16 == null)
    {
      return (value32 == null ? 0 : -1);
    }
    else if (value32 == null)
    {
      return 1;
    }
    return (compareChars (value16, value32));
  }

  private static int compareChars (String value16, int[] value32)
  {
    int i = 0;
    int j = 0;

    while (i < value16.length () && j < value32.length)
    {
      int c = value16.codePointAt (i);
      if (c != value32[j])
      {
        return (c < value32[j] ? -1 : 1);
      }
      i += Character.charCount (c);
      j++;
    }
    if (i < value16.length ())
    {
      return 1;
    }
    return (j < value32.length ? -1 : 0);
  }
}
