/*
 * Models a two-part value, an identification choice and a data-value octet string, held in the
 * inherited mComponents array at slots 0 and 1. Nested classes model the choice and its two
 * sequence alternatives. Each class pairs a static type-info object, built once at class load and
 * returned by getStaticTypeInfo and getTypeInfo, with a createInstance that makes a fresh empty
 * component for a given number. In the sequence classes, the tag decoders map tag values to field
 * indexes that match their mComponents slots and createInstance cases. Identification instead
 * keeps one chosen value plus an int flag that its has* methods test.
 */
package com.obvivia.asn1;

import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.EmbeddedPDVInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoderElement;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;
import com.obvivia.metadata.VectorInfo;

/**
 * ASN.1 -
 *
 * EmbeddedPDV ::= SEQUENCE
 * {
 *    identification
 *       CHOICE
 *       {
 *          syntaxes
 *          SEQUENCE
 *          {
 *             abstract
 *             OBJECT IDENTIFIER,
 *             transfer
 *             OBJECT IDENTIFIER
 *          },
 *          syntax
 *          OBJECT IDENTIFIER,
 *          presentation-context-id
 *          INTEGER,
 *          context-negotiation
 *          SEQUENCE
 *          {
 *             presentation-context-id
 *             INTEGER,
 *             transfer-syntax
 *             OBJECT IDENTIFIER
 *          },
 *          transfer-syntax
 *          OBJECT IDENTIFIER,
 *          fixed
 *          NULL
 *       },
 *    data-value
 *       OCTET STRING
 *
 * }
 */
public class EmbeddedPDV extends Sequence {

    /**
     * Holds one alternative at a time. Each setter passes the value to setChosenValue and the
     * matching constant to setChosenFlag, so after setSyntax a later hasSyntax call compares
     * getChosenFlag with syntax_chosen and returns true.
     */
    public static class Identification extends Choice {

        public static com.obvivia.metadata.TypeInfo getStaticTypeInfo() {
            return c_typeinfo;
        }

        public com.obvivia.metadata.TypeInfo getTypeInfo() {
            return c_typeinfo;
        }

        /**
         * Switches on the chosen-flag constants, 1 for syntaxes through 6 for fixed, and returns a
         * new empty object of that alternative's type; for example, 3 yields a fresh INTEGER. Any
         * value outside 1 to 6 reaches the InternalError.
         */
        public com.obvivia.asn1.AbstractData createInstance(int i) {
            switch (i) {
                case syntaxes_chosen:
                    return new EmbeddedPDV.Identification.Syntaxes();

                case syntax_chosen:
                    return new com.obvivia.asn1.ObjectIdentifier();

                case presentation_context_id_chosen:
                    return new INTEGER();

                case context_negotiation_chosen:
                    return new EmbeddedPDV.Identification.Context_negotiation();

                case transfer_syntax_chosen:
                    return new com.obvivia.asn1.ObjectIdentifier();

                case fixed_chosen:
                    return new com.obvivia.asn1.Null();
            }
            throw new InternalError("Choice.createInstance()");
        }

        /**
         * Each createIdentificationWith* factory builds an empty choice and runs the matching
         * setter, so the result reports that alternative through its has* method.
         */
        public static EmbeddedPDV.Identification createIdentificationWithSyntaxes(EmbeddedPDV.Identification.Syntaxes chosenValue) {
            EmbeddedPDV.Identification identification = new Identification();
            identification.setSyntaxes(chosenValue);
            return identification;
        }

        public static EmbeddedPDV.Identification createIdentificationWithSyntax(com.obvivia.asn1.ObjectIdentifier chosenValue) {
            EmbeddedPDV.Identification identification = new Identification();
            identification.setSyntax(chosenValue);
            return identification;
        }

        /**
         * Wraps the long in a new INTEGER and delegates to the INTEGER overload, so both paths
         * record presentation_context_id_chosen.
         */
        public static EmbeddedPDV.Identification createIdentificationWithPresentation_context_id(long chosenValue) {
            return createIdentificationWithPresentation_context_id(new INTEGER(chosenValue));
        }

        public static EmbeddedPDV.Identification createIdentificationWithPresentation_context_id(INTEGER chosenValue) {
            EmbeddedPDV.Identification identification = new Identification();
            identification.setPresentation_context_id(chosenValue);
            return identification;
        }

        public static EmbeddedPDV.Identification createIdentificationWithContext_negotiation(EmbeddedPDV.Identification.Context_negotiation chosenValue) {
            EmbeddedPDV.Identification identification = new Identification();
            identification.setContext_negotiation(chosenValue);
            return identification;
        }

