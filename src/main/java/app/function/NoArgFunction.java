/*
 * Untyped callback with no arguments, marked as a kotlin.Function type.
 */
package app.function;

import kotlin.Function;

public interface NoArgFunction extends Function {
    Object invoke();
}
