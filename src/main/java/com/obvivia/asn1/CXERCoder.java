package com.obvivia.asn1;

import com.obvivia.coders.xer.XerCoder;

/**
 * The Coder of the canonical XML Encoding Rules (CXER).
 */
public class CXERCoder extends Coder
{
    /**
     * Creates the encoder, decoder and validator for the given project.
     *
     * @param project      The ASN1Project instance to be used with the coder.
     */
    public
    CXERCoder(ASN1Project project)
    {
        super(project);
    }

    /**
     * Creates the encoder: a XerCoder of the canonical variant.
     */
    protected com.obvivia.coders.Coder
    createEncoder(ASN1Project project)
    {
        XerCoder coder = new XerCoder(project);

        coder.setVariant(XerCoder.cCANONICAL_XER);
        return coder;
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