        public static EmbeddedPDV.Identification createIdentificationWithTransfer_syntax(com.obvivia.asn1.ObjectIdentifier chosenValue) {
            EmbeddedPDV.Identification identification = new Identification();
            identification.setTransfer_syntax(chosenValue);
            return identification;
        }

        public static EmbeddedPDV.Identification createIdentificationWithFixed(com.obvivia.asn1.Null chosenValue) {
            EmbeddedPDV.Identification identification = new Identification();
            identification.setFixed(chosenValue);
            return identification;
        }

        /**
         * Each has* method compares the current flag against a single constant; because the flag
         * is one int, at most one of them can be true at once.
         */
        public boolean hasSyntaxes() {
            return getChosenFlag() == syntaxes_chosen;
        }

        public boolean hasSyntax() {
            return getChosenFlag() == syntax_chosen;
        }

        public boolean hasPresentation_context_id() {
            return getChosenFlag() == presentation_context_id_chosen;
        }

        public boolean hasContext_negotiation() {
            return getChosenFlag() == context_negotiation_chosen;
        }

        public boolean hasTransfer_syntax() {
            return getChosenFlag() == transfer_syntax_chosen;
        }

        public boolean hasFixed() {
            return getChosenFlag() == fixed_chosen;
        }

        /**
         * Stores the value, then records its flag. The argument is passed on as given, with no
         * check made in this method.
         */
        public void setSyntaxes(EmbeddedPDV.Identification.Syntaxes chosenValue) {
            setChosenValue(chosenValue);
            setChosenFlag(syntaxes_chosen);
        }

        public void setSyntax(com.obvivia.asn1.ObjectIdentifier chosenValue) {
            setChosenValue(chosenValue);
            setChosenFlag(syntax_chosen);
        }

        /**
         * Creates a new INTEGER on every call rather than updating an existing one.
         */
        public void setPresentation_context_id(long chosenValue) {
            setPresentation_context_id(new INTEGER(chosenValue));
        }

        public void setPresentation_context_id(INTEGER chosenValue) {
            setChosenValue(chosenValue);
            setChosenFlag(presentation_context_id_chosen);
        }

        public void setContext_negotiation(EmbeddedPDV.Identification.Context_negotiation chosenValue) {
            setChosenValue(chosenValue);
            setChosenFlag(context_negotiation_chosen);
        }

        public void setTransfer_syntax(com.obvivia.asn1.ObjectIdentifier chosenValue) {
            setChosenValue(chosenValue);
            setChosenFlag(transfer_syntax_chosen);
        }

        public void setFixed(com.obvivia.asn1.Null chosenValue) {
            setChosenValue(chosenValue);
            setChosenFlag(fixed_chosen);
        }

        /**
         * Public names for the chosen-flag values, used by the setters, has* methods and
         * createInstance.
         */
        public static final int syntaxes_chosen = 1;
        public static final int syntax_chosen = 2;
        public static final int presentation_context_id_chosen = 3;
        public static final int context_negotiation_chosen = 4;
        public static final int transfer_syntax_chosen = 5;
        public static final int fixed_chosen = 6;
        /**
         * The six FieldInfo entries use field indexes 0 to 5 in declaration order, each one less
         * than its chosen-flag constant. Syntaxes and context-negotiation are named by QName and
         * point at the nested classes, whose own Tags hold -32768 and -32765. The other four embed
         * their type info inline, with tags -32767, -32766, -32764 and -32763. The TagDecoder maps
         * each of those six tag values to the index of the alternative carrying it; for example,
         * -32765 maps to 3, context-negotiation.
         */
        private static final com.obvivia.metadata.ChoiceInfo c_typeinfo = new ChoiceInfo(
                new Tags(new short[] {-32768}),
                new QName("com.obvivia.asn1", "EmbeddedPDV$Identification"),
                new QName("builtin", "CHOICE"),
                2,
                null,
                new Fields(new FieldInfo[] {
                        new FieldInfo(new TypeInfoRef(new QName("com.obvivia.asn1", "EmbeddedPDV$Identification$Syntaxes")), "syntaxes", 0, 2),
                        new FieldInfo(new TypeInfoRef(new VectorInfo(
                                new Tags(new short[] {-32767}), new QName("com.obvivia.asn1", "ObjectIdentifier"), new QName("builtin", "OBJECT IDENTIFIER"), 2, null, null)
                                        ), "syntax", 1, 2),
                        new FieldInfo(new TypeInfoRef(new IntegerInfo(
                                new Tags(new short[] {-32766}), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 2, null, null, null)
                                        ), "presentation-context-id", 2, 2),
                        new FieldInfo(new TypeInfoRef(new QName("com.obvivia.asn1", "EmbeddedPDV$Identification$Context_negotiation")), "context-negotiation", 3, 2),
                        new FieldInfo(new TypeInfoRef(new VectorInfo(
                                new Tags(new short[] {-32764}), new QName("com.obvivia.asn1", "ObjectIdentifier"), new QName("builtin", "OBJECT IDENTIFIER"), 2, null, null)
                                        ), "transfer-syntax", 4, 2),
                        new FieldInfo(new TypeInfoRef(new TypeInfo(
                                new Tags(new short[] {-32763}), new QName("com.obvivia.asn1", "Null"), new QName("builtin", "NULL"), 2, null)
                                        ), "fixed", 5, 2)
                        }),
                0,
                new TagDecoder(new TagDecoderElement[] {
                        new TagDecoderElement((short) -32768, 0),
                        new TagDecoderElement((short) -32767, 1),
                        new TagDecoderElement((short) -32766, 2),
                        new TagDecoderElement((short) -32765, 3),
                        new TagDecoderElement((short) -32764, 4),
                        new TagDecoderElement((short) -32763, 5)
                })
        );

