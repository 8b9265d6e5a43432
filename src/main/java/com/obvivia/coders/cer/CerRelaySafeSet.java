package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.RelaySafe;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.DecoderInputStream;

import java.io.IOException;

/**
 * CER coder for relay-safe <code>SET</code> values: unknown extensions met while decoding are
 * kept in the value, and CerSet writes them back in the order of their tags.
 */
public class CerRelaySafeSet extends CerSet {
   public static CerRelaySafeSet c_primitive = new CerRelaySafeSet();

   protected CerRelaySafeSet() {}

   /**
    * Keeps the encoding of an unknown extension and records this coder as the relay identity.
    */
   protected void skipContents(BerCoder coder, DecoderInputStream in, AbstractCollection set)
      throws DecoderException, IOException {
      ((RelaySafe)set).addUnknownExtension(coder.decodeUnknownExtension(in));
      ((RelaySafe)set).setRelayID(coder.toString());
   }

   /**
    * True while unknown extensions remain to be relayed.
    */
   protected boolean checkUnknownExtensions(AbstractCollection set) {
      return ((RelaySafe)set).numberOfUnknownExtensions() != 0;
   }
}
