package com.obvivia.asn1;

import com.obvivia.coders.per.PerCoder;

/**
 * The Coder of the Packed Encoding Rules, unaligned variant (PER unaligned).
 */
public class PERUnalignedCoder extends Coder
{
    /**
     * Creates the encoder, decoder and validator for the given project.
     *
     * @param project      The ASN1Project instance to be used with the coder.
     */
    public
    PERUnalignedCoder(ASN1Project project)
    {
        super(project);
    }

    /**
     * Creates the encoder: a PerCoder of the unaligned variant.
     */
    protected com.obvivia.coders.Coder
    createEncoder(ASN1Project project)
    {
        PerCoder coder = new PerCoder(project);

        coder.setVariant(PerCoder.PER_UNALIGNED);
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
