package com.obvivia.asn1;

import com.obvivia.coders.ber.BerCoder;

/**
 * The Coder of the Basic Encoding Rules (BER).
 */
public class BERCoder extends Coder
{
    /**
     * Creates the encoder, decoder and validator for the given project.
     *
     * @param project      The ASN1Project instance to be used with the coder.
     */
    public
    BERCoder(ASN1Project project)
    {
        super(project);
    }

    /**
     * Creates the encoder: a BerCoder.
     */
    protected com.obvivia.coders.Coder
    createEncoder(ASN1Project project)
    {
        return new BerCoder(project);
    }

    /**
     * Creates the decoder: a coder of the same kind as the encoder.
     */
    protected com.obvivia.coders.Coder
    createDecoder(ASN1Project project)
    {
        return createEncoder(project);
    }
}
