/*
 * BER coder for SEQUENCE OF and SET OF values: encode writes the elements one after another
 * through the coder's encodeValue, and decode reads tag/length pairs until the contents end and
 * decodes each element. An ordinary AbstractContainer keeps its elements in memory. A
 * HugeContainer's elements go through object storage: decode writes them to storage allocated by
 * the coder and hands the storage to the container at the end, and encodeHuge reads them back one
 * at a time. A single shared instance is returned by createInstance.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.HugeContainer;
import com.obvivia.asn1.ObjectReader;
import com.obvivia.asn1.ObjectStorage;
import com.obvivia.asn1.ObjectWriter;
import com.obvivia.asn1.OpenType;
import com.obvivia.asn1.StorageManager;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes and decodes AbstractContainer values element by element, and the values of huge
 * containers (HugeSequenceOf, HugeSetOf), whose elements are read from and written to object
 * storage in order.
 */
public class BerContainer extends BerPrimitive
{
    /**
     * Shared singleton returned by createInstance; the class keeps no per-call state, so one
     * instance serves all calls.
     */
    static BerContainer c_primitive = new BerContainer();

    protected BerContainer() {
    }

    /**
     * Returns the number of content bytes written; huge containers are passed to encodeHuge and
     * metadata failures become EncoderException.
     */
    public long encode (BerCoder encoder,
                        AbstractData data,
                        TypeInfo typeInfo,
                        OutputStream ber_encoded)
        throws EncoderException, IOException

    {
        long encoded = 0;

        if (data instanceof HugeContainer) {
            return encodeHuge (encoder, (HugeContainer) data, (ContainerInfo) typeInfo,
                               ber_encoded);
        }
        AbstractContainer ac = (AbstractContainer) data;
        ContainerInfo containerInfo = (ContainerInfo) typeInfo;

        try {
	        int limit = ac.getSize();
	        TypeInfo elementInfo = containerInfo.getElementType();
	
	        // Elements are written last to first, like the fields in BerCollection (first to last
	        // when written forwards).
	        for (int i = 0; i < limit; i++) {
	            // For example, with 3 elements and definite lengths, i = 0, 1, 2 gives j = 2, 1,
	            // 0, so element 2 is written first.
	            int j = encoder.usingDefiniteLength() ? limit - i - 1 : i;
	            AbstractData obj = ac.getElement (j);
	
	            // The trace is written backwards with the encoding.
	            if (!encoder.usingDefiniteLength())
	                trace(encoder, j);
	            // Elements have no field info, so null is passed along with the element position
	            // j.
	            encoded += encoder.encodeValue (obj, elementInfo,
	                                            ber_encoded, null, j);
	            if (encoder.usingDefiniteLength())
	                trace(encoder, j);
	        }
	        return encoded;
        }
        catch (MetadataException e) {
            throw EncoderException.wrapException (e);
        }
    }

    /**
     * Fills data with the decoded elements and returns it. Any exception, including I/O and
     * metadata failures, is rethrown as DecoderException, and the finally block releases the
     * writer and the storage if decoding did not finish.
     */
    public AbstractData decode (BerCoder decoder,
                                AbstractData data,
                                TypeInfo typeInfo,
                                DecoderInputStream ber_decoded)
        throws DecoderException, IOException
    {
        ObjectStorage storage = null;
        ObjectWriter writer = null;
        try {
	        long len = decoder.getLength();
	        // A negative length means indefinite form, which ends with an end-of-contents marker
	        // and not with a byte count.
	        boolean definite = len >= 0;
	        TypeInfo elementInfo = ((ContainerInfo)typeInfo).getElementType (decoder.getProject ());
	        Tags tags = elementInfo.getTags();
	        // ac is null for a huge container; then the elements are written to object storage
	        // allocated by the decoder.
	        AbstractContainer ac = (data instanceof HugeContainer) ? null : (AbstractContainer) data;
	        storage = (ac != null) ? null
	            : (ObjectStorage) decoder.allocate (data, StorageManager.STORAGE_OBJECTS);
	        writer = (storage == null) ? null : storage.getWriter (false);
	
	        int index = 0;
	        boolean isopentype = false;
	        try {
	            // A throwaway instance of the element type shows whether it is an untagged open
	            // type, whose elements may carry any tag, so the tag check below is skipped for
	            // it.
	            AbstractData d = elementInfo.createInstance (decoder.getProject ());
	            isopentype = d instanceof OpenType && (tags == null || tags.count()==0);
	        }
	        catch (Exception e)
	        {
	            throw DecoderException.wrapException (e);
	        }
	        long cursor = ber_decoded.count();
	        if (!decoder.isConstructed())
	            throw new DecoderException (ExceptionDescriptor._expec_constr_fnd_prim,
	                                        null);
	        while (true) {          // for (elements)
	            // The bytes read since the last pass are subtracted from the remaining length. For
	            // example, with len 6 and a first element of 3 bytes in all, len drops to 3, then
	            // to 0 after a second 3-byte element, and the loop stops.
	            if (definite) {
	                long currentCursor = ber_decoded.count();
	                len -= (currentCursor - cursor);
	                cursor = currentCursor;
	
	                if (len <= 0)
	                    break;
	            }
	
	            decoder.decodeTag (ber_decoded);
	            short tag = decoder.getTag();
	            decoder.decodeLength (ber_decoded);
	            long elementLen = decoder.getLength();
	
	            // In indefinite form, tag 0 with length 0 is the end-of-contents marker; tag 0
	            // with any other length is rejected as a non-standard end.
	            if (!definite && 0 == tag) {
	                if (0 == elementLen)
	                    break;
	                else
	                    throw new DecoderException (ExceptionDescriptor._non_std_eoc,
	                                                null);
	            }
	
	            // In definite form a zero tag with zero length cannot start an element, so it is
	            // reported as a missing tag.
	            if (0 == tag && 0 == elementLen)
	                throw new DecoderException (ExceptionDescriptor._expect_tag,
	                                            null);
	
	            // tag mismatch - compute tag and check
	            if (!isopentype && tags != null && tags.count() > 0 &&
	                tag != tags.getTag(0)) {
	                // Elements are numbered from 1 in the message, so index 0 is reported as
	                // element #1.
	                throw new DecoderException (ExceptionDescriptor._tag_mismatch, "element #"+(index+1), BerCoder.formatTag(tag));
	            }
	
	            trace(decoder, index);
	            // Each element is decoded into a fresh instance made by the container, and its
	            // position is passed as the index.
	            AbstractData element = decoder.decodeValue ((ac != null) ? ac.createInstance()
	                                                        : ((HugeContainer) data).createInstance(),
	                                                        elementInfo,
	                                                        ber_decoded,
	                                                        null, index, true);
	
	            if (ac != null)
	                ac.addElement (element);
	            else
	                writer.writeObject (element);
	            index += 1;
	        }
	        // The writer must be closed before the storage becomes the container's value; setting
	        // both to null afterwards keeps the finally block from closing or deallocating what
	        // the container now owns.
	        if (writer != null) {
	            writer.close ();
	            writer = null;
	            ((HugeContainer) data).setValue (storage);
	            storage = null;
	        }
	        return data;
        }
        catch (Exception e) {
            throw DecoderException.wrapException (e);
        }
        finally {
            // Reached with non-null values only when decoding stopped early, so partly written
            // storage is released.
            if (writer != null)
                writer.close();
            if (storage != null)
                storage.deallocate();
        }
    }

