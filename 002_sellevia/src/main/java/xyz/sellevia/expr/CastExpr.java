package xyz.sellevia.expr;

import java.lang.reflect.Array;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.StringUtil;

final class CastExpr extends Expression {

    private Class targetType;
    private boolean allowsNull;


    CastExpr(Expression expression, Class type) { 
        this.setOperand(expression);
        this.targetType = type;
        // Basic types cannot hold null, so a null value is replaced by the type's default or
        // rejected.
        this.allowsNull = !TypeUtil.isBasicType(type);
    }


    @Override
    public final Class getType() {
        return targetType;
    }

    @Override
    public final Object evaluate(QueryState state) {
        Object l_value;
        if ((l_value = this.firstOperand.evaluate(state)) != null) {
            // Values already of the target type pass through unchanged.
            if (targetType.isInstance(l_value)) {
                return l_value;
            }

            // Array narrowing, such as an Object[] cast to String[], copies each element after
            // checking it; null elements are always allowed.
            if (targetType.isArray()
                    && l_value.getClass().isAssignableFrom(targetType)) {

                // copy the elements into an array of the target component type
                Object[] l_array = (Object[])l_value;
                Class l_componentType;
                Object[] l_newArray = (Object[])Array.newInstance(l_componentType = targetType.getComponentType(), l_array.length);
                int  l_index = l_array.length;
                // The copy runs from the last index down, and the first element that does not fit
                // aborts the whole cast.
                while (--l_index >= 0) {
                    Object l_arrayComponent;
                    if ((l_arrayComponent = l_array[l_index]) != null 
                                                   && !l_componentType.isInstance(l_arrayComponent)) {
                        String l_message = StringUtil.insertArgs("Array Conversion Error: Cannot store %1% into an array of %2%",
                                                            TypeUtil.shortTypeName(l_arrayComponent.getClass()),
                                                            TypeUtil.shortTypeName(l_componentType));
                        throw rethrow(new FlexQueryException(l_message, this.span));
                    }
                    l_newArray[l_index] = l_arrayComponent;
                }
                
                return l_newArray;
            } 

        } else if (!allowsNull) {
                // When TypeUtil has no default for the basic type, casting null fails.
                if ((l_value = TypeUtil.defaultValue(this.targetType)) == null) {
                    String l_message = StringUtil.insertArgs("Cannot cast from %1% to %2%", 
                                                                     "null",
                                                                     TypeUtil.shortTypeName(this.targetType));
                    throw rethrow(new FlexQueryException(l_message, this.span));
                }
                return l_value;

        } else {
            return l_value;
        }

        // Reached only for a non-null value that is neither an instance of the target nor a
        // convertible array.
        String l_message = StringUtil.insertArgs("Cannot cast from %1% to %2%",
                                            TypeUtil.shortTypeName(l_value.getClass()),
                                            TypeUtil.shortTypeName(this.targetType));
        throw rethrow(new FlexQueryException(l_message, this.span));
    }


    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
