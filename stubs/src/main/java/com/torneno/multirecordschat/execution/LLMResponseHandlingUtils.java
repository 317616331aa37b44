// Stand-in for the host's multi-record chat: what the user is told when a turn fails.
package com.torneno.multirecordschat.execution;

import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;

/**
 * Handles model replies that cannot be used.
 */
public final class LLMResponseHandlingUtils {
    public static final String UNRECOVERABLE_ERROR_MESSAGE = "Something went wrong. Please try again.";

    private LLMResponseHandlingUtils() {
    }

    /**
     * Tells the user, in a message that is not an answer, that something went wrong.
     */
    public static void handleUnrecoverableError(MultiRecordsChatConversation conversation) {
        conversation.getMessages().add(
                new ChatMessage(ChatParticipant.LLM, ChatParticipant.USER, UNRECOVERABLE_ERROR_MESSAGE, false));
    }
}
