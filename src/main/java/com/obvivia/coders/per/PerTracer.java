/*
 * Turns PER trace events into indented text on mOut. trace() picks an overloaded handle method
 * from each event's integer ID, and each handler prints part of a line and moves the indent level
 * up or down. The labels opened by begin-PDV, field and element events go on a stack. Fragment
 * continuations reprint the top label, and end-item and end-PDV events pop it. mNestedPDVs counts
 * open PDVs so that only the outermost end prints the total length. A collection event stores
 * extension flags that the next components event prints, so collection must arrive before
 * components.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.GenericCoder;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.coders.Coder;
import com.obvivia.coders.Debug;
import com.obvivia.coders.TraceEvent;
import com.obvivia.coders.Tracer;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Stack;

/**
 * Implements tracing of PER encodings.
 */

class PerTracer extends Tracer
{
  /**
   * Creates a Tracer with the default output.
   */
  PerTracer()
  {
  }

  /**
   * Creates a Tracer with output to the specified print stream.
   */
  PerTracer(PrintStream out)
  {
    super(out);
  }

  /**
   * Creates a Tracer with output to the specified print writer.
   */
  PerTracer(PrintWriter out)
  {
    super(out);
  }

  
  /**
   * Handles a trace event.
   */
  public void trace(TraceEvent event)
  {
    // Each event class's ID is the hashCode of its Class object, so an int comparison stands in
    // for instanceof; an ID that matches no branch prints nothing.
    int id = event.getEventID();

    if(id == PerTraceBeginPDV.cEventID)
      handle((PerTraceBeginPDV )event);
    else if(id == PerTraceChoice.cEventID)
      handle((PerTraceChoice )event);
    else if(id == PerTraceCollection.cEventID)
      handle((PerTraceCollection )event);
    else if(id == PerTraceComponents.cEventID)
      handle((PerTraceComponents )event);
    else if(id == PerTraceContainer.cEventID)
      handle((PerTraceContainer )event);
    else if(id == PerTraceContents.cEventID)
      handle((PerTraceContents )event);
    else if(id == PerTraceElement.cEventID)
      handle((PerTraceElement )event);
    else if(id == PerTraceEndItem.cEventID)
      handle((PerTraceEndItem )event);
    else if(id == PerTraceEndPDV.cEventID)
      handle((PerTraceEndPDV )event);
    else if(id == PerTraceException.cEventID)
      handle((PerTraceException )event);
    else if(id == PerTraceField.cEventID)
      handle((PerTraceField )event);
    else if(id == PerTracePrimitive.cEventID)
      handle((PerTracePrimitive )event);
    else if(id == PerTraceBeginContaining.cEventID)
      handle((PerTraceBeginContaining )event);
    else if(id == PerTraceEndContaining.cEventID)
      handle((PerTraceEndContaining )event);
		
  } // trace()


  void handle(PerTraceBeginPDV event)
  {
    String label = event.getItemName();

    mNestedPDVs++;

    // Only a PDV begun while another is still open starts a new, deeper line; the outermost label
    // prints at the current position.
    if(mNestedPDVs > 1)
    { // a nested PDV--indicate this

    	indent();
      
      newline();
    }

    mOut.print(label);

    mItemsInProgress.push(label);
  } // handle()


  void handle(PerTraceEndPDV event)
  {
    mNestedPDVs--;

    // A nested PDV only gives back its indent level; once the counter returns to zero, the whole
    // length prints in bytes.bits form, so 83 bits shows as "Total PDV length = 10.3".
    if(mNestedPDVs != 0)
      undent();

    else
    { // this is the last of the nested PDVs
     
      long pdvLen = event.getPDVLength();

      newline();
			
			mOut.print("Total PDV length = ");
      printNumBits(pdvLen);
    }

    // Checking for an empty stack first avoids the EmptyStackException that Stack.pop throws.
    if(mItemsInProgress.empty() == false)
      mItemsInProgress.pop();
  } // handle()


  void handle(PerTraceException event)
  {
    java.lang.Exception exception = event.getException();

    mOut.println();
    mOut.println(exception.toString());

    // The message line above is always printed, but the stack trace only when the inherited
    // exception-tracing switch is on.
    if(exceptionTracingEnabled())
    { // dump the stacktrace for this exception
      exception.printStackTrace(mOut);
    }
  } // handle()


  void handle(PerTraceChoice event)
  {
    mOut.print(" [");

    if(event.isExtensible())
    {
      mOut.print("extension");

      // An extensible root alternative with index 2 that was encoded prints " [extension root,
      // index = 2]".
      if(event.isExtension())
        mOut.print(", ");
      else
        mOut.print(" root, ");
    }

    mOut.print("index ");
    
    if(event.isEncoded() == false)
      mOut.print("(not encoded) ");

    mOut.print("= ");
    
    mOut.print(event.getIndex());

    mOut.print("]");
  } // handle()


  void handle(PerTraceCollection event)
  {
    // These flags are only stored here; the next components event reads them.
    mHasExtensions = event.hasExtensions();
    mExtensible = event.isExtensible();
  } // handle()


  void handle(PerTraceComponents event)
  {
    mOut.print(" [");

    // The flags come from the most recent collection event, or stay false if none came since
    // construction.
    if(mExtensible)
      mOut.print(mHasExtensions ? "extension, " : "extension root, ");

    mOut.print("fieldcount (not encoded) = ");

    int fieldCount = event.getFieldCount();

    mOut.print(fieldCount);

    mOut.print("]");
  } // handle()


