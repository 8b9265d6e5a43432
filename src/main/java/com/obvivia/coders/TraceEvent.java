package com.obvivia.coders;

/**
 * Base class of the events a coder sends to its {@link Tracer} while it
 * traces an encoding or decoding. Each coder package has its own events and
 * its own tracer, which tells the events apart by their IDs.
 */
public abstract class TraceEvent
{
    /**
     * Constructs an event.
     */
    protected TraceEvent()
    {
    }

    /**
     * Returns the ID of the kind of this event; each event class has its
     * own.
     *
     * @return the ID
     */
    public abstract int getEventID();
}
