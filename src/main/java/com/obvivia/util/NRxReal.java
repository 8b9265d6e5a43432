package com.obvivia.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Real-number pointer to the contents of an NR1, NR2, or NR3 value.
 * The getXXX methods give access to the digits of the numeric value
 * described by the NRx value definitions in ASN.1.
 */
public class NRxReal
{
    // Formats
    public final static int cNR1 = 1;  // integer value
    public final static int cNR2 = 2;  // decimal value, no exponent
    public final static int cNR3 = 3;  // decimal value, with exponent

    // Bit positions in member variable mContains
    protected final static int C_NEG    = 1;       // negative sign present
    protected final static int C_DIGIT  = 2;       // contains any digits
    protected final static int C_MARK   = 4;       // contains decimal point
    protected final static int C_EXP    = 8;       // contains exponent marker
    protected final static int C_EXP_DIG= 0x010;   // contains exponent digits
    protected final static int C_EXP_NEG= 0x020;   //negative exponent

    protected final static char SPACE = ' ';       // whitespace character
    protected final static char PLUS  = '+';       // plus sign character
    protected final static char COMMA = ',';
    protected final static int  MINUS = '-';
    protected final static int  DOT   = '.';
    
    /**
     * The number of digits in Long.MAX_VALUE, which is 19. getScaledExponent uses it to decide
     * whether the exponent text fits in a long.
     */
    protected final static int MAX_DIGITS = 
        Long.toString(Long.MAX_VALUE).length();

    private String mValue = null;
    private int mContains = 0;  // flags: sign, digits, markers
    /**
     * Counts the digits from the first significant one on, in both the integer part and the
     * fraction. Leading zeros of the integer part are not counted.
     */
    private int mDigits = 0;    // number of digits
    /**
     * Index of the first non-zero integer digit, or of the mark or 'E' when that comes first.
     * Stays -1 when none is reached, as for "000".
     */
    private int mFirstDigit = -1;
    private int mDecimalPos = -1;
    private int mExpStart   = -1;
    private int mExpDigits  = 0;
    /**
     * Can become negative after normalize; "1200" normalizes to mantissa 12 with scale -2.
     */
    private int mScale      = 0;    // number of digits after mark
    private boolean mNonZero= false;// true => some digit is non-zero
    private int mFormat     = 0;    // cNR1, cNR2, cNR3


    /**
     * Creates an NRxReal with the given input NRx value.
     * <p>Please note that the input NRx value string is not
     * copied; instead, only a reference is created to the string.
     *
     * @param str input real number value
     *
     * @throws NumberFormatException the value is not in NR1, NR2 or NR3 form
     */
    public NRxReal(String str)
        throws NumberFormatException
    {
        mValue = str;
        // A null string throws NullPointerException in parseReal.
        mFormat = parseReal(mValue);
    }


