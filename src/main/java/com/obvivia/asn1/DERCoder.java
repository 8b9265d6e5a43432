package com.obvivia.asn1;

import com.obvivia.coders.der.DerCoder;

/**
 * The Coder of the Distinguished Encoding Rules (DER).
 */
public class DERCoder extends Coder
{
    /**
     * Creates the encoder, decoder and validator for the given project.
     *
     * @param project      The ASN1Project instance to be used with the coder.
     */
    public
    DERCoder(ASN1Project project)
    {
        super(project);
    }

    /**
     * Creates the encoder: a DerCoder.
     */
    protected com.obvivia.coders.Coder
    createEncoder(ASN1Project project)
    {
        return new DerCoder(project);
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
