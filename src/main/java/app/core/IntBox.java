/*
 * Mutable holder for one int that callers can share and update through value.
 */
package app.core;

public class IntBox {
    public int value;

    public IntBox(int value_integer) {
        this.value = value_integer;
    }
}
