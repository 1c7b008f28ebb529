/*
 * Converts the value of one operand to a fixed target type at run time. A value already of the
 * target type passes through unchanged. An array whose class is a supertype of the target array
 * type is copied element by element into a new array of the target component type. Null becomes
 * the target's default value when the target is a basic type. Any other value raises a
 * FlexQueryException, which is thrown unchecked through rethrow because evaluate declares none.
 */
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
        // Targets that are not basic types accept null as it is. Basic targets need a default
        // value in place of null.
        this.allowsNull = !TypeUtil.isBasicType(type);
    }


    @Override
    public final Class getType() {
        return targetType;
    }

    @Override
    public final Object evaluate(QueryState state) {
        Object value;
        if ((value = this.firstOperand.evaluate(state)) != null) {
            if (targetType.isInstance(value)) {
                return value;
            }

            // For example, with target String[] and a value of type Object[], Object[] is
            // assignable from String[]. The elements are then checked and copied.
            if (targetType.isArray()
                    && value.getClass().isAssignableFrom(targetType)) {

                // copy the elements into an array of the target component type
                Object[] array = (Object[])value;
                Class componentType;
                Object[] newArray = (Object[])Array.newInstance(componentType = targetType.getComponentType(), array.length);
                int  index = array.length;
                // Walks from the last index down to zero. A null element is stored as it is.
                while (--index >= 0) {
                    Object arrayComponent;
                    if ((arrayComponent = array[index]) != null 
                                                   && !componentType.isInstance(arrayComponent)) {
                        String message = StringUtil.insertArgs("Array Conversion Error: Cannot store %1% into an array of %2%",
                                                            TypeUtil.shortTypeName(arrayComponent.getClass()),
                                                            TypeUtil.shortTypeName(componentType));
                        throw rethrow(new FlexQueryException(message, this.span));
                    }
                    newArray[index] = arrayComponent;
                }
                
                return newArray;
            } 

        } else if (!allowsNull) {
                // If TypeUtil gives no default for this target type, the cast fails.
                if ((value = TypeUtil.defaultValue(this.targetType)) == null) {
                    String message = StringUtil.insertArgs("Cannot cast from %1% to %2%", 
                                                                     "null",
                                                                     TypeUtil.shortTypeName(this.targetType));
                    throw rethrow(new FlexQueryException(message, this.span));
                }
                return value;

        } else {
            return value;
        }

        // Reached when a non-null value is neither an instance of the target nor a convertible
        // array.
        String message = StringUtil.insertArgs("Cannot cast from %1% to %2%",
                                            TypeUtil.shortTypeName(value.getClass()),
                                            TypeUtil.shortTypeName(this.targetType));
        throw rethrow(new FlexQueryException(message, this.span));
    }


    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so checked exceptions pass through without a throws
        // clause. The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }


}
