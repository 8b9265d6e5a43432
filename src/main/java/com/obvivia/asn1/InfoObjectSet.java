package com.obvivia.asn1;

import com.obvivia.metadata.MetadataException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <B>Information object set "shell"</BR>
 *
 * This class is an extension of the <I><B>SequenceOf</B></I> class.</BR>
 *
 * Base class for user-defined information object set classes.<P>
 *
 */
public abstract class InfoObjectSet
	extends SequenceOf
{

	/**
	 * *** PROTECTED CLASS FIELDS ***
	 */
	protected int     mFlags       = 1;
	/**
	 * Bit tested by isExtensible. mFlags starts at 1, so a set built with the no-argument
	 * constructor is extensible.
	 */
	protected static final int cEXTENSIBLE = 1;
	protected String  mModName     = null;
	protected String  mOsetName    = null;


	/**
	 * Creates an <I><B>InfoObjectSet</B></I> object that can contain any
	 * type of information object.<P>
	 *
	 */
	public InfoObjectSet()
	{
	}


	/**
	 * Initializes an <I><B>InfoObjectSet</B></I> object with the specified
	 * information objects and its extensibility in one operation.<P>
	 *
	 * @param   members                 the information objects to assign to
	 *                                  the information object set.
	 *
	 * @param   ext                     the extensibility flag for
	 *                                  the information object set (as declared
	 *                                  in the ASN.1 specification).
	 */
	public InfoObjectSet( InfoObject[] members, int ext )
	{
		super( (AbstractData[])members );
		// The whole flag word is replaced by ext. Passing 0 makes the set non-extensible, and
		// addElement and insertElement then ignore later additions.
		mFlags   = ext;
	}

	/**
	 * Initializes an <I><B>InfoObjectSet</B></I> object with the specified
	 * information objects, extensibility, module name and set name.<P>
	 */
    public InfoObjectSet( InfoObject[] members, int ext, String mod,
                                                                 String name )
	{
        
		// The names are only stored. getName handles null values.
		this(members, ext);
		mModName = mod;
		mOsetName = name;
	}

	/**
	 * Returns whether or not an information-object set is extensible.<P>
	 *
	 * @return  true if the set is extensible, false if it is not.
	 */
	public boolean isExtensible()
	{
		return (mFlags & cEXTENSIBLE) != 0;
	}

	/**
	 * Returns the module qualified name for the information-object set.<P>
	 *
	 * For example, if the name of the information-object set is "<B>Upd</B>"
	 * and "<B>PersonnelRecord</B>" is the name of the module to which this
	 * set belongs, then <B>PersonnelRecord.Upd</B> will be returned.<P>
	 *
	 */
	public String getName()
	{
		// With no set name the result is "anonymous" even if a module name is set. With no module
		// name only the set name is returned.
		if (mOsetName == null)
			return "anonymous";
		if (mModName == null)
			return mOsetName;

		StringBuffer b = new StringBuffer();
		b.append(mModName).append('.').append(mOsetName);
		return b.toString();

	}

	/**
	 * Returns the objects whose field at index matches value, or null when none match; an empty
	 * enumeration is never returned. A non-null table is searched instead of this set's own
	 * elements.
	 */
	public Enumeration lookup( 
		Enumeration table, int index, AbstractData value )
		throws MetadataException
	{
		// An index of -1 or a null value can match nothing.
		if (index == -1 || value == null)
			return null;

		Enumeration elements = table != null ? table : elements();
		if (elements == null)
			return null;

		// For an open type, the class name of its decoded value is
		// compared with the class name of each object's field instead of
		// comparing the values themselves.
		String classname = null;
		if (value instanceof OpenType)
		{
			AbstractData decodedValue;
			decodedValue = ((OpenType)value).getDecodedValue();
			if (decodedValue == null)
				return null;
			try
			{
				classname = decodedValue.getTypeInfo().getClassName();
				if (classname == null)
					return null;
			}
			catch (Exception e)
			{
				// Failures while reading type metadata are rethrown as MetadataException.
				throw new MetadataException(e.toString());
			}
		}

		Vector objects = new Vector();
		while (elements.hasMoreElements())
		{
			InfoObject obj = (InfoObject)elements.nextElement();
			AbstractData component = obj.getComponent(index);

			// Objects lacking this field are skipped
			if (component == null)
				continue;

			String classname2 = null;
			if (component instanceof ASN1Type)
			{
				// Only ASN1Type components get a class name. Other components keep null and fall
				// back to value comparison in sameData.
				try { classname2 = component.getTypeInfo().getClassName(); }
				catch (Exception e)
				{
					throw new MetadataException(e.toString());
				}
			}

			if (sameData(value, classname, component, classname2))
				objects.addElement(obj);
		}

		return objects.size() > 0 ? objects.elements() : null;
	}

	private boolean sameData( AbstractData a, String aclass, 
		AbstractData b, String bclass )
	{
		// The same reference matches at once. If exactly one side has a class name the two never
		// match, so an open-type value only matches fields that also carry a class name.
		if (a == b)
			return true;

		// When both class names are known, comparing them is enough.
		if (aclass != null && bclass != null)
			return aclass.equals(bclass);
		else if (aclass != null || bclass != null)
			return false;

		// Without class names the values themselves are compared.
		return a.abstractEqualTo(b);
	}

	/**
	 * Adding to a non-extensible set does nothing and raises no error.
	 */
	public void addElement( AbstractData obj )
	{
		// Only extensible sets accept new elements.
		if (isExtensible())
			super.addElement(obj);
	}

	public void insertElement( AbstractData obj, int index )
	{
		if (isExtensible())
			super.insertElement(obj, index);
	}

	/**
	 * Removal and replacement are allowed whether or not the set is extensible.
	 */
	public void removeElement( AbstractData obj )
	{
		super.removeElement(obj);
	}

	public void setElement( AbstractData element, int index )
	{
		super.setElement(element, index);
	}

	public AbstractData getElement( int index )
	{
		return super.getElement(index);
	}

}
