package com.obvivia.util;

/**
 * Describes one kind of failure of the runtime: the reason code that the
 * exceptions built from it answer with <code>getReason()</code>, and the
 * text of their message.
 * <p>
 * The text may hold one placeholder, <code>%s</code>, where the extra text
 * that a caller passes (a tag, a length, a component name, ...) is put; when
 * the caller passes none, the placeholder is dropped together with the
 * separator before it. Extra text for a descriptor without a placeholder is
 * appended after a colon.
 * <p>
 * The reason codes are grouped: 1xx general, 2xx BER/DER/CER, 3xx PER,
 * 4xx character strings, time and REAL values, 5xx XER and E-XER, 6xx
 * constraints, 9xx licence checks.
 */
public final class ExceptionDescriptor
{
    /** The placeholder for the extra text in a message. */
    private static final String cPLACEHOLDER = "%s";

    /** The reason code; never 0, which stands for "no error". */
    private final int mReason;

    /** The text of the message, with at most one placeholder. */
    private final String mMessage;

    /**
     * Creates a descriptor.
     *
     * @param reason   the reason code
     * @param message  the text, with at most one placeholder
     */
    private ExceptionDescriptor(int reason, String message)
    {
	mReason = reason;
	mMessage = message;
    }

    /**
     * Returns the reason code of the failure.
     *
     * @return the reason code
     */
    public int getReason()
    {
	return mReason;
    }

    /**
     * Returns the text of the message without extra text.
     *
     * @return the text
     */
    public String getMessage()
    {
	return getMessage(null);
    }

    /**
     * Returns the text of the message with the extra text put in place of
     * the placeholder, or appended after a colon if the text has none.
     *
     * @param extra  the extra text, or null (or empty) for none
     *
     * @return the text
     */
    public String getMessage(String extra)
    {
	int at = mMessage.indexOf(cPLACEHOLDER);

	if (extra != null && extra.length() == 0)
	    extra = null;
	if (at < 0)
	    return (extra == null) ? mMessage : mMessage + ": " + extra;
	if (extra != null)
	    return mMessage.substring(0, at) + extra
		+ mMessage.substring(at + cPLACEHOLDER.length());
	// Without extra text, the separator before the placeholder goes too:
	// "length %s is" gives "length is", "failed: %s" gives "failed".
	int from = at;
	if (from > 0 && mMessage.charAt(from - 1) == ' ')
	    from--;
	if (from > 0 && mMessage.charAt(from - 1) == ':')
	    from--;
	return mMessage.substring(0, from) + mMessage.substring(at + cPLACEHOLDER.length());
    }

    ///////////////////////////////////////////////////////////////////////
    //    General
    ///////////////////////////////////////////////////////////////////////

    /** A null or unusable argument was passed. */
    public static final ExceptionDescriptor _bad_argument =
	new ExceptionDescriptor(101, "An argument passed to the coder is null or not usable");

    /** A value to be processed is null. */
    public static final ExceptionDescriptor _bad_pointer =
	new ExceptionDescriptor(102, "The value to be processed is null");

    /** A failure that the runtime does not expect. */
    public static final ExceptionDescriptor _internal_error =
	new ExceptionDescriptor(103, "Internal error: %s");

    /** The memory ran out. */
    public static final ExceptionDescriptor _out_stor =
	new ExceptionDescriptor(104, "Out of memory while processing the value");

    /** The input ended inside the encoding. */
    public static final ExceptionDescriptor _more_input =
	new ExceptionDescriptor(105, "The input ended before the end of the encoding");

    /** No type was given and none could be detected. */
    public static final ExceptionDescriptor _unknown_type =
	new ExceptionDescriptor(106, "The type of the PDU cannot be determined from the encoding");

    /** The type cannot be coded with the rules of the coder. */
    public static final ExceptionDescriptor _rules_not_supp_err =
	new ExceptionDescriptor(107, "The type cannot be coded with the %s encoding rules");

    /** The encoding breaks the rules. */
    public static final ExceptionDescriptor _inval_enc =
	new ExceptionDescriptor(108, "Invalid encoding: %s");

    /** A length does not fit. */
    public static final ExceptionDescriptor _length_too_long =
	new ExceptionDescriptor(109, "The length %s is too large to be handled");

