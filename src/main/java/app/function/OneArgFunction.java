/*
 * Untyped callback with one Object argument, marked as a kotlin.Function type.
 */
package app.function;

import kotlin.Function;

public interface OneArgFunction extends Function {
    Object invoke(Object arg1);
}
