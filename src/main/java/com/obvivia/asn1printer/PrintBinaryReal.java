package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractReal;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.PrintWriter;

final class PrintBinaryReal
    extends DataPrinterPrimitive
{
    static DataPrinterPrimitive getInstance() { return c_primitive; }

    void print(DataPrinter printer, AbstractData data, TypeInfo type, PrintWriter pw)
        throws DataPrinterException
    {
        try
        {
            long exponent;
            double real_value = ((AbstractReal)data).doubleValue();

            // Bit patterns are compared because == treats +0.0 and -0.0 as equal, and they must
            // print differently.
            if ((Double.doubleToLongBits(real_value)) == Double.doubleToLongBits(0))
            {
                pw.print("0");
            }
            else if ((Double.doubleToLongBits(real_value)) == Double.doubleToLongBits(-(double)0))
            {
                pw.print("-0");
            }
            else if (Double.isNaN(real_value))
            {
                pw.print("NOT-A-NUMBER");
            }
            else if (real_value == Double.POSITIVE_INFINITY)
            {
                pw.print("PLUS-INFINITY");
            }
            else if (real_value == Double.NEGATIVE_INFINITY)
            {
                pw.print("MINUS-INFINITY");
            }
            else
            {
                // The sign bit is masked out of both fields, so the shift on the characteristic
                // gives 0..2046 here; 2047 was already handled as NaN or infinity.
                long bits = Double.doubleToLongBits(real_value);
                long internal_mantissa = (bits & 0x000FFFFFFFFFFFFFL);
                long characteristic = ((bits & 0x7FF0000000000000L) >> 52);

                if (characteristic > 0)
                {
                    // A normal number has an implicit leading 1, so value = mantissa * 2^exponent.
                    // Example: 1.0 gives characteristic 1023, mantissa 2^52 and exponent -52.
                    internal_mantissa |= 0x0010000000000000L;
                    exponent = (characteristic - 1023 - 52);
                }
                else
                {
                    if (internal_mantissa == 0)
                        throw new DataPrinterException(ExceptionDescriptor._internal_error,
                                                       null, null);
                    // A subnormal has no implicit bit and a fixed exponent of -1074; a zero
                    // mantissa here would mean zero, which was handled above.
                    exponent = (characteristic - 1023 + 1 - 52);
                }

                /*
                 * Begin the process of producing a canonical realization of
                 * the value.  To do this we need to find the mantissa of
                 * the value in the smallest possible representation.
                 *
                 * The first step of this process is to drop trailing zero
                 * bytes of the mantissa by shifting right 8 bits at a time
                 * as long as all of these bits are zero.
                 */

                while ((internal_mantissa & 0xff) == 0)
                {
                    // The mantissa is nonzero at this point, so both loops end. Example: 1.0
                    // reduces to mantissa 1, exponent 0, and 0.75 to mantissa 3, exponent -2.
                    internal_mantissa = internal_mantissa >> 8;
                    exponent += 8;
                }

                /*
                 * Then drop the remaining trailing zero bits one at a time
                 * until the lowest bit is not zero.
                 */

                while ((internal_mantissa & 1) == 0)
                {
                    internal_mantissa = internal_mantissa >> 1;
                    exponent++;
                }

                /*
                 * Output the mantissa to the stream.
                 */

                pw.print("{");
                try
                {
                    pw.print(" mantissa ");
                    // The sign is taken from the sign bit because the mantissa was built without
                    // it.
                    if (bits < 0)
                        pw.print("-");
                    pw.print(internal_mantissa);
                    pw.print(", base 2, exponent ");
                    pw.print(exponent);
                }
                finally
                {
                    // The closing brace is written even if printing the fields fails, so the
                    // braces in the output stay balanced.
                    pw.print(" }");
                }
            }
        }
        catch (Exception e)
        {
            printer.reportError(e, null, pw);
        }
    }

    static DataPrinterPrimitive c_primitive = new PrintBinaryReal();
}
