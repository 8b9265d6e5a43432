/*
 * Encodes and decodes ASN.1 BIT STRING values as XML in two shapes: a run of '0'/'1' characters,
 * or a list of bit names given as empty elements or as text list items. encode picks names only
 * when the type has named bits, the value is neither an attribute nor a list item, and every set
 * bit has a name. decode peeks at the first token or character to choose the shape. It then either
 * maps names to bit positions through BitBuffer or packs binary digits, most significant first,
 * into bytes.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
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

class EXerBitString extends EXerPrimitive {

    static EXerPrimitive getInstance() {
        return c_primitive;
    }

    @Override
    protected void encode(EXerCoder pCoder, AbstractData pADO, TypeInfo pTI, EXerWriter pWriter) throws EncoderException {
        try {
            BitString lBitStr = (BitString) pADO;
            BitStringInfo lBSI = (BitStringInfo) pTI;

            long lBitStrSize = lBitStr.getSize();
            boolean lBinaryNotation = true;
            MemberList lNL = null;
            XTags props = pCoder.getXERInstructions(pTI);

            if ((props == null
                    || !props.isAttribute())
                    && !pCoder.isInList()) {
                // The size becomes what BitTool.truncateTrailingZeroes returns, and that size is
                // kept even if binary notation is chosen afterwards.
                if (lBSI.hasNamedBits()) {
                    lBitStrSize = BitTool.truncateTrailingZeroes(lBitStr);
                    lNL = lBSI.getNamedBits();
                    // Named form is only usable when every set bit has a name
                    lBinaryNotation = false;
                    for (int i = 0; i < lBitStrSize; i++) {
                        if (lBitStr.getBit(i) && lNL.getIndex(i) == -1) {
                            lBinaryNotation = true;
                            break;
                        }
                    }
                }
            }

            if (!lBinaryNotation) {
                boolean lListForm = false;
                if (props != null) {
                    if (props.hasNamelist()) {
                        // A namelist in the XER instructions replaces the type's bit names for
                        // output.
                        lNL = props.getProperties().getXMLNames();
                    }
                    lListForm = props.isModifiedEncodings() || props.isText();
                }

                boolean lPreviousEntry = false;
                int n = 0;
                for (int i = 0; i < lBitStrSize; i++) {
                    if (lBitStr.getBit(i)) {
                        String name = lNL.getMemberName(i);
                        // List form puts a separator before every name but the first; otherwise
                        // each set bit becomes an empty element named after it.
                        if (lListForm) {
                            if (lPreviousEntry) {
                                pWriter.writeListSeparator();
                            } else {
                                lPreviousEntry = true;
                            }
                            pWriter.startListItem();
                            pWriter.characters(name);
                            pWriter.endListItem();
                        } else {
                            pWriter.emptyElement(name, null);
                        }
                        n++;
                    }
                }
            } else {
                // Example: bits 1, 0, 1 are written as the characters "101".
                for (int i = 0; i < lBitStrSize; i++) {
                    pWriter.characters((lBitStr.getBit(i)) ? '1' : '0');
                }
            }

        } catch (Exception lExc) {
            throw EncoderException.wrapException(lExc);
        }
    }

    @Override
    protected AbstractData decode(EXerCoder pCoder, AbstractData pADO, TypeInfo pTI,
            EXerReader pReader)
            throws DecoderException, IOException {
        BitString lBitStr = (BitString) pADO;
        BitStringInfo lBSI = (BitStringInfo) pTI;
        int flags = 0;
        boolean lListForm = false;
        XTags props = pCoder.getXERInstructions(pTI);

        // Empty element content gives a zero-length value, but not while decoding an attribute.
        boolean lEmptyBitString =
                pCoder.isEmptyContent() && !pCoder.decodingAttribute();

        // Here lBinaryForm means the content may hold either binary digits or named empty
        // elements, told apart by peeking at the first token.
        boolean lBinaryForm = !pCoder.isInList()
                && (props == null
                || (!props.isModifiedEncodings() && !props.isText()));

        if (!lEmptyBitString) {
            if (lBinaryForm) {
                // Tokens 9 and 4 select named empty elements and token 8 an empty value. The token
                // is pushed back so that the chosen path reads it again.
                int lFirstToken = pCoder.nextToken(pReader, 8);
                if (lFirstToken == 9
                        || lFirstToken == 4) {
                    lListForm = true;
                    if (pCoder.mTag.numberOfAttributes() > 0) {
                        pCoder.checkAttributes(pTI, props);
                    }
                } else if (lFirstToken == 8) {
                    lEmptyBitString = true;
                }
                pCoder.pushbackToken();
            } else {
                // In text form, any first character other than '0' or '1' means names. For -1 the
                // empty check below runs first, so the value is empty.
                int lFirstDigit = pCoder.getNextChar(pReader, "BIT STRING", flags);
                if (lFirstDigit != '0'
                        && lFirstDigit != '1') {
                    lListForm = true;
                }
                if (lFirstDigit == -1) {
                    lEmptyBitString = true;
                } else {
                    pCoder.pushbackToken();
                }
            }
        }

        if (lEmptyBitString) {
            lBitStr.setValue(new byte[0], 0);
            return lBitStr;
        }

        if (lListForm) {
            MemberList lNames = null;
            if (props != null && props.hasNamelist()) {
                lNames = props.getProperties().getXMLNames();
            } else {
                lNames = lBSI.getNamedBits();
            }
            int lNbNames = (lNames == null) ? 0 : lNames.count();
            BitBuffer lBB = new BitBuffer();
            String lName;

            // Each name is looked up among the member names and sets the bit at that member's
            // value; an unknown name throws. Element form stops when decodeEmptyElementTagList
            // returns null, text form at an empty string, and a list item takes a single name.
            do {
                if (lBinaryForm) {
                    ETokenizer.Tag tag = pCoder.decodeEmptyElementTagList(pReader);
                    if (tag != null) {
                        if (tag.numberOfAttributes() > 0) {
                            pCoder.checkAttributes(pTI, props);
                        }
                        if (tag.getNamespace() != null) {
                            throw new DecoderException(ExceptionDescriptor._xml_not_named_value, null, null);
                        }
                        lName = tag.getName();
                    } else {
                        lName = null;
                    }
                } else {
                    lName = pCoder.getString(pReader, 128);
                    if (lName.equals("")) {
                        lName = null;
                    }
                }
                if (lName != null) {
                    int k;
                    for (k = 0; k < lNbNames; k++) {
                        if (lName.equals(lNames.getMember(k).getName())) {
                            lBB.setBit((int) lNames.getValue(k));
                            break;
                        }
                    }
                    if (k == lNbNames) {
                        throw new DecoderException(ExceptionDescriptor._xml_not_named_value, null, null);
                    }
                    if (pCoder.isInList()) {
                        break;
                    }
                }
            } while (lName != null);

            // Example: names with values 0 and 5 give the byte 0x84 and 6 significant bits.
            lBitStr.setValue(lBB.getBytes(), lBB.nbSignificantBits());
            return lBitStr;
        }

        /* binary state */
        ByteArrayOutputStream lBAO = new ByteArrayOutputStream();
        int lByte = 0;
        int lCurrentBits = 0;
        int lTotalBits = 0;

        boolean list = pCoder.isInList();
        if (list) {
            flags |= 1;
        }

        int aChar;
        while ((aChar = pCoder.getNextChar(pReader, "BIT STRING", flags)) != -1) {
            if (!EXerChars.isWhitespace(aChar)) {
                break;
            }
        }

        while (aChar != -1) {
            if (aChar != '0' && aChar != '1') {
                // Inside a list, whitespace ends this item; elsewhere any character other than '0'
                // or '1' throws.
                if (list && EXerChars.isWhitespace(aChar)) {
                    break;
                }
                throw new DecoderException(ExceptionDescriptor._xml_invalid_bin_digit, null, String.valueOf((char) aChar));
            }
            lCurrentBits++;
            lTotalBits++;
            // Digits shift in most significant first, and every eighth digit completes a byte.
            lByte = (lByte << 1)
                    + ((Character.digit((char) aChar, 2)));
            if (lCurrentBits == 8) {
                lBAO.write(lByte);
                lByte = 0;
                lCurrentBits = 0;
            }
            aChar = pCoder.getNextChar(pReader, "BIT STRING", flags);
        }

        // A partial last byte is padded with zero bits on the right, while lTotalBits keeps the
        // real length. Example: "101" gives 0xA0 with 3 bits.
        if (lCurrentBits > 0) {
            while (lCurrentBits < 8) {
                lByte = lByte << 1;
                lCurrentBits++;
            }
            lBAO.write(lByte);
        }

        lBitStr.setValue(lBAO.toByteArray(), lTotalBits);
        return lBitStr;
    }

    protected void debugBits(byte[] argBytes, int argNbBits, int argNbSignificantBits, EXerCoder pCoder) {
    }

    /**
     * Collects bits set by position, with position 0 as the top bit of byte 0. mBufSize counts
     * bytes up to the highest one touched, and mSignificant is the highest set position plus one.
     */
    static class BitBuffer {

        private static final int cEXTRA_SIZE = 4;

        byte[] mBuffer = new byte[cEXTRA_SIZE];
        int mBufSize = 0;
        int mSignificant = 0;

        void setBit(int pPos) {
            int byteIndex = pPos / 8;
            int bitIndex = 7 - (pPos % 8);

            // Growth copies into an array of byteIndex + 2 + cEXTRA_SIZE bytes. Example: position
            // 40 has byteIndex 5, so the 4-byte buffer becomes 11 bytes and mBufSize becomes 6.
            if (byteIndex >= mBuffer.length) {
                mBufSize = byteIndex + 1;
                byte[] newBuffer = new byte[mBufSize + 1 + cEXTRA_SIZE];
                System.arraycopy(mBuffer, 0, newBuffer, 0, mBuffer.length);
                mBuffer = newBuffer;
            }
            if (pPos >= mSignificant) {
                mSignificant = pPos + 1;
            }
            if (byteIndex >= mBufSize) {
                mBufSize = byteIndex + 1;
            }
            mBuffer[byteIndex] |= (1 << bitIndex);
        }

        /**
         * With no bit set, this returns an empty array and nbSignificantBits is 0.
         */
        byte[] getBytes() {
            byte[] resb = new byte[mBufSize];
            System.arraycopy(mBuffer, 0, resb, 0, mBufSize);
            return resb;
        }

        int nbBytes() {
            return mBufSize;
        }

        int nbSignificantBits() {
            return mSignificant;
        }
    }

    static EXerPrimitive c_primitive = new EXerBitString();
}
