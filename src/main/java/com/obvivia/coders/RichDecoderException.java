package com.obvivia.coders;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Choice;
import com.obvivia.asn1.PDUContainer;
import com.obvivia.asn1.Storage;
import com.obvivia.asn1.VisitorException;
import com.obvivia.util.ExceptionDescriptor;

import java.util.Vector;

/**
 * Any exception that potentially carries any information available about the data being decoded prior to the
 * exception occurance.
 */
public class RichDecoderException extends DecoderException {

    // the decoded partial PDU
    AbstractData mPDU;

    // possible kinds of the decoded PDU
    final static int cUNDEFINED   = 0;
    /**
     * The kind tells pushData how to attach the current partial value to the next container
     * pushed.
     */
    final static int cPDU         = 1;
    final static int cFIELD       = 2;
    final static int cELEMENT     = 3;
    final static int cALTERNATIVE = 4;

    // kind of the decoded partial PDU
    int mKind         = cUNDEFINED;
    // information describing the PDU as a field of a structure of a sequenceOf
    int mFieldId;

    // vector  of Storage
    Vector mExternalStorage = null;

    RichDecoderException(ExceptionDescriptor descr, String msg) {
        super(descr, msg);
    }
    RichDecoderException(ExceptionDescriptor descr, String msg, long position) {
        super(descr, msg, position);
    }
    RichDecoderException(ExceptionDescriptor descr, String msg, String elementName) {
        super(descr, msg);
    }
    RichDecoderException(VisitorException e) {
        super(e);
    }


    /**
     * Wraps a generic exception into RichDecoderException;
     * if it is already RichDecoderException, return without modification.
     *
     * @param   input  The input exception
     * @return DecoderException  The result
     */
    public static RichDecoderException wrapDecoderException (Exception input) {
        // An exception that is already rich is returned as is, so partial data gathered by inner
        // handlers survives rewrapping.
        if (input instanceof RichDecoderException) {
            return (RichDecoderException) input;
        } else if (input instanceof DecoderException) {
            return new RichDecoderException((DecoderException) input);
        } else {
            return new RichDecoderException(wrapException(input));
        }
    }


    /**
     * Gets the decoded data.
     * 
     * @return  (partially)  decoded data
     */
    public AbstractData getDecodedData() {
        return mPDU;
    }


    /**
     * Sets the decoded data.
     * This method may be called to set or reset the
     * decoded data.
     *
     * @param   datum decoded data
     */
    public void setDecodedData(AbstractData datum) {
        mPDU = datum;
    }


    /**
     * Frees any resources that were allocated during the coding operation
     * and stored in this exception. This method may be called in an attempt
     * to dispose of the allocated memory to avoid a memory leak.
     * It should not be called if the data is still in use.
     */
    public void cleanup () {
        // Fields are set to null after freeing, so a second call does nothing.
        if (mPDU != null) {
            mPDU.delete();
            mPDU = null;
        }
        if (mExternalStorage != null) {
            int i, nmax;

            nmax = mExternalStorage.size();
            for (i = 0; i < nmax; i++) {
                // A failing deallocation is ignored so the remaining storages are still freed.
                try {
                    ((Storage)mExternalStorage.elementAt(i)).deallocate();
                } catch (Exception e) {}
            }
            mExternalStorage.removeAllElements();
            mExternalStorage = null;
        }
    }


    /**
     * This method is used to save a portion of the partial
     * value been decoded in the case of a run-time exception
     * takes place. It pushes the current partial PDU
     * into the container val. Then
     * the old decoded partial PDU is taken down,
     * and the newly created container becomes
     * the decoded partial pdu. When the breaking exception
     * is caught on some level of the nested handlers,
     * the decoded pdu will contain a data structure
     * corresponding to the partially decoded PDU,
     * possibly with some of its elements set to null.
     *
     * @param   val     data
     * @param   kind    kind
     * @param   fieldId field id
     */

    protected AbstractData pushData(AbstractData val, int kind, int fieldId) {

        // the old mPDU should be pushed down to the "val" object
        // Note: any exception thrown by the code in the "try"
        // block is ignored!
        if (val != null) {
        // Attaches the previous mPDU to val according to the kind recorded with it. A field goes
        // into slot mFieldId of a collection, an element is appended, and an alternative sets both
        // the choice index and its value. A type mismatch or any thrown error skips the
        // attachment, and the partial tree just lacks that part.
        try {
            switch (mKind) {
            case cPDU:
                if (val instanceof PDUContainer) {
                    ((PDUContainer) val).setDecodedValue(mPDU);
                }
                break;
            case cFIELD:
                if (val instanceof AbstractCollection) {
                    ((AbstractCollection) val).setComponent(mPDU, mFieldId);
                }
                break;
            case cELEMENT:
                if (val instanceof AbstractContainer) {
                    ((AbstractContainer) val).addElement(mPDU);
                }
                break;
            case cALTERNATIVE:
                if (val instanceof Choice) {
                    ((Choice) val).setChosenFlag(mFieldId);
                    ((Choice) val).setChosenValue(mPDU);
                }
                break;
            }
        } catch (Throwable exception) {}
        }

        // setting new values for new mPDU
        mPDU = val;
        // The kind and id stored here describe how val itself is attached when the next enclosing
        // container is pushed.
        mKind = kind;
        mFieldId = fieldId;

        return mPDU;
    }

    /**
     * This method is used to store the decoded PDU
     * value been decoded in the case of a run-time exception
     * takes place. This method treats the decoded value differently
     * from other values since at some point it becomes an
     * implementation of PDUContainer. When DecoderException is thrown,
     * and caught, then its getDecodedData() method will return
     * an instance of an implementation of PDUContainer
     * instead of its decoded PDU component.
     *
     * @param   val     data
     */
    protected AbstractData setDecodedValue(AbstractData val) {
        // Marks the value as the PDU, so the next pushData stores it into a PDUContainer.
        mPDU = val;
        mKind = cPDU;
        return mPDU;
    }
    

    /**
     * This method is used to store the list of
     * storage objects created during the decoding process.
     *
     * @param   vect  Vector of the allocation sites
     * @return boolean result
     */
    protected boolean pushAllocations(Vector vect) {
        // Always returns true; a null or empty vector is ignored.
        if (vect == null) {
            return true;
        }
        int siz = vect.size();
        if (siz == 0) {
            return true;
        }
        if (mExternalStorage == null) {
            // The first non-empty vector is kept itself, not copied; later ones are appended to
            // it.
            mExternalStorage = vect;
        } else {
            for (int i = 0; i < siz; i++) {
                mExternalStorage.addElement(vect.elementAt(i));
            }
        }
        return true;
    }

    protected void finalize()
                                throws Throwable {
        // Frees the partial data and storages when the exception is collected, if cleanup was not
        // called before.
        cleanup();
        super.finalize();
    }
}
