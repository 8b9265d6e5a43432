package com.obvivia.asn1;

public abstract class AbstractReal
  extends AbstractData
  implements Comparable
{
  /***************************************************************************
   * Abstract methods for primitive classes
   */
  public abstract void setValue (float val);

  public abstract void setValue (double val);

  public abstract void setValue (String val);

  public abstract float floatValue ();

  public abstract double doubleValue ();

  public abstract String decimalValue ();

  public abstract boolean equalTo (Real r);

  public abstract boolean equalTo (DecimalReal r);

  public abstract boolean equalTo (MixedReal r);

  public abstract int compareTo (Real r);

  public abstract int compareTo (DecimalReal r);

  public abstract int compareTo (MixedReal r);

  /***************************************************************************
   * Return true if the two instances are equal
   */
  public final boolean abstractEqualTo (AbstractData o)
  {
    if (this == o)
    {
      return true;
    }
    else
    {
      // Null or any argument that is not one of the three real types falls through to false.
      if (o instanceof Real)
      {
        return equalTo ((Real) o);
      }
      else if (o instanceof DecimalReal)
      {
        return equalTo ((DecimalReal) o);
      }
      else if (o instanceof MixedReal)
      {
        return equalTo ((MixedReal) o);
      }
    }
    return false;
  }

  /***************************************************************************
   * Return true if two instances are equal
   */
  protected final boolean binaryEqualToDecimal (
    Real value1,
    DecimalReal value2)
  {
    /* Trap null entries */

    if (value1 == null || value2 == null)
    {
      // Two nulls count as equal; a single null does not.
      return (value1 == null && value2 == null);
    }
    else if (value2.mValue == null)
    {
      // A decimal holding no value never equals a binary real. Otherwise bit patterns are
      // compared, so NaN equals NaN while 0.0 and -0.0 differ.
      return false;
    }
    else
    {
      /* Compare as doubles */

      return (Double.doubleToLongBits (value1.mValue) == Double
        .doubleToLongBits (value2.doubleValue ()));
    }
  }

  /***************************************************************************
   * Return true if two instances are equal
   */
  protected final boolean binaryEqualToMixed (
    Real value1,
    MixedReal value2)
  {
    /* Trap null entries */

    if (value1 == null || value2 == null)
    {
      return (value1 == null && value2 == null);
    }
    else if (value2.mValue == null)
    {
      return false;
    }
    else
    {
      /* Test to see what derived type we have */

      Object obj = value2.mValue;

      // Any content that is not a Real is treated as a DecimalReal.
      if (obj instanceof Real)
      {
        /* Compare binary reals */

        return value1.equalTo ((Real) obj);
      }
      else
      {
        /* Compare as doubles */

        return binaryEqualToDecimal (value1, (DecimalReal) obj);
      }
    }
  }

  /***************************************************************************
   * Return true if two instances are equal
   */
  protected final boolean decimalEqualToMixed (
    DecimalReal value1,
    MixedReal value2)
  {
    /* Trap null entries */

    if (value1 == null || value2 == null)
    {
      return (value1 == null && value2 == null);
    }
    else if (value2.mValue == null)
    {
      return false;
    }

    /* Test to see what derived type we have */

    Object obj2 = value2.mValue;
    if (obj2 instanceof Real)
    {
      return binaryEqualToDecimal ((Real) obj2, value1);
    }
    else
    {
      return (value1.equalTo ((DecimalReal) obj2));
    }
  }

  /***************************************************************************
   * Compares value to o numerically.
   */
  public final int abstractCompareTo (AbstractData o)
  {
    if (this == o)
      return (0);
    if (o == null)
      throw new NullPointerException ();
    // An argument that is not an AbstractReal throws ClassCastException.
    return (compareToAbstractReal ((AbstractReal) o));
  }

  /***************************************************************************
   * compareToAbstractReal
   */
  private final int compareToAbstractReal (AbstractReal o)
  {
    if (o instanceof Real)
    {
      return compareTo ((Real) o);
    }
    else if (o instanceof DecimalReal)
    {
      return compareTo ((DecimalReal) o);
    }
    else
    {
      // Any type other than Real and DecimalReal is handled as a MixedReal.
      return compareTo ((MixedReal) o);
    }
  }

  /***************************************************************************
   * Binary real compared to decimal real
   */
  protected final int binaryCompareToDecimal (
    Real value1,
    DecimalReal value2)
  {
    /* Check for null arguments */

    if (value1 == null || value2 == null || value2.mValue == null)
    {
      throw new NullPointerException ();
    }
    else
    {
      /* Compare as doubles */

      return compareDoubles (value1.mValue, value2.doubleValue ());
    }
  }

  /***************************************************************************
   * Binary real compared to mixed real
   */
  protected final int binaryCompareToMixed (
    Real value1,
    MixedReal value2)
  {
    /* Trap null entries */

    if (value1 == null || value2 == null)
    {
      throw new NullPointerException ();
    }
    else
    {
      /* Test to see what derived type we have */

      Object obj = value2.mValue;
      // A MixedReal holding no value reaches binaryCompareToDecimal as null and throws
      // NullPointerException.
      if (obj instanceof Real)
      {
        /* Compare binary reals */

        return value1.compareTo ((Real) obj);
      }
      else
      {
        /* Compare as doubles */

        return binaryCompareToDecimal (value1, (DecimalReal) obj);
      }
    }
  }

  /***************************************************************************
   * Decimal real compared to mixed real
   */
  protected final int decimalCompareToMixed (
    DecimalReal value1,
    MixedReal value2)
  {
    /* Trap null Objects */

    if (value1 == null || value2 == null)
    {
      throw new NullPointerException ();
    }
    else
    {
      Object obj2 = value2.mValue;

      /* Test to see what derived type we have */

      if (obj2 instanceof Real)
      {
        /* Compare with binary real */

        return value1.compareTo ((Real) obj2);
      }
      else
      {
        /* Compare decimals */

        return value1.compareTo ((DecimalReal) obj2);
      }
    }
  }

  /***************************************************************************
   * Compare two doubles, ordering equal values by their bit patterns
   */
  protected final int compareDoubles (
    double value1,
    double value2)
  {
    if (value1 < value2)
    {
      return -1;
    }
    else if (value1 > value2)
    {
      return 1;
    }
    else
    {
      // This branch runs only when the values are numerically equal or one is NaN. Bit patterns
      // break the tie. -0.0 has the sign bit set, so it sorts below 0.0. NaN sorts above every
      // other value, including positive infinity.
      long L1 = Double.doubleToLongBits (value1);
      long L2 = Double.doubleToLongBits (value2);

      return L1 == L2 ? 0 : L1 < L2 ? -1 : 1;
    }
  }

} /* AbstractReal class */