    /** An integer value does not fit. */
    public static final ExceptionDescriptor _int_too_long =
	new ExceptionDescriptor(110, "The integer %s is too large to be handled");

    /** The encoding of an integer is longer than a 64-bit value. */
    public static final ExceptionDescriptor _int_len_too_long =
	new ExceptionDescriptor(111, "The integer encoding of %s octets does not fit in 64 bits");

    /** An integer is encoded in more octets than needed. */
    public static final ExceptionDescriptor _int_long_nec =
	new ExceptionDescriptor(112, "An integer is encoded in more octets than necessary: %s");

    /** An ENUMERATED value names no enumeration. */
    public static final ExceptionDescriptor _not_enumerated =
	new ExceptionDescriptor(113, "The value is not one of the enumerations of the type: %s");

    /** A CHOICE value selects no known alternative. */
    public static final ExceptionDescriptor _bad_choice =
	new ExceptionDescriptor(114, "The CHOICE has no alternative %s");

    /** A mandatory component is missing. */
    public static final ExceptionDescriptor _mandatory_field =
	new ExceptionDescriptor(115, "The mandatory component %s is missing");

    /** A component that is neither OPTIONAL nor DEFAULT is absent. */
    public static final ExceptionDescriptor _field_omit =
	new ExceptionDescriptor(116, "The component %s is absent but is neither OPTIONAL nor DEFAULT");

    /** A component occurs twice. */
    public static final ExceptionDescriptor _field_repeat =
	new ExceptionDescriptor(117, "The component %s occurs more than once");

    /** The encoding holds a component the type does not have. */
    public static final ExceptionDescriptor _unknown_field =
	new ExceptionDescriptor(118, "The encoding holds an unknown component %s");

    /** A value to be relayed has no content. */
    public static final ExceptionDescriptor _toom_field =
	new ExceptionDescriptor(119, "The value to be encoded has no content: %s");

    /** A relay-safe value cannot be coded. */
    public static final ExceptionDescriptor _relay_error =
	new ExceptionDescriptor(120, "Relay-safe coding failed: %s");

    /** An open type value carries no encoding. */
    public static final ExceptionDescriptor _zero_length_OpenType =
	new ExceptionDescriptor(121, "The open type value has no encoding to be written");

    /** The size of a value held in a file is not known. */
    public static final ExceptionDescriptor _indef_len_VIF =
	new ExceptionDescriptor(122, "The size of the value held in storage is unknown, so its length cannot be encoded");

    /** The storage of a huge value cannot be allocated, written or read. */
    public static final ExceptionDescriptor _storage_error =
	new ExceptionDescriptor(123, "The storage of a huge value failed: %s");

    ///////////////////////////////////////////////////////////////////////
    //    BER, DER, CER
    ///////////////////////////////////////////////////////////////////////

    /** A tag differs from the one expected. */
    public static final ExceptionDescriptor _tag_mismatch =
	new ExceptionDescriptor(201, "The tag %s does not match the tag expected");

    /** A zero tag stands where a value is expected. */
    public static final ExceptionDescriptor _expect_tag =
	new ExceptionDescriptor(202, "A tag was expected, but an end-of-contents marker or a zero tag was found");

    /** A tag number below 31 or with a leading zero is in the long form. */
    public static final ExceptionDescriptor _tag_long_nec =
	new ExceptionDescriptor(203, "The tag is encoded in more octets than necessary");

    /** A tag number does not fit. */
    public static final ExceptionDescriptor _tag_too_long =
	new ExceptionDescriptor(204, "The tag number is too large to be handled");

    /** The lengths of a value and of its contents disagree. */
    public static final ExceptionDescriptor _inconsis_len =
	new ExceptionDescriptor(205, "The length of the contents disagrees with the length of the value containing them");

    /** A primitive encoding has the indefinite length. */
    public static final ExceptionDescriptor _indef_len_prim =
	new ExceptionDescriptor(206, "The indefinite length is used with a primitive encoding");

    /** A primitive encoding stands where a constructed one is needed. */
    public static final ExceptionDescriptor _expec_constr_fnd_prim =
	new ExceptionDescriptor(207, "A constructed encoding was expected, but a primitive one was found");

    /** A constructed encoding stands where a primitive one is needed. */
    public static final ExceptionDescriptor _expec_prim_fnd_constr =
	new ExceptionDescriptor(208, "A primitive encoding was expected, but a constructed one was found");

