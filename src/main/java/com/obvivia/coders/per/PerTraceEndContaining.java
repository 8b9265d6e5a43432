/*
 * Carries the same child coder and hex flag as PerTraceBeginContaining, but reports a separate
 * event ID taken from its own class's hash code.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.GenericCoder;

class PerTraceEndContaining extends PerTraceBeginContaining
{

    PerTraceEndContaining(GenericCoder childCoder, boolean hexTraceStatus)
    {
        super(childCoder, hexTraceStatus);
    }

    public final int getEventID()
    {
        return cEventID;
    }

    /**
     * This static field hides the parent's cEventID, and getEventID here returns this one.
     */
    static final int cEventID;

    static 
    {
        cEventID = com.obvivia.coders.per.PerTraceEndContaining.class.hashCode();
    }
}
