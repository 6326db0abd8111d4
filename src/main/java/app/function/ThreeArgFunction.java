/*
 * Untyped callback with three Object arguments, marked as a kotlin.Function type.
 */
package app.function;

import kotlin.Function;

public interface ThreeArgFunction extends Function {
    Object invoke(Object arg1, Object arg2, Object arg3);
}
