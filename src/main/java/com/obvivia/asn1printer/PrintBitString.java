/*
 * Prints a bit string either as a set of bit names or as a binary literal. If the type defines
 * named bits and every set bit has a name, it writes {name, name} and returns. Otherwise it writes
 * the bits as '...'B, grouped by eight and cut to the printer's truncation limit. Errors go to the
 * printer's error reporting.
 */
package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.TypeInfo;

import java.io.PrintWriter;

class PrintBitString
    extends DataPrinterPrimitive
{
    static DataPrinterPrimitive getInstance() { return c_primitive; }

    void print(DataPrinter printer, AbstractData data, TypeInfo type, PrintWriter pw)
        throws DataPrinterException
    {
        try
        {
            // This flag is reused: first it means "all set bits are named", and later it means
            // "the whole value fits".
            boolean print_value = true;

            BitString bit_string = (BitString)data;
            BitStringInfo bit_string_type = (BitStringInfo)type;
            int size = bit_string.getSize();
            int i;
	
            if (bit_string_type.hasNamedBits())
            {
                MemberList named_bits = bit_string_type.getNamedBits();
                for (i = 0; i < size; i++)
                {
                    if (bit_string.getBit(i))
                    {
                        // A single set bit with no name forces the binary form for the whole
                        // value.
                        if (named_bits.getIndex(i) == -1)
                        {
                            print_value = false;
                            break;
                        }
                    }
                }
                if (print_value)
                {
                    String strings = null;
                    boolean first = true;

                    // With no bits set, this prints {}.
                    pw.print("{");
                    try
                    {
			for (i = 0; i < size; i++)
                        {
                            if (bit_string.getBit(i))
                            {
                                strings = named_bits.getMemberName(i);
                                
                                if (first)
                                    first = false;
                                else
                                    pw.print(", ");
                                     
                                pw.print(strings);
                            }
                        }
                    }
                    finally
                    {
                        // Written in finally so the brace closes even when a name lookup throws.
                        pw.print('}');
                    }
                    return;
                }
	    }

            // A limit of zero or less means no truncation. For example, a limit of 16 with 20 bits
            // prints the first 16 bits and then the marker.
            int chop = printer.getTruncationLimit();
            if ((chop > 0) && (size > chop))
            {
                size = chop;
                print_value = false;
            }
            else
                print_value = true;

            pw.print("'");

            try
            {
		for (i = 0; i < size; i++)
                {
                    // A space goes before every eighth bit after the first, so ten bits print as
                    // eight digits, a space, then two digits.
                    if (i > 0)
                        if (i % 8 == 0)
                            pw.print(' ');

                    if (bit_string.getBit(i))
                        pw.print('1');
                    else
                        pw.print('0');
                }
            }
            finally
            {
                pw.print("'B");
            }

            if (!print_value)
                pw.print(" -- truncated --");
        }
        catch (Exception e)
        {
            printer.reportError(e, null, pw);
        }
    }

    static DataPrinterPrimitive c_primitive = new PrintBitString();
}
