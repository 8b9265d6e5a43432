/*
 * Gives the REAL codec a way to classify DecimalReal values by the string form of their decimal
 * value.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractReal;
import com.obvivia.asn1.DecimalReal;

/**
 * XER primitive codec for ASN.1 REAL data.
 */
final class EXerDecimalReal extends EXerReal
{
/**
 * Get codec singleton object.
 */
static EXerPrimitive getInstance() { return c_primitive; }

/**
 * Compares the decimal string with the strings of the DecimalReal NaN and infinity constants, and
 * with the literal "-0.0". NaN gives 2, negative zero 3, plus infinity 0, minus infinity 1, and
 * any other value 5.
 */
protected int detectSpecialValue(AbstractReal value)
{
    String precisionlessValue = value.decimalValue();

    if (precisionlessValue.equals(DecimalReal.NOT_A_NUMBER.decimalValue())) return 2;
    if (precisionlessValue.equals("-0.0")) return 3;

    if (precisionlessValue.equals(DecimalReal.PLUS_INFINITY.decimalValue())) return 0;
    else if (precisionlessValue.equals(DecimalReal.MINUS_INFINITY.decimalValue())) return 1;
    else
        return 5;
}

static EXerPrimitive c_primitive = new EXerDecimalReal();
}