    /** The end-of-contents octets of an indefinite length are missing. */
    public static final ExceptionDescriptor _expec_eoc =
	new ExceptionDescriptor(209, "An end-of-contents marker was expected");

    /** The end-of-contents octets have a non-zero length. */
    public static final ExceptionDescriptor _non_std_eoc =
	new ExceptionDescriptor(210, "The end-of-contents marker does not have a zero length");

    /** The count of unused bits of a BIT STRING is more than 7. */
    public static final ExceptionDescriptor _extra_bits =
	new ExceptionDescriptor(211, "The BIT STRING encoding gives %s unused bits, more than 7");

    /** A segment of a constructed BIT STRING other than the last has unused bits. */
    public static final ExceptionDescriptor _bit_str_comp =
	new ExceptionDescriptor(212, "Only the last segment of a constructed BIT STRING may have unused bits");

    /** A time value is not in the form DER and CER require. */
    public static final ExceptionDescriptor _bad_der_time =
	new ExceptionDescriptor(213, "DER and CER require the time in UTC, with no time difference");

    /** The encoding holds a component that is removed from the type. */
    public static final ExceptionDescriptor _ber_field_removed =
	new ExceptionDescriptor(214, "The encoding holds the component %s, which is removed from the type");

    /** A mandatory component of an extension addition group is missing. */
    public static final ExceptionDescriptor _ber_mandatory_field_in_group =
	new ExceptionDescriptor(215, "The mandatory component %s of an extension addition group is missing");

    ///////////////////////////////////////////////////////////////////////
    //    PER
    ///////////////////////////////////////////////////////////////////////

    /** A padding bit is not zero. */
    public static final ExceptionDescriptor _wrong_padding_bit =
	new ExceptionDescriptor(301, "A padding bit is not zero: %s");

    /** A component removed from the type is needed by PER. */
    public static final ExceptionDescriptor _per_field_removed =
	new ExceptionDescriptor(302, "The component %s is removed from the type, so the PER encoding cannot be processed");

    ///////////////////////////////////////////////////////////////////////
    //    Character strings, time and REAL values
    ///////////////////////////////////////////////////////////////////////

    /** A character cannot be written in UTF-8. */
    public static final ExceptionDescriptor _UTF8_bad_conversion =
	new ExceptionDescriptor(401, "A character cannot be converted to UTF-8: %s");

    /** The UTF-8 input holds an invalid character. */
    public static final ExceptionDescriptor _bad_UTF8_char =
	new ExceptionDescriptor(402, "Invalid UTF-8 character: %s");

    /** A time value is invalid. */
    public static final ExceptionDescriptor _bad_time =
	new ExceptionDescriptor(403, "Invalid time value: %s");

    /** A decimal REAL value has no digits. */
    public static final ExceptionDescriptor _no_dec_dig =
	new ExceptionDescriptor(404, "The decimal REAL value has no digits");

    /** The exponent of a decimal REAL value has no digits. */
    public static final ExceptionDescriptor _no_exp_dig =
	new ExceptionDescriptor(405, "The exponent of the decimal REAL value has no digits");

    ///////////////////////////////////////////////////////////////////////
    //    XER and E-XER
    ///////////////////////////////////////////////////////////////////////

    /** A tag is malformed. */
    public static final ExceptionDescriptor _xml_bad_tag =
	new ExceptionDescriptor(501, "The XML tag is malformed");

    /** The text of a BOOLEAN value is invalid. */
    public static final ExceptionDescriptor _xml_boolean_value =
	new ExceptionDescriptor(502, "Invalid BOOLEAN value %s");

    /** The element of a BOOLEAN value is invalid. */
    public static final ExceptionDescriptor _xml_invalid_bool =
	new ExceptionDescriptor(503, "Invalid BOOLEAN element: %s");

    /** A string to be encoded with collapsed white space has extra spaces. */
    public static final ExceptionDescriptor _xml_collapse_ws =
	new ExceptionDescriptor(504, "The value has leading, trailing or repeated spaces, which collapsed white space forbids");

    /** The embedded values do not match the components. */
    public static final ExceptionDescriptor _xml_embed_size =
	new ExceptionDescriptor(505, "The number of embedded values does not match the components: %s");

    /** An item of a list has an empty encoding. */
    public static final ExceptionDescriptor _xml_empty_list_enc =
	new ExceptionDescriptor(506, "An item of a list has an empty encoding");

