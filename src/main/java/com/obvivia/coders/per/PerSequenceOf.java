/*
 * Encoding and decoding follow the same path: an optional extension bit, then a count, then the
 * elements one at a time through the coder. After each fragment a fresh count is written or read
 * for as long as the coder reports more fragments. The count is coded as constrained only when the
 * type has both bounds and the value lies in the extension root. Plain containers are read by
 * index, or emptied and refilled with addElement. Huge ones go through an object storage reader or
 * writer, which the finally blocks close whether the call succeeds or fails.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.HugeContainer;
import com.obvivia.asn1.ObjectReader;
import com.obvivia.asn1.ObjectStorage;
import com.obvivia.asn1.ObjectWriter;
import com.obvivia.asn1.Sizeable;
import com.obvivia.asn1.StorageManager;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 * Encodes and decodes a container of same-typed elements as a PER length count followed by the
 * elements, splitting long lists into fragments when the coder asks for it. The elements of a huge
 * container (HugeSequenceOf, HugeSetOf) are read from and written to its object storage in order.
 * It holds no state, so one shared instance serves every call.
 */
final class PerSequenceOf extends PerBoundedVector
{

    static PerCoderPrimitive getInstance()
    {
        return c_primitive;
    }

    /**
     * Returns the number of bits written, summing the extension bit, every length determinant and
     * every element encoding.
     */
    int encode(PerCoder coder, AbstractData abstractdata, TypeInfo typeinfo, OutputBitStream outputbitstream)
        throws EncoderException
    {
        int size = 0;
        ObjectReader reader = null;
        try {

        // For a huge container, container stays null and every element is taken from the storage
        // reader instead of getElement.
        AbstractContainer container = (abstractdata instanceof HugeContainer) ? null : (AbstractContainer)abstractdata;
        ContainerInfo info = (ContainerInfo)typeinfo;
        int nvalues = ((Sizeable)abstractdata).getSize();
        boolean extensible = typeIsExtensible(info);
        // A count outside the extension root of an extensible type is flagged as an extension. It
        // is then sent as an unconstrained length, and no bound is checked.
        boolean value_is_extension = extensible && !valueIsInExtensionRoot(nvalues, info);
        int minValue = 0;
        int maxValue = 0;
        int nfrags = 0;
        boolean constrained_length = true;
        if(extensible)
        {
            // The extension bit comes before any length and is written only for extensible types,
            // adding one bit to size.
            outputbitstream.writeBit(value_is_extension);
            size++;
        }
        if(value_is_extension)
        {
            size += coder.encodeLengthDeterminant(nvalues, outputbitstream);
        } else
        if(info.isBounded())
        {
            Bounds bounds = info.getBounds();
            if(bounds.hasLowerBound())
            {
                minValue = (int)bounds.getLowerBound();
                // Bounds are checked only for values in the root. A value that fails here throws
                // after the extension bit is already written.
                if(nvalues < minValue)
                    throw new EncoderException(ExceptionDescriptor._sizeConstraint, null, "number of elements = " + nvalues);
            }
            if(bounds.hasUpperBound())
            {
                maxValue = (int)bounds.getUpperBound();
                if(nvalues > maxValue)
                    throw new EncoderException(ExceptionDescriptor._sizeConstraint, null, "number of elements = " + nvalues);
            }
            if(bounds.hasUpperBound() && bounds.hasLowerBound())
            {
                // This changes only the trace flag: a fixed size below c64K is reported to the
                // trace as not encoded, and the determinant call below is still made.
                if(coder.tracingEnabled() && minValue == maxValue && maxValue < PerCoder.c64K)
                    constrained_length = false;
                size += coder.encodeLengthDeterminant(nvalues, minValue, maxValue, outputbitstream);
            } else
            {
                // With only one bound, the count goes out as an unconstrained length; that single
                // bound was still checked above.
                size += coder.encodeLengthDeterminant(nvalues, outputbitstream);
            }
        } else
        {
            size += coder.encodeLengthDeterminant(nvalues, outputbitstream);
        }
        int nv = 0;
        // When fragmenting, the first pass sends fragmentLength elements, otherwise all of them.
        // Example: if the coder reports 65536 for a list of 70000, the first pass sends 65536
        // elements, then a determinant of 4464, then the last 4464 elements.
        boolean more_frags = coder.moreFragments();
        int fraglen = more_frags ? coder.fragmentLength() : nvalues;
        if(coder.tracingEnabled())
        {
            // nfrags starts at 1 only when fragmenting, so an unfragmented list is traced as
            // fragment 0.
            if(more_frags)
                nfrags++;
            coder.trace(new PerTraceContainer(fraglen, nfrags, extensible, value_is_extension, constrained_length));
        }
        if(nvalues > 0)
        {
            TypeInfo component = info.getElementType();
            if(container == null)
                reader = ((HugeContainer)abstractdata).objectStorageValue().getReader();
            do
            {
                int i = 0;
                // The running index nv + i numbers elements across fragments, so the second
                // fragment continues from where the first stopped.
                for(; i < fraglen; i++)
                    size += coder.encodeType((reader != null) ? (AbstractData)reader.readObject() : container.getElement(nv + i), component, null, nv + i, outputbitstream);

                // nvalues now holds the count still to send, and the loop ends once it reaches
                // zero.
                nvalues -= fraglen;
                if(more_frags)
                {
                    nv += fraglen;
                    // The remaining count is written as a new unconstrained determinant, even when
                    // it is zero; a zero count then ends the list.
                    size += coder.encodeLengthDeterminant(nvalues, outputbitstream);
                    more_frags = coder.moreFragments();
                    if(!more_frags)
                        fraglen = nvalues;
                    else
                        fraglen = coder.fragmentLength();
                    if(coder.tracingEnabled())
                        coder.trace(new PerTraceContainer(fraglen, ++nfrags, extensible, value_is_extension, true));
                }
            } while(nvalues > 0);
        }

        } catch(Exception e) {
        // Every failure, including the size EncoderExceptions above, is passed through
        // wrapException.
        throw EncoderException.wrapException(e);
        } finally {
            // The reader is closed on both normal and failing exits.
            if(reader != null)
                reader.close();
        }
        return size;
    }

