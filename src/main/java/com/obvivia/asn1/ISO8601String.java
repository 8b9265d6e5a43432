package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TimeInfo;
import com.obvivia.metadata.TypeInfo;

/**
 * Represents the ASN.1 TIME type (X.680 clause 38) by the text of its values:
 * a date, a time of day, a date and time, a duration, an interval or a
 * recurring interval, as ISO 8601 writes them, for example
 * <code>"2008-02-15T12:30:00Z"</code> or <code>"R/2008-01-01/P1M"</code>.
 * <p>
 * The text is kept as given; {@link GenericISO8601Value} parses it into its
 * components.
 */
public class ISO8601String extends AbstractString16
{
    /**
     * Universal tag 14, the ASN.1 tag for TIME. No property settings are fixed
     * by the type itself.
     */
    private static final TimeInfo c_typeinfo = new TimeInfo(
        new Tags(new short[]{
            14
        }),
        new QName("com.obvivia.asn1", "ISO8601String"),
        new QName("builtin", "TIME"),
        0, null, null, null
    );

    /**
        The constructor that takes no arguments.
     */
    public ISO8601String()
    {
        super();
    }

    /**
        The constructor that takes the text of the time value.
    @param strValue The initial value of this component.
     */
    public ISO8601String(String strValue)
    {
        super.setValue(strValue);
    }

    /**
     * Visitor pattern implementation.
     *
     * @param v A visitor whose methods handle a particular class.
     *
     * @return An object specific to a given visitor implementation.
     */
    public Object selectPrimitive(AbstractDataVisitor v)
    {
        return(v.getPrimitive(this));
    }

    /**
     *  Obtains a constant reference to the {@link TypeInfo} object
     *  representing the corresponding ASN.1 type.
     */
    public TypeInfo getTypeInfo()
    {
        return(c_typeinfo);
    }

    /**
     *  For internal use only.
     */
    public static TypeInfo getStaticTypeInfo()
    {
        return(c_typeinfo);
    }

    /**
     *   INTERNAL-use-only-method
     */
    public final TypeInfo getBuiltinTypeInfo()
    {
        return(c_typeinfo);
    }
}
