package com.obvivia.asn1;

import com.obvivia.coders.per.PerCoder;

/**
 * The Coder of the Packed Encoding Rules, aligned variant (PER aligned).
 */
public class PERAlignedCoder extends Coder
{
    /**
     * Creates the encoder, decoder and validator for the given project.
     *
     * @param project      The ASN1Project instance to be used with the coder.
     */
    public
    PERAlignedCoder(ASN1Project project)
    {
        super(project);
    }

    /**
     * Creates the encoder: a PerCoder of the aligned variant.
     */
    protected com.obvivia.coders.Coder
    createEncoder(ASN1Project project)
    {
        PerCoder coder = new PerCoder(project);

        // The default variant of PerCoder can be changed, so the variant is set here.
        coder.setVariant(PerCoder.PER_ALIGNED);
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