        public Identification() {
        }

        /**
         * Two-slot sequence. Slot 0 is the abstract object identifier and slot 1 the transfer one,
         * matching field indexes 0 and 1 in c_typeinfo and the createInstance cases.
         */
        public static class Syntaxes extends Sequence {

            public static com.obvivia.metadata.TypeInfo getStaticTypeInfo() {
                return c_typeinfo;
            }

            public com.obvivia.metadata.TypeInfo getTypeInfo() {
                return c_typeinfo;
            }

            /**
             * TagDecoders has one decoder per field position, each accepting a single tag: -32768
             * for field 0 and -32767 for field 1, the same values as the Tags inside each field's
             * VectorInfo. The outer tag -32768 is the value the Identification decoder maps to its
             * syntaxes alternative.
             */
            private static final com.obvivia.metadata.SequenceInfo c_typeinfo = new SequenceInfo(
                    new Tags(new short[] {-32768}),
                    new QName("com.obvivia.asn1", "EmbeddedPDV$Identification$Syntaxes"),
                    new QName("builtin", "SEQUENCE"),
                    2,
                    null,
                    new Fields(new SequenceFieldInfo[] {
                            new SequenceFieldInfo(new TypeInfoRef(new VectorInfo(
                                    new Tags(new short[] {-32768}), new QName("com.obvivia.asn1", "ObjectIdentifier"), new QName("builtin", "OBJECT IDENTIFIER"), 2, null, null)
                                            ), "abstract", 0, 2, null),
                            new SequenceFieldInfo(new TypeInfoRef(new VectorInfo(
                                    new Tags(new short[] {-32767}), new QName("com.obvivia.asn1", "ObjectIdentifier"), new QName("builtin", "OBJECT IDENTIFIER"), 2, null, null)
                                            ), "transfer", 1, 2, null)
                            }), 0,
                    new TagDecoders(new TagDecoder[] {
                            new TagDecoder(new TagDecoderElement[] {
                                    new TagDecoderElement((short) -32768, 0)
                            }),
                            new TagDecoder(new TagDecoderElement[] {
                                    new TagDecoderElement((short) -32767, 1)
                            })
                    }),
                    0
            );


            /**
             * Both slots start null, so the getters return null until a setter or initComponents
             * fills them.
             */
            public Syntaxes() {
                mComponents = new com.obvivia.asn1.AbstractData[2];
                mComponents[0] = null;
                mComponents[1] = null;
            }

            /**
             * The trailing underscore in abstract_ is required because abstract is a Java keyword.
             * Both arguments are stored by reference through the setters, and null is not
             * rejected.
             */
            public Syntaxes(com.obvivia.asn1.ObjectIdentifier abstract_, com.obvivia.asn1.ObjectIdentifier transfer) {
                mComponents = new com.obvivia.asn1.AbstractData[2];
                mComponents[0] = null;
                mComponents[1] = null;
                setAbstract(abstract_);
                setTransfer(transfer);
            }

            /**
             * Returns a new empty ObjectIdentifier for field index 0 or 1; any other index throws
             * InternalError.
             */
            public com.obvivia.asn1.AbstractData createInstance(int i) {
                switch (i) {
                    case 0:
                        return new com.obvivia.asn1.ObjectIdentifier();

                    case 1:
                        return new com.obvivia.asn1.ObjectIdentifier();
                }
                throw new InternalError("AbstractCollection.createInstance()");
            }

