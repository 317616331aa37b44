// Stand-in for the host's multi-record chat: the schema text that prompts show the model.
package com.torneno.multirecordschat.execution.schema;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Writes record types for a system prompt: each with its name, uuid and fields.
 */
public class RecordSchemaTextGenerator {

    public String generateRecordSchemaForSystemPrompt(List<MultiRecordChatRecordType> recordTypes) {
        return recordTypes.stream()
                .map(recordType -> "Record type: " + recordType.name() + " (uuid " + recordType.uuid() + ")\n"
                        + "Fields: " + String.join(", ", recordType.fields()))
                .collect(Collectors.joining("\n\n"));
    }
}