    /** An empty-element tag is expected. */
    public static final ExceptionDescriptor _xml_empty_tag_expected =
	new ExceptionDescriptor(507, "An empty-element tag was expected: %s");

    /** The character encoding of the document is not supported. */
    public static final ExceptionDescriptor _xml_enc_format =
	new ExceptionDescriptor(508, "The character encoding %s is not supported");

    /** An end tag is expected. */
    public static final ExceptionDescriptor _xml_end_tag_expected =
	new ExceptionDescriptor(509, "An end tag was expected: %s");

    /** A character reference or escape sequence is invalid. */
    public static final ExceptionDescriptor _xml_inv_ch_seq =
	new ExceptionDescriptor(510, "Invalid character reference or escape sequence: %s");

    /** A binary digit is invalid. */
    public static final ExceptionDescriptor _xml_invalid_bin_digit =
	new ExceptionDescriptor(511, "Invalid binary digit %s");

    /** An element is invalid. */
    public static final ExceptionDescriptor _xml_invalid_element =
	new ExceptionDescriptor(512, "Invalid element: %s");

    /** A hexadecimal digit is invalid. */
    public static final ExceptionDescriptor _xml_invalid_hex_digit =
	new ExceptionDescriptor(513, "Invalid hexadecimal digit %s");

    /** A number is invalid. */
    public static final ExceptionDescriptor _xml_invalid_num =
	new ExceptionDescriptor(514, "Invalid number: %s");

    /** An OBJECT IDENTIFIER or RELATIVE-OID value is invalid. */
    public static final ExceptionDescriptor _xml_invalid_oid =
	new ExceptionDescriptor(515, "Invalid object identifier value: %s");

    /** A start tag is not the one expected. */
    public static final ExceptionDescriptor _xml_invalid_start_tag =
	new ExceptionDescriptor(516, "Unexpected start tag %s");

    /** An item does not match the type. */
    public static final ExceptionDescriptor _xml_item_mismatch =
	new ExceptionDescriptor(517, "The item does not match the type: %s");

    /** An XML name is expected. */
    public static final ExceptionDescriptor _xml_name_expected =
	new ExceptionDescriptor(518, "An XML name was expected: %s");

    /** A nil attribute stands on a type that does not permit it. */
    public static final ExceptionDescriptor _xml_nil_forbidden =
	new ExceptionDescriptor(519, "The attribute %s is not permitted, the type is not USE-NIL");

    /** A type is not supported by the coder. */
    public static final ExceptionDescriptor _xml_not_implemented =
	new ExceptionDescriptor(520, "The XML coder does not support values of this type");

    /** An element names no value of the type. */
    public static final ExceptionDescriptor _xml_not_named_value =
	new ExceptionDescriptor(521, "The element is not a named value of the type: %s");

    /** A start tag is expected. */
    public static final ExceptionDescriptor _xml_start_tag_expected =
	new ExceptionDescriptor(522, "A start tag was expected");

    /** A start tag or an empty-element tag is expected. */
    public static final ExceptionDescriptor _xml_start_tag_or_empty_tag_expected =
	new ExceptionDescriptor(523, "A start tag or an empty-element tag was expected: %s");

    /** An end tag does not match its start tag. */
    public static final ExceptionDescriptor _xml_tags_mismatch =
	new ExceptionDescriptor(524, "The end tag %s does not match the start tag");

    /** A namespace prefix is not declared. */
    public static final ExceptionDescriptor _xml_undef_prefix =
	new ExceptionDescriptor(525, "Undeclared namespace prefix: %s");

    /** An attribute is not known. */
    public static final ExceptionDescriptor _xml_unknown_attribute =
	new ExceptionDescriptor(526, "Unknown attribute %s");

    /** An element is not known. */
    public static final ExceptionDescriptor _xml_unknown_field =
	new ExceptionDescriptor(527, "Unknown element %s");

    ///////////////////////////////////////////////////////////////////////
    //    Constraints
    ///////////////////////////////////////////////////////////////////////

    /** A constraint is violated. */
    public static final ExceptionDescriptor _constraint_violated =
	new ExceptionDescriptor(601, "The value violates a constraint: %s");

