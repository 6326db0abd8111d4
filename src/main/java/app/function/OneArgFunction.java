package app.function;

import u4.Function;

/**
 * Single-argument function; both the argument and the result are untyped Objects.
 */
public interface OneArgFunction extends Function {
    Object invoke(Object arg1);
}