            /**
             * Overwrites both slots with fresh empty identifiers, discarding any values set
             * before.
             */
            public void initComponents() {
                mComponents[0] = new com.obvivia.asn1.ObjectIdentifier();
                mComponents[1] = new com.obvivia.asn1.ObjectIdentifier();
            }

            public com.obvivia.asn1.ObjectIdentifier getAbstract() {
                return (com.obvivia.asn1.ObjectIdentifier) mComponents[0];
            }

            public com.obvivia.asn1.ObjectIdentifier getTransfer() {
                return (com.obvivia.asn1.ObjectIdentifier) mComponents[1];
            }

            public void setAbstract(com.obvivia.asn1.ObjectIdentifier abstract_) {
                mComponents[0] = abstract_;
            }

            public void setTransfer(com.obvivia.asn1.ObjectIdentifier transfer) {
                mComponents[1] = transfer;
            }

        }

        /**
         * Same two-slot layout as Syntaxes, except that slot 0 holds an INTEGER
         * presentation-context-id and slot 1 an ObjectIdentifier transfer-syntax.
         */
        public static class Context_negotiation extends Sequence {

            public static com.obvivia.metadata.TypeInfo getStaticTypeInfo() {
                return c_typeinfo;
            }

            public com.obvivia.metadata.TypeInfo getTypeInfo() {
                return c_typeinfo;
            }

            /**
             * The outer tag -32765 is the value the Identification decoder maps to index 3,
             * context-negotiation. The field tags -32768 and -32767 decode to positions 0 and 1,
             * as in Syntaxes.
             */
            private static final com.obvivia.metadata.SequenceInfo c_typeinfo = new SequenceInfo(
                    new Tags(new short[] {-32765}),
                    new QName("com.obvivia.asn1", "EmbeddedPDV$Identification$Context_negotiation"),
                    new QName("builtin", "SEQUENCE"),
                    2,
                    null,
                    new Fields(new SequenceFieldInfo[] {
                            new SequenceFieldInfo(new TypeInfoRef(new IntegerInfo(
                                    new Tags(new short[] {-32768}), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 2, null, null, null)
                                            ), "presentation-context-id", 0, 2, null),
                            new SequenceFieldInfo(new TypeInfoRef(new VectorInfo(
                                    new Tags(new short[] {-32767}), new QName("com.obvivia.asn1", "ObjectIdentifier"), new QName("builtin", "OBJECT IDENTIFIER"), 2, null, null)
                                            ), "transfer-syntax", 1, 2, null)
                            }), 0,
                    new TagDecoders(new TagDecoder[] {
                            new TagDecoder(new TagDecoderElement[] {
                                    new TagDecoderElement((short) -32768, 0)
                            }),
                            new TagDecoder(new TagDecoderElement[] {
                                    new TagDecoderElement((short) -32767, 1)
                            })
                    }),
                    0
            );


            /**
             * Java fills a new reference array with null, so both slots start null without the
             * explicit assignments Syntaxes makes.
             */
            public Context_negotiation() {
                mComponents = new com.obvivia.asn1.AbstractData[2];
            }

            public Context_negotiation(com.obvivia.asn1.INTEGER presentationContextId, com.obvivia.asn1.ObjectIdentifier transferSyntax) {
                mComponents = new com.obvivia.asn1.AbstractData[2];
                setPresentation_context_id(presentationContextId);
                setTransfer_syntax(transferSyntax);
            }

            /**
             * Wraps the long in a new INTEGER and chains to the INTEGER constructor.
             */
            public Context_negotiation(long presentationContextId, com.obvivia.asn1.ObjectIdentifier transferSyntax) {
                this(new INTEGER(presentationContextId), transferSyntax);
            }

            public com.obvivia.asn1.AbstractData createInstance(int i) {
                switch (i) {
                    case 0:
                        return new INTEGER();

                    case 1:
                        return new com.obvivia.asn1.ObjectIdentifier();
                }
                throw new InternalError("AbstractCollection.createInstance()");
            }

            public void initComponents() {
                mComponents[0] = new INTEGER();
                mComponents[1] = new com.obvivia.asn1.ObjectIdentifier();
            }

            /**
             * Unwraps slot 0 through longValue, so it throws NullPointerException while that slot
             * is null. That is the case right after the no-argument constructor, before
             * initComponents or a setter has run. Unlike the transfer-syntax getter, it returns a
             * primitive long, not the stored object.
             */
            public long getPresentation_context_id() {
                return ((INTEGER) mComponents[0]).longValue();
            }

