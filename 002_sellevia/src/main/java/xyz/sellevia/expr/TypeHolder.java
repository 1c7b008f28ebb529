package xyz.sellevia.expr;

public final class TypeHolder {
    /**
     * The type of the null literal. Equals TypeHolder.class; CommonTypeExpr compares against it by
     * identity as a type marker.
     */
    public static final Class nullType = new TypeHolder().getClass();
}
