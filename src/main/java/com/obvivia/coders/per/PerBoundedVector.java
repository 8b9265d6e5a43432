package com.obvivia.coders.per;

import com.obvivia.metadata.VectorInfo;

/**
 * Base of the PER primitives whose length is counted in items (bits, octets, characters or
 * elements) and may be bounded by a size constraint. It answers the two questions that decide the
 * leading extension bit.
 */
abstract class PerBoundedVector extends PerCoderPrimitive
{
	/**
	 * True when the size constraint of the type is extensible, so every value starts with the
	 * extension bit.
	 */
	final boolean typeIsExtensible(VectorInfo info)
	{
		return info.isExtensible();
	}

	/**
	 * True when the size lies in the root of the size constraint. A type without bounds puts
	 * every size in the root.
	 */
	final boolean valueIsInExtensionRoot(int size, VectorInfo info)
	{
		return !info.isBounded() || info.getBounds().contains(size, true);
	}
}