    /**
     * Encodes the elements of a huge container, read in order from its object storage. Written
     * forwards each goes straight to the stream; with definite lengths, which are written
     * backwards, the encodings are collected in order in a byte storage that is spliced into the
     * stream when it is flushed, so the elements are never held in memory together.
     */
    private long encodeHuge (BerCoder encoder, HugeContainer hc, ContainerInfo containerInfo,
                             OutputStream ber_encoded)
        throws EncoderException, IOException
    {
        // An empty container writes nothing and never opens a reader on its storage.
        int limit = hc.getSize();
        if (limit == 0)
            return 0;
        long encoded = 0;
        ObjectReader reader = hc.objectStorageValue().getReader();
        ByteStorage buffer = null;
        OutputStream bufferWriter = null;
        OSSRevOutputStream element = null;
        try {
            TypeInfo elementInfo = containerInfo.getElementType();
            // Definite lengths are written backwards, so each element is encoded into a reversed
            // stream that sits on top of a byte storage.
            if (encoder.usingDefiniteLength()) {
                buffer = (ByteStorage) encoder.allocate (StorageManager.STORAGE_BYTES);
                bufferWriter = buffer.getWriter (false);
                element = new OSSRevOutputStream (bufferWriter);
            }
            for (int i = 0; i < limit; i++) {
                AbstractData obj = (AbstractData) reader.readObject();
                // Without the buffer stream, encodings go straight to the output and each trace
                // comes before its element.
                if (element == null) {
                    trace(encoder, i);
                    encoded += encoder.encodeValue (obj, elementInfo, ber_encoded, null, i);
                }
                else {
                    // The trace is written backwards with the encoding, so the elements appear
                    // in it last first.
                    encoded += encoder.encodeValue (obj, elementInfo, element, null, i);
                    trace(encoder, i);
                    // Flushing after each element pushes its bytes into the byte storage before
                    // the next object is read.
                    element.flush();
                }
            }
            // In this path ber_encoded must be an OSSRevOutputStream; encoded gives how many
            // buffered bytes to splice in.
            if (buffer != null) {
                bufferWriter.close();
                bufferWriter = null;
                // The stream deallocates the buffer once it has copied it.
                ((OSSRevOutputStream) ber_encoded).write (buffer, 0, encoded, true);
                // The buffer now belongs to the stream, so the finally block must not deallocate
                // it.
                buffer = null;
            }
            return encoded;
        }
        catch (MetadataException e) {
            throw EncoderException.wrapException (e);
        }
        finally {
            // The reader is closed in every case, and the buffer and its writer only if the splice
            // was not reached.
            reader.close();
            if (bufferWriter != null)
                bufferWriter.close();
            if (buffer != null)
                buffer.deallocate();
        }
    }

    /**
     * Container contents are always encoded in constructed form.
     */
    public boolean isConstructed(AbstractData data)
    {
        return true;
    }

    /**
     * Traces the start of the element whose value is coded next.
     */
    protected void trace(BerCoder decoder, int numElements){
    	if (decoder.tracingEnabled())
    		decoder.trace(new BerTraceElement(numElements));
    };

    /**
     * Returns the shared singleton, not a new object.
     */
    static BerPrimitive createInstance() { return c_primitive; }
}