    /** A size constraint is violated. */
    public static final ExceptionDescriptor _sizeConstraint =
	new ExceptionDescriptor(602, "The value violates its size constraint: %s");

    /** A value range constraint is violated. */
    public static final ExceptionDescriptor _valueRange =
	new ExceptionDescriptor(603, "The value is outside its value range: %s");

    /** A single value constraint is violated. */
    public static final ExceptionDescriptor _singleValue =
	new ExceptionDescriptor(604, "The value is not one of the values permitted: %s");

    /** A permitted alphabet constraint is violated. */
    public static final ExceptionDescriptor _oPA_constraint =
	new ExceptionDescriptor(605, "The value holds a character outside the permitted alphabet: %s");

    /** A pattern constraint is violated. */
    public static final ExceptionDescriptor _pattern_constraint =
	new ExceptionDescriptor(606, "The value does not match the pattern: %s");

    /** A property settings constraint is violated. */
    public static final ExceptionDescriptor _property_settings_constraint =
	new ExceptionDescriptor(607, "The value violates its property settings: %s");

    /** A duration range constraint is violated. */
    public static final ExceptionDescriptor _duration_range_constraint =
	new ExceptionDescriptor(608, "The duration is outside its range: %s");

    /** A time point range constraint is violated. */
    public static final ExceptionDescriptor _timepoint_range_constraint =
	new ExceptionDescriptor(609, "The time point is outside its range: %s");

    /** A recurrence range constraint is violated. */
    public static final ExceptionDescriptor _recurrence_range_constraint =
	new ExceptionDescriptor(610, "The number of recurrences is outside its range: %s");

    /** An unlimited recurrence violates a recurrence range constraint. */
    public static final ExceptionDescriptor _recurrence_range_constraint_unlim =
	new ExceptionDescriptor(611, "Unlimited recurrences are outside the recurrence range: %s");

    /** A type constraint is violated. */
    public static final ExceptionDescriptor _typeConstraint =
	new ExceptionDescriptor(612, "The value is not of the type its type constraint requires: %s");

    /** A table constraint is violated. */
    public static final ExceptionDescriptor _tableConstraint =
	new ExceptionDescriptor(613, "The value is not permitted by its table constraint: %s");

    /** A component relation constraint is violated. */
    public static final ExceptionDescriptor _componentRelation =
	new ExceptionDescriptor(614, "The value violates its component relation constraint: %s");

    /** A component that must be present is absent. */
    public static final ExceptionDescriptor _presence_constraint =
	new ExceptionDescriptor(615, "A component that a PRESENT constraint requires is absent: %s");

    /** A component that must be absent is present. */
    public static final ExceptionDescriptor _absence_constraint =
	new ExceptionDescriptor(616, "A component that an ABSENT constraint excludes is present: %s");

    /** A component of a value is null. */
    public static final ExceptionDescriptor _null_component_element =
	new ExceptionDescriptor(617, "The component %s of the value is null");

    /** An element of a SEQUENCE OF or SET OF value is null. */
    public static final ExceptionDescriptor _null_container_element =
	new ExceptionDescriptor(618, "An element of the SEQUENCE OF or SET OF value is null: %s");

    /** A RELATIVE-OID-IRI value is invalid. */
    public static final ExceptionDescriptor _iri_arc_invalid =
	new ExceptionDescriptor(619, "Invalid RELATIVE-OID-IRI value: %s");

    /** An OID-IRI value is invalid. */
    public static final ExceptionDescriptor _iri_oid_invalid =
	new ExceptionDescriptor(620, "Invalid OID-IRI value: %s");

    ///////////////////////////////////////////////////////////////////////
    //    Licence checks
    ///////////////////////////////////////////////////////////////////////

    /** The project gives no licence to code rigorous types. */
    public static final ExceptionDescriptor _uae =
	new ExceptionDescriptor(901, "The project is not licensed to code this type");

    /** The licence of the project has expired. */
    public static final ExceptionDescriptor _expired =
	new ExceptionDescriptor(902, "The licence of the project has expired");

    /** The licence of the project is not valid for this use. */
    public static final ExceptionDescriptor _uae1 =
	new ExceptionDescriptor(903, "The licence of the project is not valid for this use");

    /** The library that checks the licence cannot be loaded. */
    public static final ExceptionDescriptor _uae2 =
	new ExceptionDescriptor(904, "The library that checks the licence cannot be loaded");
}
