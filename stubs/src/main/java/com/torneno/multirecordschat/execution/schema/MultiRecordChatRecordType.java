// Stand-in for the host's multi-record chat: a record type as the chat sees it.
package com.torneno.multirecordschat.execution.schema;

import java.util.List;

/**
 * A record type: its uuid, its name and the names of its fields.
 */
public record MultiRecordChatRecordType(String uuid, String name, List<String> fields) {
}
