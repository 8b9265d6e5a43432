package com.obvivia.asn1;

/**
 * Abstract java class for ASN.1 string types held as 32-bit characters, one
 * int per character (code point).
 */
public abstract class AbstractString32
  extends AbstractString implements Sizeable
{
  protected int[] mValue;

  protected AbstractString32 ()
  {
    mValue = new int[0];
  }

  public final int getChar (int position)
  {
    // A position out of range throws.
    return (mValue[position]);
  }

  public final void setValue (int[] value)
  {
    // The reference is stored as given. Null is accepted, and then getSize and getChar throw, as
    // they do after delete.
    mValue = value;
  }

  public final void setValue (String value)
  {
    // A surrogate pair becomes the one character it stands for.
    mValue = value.codePoints ().toArray ();
  }

  public final void setValue (char[] value)
  {
    setValue (new String (value));
  }

  public final String stringValue ()
  {
    // Characters above 0xFFFF become surrogate pairs.
    return (mValue == null ? null : new String (mValue, 0, mValue.length));
  }

  public final int[] intArrayValue ()
  {
    return mValue;
  }

  public final int getSize ()
  {
    return mValue.length;
  }

  public final boolean equalTo (AbstractString16 aschar)
  {
    return (super.string16EqualToString32 (aschar, this));
  }

  public final boolean equalTo (AbstractString32 aschar)
  {
    if (this == aschar || aschar == null)
    {
      return (this == aschar);
    }
    if (mValue != null && aschar.mValue != null)
    {
      return java.util.Arrays.equals (mValue, aschar.mValue);
    }
    else
    {
      return (mValue == aschar.mValue);
    }
  }

  public Object clone ()
  {
    AbstractString32 newObj = (AbstractString32) super.clone ();
    if (mValue != null)
      newObj.mValue = (int[]) mValue.clone ();
    return (newObj);
  }

  public void delete ()
  {
    mValue = null;
  }

}