    /**
     * Parses a real number string in NR1, NR2 or NR3 form.
     * This method is not intended for direct invocation by user-code.
     */
    protected int parseReal(String str)
        throws NumberFormatException
    {
        // The final state is never checked, so "", "-", "." and "1E" parse without exception.
        // hasDigits and hasExpDigits tell such input apart.
        int strLen = str.length();
        int state  = 0;  // initial state - sign allowed
        int digit  = 0;  // parsed digit value
        
        char c;          // next character being parsed
        int i;           // index of next character being parsed
        
        for (i = 0; i < strLen; ++i) {
            c = str.charAt(i);

            // finite-state parser:
            //
            // |  state             lookahead       new state        comment
            // |  -----             ---------       ---------        -------
            // |  0 (begin)         SPACE           0 (no change)    ignore leading space
            // |                    -               1 (sign)
            // |                    * (DIGIT        2 (int part)
            // |                       except 0)
            // |                    0               1 (sign)
            // |                    +               1
            // |                    PERIOD, COMMA   3 (decimal)
            // |                    E, e            5 (exponent sign)
            // |                    others          X (error)
            // |                                      
            // |  1 (sign)           * (DIGIT         2 (int part)
            // |                        except 0)
            // |                    0                1 (sign)
            // |                    PERIOD, COMMA    3 (decimal)
            // |                    E, e             5 (exponent sign)
            // |                    others           X (error)
            // |                                        
            // |  2 (int part)       * (DIGIT        2 (int part)
            // |                        except 0)
            // |                    0                2
            // |                    PERIOD, COMMA    3
            // |                    E, e             5
            // |                    others           X (error)
            // |                   
            // |  3 (decimal)       * (DIGIT        3
            // |                        except 0)
            // |                    0                3
            // |                    E, e             5 (exponent sign)
            // |                    others           X (error)
            // |   
            // |  4 (exponent)      E, e             5 (exponent sign)
            // |                    others           X (error)
            // |
            // |  5 (exponent sign) -                6 (exponent digits)
            // |                    +                6
            // |                    0                6
            // |                    * (DIGIT        6
            // |                    except 0)
            // |                    others           X (error)
            // |                       
            // |  6 (exponent dig)  * (DIGIT        6
            // |                       except 0)
            // |                    0                6
            // |                    others           X (error)

            switch (state)
            {
            // The cases fall through on purpose. A character that a state does not accept drops
            // into the next state and is tried there; break means the character was consumed.
            case 0:  // initial -- sign allowed
                if (c != SPACE) {
                    // state = sign?
                    state = 1;
                    if (c == MINUS) {
                        mContains |= C_NEG;
                        break;  // end case 0
                    }
                    else if( c == PLUS ) {
                        break;  // end case 0
                    }
                }
                else {
                    break;  // ignore leading space
                }
                // else state = digit
            case 1:
                // state = digit?
                if (Character.isDigit(c)) {
                    digit = Character.digit(c, 10);
                    // A zero before the first non-zero digit records that digits were seen, but it
                    // neither moves mFirstDigit nor counts in mDigits. "007" yields mFirstDigit at
                    // '7' and mDigits 1.
                    if (digit == 0) {
                        // record int part
                        mContains |= C_DIGIT;
                        break;  // end case 1
                    }
                }
                // else state = decimal
                state = 2;
                // mFirstDigit is set here even for a mark or 'E', which lets getMantissa detect an
                // all-zero integer part through mFirstDigit == mDecimalPos.
                mFirstDigit = i;
            case 2:
                if (Character.isDigit(c) == false ||
                    ((digit = Character.digit(c, 10)) < 0 || digit > 9))
                {
                    // state = decimal?
                    if (c == DOT || c == COMMA) {
                        mContains |= C_MARK;
                        mDecimalPos = i;  // position where marker found
                        state = 3;
                        break;  // end case 2
                    }
                    // else state = exponent
                }
                else {
                    // State 2 is reached only after a non-zero digit, so any digit here, zero
                    // included, belongs to a non-zero value.
                    mNonZero = true;
                    ++mDigits;
                    break;  // end case 2
                }
            case 3:
                if (Character.isDigit(c) && (digit = Character.digit(c, 10)) >= 0 && digit <= 9) {
                    // state = decimal
                    if (digit != 0) {
                        mNonZero = true;
                    }
                    // Fraction zeros are counted so that the scale includes them; "78.00" has
                    // scale 2.
                    ++mDigits;
                    break;
                }
                // else state = exponent
                state = 4;
            case 4:
                // state == exponent?
                if (c == 'E' || c =='e') {
                    mContains |= C_EXP;
                    state = 5;
                    break;
                }
                // else error
                throw new NumberFormatException();
            case 5:
                // state = exponent_digit?
                state = 6;
                if (c == MINUS) {
                    mContains |= C_EXP_NEG;
                    break;
                }
                else if (c == PLUS) {
                    break;
                }
                // else state = digit
            case 6:
                // state = digit?
                if (Character.isDigit(c) && (digit = Character.digit(c, 10)) >= 0 && digit <= 9) {
                    // mExpStart points at the first exponent digit, leading zeros included;
                    // getExponent strips them.
                    if (mExpDigits == 0) {
                        mExpStart = i;
                    }
                    ++mExpDigits;
                    break;
                }
                // else exit with error
                throw new NumberFormatException();
            default:
                break;
            }
            
        } // end for
        
        if (mDigits > 0) {
            mContains |= C_DIGIT;
        }
        if (mExpDigits > 0) {
            mContains |= C_EXP_DIG;
        }
        
        if (hasDecimalMark() && mDigits > 0) {
            // Digits after the mark are mDigits minus the integer digits (mDecimalPos -
            // mFirstDigit). For "12.34" this is 0 + 4 - 2 = 2, and for "-.78" it is 1 + 2 - 1 = 2.
            mScale = mFirstDigit + mDigits - mDecimalPos;
        }
        
        // An exponent makes the value NR3 whether or not a mark is present.
        if (hasExponent()) {
            return cNR3;
        }
        else if (hasDecimalMark()) {
            return cNR2;
        }
        else {
            return cNR1;
        }

    } // end parseReal


