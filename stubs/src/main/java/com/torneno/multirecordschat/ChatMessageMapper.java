// Stand-in for the host's multi-record chat: chat messages as expression maps.
package com.torneno.multirecordschat;

import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;
import com.torneno.core.data.ImmutableDictionary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps a chat message to a map with the keys from, to, text and isAnswer, and back.
 */
public final class ChatMessageMapper {
    private static final String FROM = "from";
    private static final String TO = "to";
    private static final String TEXT = "text";
    private static final String IS_ANSWER = "isAnswer";

    private ChatMessageMapper() {
    }

    public static ImmutableDictionary toImmutableDictionary(ChatMessage message) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(FROM, message.getFrom().name());
        fields.put(TO, message.getTo().name());
        fields.put(TEXT, message.getText());
        fields.put(IS_ANSWER, message.getIsAnswerType());
        return new ImmutableDictionary(fields);
    }

    /**
     * A message without isAnswer is not an answer.
     */
    public static ChatMessage fromMap(Map<String, ?> fields) {
        return new ChatMessage(
                ChatParticipant.valueOf((String) fields.get(FROM)),
                ChatParticipant.valueOf((String) fields.get(TO)),
                (String) fields.get(TEXT),
                Boolean.TRUE.equals(fields.get(IS_ANSWER)));
    }
}
