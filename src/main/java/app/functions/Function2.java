/*
 * Declares a two-argument callback over untyped Object parameters and result.
 */
package app.functions;

import kotlin.Function;

public interface Function2 extends Function {
    Object invoke(Object P1, Object P2);
}