    /**
     * Removes zeroes from the end of the mantissa of this NRxNumber.
     * For example, 123.0 is transformed to 123 and 123.00 is
     * transformed to 123.
     */
    public void normalize()
    {
        if (isZero() || mDigits <= 0) {
            return; // no further work to do -- zero can have no trailing 0s.
        }
        // Index of the last mantissa digit. With a mark, the mark occupies one position before the
        // end; without one, the sum is one past the last digit. For "12.30", 0 + 4 points at the
        // final '0'.
        int i = mFirstDigit + mDigits;
        if (hasDecimalMark() == false) {
            --i;
        }
        do {
            char c = mValue.charAt(i);
            // The mark is stepped over without changing the counts, so zeros in the integer part
            // are dropped too. "100.0" ends with mDigits 1 and scale -2.
            if (c == DOT || c == COMMA) {
                --i;
                continue;
            }
            else if (Character.digit(c, 10) == 0) {
                --i;
                --mDigits;
                // Each removed zero lowers the scale, so mantissa * 10^-scale keeps the same
                // value.
                --mScale;
                continue;
            }
            else {
                // The loop always ends here: isZero was ruled out above, so a non-zero digit
                // remains.
                return;
            }
        }
        while (mDigits > 0);
    }


    /**
     * Returns true if the string contains any digits.  The string may not
     * contain a legal value if this method returns false.
     *
     * @return true indicates a positive integer number (possibly all zeroes;
     * possibly with higher-order zeroes); false indicates no digits (therefore,
     * the string does not represent a valid value in NR1, NR2 or NR3).
     */
    public final boolean hasDigits()
    {
        return (mContains & C_DIGIT) != 0;
    }


    /**
     * Returns true if the string contains any digits in the exponent field.
     * The string may not contain a legal value if this method returns false.
     *
     * @return true indicates a positive integer number (possibly all zeroes;
     * possibly with higher-order zeroes); false indicates no digits in the
     * exponent field.
     */
    public final boolean hasExpDigits()
    {
        return (mContains & C_EXP_DIG) != 0;
    }


    /**
     * Returns true if the string contains an exponent.  The exponent may be
     * all zeroes.  The exponent's digits are retrieved using the
     * {@link #getExponent} method.
     *
     * @return true indicates the 'E' (or 'e' ) character was 
     * encountered, and some digits may follow after it;
     * false indicates no exponent marker was found.
     */
    public final boolean hasExponent()
    {
        return (mContains & C_EXP) != 0;
    }


    /**
     * Returns true if the string contains a decimal mark (a period or comma).
     * Note: this doesn't mean that digits follow the decimal mark.
     * For example, 1. is a valid value in NR2.
     *
     * @return true indicates a decimal mark was found; false indicates
     * no decimal mark was found.
     */
    public final boolean hasDecimalMark()
    {
        return (mContains & C_MARK) != 0;
    }


    /**
     * Returns true if the value of the string is zero, without regard to writing
     * style.  For example, returns true for all of the following:
     * -0, +0, 000.00, -0.0E+575.
     *
     * @return true indicates the digits of the real number did not contain any 
     *         non-zero digit, or there are no digits; false indicates the
     *         value is non-zero.
     */
    public final boolean isZero()
    {
        return (mNonZero == false);
    }


