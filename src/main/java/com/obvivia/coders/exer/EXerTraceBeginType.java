package com.obvivia.coders.exer;

import com.obvivia.coders.TraceEvent;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XNamespace;
import com.obvivia.metadata.XTags;

/**
 *  Trace event sent at the beginning of a type.
 */
public class EXerTraceBeginType extends TraceEvent
{
    XTags mXTags = null;
    String mBuiltinName = null;
    String mName = null;
    String mTag = null;
    XNamespace mNamespace = null;
    
    /**
     * typeInfo may be null; then the instructions and the type name both stay null.
     */
    EXerTraceBeginType(
        TypeInfo typeInfo, 
        String builtinName,
        String tagName, 
        XNamespace namespace)
    {
        Tags tags = null;
        
        if (typeInfo != null) {
            tags = typeInfo.getTags();
        }
        
        if (tags != null) {
            mXTags = tags.getXTags();
        }
        
        // Types of the "builtin" module get no type name, only the built-in name.
        // getASN1ModuleName must not return null here.
        if ((typeInfo != null) && !typeInfo.getASN1ModuleName().equals("builtin")) {
            mName = typeInfo.getASN1TypeName();
        }
        
        mBuiltinName = builtinName;
        mTag = tagName;
        mNamespace = namespace;
    }
    
    /**
     *  Returns the XTags associated with the type.
     */
    public XTags getXERInstructions() 
    {
        return mXTags;    
    }    
    
    /**
     *  Returns the name of the ASN.1 built-in type.
     */
    public String getBuiltinTypeName()
    {
        return mBuiltinName;    
    }    
    
    /**
     *  Returns the type name (null for types of the "builtin" module)
     */
    public String getTypeName() 
    {
        return mName;
    }
    
    /**
     *  Returns the XML tag name associated with the type
     */
    public String getXMLTag()
    {
        return mTag;
    }
    
    /**
     *  Returns the XML namespace associated with the type
     */
    public XNamespace getNamespace()
    {
        return mNamespace;
    }

    /**
     *  Returns the type of the event class for this event
     */
    public final int getEventID() 
    {
        return cEventID;
    }

    static Class eventClass;

    /**
     * The event ID is the identity hash of this class's Class object, so it is fixed within one
     * run but can differ between runs. The name given to loadClass must match this class or
     * initialization fails.
     */
    static final int cEventID = (eventClass== null ? 
                eventClass = loadClass("com.obvivia.coders.exer.EXerTraceBeginType") : 
                eventClass).hashCode();

    static Class loadClass(String className) 
    {
        Class clazz;
                
        try {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return clazz;
    }    
}
