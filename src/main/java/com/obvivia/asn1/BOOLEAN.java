/*
 * Wraps a Java boolean as the ASN.1 BOOLEAN value, with equality, hashing and visitor dispatch
 * over that one field. A single static TypeInfo, tagged 1, describes the type and is returned by
 * all three type-info getters.
 */
package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * Java class for ASN.1 BOOLEAN type.
 */
public class BOOLEAN
  extends AbstractData
{
  public static final BOOLEAN TRUE = new BOOLEAN (true);
  public static final BOOLEAN FALSE = new BOOLEAN (false);

  /**
   * Tag 1 is the ASN.1 universal tag number for BOOLEAN; the same object serves the instance,
   * static and builtin getters.
   */
  private static final TypeInfo c_typeinfo =
    new TypeInfo (new Tags(new short[] { 1 } ),
                  new QName ("com.obvivia.asn1", "BOOLEAN"),
                  new QName ("builtin", "BOOLEAN"),
                  0, null);

  protected boolean mValue;

  /***************************************************************************
   * Default ctor
   */
  public BOOLEAN ()
  {
  }

  /***************************************************************************
   * ctor
   */
  public BOOLEAN (
    boolean value)
  {
    mValue = value;
  }

  /***************************************************************************
   * Value methods
   */
  public final void setValue (
    boolean value)
  {
    mValue = value;
  }

  public final boolean booleanValue ()
  {
    return (mValue);
  }

  /***************************************************************************
   * Equality method
   */
  public final boolean abstractEqualTo (
    AbstractData o)
  {
    // A non-BOOLEAN argument makes the cast throw ClassCastException rather than return false;
    // null passes the cast and equalTo turns it into false.
    BOOLEAN s = (BOOLEAN) o;
    return (equalTo (s));
  }

  public final boolean equalTo (
    BOOLEAN o)
  {
    return (o == null) ? false : (mValue == o.mValue);
  }

  public int hashCode ()
  {
    // Returns 1 or 0 from mValue alone, so it agrees with equalTo, which also compares only
    // mValue.
    if (mValue)
      return (1);
    else
      return (0);
  }

  public final Object selectPrimitive (AbstractDataVisitor v)
  {
    // The static type here is BOOLEAN, so the visitor's BOOLEAN overload of getPrimitive is the
    // one chosen.
    return (v.getPrimitive (this));
  }

  /***************************************************************************
   * Type Information and other metadata
   */
  public TypeInfo getTypeInfo ()
  {
    return (c_typeinfo);
  }

  public static TypeInfo getStaticTypeInfo ()
  {
    return (c_typeinfo);
  }

  public final TypeInfo getBuiltinTypeInfo ()
  {
    return (c_typeinfo);
  }
}
