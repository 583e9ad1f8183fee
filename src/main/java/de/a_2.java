package de;

public enum a_2 {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    /**
     * The entries are captured once from values() when the class loads.
     */
    private static final fe.a_2 x = fe.b_2.a(values());
}
