// Stand-in for the host's multi-record chat: where a chat comes from.
package com.torneno.multirecordschat.metrics;

/**
 * The component that a chat runs in.
 */
public enum MultiRecordsChatSource {
    DATA_FABRIC_CHAT_FIELD
}
