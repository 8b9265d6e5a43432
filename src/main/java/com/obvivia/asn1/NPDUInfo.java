package com.obvivia.asn1;

import com.obvivia.util.ExceptionDescriptor;

/**
 * <B>Information about an 'Open-Type'-containing PDU</B></BR>
 *
 * Extension of the <I><B>PDUInfo</B></I> class backed by the native
 * JOSS library.<P>
 *
 * @see         PDUInfo
 */
public class NPDUInfo extends PDUInfo
{
    public static NPDUInfo info = null; // instance of NPDUInfo

    static
    {
        try
        {
            // If the native library cannot be loaded the class fails to initialize and info is
            // never created.
            System.loadLibrary("JOSS");
        }
        catch (Throwable t)
        {
            System.out.println( ExceptionDescriptor._uae2.getMessage() );
            throw new ExceptionInInitializerError(t);
        }
        info = new NPDUInfo();
    }

    protected NPDUInfo()
    {
        super();
    }

    void attach( ASN1Project project )
    {
        // The one-argument form always passes true.
        attach(project, true);
    }

    native void attach( Object project, boolean b );
}
