/*
 * Kotlin-style extension helper: valueOrDefault looks up a key in a KeyedStore and returns
 * defaultValue when the stored value is null.
 */
package app.collections2;

import datastore.KeyedStore;

import kotlin.jvm.internal.Intrinsics;

public abstract class MapExtensionsKt {
    public static final Object valueOrDefault(KeyedStore $this$valueOrDefault, KeyedStore.Key key, Object defaultValue) {
        Intrinsics.checkNotNullParameter($this$valueOrDefault, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        Object value = $this$valueOrDefault.get(key);
        return value == null ? defaultValue : value;
    }
}
