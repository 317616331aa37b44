// Stand-in for the host's expression engine: the value types that the plug-in uses.
package com.torneno.core.expr.portable;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordTypeReference;
import com.torneno.core.expr.AppianScriptContext;

/**
 * A value type and the Java class of its storage.
 */
public final class Type<T> {
    public static final Type<String> STRING = new Type<>("Text", String.class);
    /**
     * Stored as Constants.BOOLEAN_TRUE or BOOLEAN_FALSE.
     */
    public static final Type<Integer> BOOLEAN = new Type<>("Boolean", Integer.class);
    public static final Type<ImmutableDictionary[]> LIST_OF_MAP = new Type<>("List of Map", ImmutableDictionary[].class);
    public static final Type<RecordTypeReference[]> LIST_OF_RECORD_TYPE_REFERENCE =
            new Type<>("List of Record Type Reference", RecordTypeReference[].class);

    private final String name;
    private final Class<T> storageClass;

    private Type(String name, Class<T> storageClass) {
        this.name = name;
        this.storageClass = storageClass;
    }

    public static boolean isType(Type<?> expected, Type<?> actual) {
        return expected == actual;
    }

    /**
     * The storage of a value of this type; null for a null value.
     */
    public T castStorage(Value<?> value, AppianScriptContext context) {
        if (value == null) {
            return null;
        }
        if (value.getType() != this) {
            throw new IllegalArgumentException("Expected a value of type " + name + " but found " + value.getType());
        }
        return storageClass.cast(value.getStorage());
    }

    public Value<T> valueOf(T storage) {
        return new Value<>(this, storage);
    }

    @Override
    public String toString() {
        return name;
    }
}
