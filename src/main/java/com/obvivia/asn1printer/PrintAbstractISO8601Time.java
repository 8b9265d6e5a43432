/*
 * Prints an ISO 8601 time value as a double-quoted string through one shared instance, and passes
 * any failure to the printer's error reporting.
 */
package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ISO8601TimeFormat;

import java.io.PrintWriter;

final class PrintAbstractISO8601Time
	extends DataPrinterPrimitive
{
	static DataPrinterPrimitive getInstance() { return c_primitive; }

	void print(DataPrinter dp, AbstractData data, TypeInfo type, PrintWriter pw)
		throws DataPrinterException
	{
        try
        {
	    // Formatting runs before the opening quote is written, so a failure leaves no partial
	    // quoted text in the output.
	    String time = ISO8601TimeFormat.formatAbstractISO8601Time((AbstractISO8601Time)data);
	    pw.print('"');
	    pw.print(time);
	    pw.print('"');
	}
        catch (Exception e)
        {
            dp.reportError (e, null, pw);
        }
    }

    static DataPrinterPrimitive c_primitive = new PrintAbstractISO8601Time();
}
