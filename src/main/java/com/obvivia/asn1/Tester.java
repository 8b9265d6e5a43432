package com.obvivia.asn1;

/**
 * The <I><B>Tester</B></I> interface is implemented by the test engines that
 * encode, decode and print the values of a project for interoperability
 * testing.<P>
 *
 * @see OssTestEngine
 */
public interface Tester
{
    /**
     * Applies the given program arguments.<P>
     *
     * @param args              an array of program arguments.
     *
     * @exception Exception     if the program arguments have problems.
     */
    public void init(String[] args) throws Exception;

    /**
     * Encodes, decodes, and prints out each of the values with each of the
     * coders.<P>
     *
     * @param coders            an array of the Coder objects to run for each value.
     *
     * @param values            an array of the TestValue objects to encode, decode, and print.
     *
     * @param verboseLevel      whether to enable tracing and all coder options.
     */
    public void testValues(Coder[] coders, TestValue[] values, boolean verboseLevel);

    /**
     * Prints a summary of the run.<P>
     *
     * @return 1 if any values failed, 0 otherwise.
     */
    public int getTestResults();
}