  void handle(PerTraceContainer event)
  {
    int fragmentNo = event.getFragmentNo();

    // A fragment after the first starts a new line that repeats the label on top of the stack, so
    // some label must have been pushed or peek throws.
    if(fragmentNo > 1)
    {
      newline();

      mOut.print((String )mItemsInProgress.peek());
    }

    mOut.print(" [");

    if(event.isExtensible())
    {
      mOut.print("extension");

      if(event.isExtension())
        mOut.print(", ");
      else
        mOut.print(" root, ");
    }

    // Fragment number 0 leaves out the fragment part entirely.
    if(fragmentNo > 0)
    {
      mOut.print("fragment = ");
      mOut.print(fragmentNo);
      mOut.print(", ");
    }

    mOut.print("count ");
    
    if(event.isEncoded() == false)
      mOut.print("(not encoded) ");

    mOut.print("= ");
    
    int count = event.getCount();

    mOut.print(count);

    mOut.print("]");
  } // handle()


  void handle(PerTraceContents event)
  {
    String contents = event.getContents();

    // The contents print one level deeper than the item that owns them, and the level is restored
    // straight after.
    indent(); // indent the line wrapping

    newline();

    mOut.print(contents);

    undent();
  } // handle()


  void handle(PerTraceElement event)
  {
    String label = event.getItemName();

    // The indent and push here are undone by the matching end-item event.
    indent();
    
    newline();
    
    mOut.print(label);

    mItemsInProgress.push(label);
  } // handle()


  void handle(PerTraceEndItem event)
  {
    if(mItemsInProgress.empty() == false)
      mItemsInProgress.pop();
    
    // undent stops at zero, so an extra end-item cannot drive the level negative.
    undent();
  } // handle()


  void handle(PerTraceField event)
  {
    String label = event.getItemName();

    indent();
    
    newline();
    
    mOut.print(label);

    mItemsInProgress.push(label);
  } // handle()


  void handle(PerTracePrimitive event)
  {
    int fragmentNo = event.getFragmentNo();

    if(fragmentNo > 1)
    {
      newline();

      mOut.print((String )mItemsInProgress.peek());
    }

    mOut.print(" [");

    if(event.isExtensible())
    {
      mOut.print("extension");

      if(event.isExtension())
        mOut.print(", ");
      else
        mOut.print(" root, ");
    }

    if(fragmentNo > 0)
    {
      mOut.print("fragment = ");
      mOut.print(fragmentNo);
      mOut.print(", ");
    }

    mOut.print("length ");
    
    if(event.isEncoded() == false)
      mOut.print("(not encoded) ");

    mOut.print("= ");
    
    long length = event.getLength();

    printNumBits(length);

    mOut.print("]");
  } // handle()


  void handle(PerTraceBeginContaining event)
  {
    indent();

    newline();

    mOut.print("CONTAINING ");

    GenericCoder coder = event.getChildCoder();

    // Only a child that is a Coder gets its tracer aligned: same output, indent width and
    // truncation limit, with a left margin at this tracer's current column.
    if(coder instanceof Coder)
    {
      Tracer encodingTracer = ((Coder )coder).getTracer();

      encodingTracer.setOut(getOut());
      encodingTracer.setIndentWidth(getIndentWidth());
      encodingTracer.setTruncationLimit(getTruncationLimit());

      // The indent() above makes the level one deeper here; with margin 0, level 3 and width 2 the
      // child starts at column 6.
      int indent = getLeftMargin() + this.getIndentLevel() * getIndentWidth();

      encodingTracer.setLeftMargin(indent);

      ((Coder )coder).setTracer(encodingTracer);
    }

    undent();
  } // handle()


  void handle(PerTraceEndContaining event)
  {
    GenericCoder coder = event.getChildCoder();

    // The label names the child's encoding rules by their object identifier, formatted by
    // Debug.debugObjid with the inherited mAsn1Chop setting.
    ObjectIdentifier id = coder.getEncodingRules().getIdentification();

    String label = new StringBuffer("ENCODED BY ").append(Debug.debugObjid(id.byteArrayValue(), false, mAsn1Chop)).toString();

    indentline();
    mOut.print(label);

    // With hex tracing on, the top label is replaced, so later fragment lines repeat the ENCODED
    // BY text; pop needs a label already on the stack.
    if(event.getHexTraceStatus())
    {
      mItemsInProgress.pop();
      mItemsInProgress.push(label);
    }
  } // handle()


  void printNumBits(long numBits)
  {
    // The whole bytes print before the dot and the leftover bits after it, for example 20 bits
    // prints as 2.4.
    long numBytes = numBits / 8;
    long remBits = numBits % 8;

    mOut.print(numBytes);
    mOut.print('.');
    mOut.print(remBits);
  } // printNumBits()


  void indent()
  {
    mIndentLevel++;
  } // indent()


  void undent()
  {
    if(mIndentLevel > 0)
      mIndentLevel--;
  } // undent()


  protected void reset()
  {
    super.reset();

    mNestedPDVs = 0;

    // Labels left over from an interrupted trace are dropped, so the next trace starts with an
    // empty stack.
    while(mItemsInProgress.empty() == false)
      mItemsInProgress.pop();
  } // reset()


	/**
	 * Ends the trace output with a line break and closes the tracer.
	 */
	public void close ()
	{
		// The final line of a trace is printed without a line break, so one is added before the
		// inherited close.
		mOut.println ();

		super.close ();
	}

  /**
   * Raw Stack of String labels; readers cast the result of peek to String.
   */
  protected Stack mItemsInProgress = new Stack();
  protected boolean mHasExtensions = false;
  protected boolean mExtensible = false;
  /**
   * Count of PDVs begun but not yet ended.
   */
  protected int mNestedPDVs = 0;

} // PerTracer
