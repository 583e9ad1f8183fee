/*
 * Declares a six-argument callback over untyped Object parameters and result.
 */
package app.functions;

import kotlin.Function;

public interface Function6 extends Function {
    Object invoke(Object P1, Object P2, Object P3, Object P4, Object P5, Object P6);
}
