package com.obvivia.asn1;

import com.obvivia.coders.exer.EXerCoder;

/**
 * The Coder of the Extended XML Encoding Rules (E-XER).
 */
public class EXERCoder extends Coder
{
    /**
     * Creates the encoder, decoder and validator for the given project.
     *
     * @param project      The ASN1Project instance to be used with the coder.
     */
    public
    EXERCoder(ASN1Project project)
    {
        super(project);
    }

    /**
     * Creates the encoder: an EXerCoder.
     */
    protected com.obvivia.coders.Coder
    createEncoder(ASN1Project project)
    {
        return new EXerCoder(project);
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
