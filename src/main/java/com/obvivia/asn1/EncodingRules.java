package com.obvivia.asn1;

/**
 * A set of encoding rules, known by its object identifier, that can create
 * a coder for a project. Contained values (ENCODED BY) are coded with the
 * coder of their rules.
 */
public interface EncodingRules
{
    /**
     * Returns the object identifier of the encoding rules.
     *
     * @return the object identifier
     */
    public ObjectIdentifier getIdentification();

    /**
     * Creates a coder of these encoding rules.
     *
     * @param project  the project the coder is attached to
     * @return the coder, null if there is none for these rules
     */
    public GenericCoder getCoder(ASN1Project project);
}
