/*
 * Writes REAL values in XER. NaN and the two infinities become the empty elements NOT-A-NUMBER,
 * PLUS-INFINITY and MINUS-INFINITY, positive and negative zero are written as the text 0 and -0,
 * and every other value takes its text from decimalValue and passes it through toCanonicXER. Each
 * branch traces its value first when tracing is on.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractReal;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

public class XerBinaryReal extends XerReal {

    public static XerBinaryReal c_primitive = new XerBinaryReal();

    protected XerBinaryReal() {
        super();
    }

    public void encode(XerCoder coder, AbstractData data, TypeInfo info,
                       XerWriter writer) throws EncoderException, IOException {
        double d = ((AbstractReal) data).doubleValue();
        if (Double.isNaN(d)) {
            if (coder.tracingEnabled()) {
                coder.trace(new XerTraceContents("NOT-A-NUMBER"));
            }
            writer.emptyElement("NOT-A-NUMBER");
        } else if (Double.doubleToLongBits(d) == Double.doubleToLongBits(0.0D)) {
            if (coder.tracingEnabled()) {
                coder.trace(new XerTraceContents("0.0"));
            }
            writer.write('0');
        } else if (Double.doubleToLongBits(d) == Double
                .doubleToLongBits(-0.0D)) {
            if (coder.tracingEnabled()) {
                coder.trace(new XerTraceContents("-0.0"));
            }
            writer.write('-');
            writer.write('0');
        } else if (d == Double.POSITIVE_INFINITY) {
            if (coder.tracingEnabled()) {
                coder.trace(new XerTraceContents("PLUS-INFINITY"));
            }
            writer.emptyElement("PLUS-INFINITY");
        } else if (d == Double.NEGATIVE_INFINITY) {
            if (coder.tracingEnabled()) {
                coder.trace(new XerTraceContents("MINUS-INFINITY"));
            }
            writer.emptyElement("MINUS-INFINITY");
        } else {
            String s = ((AbstractReal) data).decimalValue();
            if (coder.tracingEnabled()) {
                coder.trace(new XerTraceContents(s));
            }
            writer.write(toCanonicXER(s));
        }
    }
}
