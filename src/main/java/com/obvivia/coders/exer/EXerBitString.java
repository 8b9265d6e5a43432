/*
 * Encodes and decodes BIT STRING values as XML text. When encoding, it checks whether every set
 * bit has a name. If so, it writes the names either as empty elements or as list items; otherwise
 * it writes one '0' or '1' character per bit. When decoding, it first peeks at the next token or
 * character to choose the empty, named or digit form, pushes it back, and then parses it. Named
 * bits are collected in a growable BitBuffer, and digits are packed eight to a byte, first bit
 * highest. One shared instance serves every call, and all per-call state is kept in locals and the
 * coder passed in.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;
import com.obvivia.util.BitTool;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class EXerBitString
   extends EXerPrimitive
{
    /**
     * Returns the shared instance held in c_primitive instead of building one per call.
     */
    static EXerPrimitive getInstance()
    {
        return c_primitive;
    }

    /**
     * Every exception raised inside, including a failed cast of dat or inf, leaves as an
     * EncoderException built by wrapException.
     */
    protected void encode(EXerCoder p,
                          AbstractData dat,
                          TypeInfo inf,
                          EXerWriter out)
        throws EncoderException
    {
        try {
            BitString bset = (BitString)dat;
            BitStringInfo bsinfo = (BitStringInfo)inf;

            long nsize = bset.getSize();
            MemberList mlist = null;
            XTags xtags = p.getXERInstructions(inf);
            boolean isEBinary = false;
            // The named form is tried only outside attributes and lists, and only when the type
            // declares named bits.
            if((xtags == null || !xtags.isAttribute()) && !p.isInList() && bsinfo.hasNamedBits())
            {
                // Check whether the bits can be encoded as a list
                // of identifiers.
                nsize = BitTool.truncateTrailingZeroes(bset);
                mlist = bsinfo.getNamedBits();
                isEBinary = true;
                // A set bit with no named-bit index (getIndex gives -1) forces the digit form. For
                // example, with bits 0 and 2 set and only bit 0 named, the value is written as
                // "101".
                for (int i = 0; i < nsize; i++) {
                    if ((bset.getBit(i)) && (mlist.getIndex(i) == -1))
                     {
                        isEBinary = false;
                        break;
                    }
                }
            }

            if(p.tracingEnabled())
            {
                // Rounds the bit count up to whole bytes: 10 bits give (10+7)>>3 = 2.
                int nobytes = (int) ((nsize + 7)>>3);
                byte[] barr = bset.byteArrayValue();
                debugBits(barr, (int) nsize, nobytes, p);
            }

            if(isEBinary)
            {
                boolean bSort = false;
                String mname;

                if(xtags != null)
                {
                    if (xtags.hasNamelist())
                    {
                        // When a name list is present, these XML names replace the type's own
                        // named bits.
                        mlist = xtags.getProperties().getXMLNames();
                    }
                    // Modified or text encodings write the names as list items rather than as
                    // empty elements.
                    bSort = (xtags.isModifiedEncodings() || xtags.isText());
                }

                boolean bFirst = true;
                int nb = 0;
                for(int n = 0; n < nsize; n++)
                {
                    if(bset.getBit(n))
                    {
                        mname = mlist.getMemberName(n);
                        if (bSort)
                        {
                            // The separator is written only between items, so a single set bit
                            // writes none.
                            if(bFirst)
                            {
                                bFirst = false;
                            }
                            else
                            {
                                out.writeListSeparator();
                            }
                            out.startListItem();
                            out.characters(mname);
                            out.endListItem();
                        }
                        else
                        {
                            out.emptyElement(mname, null);
                        }
                        ++nb;
                    }
                }
            }
            else
            {
                // If the named check ran and failed, nsize is the truncated length, so trailing
                // zero bits are not written; otherwise all getSize() bits are written.
                for(int i = 0; i < nsize; i++)
                {
                    boolean bval = bset.getBit(i);
                    out.characters(bval ? '1' : '0');
                }
            }

        }
        catch (Exception ex)
        {
            throw EncoderException.wrapException(ex);
        }
    }

    /**
     * Fills dat through setValue and returns that same object.
     */
    protected AbstractData decode(EXerCoder p,
                                  AbstractData dat,
                                  TypeInfo inf,
                                  EXerReader in)
        throws DecoderException, IOException
    {
        BitString bset = (BitString)dat;
        BitStringInfo bsinfo = (BitStringInfo)inf;

        byte[] bfields = null;
        int ch = 0;
        int flags = 0;
        boolean isnamed = false;
        boolean bempty = false;

        XTags xtags = p.getXERInstructions(inf);

        if (p.isEmptyContent() && !p.decodingAttribute())
        {
            // Empty content decodes to an empty BIT STRING.
            bempty = true;
        }

        // Named bits are given as empty elements unless the value is in a
        // list or uses modified or text encodings.
        boolean btag = !p.isInList() &&
            (xtags == null || (!xtags.isModifiedEncodings() && !xtags.isText()));
        if (!bempty)
        {
            if(btag)
            {
                // Token codes 9 and 4 are handled as a named bit element, and 8 as content that
                // ends at once.
                int toknum = p.nextToken(in, 8);
                if(toknum == 9 || toknum == 4)
                {
                    // Named bit element: check the attributes.
                    if(p.mTag.numberOfAttributes() > 0)
                    {
                        p.checkAttributes(inf, xtags);
                    }
                    isnamed = true;
                }
                else if(toknum == 8)
                {
                    bempty = true;
                }
                // The token is pushed back in every case so the parsing below reads it again.
                p.pushbackToken();
            }
            else
            {
                // In list or text form the first character decides the form: anything other than
                // '0' or '1' selects names.
                int ach = p.getNextChar(in, "BIT STRING", flags);
                if(ach != '0' && ach != '1')
                {
                    isnamed = true;
                }
                // A -1 also set isnamed above, but bempty is tested first below, so the empty
                // result wins.
                if(ach == -1)
                {
                    bempty = true;
                }
                else
                {
                    p.pushbackToken();
                }
            }
        }

        if (bempty)
        {
            // Empty BIT STRING.
            byte[] barr = new byte[0];
            bset.setValue(barr, 0);

            if(p.tracingEnabled())
            {
                p.trace(new EXerTraceContents("empty"));
            }

            return bset;
        }

        if (isnamed) {
            /*
             *  list of identifiers
             */
            MemberList list = (xtags!=null && xtags.hasNamelist()) ?
                xtags.getProperties().getXMLNames()
                : 
                    bsinfo.getNamedBits();
            // A null list gives nblist 0, so any name then fails the lookup and throws.
            int nblist = (list == null ? 0 : list.count());

            BitBuffer bb = new BitBuffer();
            // In element form, empty elements are read until none is left. Inside a list, only one
            // name is read per call.
            while (true) {
                String ename;
                if (btag)
                    {
                    ETokenizer.Tag xtag = p.decodeEmptyElementTagList(in);
                    if (xtag != null)
                    {
                        if(xtag.numberOfAttributes() > 0)
                        {
                            p.checkAttributes(inf, xtags);
                        }

                        // A named bit element must not have a namespace.
                        if(xtag.getNamespace() != null)
                        {
                            throw new DecoderException(ExceptionDescriptor._xml_not_named_value, null, null);
                        }
                        ename = xtag.getName();
                    }
                    else
                        {
                        ename = null;
                        }

                } else
                    {
                    // An empty string ends the loop like a missing element.
                    ename = p.getString(in, 128);
                    if(ename.equals(""))
                    {
                        ename = null;
                    }
                }
                if(ename != null)
                {
                    // found a member name in the identifier list
                    // of the BIT STRING ASN.1 type.
                    // locate the identifier in the list.
                    int nb = 0;
                    // A linear search by name; the matching member's value is the bit number to
                    // set.
                    for( ; nb < nblist; nb++)
                    {
                        if(ename.equals(list.getMember(nb).getName()))
                        {
                            int ibit = (int) list.getValue(nb);
                            bb.setBit(ibit);
                            break;
                        }
                    }
                    // Make sure that the name was in the list.
                    if(nb == nblist)
                    {
                        throw new DecoderException(ExceptionDescriptor._xml_not_named_value, null, null);
                    }

                    if (p.isInList())
                        break;

                } else
                    break;
            }
            
            // The size is one past the highest set bit. For example, names for bits 1 and 5 give 6
            // bits stored in the single byte 0x44.
            int nbits = bb.nbSignificantBits();
            bset.setValue(bb.getBytes(), nbits);

            if(p.tracingEnabled())
            {
                debugBits(bset.byteArrayValue(), nbits, (nbits + 7) >> 3, p);
            }

            return bset;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int charsPerByte = 8;

        int actualValue = 0;
        int actualCharCount = 0;
        int ndigits = 0;
        boolean inList = p.isInList();
        // Inside a list, flag 1 is passed to every getNextChar call.
        if(inList)
            flags |= 1;
        // Skip leading whitespace.
        while((ch = p.getNextChar(in, "BIT STRING", flags)) != -1 && EXerChars.isWhitespace(ch))
            ;
        while(ch != -1)
        {
            if(ch == '0' || ch == '1')
            {
                actualCharCount++;

                char cin = (char)ch;
                int curdigit = Character.digit(cin, 2);

                // Digits are shifted in from the right, so the first digit ends up as the byte's
                // highest bit.
                actualValue = (actualValue << 1) + (ch == '0' ? 0 : 1);

                // Each time eight digits have been read, one byte is written and the accumulator
                // restarts.
                if(actualCharCount == charsPerByte)
                {
                    bos.write(actualValue);
                    actualValue = actualCharCount = 0;
                }

                ndigits++;

                ch = p.getNextChar(in, "BIT STRING", flags);
            }
            else if(inList && EXerChars.isWhitespace(ch))
            {
                break;
            }
            else
            {
                throw new DecoderException(ExceptionDescriptor._xml_invalid_bin_digit, null, String.valueOf((char)ch));
            }
        }

        // Pads the last partial byte with zero bits on the right: "101" becomes 1010 0000 = 0xA0,
        // with ndigits 3.
        if(actualCharCount > 0)
        {
            for( ; actualCharCount < charsPerByte; actualCharCount++)
            {
                actualValue <<= 1;
            }
            bos.write(actualValue);
        }

        bfields = bos.toByteArray();
        // ndigits gives the exact length, so the padding bits lie past the end of the value.
        bset.setValue(bfields, ndigits);

        if(p.tracingEnabled())
        {
            debugBits(bset.byteArrayValue(), ndigits, bfields.length, p);
        }

        return bset;
    }

    /**
     * Traces "empty" for zero bits. Otherwise it traces nbits bits out of 8*nbytes, limited by the
     * coder's trace limit.
     */
    protected void debugBits(byte[] barr, int nbits, int nbytes, EXerCoder p)
    {
        int ntrace = p.traceLimit();
        if (nbits == 0)
        {
            p.trace(new EXerTraceContents("empty"));
        }
        else
        {
            p.trace(new EXerTraceContents(Debug.debugBits(barr, 0, nbits, 8 * nbytes, ntrace, false)));

        }
    }

    static EXerPrimitive       c_primitive = new EXerBitString();

    /**
     * A growable bit set, stored first bit highest in each byte. It tracks the bytes in use and
     * one past the highest bit set.
     */
    static class BitBuffer {

        /**
         * The spare bytes added when the buffer grows; this is also its starting length.
         */
        private static final int cEXTRA_SIZE = 4;
        byte[]      mBuffer = new byte[cEXTRA_SIZE];
        int         mBufSize = 0;
        int         mSignificant = 0;

        void setBit(int nbit)
        {
            int     nbyte = nbit / 8;
            // nx gives the first-bit-highest mask: bit 0 is 0x80, and bit 9 is 0x40 in byte 1.
            int     nx = 7 - (nbit % 8);

            // The buffer grows to nbyte+1+cEXTRA_SIZE bytes and keeps the old contents; for
            // example, bit 40 lies in byte 5, giving length 10.
            if (nbyte >= mBuffer.length)
            {
                // This value is only temporary; the check below raises it to nbyte+1.
                mBufSize = nbyte;
                // The new length is sized from the byte number, leaving room to spare.
                byte[] barr = new byte[mBufSize + 1 + cEXTRA_SIZE];
                System.arraycopy(mBuffer, 0, barr, 0, mBuffer.length);
                mBuffer = barr;
            }

            // Setting a lower bit, or the same bit again, never lowers mSignificant or changes the
            // result.
            if (nbit >= mSignificant)
            {
                mSignificant = nbit + 1;
            }
            if (nbyte >= mBufSize)
            {
                mBufSize = nbyte + 1;
            }
            mBuffer[nbyte] |= (1 << nx);
        }

        byte[] getBytes()
        {
            // Returns a copy trimmed to the bytes in use; it is empty if no bit was set.
            byte[] barr = new byte[mBufSize];
            System.arraycopy(mBuffer, 0, barr, 0, mBufSize);
            return barr;
        }

        int nbBytes()
        {
            return mBufSize;
        }

        int nbSignificantBits()
        {
            return mSignificant;
        }
    }


}
