package com.obvivia.asn1;

/**
	The TestValue class is a wrapper for values used for interoperability 
	testing. This class is only used for testing purposes and
	should never be used in normal applications. 
*/
public class  TestValue
{
	/**
	 * Always set before init runs, in every constructor.
	 */
	private AbstractData mValue;
	private String mValueName;
	private String mValueClass;
    private int mValueIndex;

	/**
		The constructor that takes a boolean value. The value is used to create an 
	    instance of the TestValue class. 
	*/
	public TestValue(boolean value, String valueName, String valueClass, int valueIndex)
	{
    	try {
            // valueClass must name a class that has a no-argument constructor and is a BOOLEAN.
            // The instance is created by reflection.
            BOOLEAN typeObject = (BOOLEAN) Class.forName(valueClass).newInstance();
            typeObject.setValue(value);
            setValue(typeObject);
            init(valueName, valueClass, valueIndex);
        } catch (Exception exc) {
          // Any failure ends up here as the same InternalError: class not found, wrong type,
          // failed instantiation or setValue. The cause is not attached.
          throw new InternalError(
            "error locating the class " + valueClass + "!");
        }
	}

	/**
		The constructor that takes a int value. The value is used to create an 
	    instance of the TestValue class. 
	*/
    public TestValue(int value, String valueName, String valueClass, int valueIndex)
	{
    	try {
            // valueClass must name an INTEGER subclass that has a no-argument constructor.
            INTEGER typeObject = (INTEGER) Class.forName(valueClass).newInstance();
            typeObject.setValue(value);
            setValue(typeObject);
            init(valueName, valueClass, valueIndex);
        } catch (Exception exc) {
          throw new InternalError(
            "error locating the class " + valueClass + "!");
        }
	}
	
	/**
		The constructor that takes a double value. The value is used to create an 
	    instance of the TestValue class. 
	*/
    public TestValue(double value, String valueName, String valueClass, int valueIndex)
	{
    	try {
            // valueClass must name a Real subclass that has a no-argument constructor.
            Real typeObject = (Real) Class.forName(valueClass).newInstance();
            typeObject.setValue(value);
            setValue(typeObject);
            init(valueName, valueClass, valueIndex);
        } catch (Exception exc) {
          throw new InternalError(
            "error locating the class " + valueClass + "!");
        }
	}

	/**
		The constructor that takes an AbstractData value. The value is used to create an 
	    instance of the TestValue class. 
	*/
    public TestValue(AbstractData value, String valueName, String valueClass, int valueIndex)
	{
        // No reflection happens here. valueClass is only recorded and is never checked against the
        // value's type.
        setValue(value);
        init(valueName, valueClass, valueIndex);
	}

    /**
    	Initialize the private parts of this object. 
    @param valueName The value name passed to the TestValue 
           constructor.
    @param valueClass The value class passed to the TestValue 
           constructor.
    @param valueIndex The value index passed to the TestValue 
           constructor.
    */
    private void init(String valueName, String valueClass, int valueIndex)
	{
	  // Stores the three labels exactly as given; null is accepted for the name and class.
	  setValueName(valueName);
	  setValueClass(valueClass);
      setValueIndex(valueIndex);
	}

	/**
		The method that sets the mValue instance variable. 
	*/
	public void setValue(AbstractData value)
	{
		mValue = value;
	}

	/**
		The method that sets the mValueName instance variable. 
	*/
	public void setValueName(String valueName)
	{
		mValueName = valueName;
	}

	/**
		The method that sets the mValueClass instance variable. 
	*/
	public void setValueClass(String valueClass)
	{
		mValueClass = valueClass;
	}
    
    /**
    	The method that sets the mValueIndex instance variable. 
    */
    public void setValueIndex(int valueIndex)
    {
    	mValueIndex = valueIndex; 
    }

    /**
    	The method that gets the mValue instance variable. 
    */
    public AbstractData getValue()
    {
    	return mValue;
    }
    
    /**
    	The method that gets the mValueName instance variable. 
    */
    public String getValueName()
    {
    	return mValueName;
    }
    
    /**
    	The method that gets the mValueClass instance variable. 
    */
    public String getValueClass()
    {
    	return mValueClass;
    }
    
    /**
    	The method that gets the mValueIndex instance variable. 
    */
    public int getValueIndex()
    {
    	return mValueIndex;
    }
}
