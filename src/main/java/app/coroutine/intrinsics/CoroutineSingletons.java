/*
 * Three fixed sentinel constants; getEntries returns one list of them, built once when the class
 * loads.
 */
package app.coroutine.intrinsics;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum CoroutineSingletons {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
