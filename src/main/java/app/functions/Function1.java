/*
 * Declares a one-argument callback that takes and returns untyped Object values.
 */
package app.functions;

import kotlin.Function;

public interface Function1 extends Function {
    Object invoke(Object P1);
}
