/*
 * Writes a readable, indented trace of XER coding events to the tracer's output. trace()
 * dispatches each event by its id to one handle overload. An XerTraceBeginType saves the current
 * indent level on a stack and indents one level deeper. An XerTraceContents or XerTraceOpenType
 * then outdents by one, and the matching XerTraceEndType restores the saved level. A CONTAINING
 * section hands this tracer's output settings to the child coder's tracer, so that nested output
 * lines up under the parent's.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.GenericCoder;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.coders.Coder;
import com.obvivia.coders.Debug;
import com.obvivia.coders.TraceEvent;
import com.obvivia.coders.Tracer;
import com.obvivia.util.UTF8Reader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Stack;

class XerTracer extends Tracer {

    protected Stack mLevels = null;  // indent levels

    XerTracer() {
    }

    XerTracer(PrintStream out) {
        super(out);
    }

    XerTracer(PrintWriter out) {
        super(out);
    }

    /**
     * Each reset starts with an empty stack, so levels saved before the reset cannot be restored
     * by a later XerTraceEndType.
     */
    protected void reset() {
        super.reset();
        mLevels = new Stack();
    }

    /**
     * Events whose id matches none of the listed types are ignored without output.
     */
    public void trace(TraceEvent event) {
        int id = event.getEventID();

        if (id == XerTraceBeginType.cEventID)
            handle((XerTraceBeginType) event);
        else if (id == XerTraceField.cEventID)
            handle((XerTraceField) event);
        else if (id == XerTraceEndType.cEventID)
            handle((XerTraceEndType) event);
        else if (id == XerTraceElement.cEventID)
            handle((XerTraceElement) event);
        else if (id == XerTraceException.cEventID)
            handle((XerTraceException) event);
        else if (id == XerTraceContents.cEventID)
            handle((XerTraceContents) event);
        else if (id == XerTraceEnd.cEventID)
            handle((XerTraceEnd) event);
        else if (id == XerTraceOpenType.cEventID)
            handle((XerTraceOpenType) event);
        else if (id == XerTraceBeginContaining.cEventID)
            handle((XerTraceBeginContaining) event);
        else if (id == XerTraceEndContaining.cEventID)
            handle((XerTraceEndContaining) event);
    }

    void handle(XerTraceBeginType e) {
        mOut.print(e.getItemName());
        mOut.print(" [" + e.getTag() + "]");

        // The level saved here is the one in effect before this type was entered. The matching
        // XerTraceEndType pops it, even if the contents handlers have lowered mIndentLevel in
        // between.
        mLevels.push(new Integer(mIndentLevel));
        mIndentLevel++;
    }

    /**
     * An end event without a matching begin leaves the indent level unchanged instead of failing
     * on an empty stack.
     */
    void handle(XerTraceEndType e) {
        // pop the indent level and put it in effect
        if (!mLevels.empty()) {
            mIndentLevel = ((Integer) mLevels.pop()).intValue();
        }
    }

    void handle(XerTraceContents e) {
        newline();
        mOut.print(e.getContents());
        // Undoes the increment from the type's begin event, so any following output of this type
        // sits at the outer level.
        mIndentLevel--;
    }

    void handle(XerTraceException e) {
        Exception ex = e.getException();

        mOut.println();
        mOut.println(ex.toString());
        // The exception text is always printed, but the stack trace only when exception tracing is
        // enabled.
        if (exceptionTracingEnabled())
            ex.printStackTrace(mOut);
    }

    void handle(XerTraceField e) {
        newline();
        mOut.print(e.getFieldName());
        mOut.print(' ');
    }

    void handle(XerTraceElement e) {
        newline();
    }

    void handle(XerTraceEnd e) {
        mOut.println();
    }

    void handle(XerTraceOpenType e) {

        byte[] contents = e.getContents();
        int remaining = contents.length;

        ByteArrayInputStream ba = new ByteArrayInputStream(contents);
        // The limit counts decoded characters, not bytes. With limit 3 and contents "abcdef", the
        // output is "abc...(truncated)".
        int limit = getTruncationLimit();

        newline();
        try {
            // The byte count bounds the loop because every decoded character uses at least one
            // byte. The -1 check ends the loop early when multi-byte characters exhaust the stream
            // first.
            for (int i = 0; i < remaining; i++) {
                // if the contents are too long, truncate.
                if (i >= limit) {
                    mOut.print("...(truncated)");
                    break;
                }

                int ch = UTF8Reader.readChar(ba);
                if (ch == -1) break;

                mOut.print((char) ch);
            }
        } catch (IOException ex) {
            //just in case.
        }

        // Like the contents handler, this outdents by one to undo the begin event's increment.
        mIndentLevel--;
    }

    void handle(XerTraceBeginContaining event) {
        // The extra level indents the CONTAINING line and is also included in the child's left
        // margin below. It is removed again at the end of this method.
        mIndentLevel = mIndentLevel + 1;
        newline();
        mOut.print("CONTAINING ");

        GenericCoder g = event.getChildCoder();
        if (g instanceof Coder) {
            Coder child = (Coder) g;

            Tracer t = child.getTracer();

            //copy the current tracer settings.
            t.setOut(getOut());
            t.setIndentWidth(getIndentWidth());
            t.setTruncationLimit(getTruncationLimit());
            // This reads the already incremented level. With margin 0, a level of 2 before this
            // handler and width 4, the child's margin is 0 + 3 * 4 = 12.
            int currentIndentLevel = getIndentLevel();
            int lm = getLeftMargin();
            lm = lm + (currentIndentLevel * getIndentWidth());
            t.setLeftMargin(lm);

            child.setTracer(t);
        }
        mIndentLevel = mIndentLevel - 1;
    }

    /**
     * The child coder's encoding rules must return a non-null identification, because its bytes
     * are formatted into the ENCODED BY line.
     */
    void handle(XerTraceEndContaining event) {
        GenericCoder coder = event.getChildCoder();
        ObjectIdentifier oid = coder.getEncodingRules().getIdentification();

        String msg = "ENCODED BY " + Debug.debugObjid(oid.byteArrayValue(), false, mAsn1Chop);
        indentline();
        mOut.print(msg);
    }
}
