// Stand-in for the host's expression engine: the storage of a map value.
package com.torneno.core.data;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An unmodifiable map of field name to value, in the order the fields were given.
 */
public final class ImmutableDictionary extends AbstractMap<String, Object> {
    private final Map<String, Object> fields;

    public ImmutableDictionary(Map<String, ?> fields) {
        this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return fields.entrySet();
    }
}
