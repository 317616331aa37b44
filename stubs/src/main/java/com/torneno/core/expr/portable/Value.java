// Stand-in for the host's expression engine: a typed value.
package com.torneno.core.expr.portable;

/**
 * A value: its type and its storage.
 */
public final class Value<T> {
    private final Type<T> type;
    private final T storage;

    Value(Type<T> type, T storage) {
        this.type = type;
        this.storage = storage;
    }

    public Type<T> getType() {
        return type;
    }

    public T getStorage() {
        return storage;
    }
}
