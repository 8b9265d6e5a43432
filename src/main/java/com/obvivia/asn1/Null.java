package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * Java class for ASN.1 NULL type. The type has a single value, so all its
 * values are equal.
 */
public class Null
  extends AbstractData
{
  private static final TypeInfo c_typeinfo =
    new TypeInfo (new Tags(new short[] { 5 } ),
                  new QName ("com.obvivia.asn1", "Null"),
                  new QName ("builtin", "NULL"),
                  0, null);

  /***************************************************************************
   * Default ctor
   */
  public Null ()
  {
  }

  /***************************************************************************
   * Equality method
   */
  public final boolean abstractEqualTo (
    AbstractData o)
  {
    // An argument that is not a Null throws ClassCastException. Null reaches equalTo and gives
    // false.
    Null s = (Null) o;
    return (equalTo (s));
  }

  public final boolean equalTo (
    Null o)
  {
    return (o != null);
  }

  public final Object selectPrimitive (AbstractDataVisitor v)
  {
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
