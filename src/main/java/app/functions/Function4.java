/*
 * Declares a four-argument callback over untyped Object parameters and result.
 */
package app.functions;

import kotlin.Function;

public interface Function4 extends Function {
    Object invoke(Object P1, Object P2, Object P3, Object P4);
}
