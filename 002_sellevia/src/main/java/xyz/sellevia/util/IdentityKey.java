package xyz.sellevia.util;

/**
 * This class implements objects suitable to serve as keys in hash tables
 * to provide comparison by object identity.
 */
public final class IdentityKey {
	private Object wrapped; int hash;
	public IdentityKey() {
		}
	private IdentityKey(IdentityKey template) {
		wrapped = template.wrapped;
		hash = template.hash;
		}
	/**
	 * Reuses this instance rather than making a new one. Clone it before storing it as a table
	 * key, because wrapping again changes its hash.
	 */
	public final IdentityKey wrap(Object object) {
		wrapped = object;
		hash = System.identityHashCode(object);
		return this;
		}
	public final int hashCode() {
		return hash;
		}
	public final boolean equals(Object object) {
		// Keys match only when they wrap the very same object; equals() is never consulted.
		return (object instanceof IdentityKey && ((IdentityKey)object).wrapped == wrapped);
		}
	public final Object clone() {
		return new IdentityKey(this);
		}
	}
