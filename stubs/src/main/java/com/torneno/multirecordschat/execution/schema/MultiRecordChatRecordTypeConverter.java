// Stand-in for the host's multi-record chat: record types as expression maps.
package com.torneno.multirecordschat.execution.schema;

import com.torneno.core.data.ImmutableDictionary;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts record types to maps with the keys uuid, name and fields, and back.
 */
public final class MultiRecordChatRecordTypeConverter {
    private static final String UUID = "uuid";
    private static final String NAME = "name";
    private static final String FIELDS = "fields";

    private MultiRecordChatRecordTypeConverter() {
    }

    /**
     * Null converts to an empty list.
     */
    public static List<MultiRecordChatRecordType> convert(ImmutableDictionary[] dictionaries) {
        List<MultiRecordChatRecordType> recordTypes = new ArrayList<>();
        if (dictionaries != null) {
            for (ImmutableDictionary dictionary : dictionaries) {
                List<?> fields = (List<?>) dictionary.getOrDefault(FIELDS, List.of());
                recordTypes.add(new MultiRecordChatRecordType((String) dictionary.get(UUID),
                        (String) dictionary.get(NAME), fields.stream().map(String::valueOf).toList()));
            }
        }
        return recordTypes;
    }

    public static ImmutableDictionary[] convert(List<MultiRecordChatRecordType> recordTypes) {
        return recordTypes.stream().map(recordType -> {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put(UUID, recordType.uuid());
            fields.put(NAME, recordType.name());
            fields.put(FIELDS, recordType.fields());
            return new ImmutableDictionary(fields);
        }).toArray(ImmutableDictionary[]::new);
    }
}