    /**
     * Gets the mantissa of an NRx number.
     * The mantissa is defined as the digits that appear to the left
     * of the exponent symbol before unnecessary zeroes are dropped.
     *
     * <p>For example:
     * <table width=50%>
     * <tr> <td>"0"     </td> <td>(output:  "0")</td> </tr>
     * <tr> <td>"0."    </td> <td>(output:  "0")</td> </tr>
     * <tr> <td>".0"    </td> <td>(output:  "0")</td> </tr>
     * <tr> <td>"0.0"   </td> <td>(output:  "0")</td> </tr>
     * <tr> <td>".00"   </td> <td>(output:  "0")</td> </tr>
     * <tr> <td>"-.00"  </td> <td>(output: "-0")</td> </tr>
     * <tr> <td>"0.78"  </td> <td>(output:  "78")</td> </tr>
     * <tr> <td>"-.78"  </td> <td>(output: "-78")</td> </tr>
     * <tr> <td>"000"   </td> <td>(output:  "0")</td> </tr>
     * <tr> <td>"-000"  </td> <td>(output: "-0")</td> </tr>
     * <tr> <td>"000."  </td> <td>(output:  "0")</td> </tr>
     * <tr> <td>"-.118" </td> <td>(output: "-118")</td> </tr>
     * <tr> <td>"0.118" </td> <td>(output:  "118")</td> </tr>
     * <tr> <td>"-118." </td> <td>(output: "-118")</td> </tr>
     * <tr> <td>"-00.118"</td><td>(output: "-118")</td> </tr>
     * <tr> <td>"12"    </td> <td>(output:  "12")</td> </tr>
     * <tr> <td>"-12"   </td> <td>(output: "-12")</td> </tr>
     * <tr> <td>"001"   </td> <td>(output:  "1")</td> </tr>
     * <tr> <td>"01"    </td> <td>(output:  "1")</td> </tr>
     * </table>
     *
     * An empty String returns "0".  Values with no numeric digits
     * will return the digit "0".
     *
     * @return a numeric String representing the Mantissa.
     */
    public final String getMantissa()
    {
        return getMantissa(false);
    }

    /**
     * Gets the mantissa; in the XML schema format the sign of a non-zero
     * value is omitted.
     */
    private final String getMantissa(
        boolean xmlSchemaFormat)
    {
        // Selection in which "no numerics" (including zero numerics) = "0".
        if (mDigits <= 0 || isZero()) {
            // Zero keeps only its sign; "-0.00" gives "-0".
            return ((mContains & C_NEG) != 0) ? "-0" : "0";
        }

        int intStart = mFirstDigit;
        int intLen = mDigits;
        int decStart = -1;
        int decLen = 0;

        if (hasDecimalMark()) {
            // Cases in which the decimal point is first or the int part is all
            // zeros.
            if (mFirstDigit == mDecimalPos) {
                // Zeros right after the mark are skipped. ".0078" starts decStart at '7' and gives
                // "78", and scale 4 keeps the value.
                intLen = 0;  // Value is the decimal part e.g. ".378"
                decStart = mFirstDigit + 1;
                int z = 0;
                for ( ; z<mDigits
                        && Character.digit(mValue.charAt(decStart), 10) == 0;
                        ++z, ++decStart);
                decLen = mDigits - z;
            }
            // Decimal case with more normal flow
            else {
                // here the the firstDigit is not the decimal point
                intLen = mDecimalPos - mFirstDigit;
                // After normalize has dropped integer zeros, fewer digits remain than the distance
                // to the mark. "100.0" keeps only "1".
                if (intLen > mDigits) {
                    intLen = mDigits;
                }
                decStart = mDecimalPos + 1;
                decLen = mDigits - intLen;  // Lenght of the decimal part
            }
        }

        // n.n = where n is non-zero
        StringBuffer buf = new StringBuffer( intLen + decLen + 1 );
        
        // the sign is not output in the xml schema type representation;
        // the caller adds it
        if (xmlSchemaFormat == false
            && ((mContains & C_NEG) != 0)) {//if negative
            buf.append('-');
        }
        
        if (intLen > 0) {
            buf.append(mValue.substring(intStart, intStart+intLen));
        }
        if (decLen > 0) {
            // append the string representation of the decimal portion as
            // placed within within decimal point, although this is an int:
            // e.g. ".378" -> "378"
            buf.append(mValue.substring(decStart, decStart+decLen));
        }
        return buf.toString();
    }

    /**
     * Gets the position of the decimal mark in the input string.
     *
     * @return The position is the zero-index array of the input string that
     * indicates where the decimal mark is located.  If no mark is found, -1 is
     * returned.
     */
    public final int getDecimalMarkPosition()
    {
        return mDecimalPos;
    }
    
