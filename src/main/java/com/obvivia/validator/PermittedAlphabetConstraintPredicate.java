/*
 * Checks every character of a string value against the constraint's permitted alphabet and throws
 * a ConstraintCheckerException naming the first bad character. UTF8String values are decoded one
 * code point at a time with UTF8Reader, and each code point is tested. Values of the other types
 * listed by isaNKMCString pass without checking. All remaining values are walked with
 * AbstractString.getChar. A null alphabet accepts everything.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.asn1.GeneralString;
import com.obvivia.asn1.GraphicString;
import com.obvivia.asn1.ObjectDescriptor;
import com.obvivia.asn1.TeletexString;
import com.obvivia.asn1.UTF8String;
import com.obvivia.asn1.VideotexString;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.PermittedAlphabet;
import com.obvivia.metadata.PermittedAlphabetConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.UTF8Reader;

import java.io.UTFDataFormatException;

class PermittedAlphabetConstraintPredicate extends ConstraintPredicate
{


    static ConstraintPredicate c_predicate = new PermittedAlphabetConstraintPredicate();

    boolean checkPredicate(ConstraintChecker checker, AbstractData data,
            TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException
    {
        boolean result = true;
        PermittedAlphabetConstraint pc = (PermittedAlphabetConstraint)constraints;
        PermittedAlphabet alphabet = pc.getPermittedAlphabet();
        // assume no constraints.
        if (null == alphabet)
            return true;


        // UTF8String is handled before isaNKMCString, which also lists it, so that exemption never
        // applies to UTF8String values.
        if (data instanceof UTF8String)
        {
            String utf8chars = ((AbstractString16)data).stringValue();
            // A null string value passes without any character being checked.
            if (utf8chars == null)
                return true;
            int utf8len = utf8chars.length();
            int s,t,charvalue;
            s = t = charvalue = 0;
            try
            {
                while (s < utf8len)
                {
                    char c = utf8chars.charAt(s);

                    t = UTF8Reader.charWidth(c);

                    charvalue = UTF8Reader.readChar(utf8chars,s,t);

                    // A negative decoded value ends the scan, leaving later characters unchecked,
                    // and the value passes.
                    if (charvalue < 0)
                        break;

                    if (!alphabet.isCharacterValid(charvalue))
                        throw new ConstraintCheckerException(
                            ExceptionDescriptor._oPA_constraint, null
                            , "Invalid character is '" + (char)charvalue + "'");

                    s += t;
                }
            }
            catch (UTFDataFormatException e)
            {
                throw new ConstraintCheckerException(ExceptionDescriptor._oPA_constraint, e.getMessage());
            }

            return true;
        }

        // The exempt string types pass with no per-character check.
        if (isaNKMCString(data))
            return true;

        // Any other data is cast to AbstractString without a type check.
        AbstractString inputString = (AbstractString)data;
        for (int i = 0; i < inputString.getSize(); i++){

            // result stays true when every character passes, and an empty string also yields true.
            result = alphabet.isCharacterValid(inputString.getChar(i));

            if (!result)
            {
                char badchar = (char)inputString.getChar(i);
                throw new ConstraintCheckerException(
                        ExceptionDescriptor._oPA_constraint, null
                        , "Invalid character is '" + badchar + "'");
            }
        }

        return result;
    }


    /**
     * Returns true for the six listed string types, including UTF8String, which checkPredicate
     * handles before calling this method.
     */
    boolean isaNKMCString(AbstractData data)
    {
        if ((data instanceof VideotexString) ||
            (data instanceof TeletexString) ||
            (data instanceof GeneralString) ||
            (data instanceof GraphicString) ||
            (data instanceof ObjectDescriptor) ||
            (data instanceof UTF8String))
            return true;

        return false;

    }
}
