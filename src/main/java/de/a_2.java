/*
 * Three coroutine state constants, with their entries list built once.
 */
package de;

public enum a_2 {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final kotlin.enums.EnumEntries x = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