            public com.obvivia.asn1.ObjectIdentifier getTransfer_syntax() {
                return (com.obvivia.asn1.ObjectIdentifier) mComponents[1];
            }

            /**
             * Each call stores a new INTEGER, replacing the previous object rather than changing
             * it.
             */
            public void setPresentation_context_id(long presentationContextId) {
                setPresentation_context_id(new INTEGER(presentationContextId));
            }

            public void setPresentation_context_id(INTEGER presentationContextId) {
                mComponents[0] = presentationContextId;
            }

            public void setTransfer_syntax(com.obvivia.asn1.ObjectIdentifier transferSyntax) {
                mComponents[1] = transferSyntax;
            }

        }

    }


    /**
     * Slot 0 holds the identification choice and slot 1 the data value; both start null.
     */
    public EmbeddedPDV() {
        mComponents = new com.obvivia.asn1.AbstractData[2];
        mComponents[0] = null;
        mComponents[1] = null;
    }

    /**
     * Passes both arguments through the setters, which store them by reference without checks.
     */
    public EmbeddedPDV(EmbeddedPDV.Identification identification, OctetString dataValue) {
        mComponents = new com.obvivia.asn1.AbstractData[2];
        mComponents[0] = null;
        mComponents[1] = null;
        setIdentification(identification);
        setData_value(dataValue);
    }

    /**
     * Replaces both slots with an empty Identification and an empty OctetString; this call sets no
     * alternative on the Identification.
     */
    public void initComponents() {
        mComponents[0] = new EmbeddedPDV.Identification();
        mComponents[1] = new OctetString();
    }

    public static com.obvivia.metadata.TypeInfo getStaticTypeInfo() {
        return c_typeinfo;
    }

    public com.obvivia.metadata.TypeInfo getTypeInfo() {
        return c_typeinfo;
    }

    /**
     * Declared final, so subclasses cannot change the builtin metadata, while getTypeInfo stays
     * overridable; both return the same object here.
     */
    public final com.obvivia.metadata.TypeInfo getBuiltinTypeInfo() {
        return c_typeinfo;
    }

    /**
     * Field index 0 yields a new Identification and 1 a new OctetString, matching the field order
     * in c_typeinfo; other indexes throw InternalError.
     */
    public com.obvivia.asn1.AbstractData createInstance(int i) {
        switch (i) {
            case 0:
                return new EmbeddedPDV.Identification();

            case 1:
                return new OctetString();
        }
        throw new InternalError("AbstractCollection.createInstance()");
    }

    /**
     * Passing this with static type EmbeddedPDV lets the compiler pick the most specific
     * getPrimitive overload the visitor declares for it.
     */
    public final Object selectPrimitive(com.obvivia.asn1.AbstractDataVisitor visitor) {
        return visitor.getPrimitive(this);
    }

    public EmbeddedPDV.Identification getIdentification() {
        return (EmbeddedPDV.Identification) mComponents[0];
    }

    public OctetString getData_value() {
        return (OctetString) mComponents[1];
    }

    public void setIdentification(EmbeddedPDV.Identification identification) {
        mComponents[0] = identification;
    }

    public void setData_value(OctetString dataValue) {
        mComponents[1] = dataValue;
    }

    /**
     * Identification is referenced by QName, while data-value embeds its VectorInfo with tag
     * -32766. The decoders accept -32768 for field 0, the tag in Identification's own Tags, and
     * -32766 for field 1.
     */
    private static final com.obvivia.metadata.EmbeddedPDVInfo c_typeinfo = new EmbeddedPDVInfo(
            new Tags(new short[] {11}),
            new QName("com.obvivia.asn1", "EmbeddedPDV"),
            new QName("builtin", "EMBEDDED PDV"),
            2,
            null,
            new Fields(new SequenceFieldInfo[] {
                    new SequenceFieldInfo(new TypeInfoRef(new QName("com.obvivia.asn1", "EmbeddedPDV$Identification")), "identification", 0, 2, null),
                    new SequenceFieldInfo(new TypeInfoRef(new VectorInfo(
                            new Tags(new short[] {-32766}), new QName("com.obvivia.asn1", "OctetString"), new QName("builtin", "OCTET STRING"), 2, null, null)
                            ), "data-value", 1, 2, null)
                    }),
            new TagDecoders(new TagDecoder[] {
                    new TagDecoder(new TagDecoderElement[] {
                            new TagDecoderElement((short) -32768, 0)
                    }),
                    new TagDecoder(new TagDecoderElement[] {
                            new TagDecoderElement((short) -32766, 1)
                    })
            }),
            null
    );


}
