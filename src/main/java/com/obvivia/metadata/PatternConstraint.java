package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A PATTERN constraint on a character string type. The regular expression (X.680 Annex A) is held
 * in the compiled form that com.obvivia.validator.REMatcher reads: the number of nodes, then for
 * each node its points (transitions), each a type code followed by its operands, and a code
 * outside 1..7 (such as 0) after the last point of the node. The type codes and their operands,
 * where a node index of -1 means the end of the pattern:
 * <ul>
 * <li>1, a character: next node, character code;</li>
 * <li>2, a range of characters: next node, lowest code, highest code (negative for no limit);</li>
 * <li>3, any character: next node;</li>
 * <li>4, a word boundary: next node;</li>
 * <li>5, a loop: node of the loop body, next node after the loop, least and greatest number of
 * passes (-1 for no limit);</li>
 * <li>6, the end of a loop body: the node of the loop;</li>
 * <li>7, a jump that consumes nothing: next node.</li>
 * </ul>
 * Matching starts at node 0, and the value matches when a path reaches the end of the pattern at
 * the end of the value. "[0-9]+", for example, is { 2, 2, 1, 48, 57, 0, 7, 0, 7, -1, 0 }.
 */
public class PatternConstraint extends Constraints {

    protected int[] mRegexpDump;

    /**
     * Creates a new instance.
     *
     * @param regexpDump the compiled regular expression.
     */
    public PatternConstraint(int[] regexpDump) {
        mRegexpDump = regexpDump;
    }

    public int[] getRegexpDump() {
        return mRegexpDump;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
