package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractReal;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.NRxReal;

import java.io.IOException;

/**
 * E-XER primitive codec for ASN.1 REAL data (the binary and mixed forms; the decimal form
 * tells its special values in {@link EXerDecimalReal}).
 * <p>
 * A number is written as its mantissa with the trailing zeros dropped and, unless it is 0, the
 * exponent after "E" (2.5 as <code>25E-1</code>); zero as <code>0</code> or <code>-0</code>. The
 * special values are the empty elements <code>&lt;PLUS-INFINITY/&gt;</code>,
 * <code>&lt;MINUS-INFINITY/&gt;</code> and <code>&lt;NOT-A-NUMBER/&gt;</code>, or, with
 * MODIFIED-ENCODINGS, the texts <code>INF</code>, <code>-INF</code> and <code>NaN</code>
 * (X.693). The decoder takes either form.
 */
class EXerReal extends EXerPrimitive
{
/**
 * Get codec singleton object.
 */
static EXerPrimitive getInstance() { return c_primitive; }

/**
 * The names of the special values in element form and in text form, indexed by the codes of
 * detectSpecialValue.
 */
private static final String[] cELEMENT_NAMES = { "PLUS-INFINITY", "MINUS-INFINITY", "NOT-A-NUMBER" };
private static final String[] cTEXT_NAMES = { "INF", "-INF", "NaN" };

/**
 * Returns 0 for +INF, 1 for -INF, 2 for NaN, 3 for negative zero, 4 for positive zero and 5 for
 * an ordinary value.
 */
protected int detectSpecialValue(AbstractReal value)
{
    double d = value.doubleValue();

    if (Double.isNaN(d)) return 2;
    if (d == Double.POSITIVE_INFINITY) return 0;
    if (d == Double.NEGATIVE_INFINITY) return 1;
    if (d == 0.0) return (Double.doubleToLongBits(d) == Double.doubleToLongBits(-0.0D)) ? 3 : 4;
    return 5;
}

protected void encode(EXerCoder coder, AbstractData value, TypeInfo td, EXerWriter xml)
    throws EncoderException
{
    try
    {
        AbstractReal real = (AbstractReal)value;
        XTags tags = coder.getXERInstructions(td);
        boolean modified = (tags != null) && tags.isModifiedEncodings();
        int special = detectSpecialValue(real);
        String text;

        if (special <= 2)
            text = modified ? cTEXT_NAMES[special] : cELEMENT_NAMES[special];
        else if (special == 3)
            text = "-0";
        else if (special == 4)
            text = "0";
        else
        {
            NRxReal nrx = new NRxReal(real.decimalValue());
            nrx.normalize();
            String exp = nrx.getScaledExponent();
            text = (nrx.isZero() || exp.equals("0")) ? nrx.getMantissa()
                : nrx.getMantissa() + "E" + exp;
        }

        if (coder.tracingEnabled())
            coder.trace(new EXerTraceContents(text));

        if (special <= 2 && !modified)
            xml.emptyElement(text, null);
        else
            xml.characters(text);
    }
    catch (Exception e)
    {
        throw EncoderException.wrapException(e);
    }
}

protected AbstractData decode(EXerCoder coder, AbstractData value, TypeInfo td,
    EXerReader xml) throws DecoderException, IOException
{
    AbstractReal real = (AbstractReal)value;
    String text;
    int token = coder.nextToken(xml, coder.isInList() ? 0x80 : 0x59);

    // start tag or empty-element tag: a special value in element form
    if (token == 4 || token == 9)
    {
        if (coder.mTag.numberOfAttributes() > 0)
            coder.checkAttributes(td, coder.getXERInstructions(td));
        text = coder.getTagToken().getName();
        if (token == 4)
            coder.decodeEndTag(xml, text);
        if (!text.equals(cELEMENT_NAMES[0]) && !text.equals(cELEMENT_NAMES[1])
            && !text.equals(cELEMENT_NAMES[2]))
            throw new DecoderException(ExceptionDescriptor._xml_item_mismatch, null, "REAL");
    }
    else if (token == 7)
        text = coder.getStringToken();
    else
        throw new DecoderException(ExceptionDescriptor._xml_item_mismatch, null, "REAL");

    try
    {
        if (text.equals(cELEMENT_NAMES[0]) || text.equals(cTEXT_NAMES[0]))
            real.setValue(Double.POSITIVE_INFINITY);
        else if (text.equals(cELEMENT_NAMES[1]) || text.equals(cTEXT_NAMES[1]))
            real.setValue(Double.NEGATIVE_INFINITY);
        else if (text.equals(cELEMENT_NAMES[2]) || text.equals(cTEXT_NAMES[2]))
            real.setValue(Double.NaN);
        else
        {
            // The number must be a realnumber; the decimal form keeps the text as it is.
            new NRxReal(text);
            real.setValue(text.equals("-0") ? "-0.0" : text);
        }
    }
    catch (NumberFormatException e)
    {
        throw new DecoderException(ExceptionDescriptor._xml_invalid_num, null, text);
    }

    if (coder.tracingEnabled())
        coder.trace(new EXerTraceContents(text));

    return real;
}

static EXerPrimitive c_primitive = new EXerReal();
}
