/*
 * Declares a zero-argument callback whose get() returns an Object.
 */
package app.functions;

import kotlin.Function;

public interface Function0 extends Function {
    Object get();
}
