package com.obvivia.asn1;

import com.obvivia.coders.cer.CerCoder;

/**
 * The Coder of the Canonical Encoding Rules (CER).
 */
public class CERCoder extends Coder
{
    /**
     * Creates the encoder, decoder and validator for the given project.
     *
     * @param project      The ASN1Project instance to be used with the coder.
     */
    public
    CERCoder(ASN1Project project)
    {
        super(project);
    }

    /**
     * Creates the encoder: a CerCoder.
     */
    protected com.obvivia.coders.Coder
    createEncoder(ASN1Project project)
    {
        return new CerCoder(project);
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
