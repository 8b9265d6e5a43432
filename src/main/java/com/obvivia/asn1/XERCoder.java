package com.obvivia.asn1;

import com.obvivia.coders.xer.XerCoder;

/**
 * The Coder of the basic XML Encoding Rules (XER).
 */
public class XERCoder extends Coder
{
    /**
     * Creates the encoder, decoder and validator for the given project.
     *
     * @param project      The ASN1Project instance to be used with the coder.
     */
    public
    XERCoder(ASN1Project project)
    {
        super(project);
    }

    /**
     * Creates the encoder: a XerCoder, whose default variant is basic XER.
     */
    protected com.obvivia.coders.Coder
    createEncoder(ASN1Project project)
    {
        return new XerCoder(project);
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