    /**
     * Gets the trimmed exponent of an NRx number.
     * The exponent is defined as the digits to the right of the exponent
     * symbol with leading zeroes dropped, preceded by "-" if negative.
     * A missing or all-zero exponent is denoted by "0".
     * 
     * @return exponent value.
     */
    public final String getExponent()
    {
        String value = "0";  // default: no value
        if (hasExponent() && mExpDigits > 0) {
            int offset = 0;
            while ((offset < mExpDigits) &&
                           (Character.digit(mValue.charAt(mExpStart+offset), 10)
                            == 0)) {
                ++offset;
            }
            if (offset < mExpDigits) {
                if ((mContains & C_EXP_NEG) != 0) {//if negative exp
                    value = "-" + mValue.substring(mExpStart+offset,
                                                   mExpStart + mExpDigits );
                }
                else {
                    value = mValue.substring(mExpStart+offset,
                                             mExpStart+mExpDigits);
                }
            }
            // else -- exp is all zeros -- default value will be returned
        }
        return value;
    }
    

    /**
     * Computes the scaled exponent.
     *
     * The scaled exponent is defined as the exponent value minus the scale of
     * the mantissa.
     * This may be required in some applications.
     * The scaled exponent is defined to work with the mantissa such that:
     * number = mantissa * 10^scaled-exponent.
     *
     * @return scaled exponent, i.e. -getScale() + getEponent(); "unsigned" if
     * positive, or "-" if negative.  Examples of scaled exponent values are: 
     * "50", "-12345".
     */
    public final String getScaledExponent()
    {
        String exp = getExponent();
        int scale = getScale();
        
        // With no exponent the result is just -scale; "1.25" gives "-2".
        if (exp.equals("0")) {
            // no adjustment is needed by exponent.
            return Integer.toString(-scale);
        }
        else if (scale == 0) {
            return exp;
        }
        else {
            int len = exp.length();
            // The long path is taken only for at most 18 digits, whose value is below 10^18, so
            // subtracting an int scale cannot overflow. "-" plus 18 digits is 19 characters and
            // still uses a long.
            boolean useBig = (len >= MAX_DIGITS &&
                              (exp.charAt(0) != MINUS || len > MAX_DIGITS));
            if (useBig == false) {
                // For "1.5E3", exponent 3 minus scale 1 gives "2", and mantissa 15 * 10^2 = 1500.
                return Long.toString(Long.parseLong(exp) - scale);
            }
            else {
                BigInteger expBig = new BigInteger(exp);
                BigInteger scaleBig = new BigInteger(Integer.toString(scale));
                return expBig.subtract(scaleBig).toString();
            }
        }
    }
    

    /**
     * Gets the scale of an NRx number.
     *
     * The scale is the number of digits to the right of the
     * decimal mark.  If "." or "," is not specified then
     * it is 0.
     * "0" will have a scale of 0.
     *
     * <p>For example:
     * <table width=50% border=1>
     * <caption align=left>Scale Values</caption>
     * <tr><td>getScale()</td> <td>value</td></tr>
     * <tr><td>3</td> <td>"-.573"</td></tr>
     * <tr><td>2</td> <td>".78"</td></tr>
     * <tr><td>2</td> <td>"-1.78"</td></tr>
     * <tr><td>0</td> <td>"78"</td></tr>
     * <tr><td>0</td> <td>""</td></tr>
     * <tr><td>0</td> <td>"-."</td></tr>
     * <tr><td>0</td> <td>"."</td></tr>
     * <tr><td>0</td> <td>"0"</td></tr>
     * <tr><td>0</td> <td>"+000"</td></tr>
     * <tr><td>2</td> <td>"78.00"</td></tr>
     * <tr><td>3</td> <td>"-.000"</td></tr>
     * <tr><td>6</td> <td>"456.123456"</td></tr>
     * <tr><td>0</td> <td>"+78E-3"</td></tr>
     * <tr><td>0</td> <td>"+78E+68"</td></tr>
     * <tr><td>0</td> <td>"78E3"</td></tr>
     * <tr><td>1</td> <td>"3.8E999999"</td></tr>
     * <tr><td>0</td> <td>"00333e-1"</td></tr>
     * </table>
     *
     * @return the number of digits after the decimal mark, reduced by the
     * number of trailing zeroes removed by {@link #normalize}.
     */
    public final int getScale()
    {
        return mScale;
    }

    public final int getFormat()
    {
        return mFormat;
    }

