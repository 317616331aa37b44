// Stand-in for the copilot client library: a copilot's reply.
package com.appian.copilot.consumer.bridge;

import com.appian.copilot.consumer.models.ChatMessage;

/**
 * The message that a copilot replied with.
 */
public final class CopilotSendResult {
    private final ChatMessage chatMessage;

    public CopilotSendResult(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
