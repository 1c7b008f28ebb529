/*
 * Key for the inspector's renderer and editor caches, made of a class and two ints. Equality
 * compares the class by identity and both ints, and clone yields an independent copy for storing
 * while the mutable lookup key is reused.
 */
package xyz.sellevia.util.inspector;

final class RendererKey {

	private Class rendererClass;
	private int typeCode;
	private int variant;

	RendererKey() { }

	private RendererKey(RendererKey source) {
		rendererClass = source.rendererClass;
		typeCode = source.typeCode;
		variant = source.variant;
	}

	@Override
	public final Object clone() {
		return new RendererKey(this);
	}

	/**
	 * Changing a key while it is stored in a HashMap would break later lookups, so only unstored
	 * keys are changed.
	 */
	final void setKey(Class rendererClass, int type, int auxInfo) {
		this.rendererClass = rendererClass;
		this.typeCode = type;
		this.variant = auxInfo;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof RendererKey == false)
			return false;
		RendererKey ref;
		ref = (RendererKey) obj;
		if (rendererClass == ref.rendererClass
				&& typeCode == ref.typeCode
					&& variant == ref.variant)
			return true;
		return false;
	}

	@Override
	public final int hashCode() {
		int hash;
		// rendererClass must not be null. The hash is (classHash * 31 + typeCode) * 31 + variant.
		hash = rendererClass.hashCode();
		hash = (hash * 31) + typeCode;
		hash = (hash * 31) + variant;
		return hash;
	}

}
