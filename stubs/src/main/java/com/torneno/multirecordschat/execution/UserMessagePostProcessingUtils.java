// Stand-in for the host's multi-record chat: prepares the user's message for the model.
package com.torneno.multirecordschat.execution;

import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;

import java.util.List;

/**
 * Rewrites user messages before they are sent to the model.
 */
public final class UserMessagePostProcessingUtils {
    public static final String CLARIFICATION_REMINDER = "Ask for clarification if you need it, but you don't have to.";

    private UserMessagePostProcessingUtils() {
    }

    /**
     * Ends the last user message with a line break and the clarification reminder.
     */
    public static void splitUserMessageAddingClarificationReminder(MultiRecordsChatConversation conversation) {
        List<ChatMessage> messages = conversation.getMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage message = messages.get(i);
            if (message.getFrom() == ChatParticipant.USER) {
                messages.set(i, new ChatMessage(message.getFrom(), message.getTo(),
                        message.getText() + "\n" + CLARIFICATION_REMINDER, message.getIsAnswerType()));
                return;
            }
        }
    }
}