    public int compareTo(NRxReal r)
    {
        // compare zero to zero: a negative zero is less than a positive zero
        if ( this.isZero() && r.isZero() ) {
            int result = 0;
            if( (this.mContains & C_NEG) != 0 ) { // if negative sign
                --result;
            }
            if( (r.mContains & C_NEG) != 0 ) { // if negative sign
                ++result;
            }
            return result;
        }

        BigInteger b1 = new BigInteger(this.getMantissa());
        BigInteger b2 = new BigInteger(r.getMantissa());

        // Integer.parseInt throws NumberFormatException when the scaled exponent does not fit in
        // an int.
        int e1 = Integer.parseInt(this.getScaledExponent());
        int e2 = Integer.parseInt(r.getScaledExponent());
        
        int s1 = 0;
        int s2 = 0;
        
        // A positive exponent is multiplied into the mantissa, while zero or a negative exponent
        // becomes the BigDecimal scale. "1.5" and "15E-1" both compare as 15 with scale 1.
        if( e1 > 0 ) {
            b1 = b1.multiply(BigInteger.valueOf(10).pow(e1));
        }
        else {
            s1 = -e1;  // exponent is zero or negative
        }

        if( e2 > 0 ) {
            b2 = b2.multiply(BigInteger.valueOf(10).pow(e2));
        }
        else { 
            s2 = -e2;  // exponent is zero or negative
        }
        
        return new BigDecimal(b1, s1).compareTo(new BigDecimal(b2, s2));
    }


    /**
     * Returns the string representation of this NRxReal object.  NR1 and
     * NR2 values are returned as given; NR3 values are written without an
     * exponent by moving the decimal mark of the mantissa by the exponent.
     */
    // post-conditions:
    //   it is guaranteed that the string representation has length > 0.
    public String toString()
    {
        if (mDigits <= 0 || isZero()) {
            return ((mContains & C_NEG) != 0) ? "-0" : "0";
        }
        
        // NR1 and NR2 text is returned as given, with leading zeros, "+" and trailing zeros,
        // whether or not normalize was called.
        if (mFormat != cNR3) {
            // use input string as-is
            return mValue;
        }

        // mantissa without sign; the sign is added below
        String mantissa = getMantissa(true);
        // number of places the decimal mark moves to the left
        int expOffset = mScale - Integer.parseInt(getExponent());
        
        // expOffset is the number of places the mark moves left; "15E-1" has scale 0 and exponent
        // -1, so the offset is 1. An exponent outside the int range makes parseInt throw
        // NumberFormatException.
        if (expOffset == 0) {
            // no adjustment is needed
            return ((mContains & C_NEG) != 0) ?
                        "-" + mantissa :
                        mantissa;
        }

        // decPos is the number of mantissa digits before the mark. "15E-1" gives 1 and "1.5";
        // "15E-2" gives 0 and "0.15".
        int decPos = mantissa.length() - expOffset;
        
        if( decPos == 0 ) {
            return ((mContains & C_NEG) != 0) ?
                       "-0." + mantissa :
                       "0."  + mantissa;
        }

        StringBuffer val;
        
        // concatenate sign, mantissa, and back-end zeroes, if needed, 
        // and decimal mark
        if( decPos > 0 ) {
            val = new StringBuffer(mantissa);
            // Zeros are appended only when expOffset is negative. decPos then exceeds the mantissa
            // length, so no mark is inserted; "1.5E3" gives "1500".
            for (int i=0; i< -expOffset; ++i) {
                val.append('0');
            }
            if (mantissa.length() > decPos) {
                val.insert(decPos, '.');
            }
            if ((mContains & C_NEG) != 0) {
                // negative
                val.insert(0, '-');  // C_NEG
            }
        }
        else {
            // Capacity accounts for "0.", any omitted zeroes, and the
            // mantissa:        3        + (-pos)      +  val.length()
            val = new StringBuffer( 3 - decPos + mantissa.length());
            // add sign, if needed
            val.append((mContains & C_NEG) != 0 ? "-0." : "0.");
            // "15E-4" has decPos -2 and gives "0.0015".
            for (int i=0; i<-decPos; ++i) {
                // write omitted zeroes between decimal mark and mantissa
                val.append('0');
            }
            val.append(mantissa);
        }
            
        return val.toString();
    }

} // end class NRxReal
