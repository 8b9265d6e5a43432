package com.obvivia.asn1;

import com.obvivia.metadata.Fields;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoderElement;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;

/**
 * <B>INSTANCE OF type</B></BR>
 *
 * This class is an extension of the <I><B>Sequence</B></I> class.</BR>
 *
 * It is further specialized as a base class for user-derived classes. An
 * 'INSTANCE OF' ASN.1 type within a module is converted to a class extending this class.<P>
 *
 */
public class InstanceOf
	extends Sequence
{

	/**
	 * *** INITIALIZATION OF SPECIFICATION CACHE FOR RUNTIME ***
	 */
	private static final SequenceInfo c_typeinfo;

	static {
		// Describes two components: "type-id" at index 0 and "value" at index 1. The tag decoders
		// map tag 0x6 to component 0 and tag 0x8000 to component 1, so these indices must stay in
		// step with createInstance and mComponents.
		c_typeinfo = new SequenceInfo(
new Tags(new short[]
{
	(short)0x8
}), 
new QName("com.obvivia.asn1","InstanceOf"), 
new QName("builtin","INSTANCE OF"), 
2, 
null, /*no user-defined properties */
	new Fields(new SequenceFieldInfo[]
	{
		new SequenceFieldInfo(
			new TypeInfoRef(new QName("com.obvivia.asn1","ObjectIdentifier")),
				"type-id", 
				0, 
				0x2,
				null)
		, 
	    	new SequenceFieldInfo(
			new TypeInfoRef(new TypeInfo(
				new Tags(new short[]
				{
					(short)0x8000
				}),
				new QName("com.obvivia.asn1","OpenType"),
				new QName("builtin","OpenType"),
				2,
				null)),
				"value", 
				1, 
				0x2,
				null)
}),
	0x0,
new TagDecoders(
		new TagDecoder[]{
			new TagDecoder(new TagDecoderElement[] {
			new TagDecoderElement((short)0x6,0)
		}),
		new TagDecoder(new TagDecoderElement[] {
			new TagDecoderElement((short)0x8000,1)
		})
	}),
	0x0);
	}

	/**
	 * *** TYPE INFORMATION ACCESS METHODS ***
	 */
	public TypeInfo getTypeInfo()
	{
		return c_typeinfo;
	}

	public static TypeInfo getStaticTypeInfo()
	{
		return c_typeinfo;
	}

	public final TypeInfo getBuiltinTypeInfo()
	{
		return c_typeinfo;
	}

	/**
	 * The index must be 0 or 1, in the field order above. Any other index throws InternalError.
	 */
	public AbstractData createInstance( int index )
	{
		switch (index)
		{
			case 0:
				return new ObjectIdentifier();
			case 1:
				return new OpenType();
			default:
				break;
		}
		throw new InternalError("AbstractCollection.createInstance()");
	}

	/**
	 * *** SEQUENCE BODY ***
	 */

	public InstanceOf()
	{
		super();
		// One slot per field. Both stay null until set or until initComponents runs.
		mComponents = new AbstractData[2];
		mComponents[0] = null;
		mComponents[1] = null;
	}

	/**
	 * *** CONVENIENCE CONSTRUCTORS FOR SEQUENCE FIELDS ***
	 */
	public InstanceOf( ObjectIdentifier type_id
, OpenType value
)
	{
		super();
		mComponents = new AbstractData[2];
		mComponents[0] = null;
		mComponents[1] = null;
		setType_id(type_id
);
		setValue(value
);
	}

	/**
	 * Overwrites both slots with fresh empty values and discards anything already set.
	 */
	public void initComponents()
	{
		mComponents[0] = new ObjectIdentifier();
		mComponents[1] = new OpenType();
	}


	/**
	 * *** FIELD ACCESS METHODS ***
	 */

	public ObjectIdentifier getType_id()
	{
		return (ObjectIdentifier)mComponents[0];
	}

	public void setType_id(ObjectIdentifier val)
	{
		mComponents[0] = val;
	}

	public OpenType getValue()
	{
		return (OpenType)mComponents[1];
	}

	public void setValue(OpenType val)
	{
		mComponents[1] = val;
	}

	public final Object selectPrimitive( AbstractDataVisitor v )
	{
		return v.getPrimitive( this );
	}
}
