/*
 * Untyped callback with two Object arguments, marked as a kotlin.Function type.
 */
package app.function;

import kotlin.Function;

public interface TwoArgFunction extends Function {
    Object invoke(Object arg1, Object arg2);
}
