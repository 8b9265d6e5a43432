package com.obvivia.asn1;

import java.io.PrintWriter;

/**
 * Implemented by a value class that adds its own text around its value when
 * the value is printed with the
 * {@link com.obvivia.asn1printer.DataPrinter DataPrinter}.
 */
public interface Printable
{
    /**
     * Called by the printer before (<code>phase</code> 0) and after
     * (<code>phase</code> 1) it prints the value.
     *
     * @param phase  0 before the value is printed, 1 after it.
     * @param out    the writer the value is printed to.
     *
     * @return for phase 0, zero to have the value printed (and this method
     *         called again with phase 1), or any other number to leave the
     *         value out; the result for phase 1 is ignored.
     */
    public int print(int phase, PrintWriter out);
}
