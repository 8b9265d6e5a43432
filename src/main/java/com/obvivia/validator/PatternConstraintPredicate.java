/*
 * Matches a string value against a pattern constraint, using the matcher the checker supplies for
 * that constraint, and throws a pattern exception on a mismatch. UTF8String values are first
 * decoded into an int array of code points and wrapped in UTF8String32. Every other value is cast
 * to AbstractString and matched as it is.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.asn1.UTF8String;
import com.obvivia.asn1.UTF8String32;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.PatternConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.UTF8Reader;

import java.io.UTFDataFormatException;

class PatternConstraintPredicate extends ConstraintPredicate
{

    static ConstraintPredicate c_predicate = new PatternConstraintPredicate();

    boolean checkPredicate(ConstraintChecker checker, AbstractData data,
            TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException
    {
        boolean result = true;
        PatternConstraint pc = (PatternConstraint)constraints;
        AbstractString matcherInput = null;

        /* UTF8String values are converted to 32-bit code points
         * before matching.
         */
        if (data instanceof UTF8String)
        {
            String utf8chars = ((AbstractString16)data).stringValue();
            // A null string value passes without matching.
            if (utf8chars == null)
                return true;
            // Allocated at the stored length, while i counts the characters actually decoded,
            // which can be fewer; the array is trimmed afterwards.
            int[] utf32chars = new int[utf8chars.length()];
            int utf8len = utf8chars.length();
            int s,t,i;
            s = t = i = 0;
            try
            {
                while (s < utf8len)
                {
                    char c = utf8chars.charAt(s);

                    // charWidth gives the width of the sequence from its lead char, and readChar
                    // decodes that many chars starting at s; s then advances by the same width.
                    t = UTF8Reader.charWidth(c);

                    int charvalue = UTF8Reader.readChar(utf8chars, s, t);

                    utf32chars[i++] = charvalue;

                    s += t;
                }
            }
            catch (UTFDataFormatException e)
            {
                // Malformed stored text is reported as a ConstraintCheckerException carrying the
                // decoder's message.
                throw new ConstraintCheckerException(ExceptionDescriptor._oPA_constraint, e.getMessage());
            }

            /* Trim utf32chars to the number of chars actually found */ 
            int[] tempUtfChars = new int[i];
            // Copies only the decoded entries. Example: stored length 5 holding 3 characters gives
            // i = 3 and a new array of 3.
            for (int j = 0; j < i; j++)
                tempUtfChars[j] = utf32chars[j];
            utf32chars = tempUtfChars;
            matcherInput = new UTF8String32(utf32chars);
        }
        else
            matcherInput = (AbstractString)data;

        result = checker.getMatcher(pc).matches(matcherInput);

        // A mismatch throws, so a normal return from this method always yields true.
        if (!result)
            throw new ConstraintCheckerException(ExceptionDescriptor._pattern_constraint
                    , null, data.toString());

        return result;
    }
}
