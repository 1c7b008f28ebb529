package xyz.sellevia.expr;

public final class TypeHolder {
    /**
     * Equals TypeHolder.class; CommonTypeExpr compares against it by identity as a type marker.
     */
    public static final Class objectClass = new TypeHolder().getClass();
}
