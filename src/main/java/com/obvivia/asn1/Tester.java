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
}
