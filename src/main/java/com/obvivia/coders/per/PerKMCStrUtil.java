package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractString;
import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.PAInfo;

/**
 * Character widths and values of the known-multiplier character strings (X.691 clause 30.5): the
 * effective permitted alphabet of N characters gives each character b bits, the smallest b with
 * 2^b &gt;= N, rounded up to a power of two in the aligned variant. A character is sent as its own
 * value when the largest value of the alphabet fits in that width, otherwise as its index in the
 * alphabet sorted by value.
 */
final class PerKMCStrUtil
{
	/**
	 * Returns the alphabet the characters of a value are coded with: the effective permitted
	 * alphabet of the type, or for a value whose size lies outside the extension root the
	 * alphabet of the unconstrained string type, as if there were no constraint. The old coding
	 * of such values, kept by a compatibility flag, uses the effective alphabet for them too.
	 */
	static PAInfo selectPAInfo(PerCoder coder, AbstractString astring, KMCStringInfo kmcInfo,
		boolean extended)
	{
		PAInfo	pInfo = kmcInfo.getPAInfo();

		if (pInfo == null || (extended &&
			!coder.compatibilityEnabled(PerCoder.COMPAT_OLD_EXTENDED_RESTRICTED_KMC_STRING)))
		{
			pInfo = ((KMCStringInfo) astring.getBuiltinTypeInfo()).getPAInfo();
		}
		return pInfo;
	}

	/**
	 * Returns the bits of one character: b in the unaligned variant, the smallest power of two
	 * not below b in the aligned one. An alphabet of one character takes no bits.
	 */
	static int computeCharWidth(PAInfo pInfo, boolean aligned)
	{
		long	count = pInfo.count();
		int	width = 0;

		while ((1L << width) < count)
		{
			++width;
		}
		if (aligned && width > 1)
		{
			int	power = 1;

			while (power < width)
			{
				power <<= 1;
			}
			width = power;
		}
		return width;
	}

	/**
	 * True when the characters are sent as indices: the largest character value does not fit in
	 * charLength bits.
	 */
	static boolean useIndices(PAInfo pInfo, int charLength)
	{
		return charLength < 32 && pInfo.getUpperBound() > (1L << charLength) - 1;
	}
}
