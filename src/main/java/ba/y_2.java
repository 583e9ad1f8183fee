/*
 * Declares y_2 as an interface that adds no members of its own to c0_2.
 */
package ba;

public interface y_2 extends c0_2 {}