    /**
     * Fills the given object in place, or attaches fresh storage to a huge container, and returns
     * that same object.
     */
    AbstractData decode(PerCoder coder, InputBitStream inputbitstream, AbstractData abstractdata, TypeInfo typeinfo)
        throws DecoderException
    {
        int nv = 0;
        int minValue = 0;
        int maxValue = 0;
        int nfrags = 0;
        boolean constrained_length = true;
        ObjectWriter writer = null;

        try {
            AbstractContainer container = (abstractdata instanceof HugeContainer) ? null : (AbstractContainer)abstractdata;
            ObjectStorage storage = null;
            ContainerInfo info = (ContainerInfo)typeinfo;
            boolean extensible = typeIsExtensible(info);
            int nvalues = 0;
            boolean more_frags = false;
            boolean value_is_extension = false;
        boolean has_lb = false;
        boolean has_ub = false;
        if(extensible)
            value_is_extension = inputbitstream.readBit();
        if(value_is_extension)
        {
            // An extension value leaves has_lb and has_ub false, so no size check applies to it.
            nvalues = coder.decodeLengthDeterminant(inputbitstream, -1);
        } else if(info.isBounded())
        {
            Bounds bounds = info.getBounds();
            if(bounds.hasLowerBound())
            {
                has_lb = true;
                minValue = (int)bounds.getLowerBound();
            }
            if(bounds.hasUpperBound())
            {
                has_ub = true;
                maxValue = (int)bounds.getUpperBound();
            }
            if(has_lb && has_ub)
            {
                if(coder.tracingEnabled() && minValue == maxValue && maxValue < PerCoder.c64K)
                    constrained_length = false;
                // The constrained form is used only when both bounds are present, matching encode.
                nvalues = coder.decodeLengthDeterminant(inputbitstream, minValue, maxValue);
            } else
            {
                // With one bound, the count is read unconstrained, but has_lb or has_ub stays set
                // so the checks below still apply.
                nvalues = coder.decodeLengthDeterminant(inputbitstream, -1);
            }
        } else
        {
            nvalues = coder.decodeLengthDeterminant(inputbitstream, -1);
        }
        more_frags = coder.moreFragments();
        if(coder.tracingEnabled())
        {
            if(more_frags)
                nfrags++;
            coder.trace(new PerTraceContainer(nvalues, nfrags, extensible, value_is_extension, constrained_length));
        }
        // Old elements are dropped first, so the result holds only decoded values. A huge
        // container instead gets new storage from the coder and a writer over it.
        if(container != null)
            container.removeAllElements();
        else
        {
            storage = (ObjectStorage)coder.allocate(abstractdata, StorageManager.STORAGE_OBJECTS);
            writer = storage.getWriter(false);
        }
        if(nvalues > 0)
        {
            TypeInfo component = info.getElementType();
            do
            {
                // The upper bound is tested against the running total before a fragment is
                // decoded. Example: maxValue 10, 8 already read, and a new count of 5 gives 13,
                // which throws before any of the 5 are decoded.
                if(has_ub && nv + nvalues > maxValue)
                    throw new DecoderException(ExceptionDescriptor._sizeConstraint, null, "length = " + (nv + nvalues));
                for(int i = 0; i < nvalues; i++)
                {
                    // Each element starts from a fresh instance made by the container or the huge
                    // container.
                    AbstractData element = coder.decodeType(inputbitstream, (container != null) ? container.createInstance() : ((HugeContainer)abstractdata).createInstance(), component, null, nv + i);
                    if(container != null)
                        container.addElement(element);
                    else
                        writer.writeObject(element);
                }

                nv += nvalues;
                // Without more fragments the list ends here; otherwise the next count is read, and
                // a count of zero ends the loop.
                if(!more_frags)
                    break;
                nvalues = coder.decodeLengthDeterminant(inputbitstream, nvalues);
                more_frags = coder.moreFragments();
                if(coder.tracingEnabled())
                    coder.trace(new PerTraceContainer(nvalues, ++nfrags, extensible, value_is_extension, true));
            } while(nvalues > 0);
        }
        // The lower bound can only be judged once all fragments are read. An empty list is
        // judged here as well.
        if(has_lb && nv < minValue)
            throw new DecoderException(ExceptionDescriptor._sizeConstraint, null, "length = " + nv);
        // The writer is closed and set to null before setValue, so the finally block does not
        // close it again. Storage is attached only after every element is read and the lower bound
        // has passed.
        if(writer != null)
        {
            writer.close();
            writer = null;
            ((HugeContainer)abstractdata).setValue(storage);
        }

        } catch(Exception e) {
        // Every failure, including the size DecoderExceptions, is passed through wrapException.
        throw DecoderException.wrapException(e);
        } finally {
            if(writer != null)
                writer.close();
        }
        return abstractdata;
    }

    static PerCoderPrimitive c_primitive = new PerSequenceOf();
}
