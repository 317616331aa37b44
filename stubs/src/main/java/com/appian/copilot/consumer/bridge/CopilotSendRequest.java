// Stand-in for the copilot client library: a request to a copilot.
package com.appian.copilot.consumer.bridge;

import com.appian.copilot.consumer.models.ChatParticipant;
import com.appian.copilot.consumer.models.Conversation;

/**
 * A conversation to send to the named copilot, and whom its reply is to.
 */
public final class CopilotSendRequest {
    private final String copilot;
    private final Conversation conversation;
    private final ChatParticipant to;

    private CopilotSendRequest(String copilot, Conversation conversation, ChatParticipant to) {
        this.copilot = copilot;
        this.conversation = conversation;
        this.to = to;
    }

    public String getCopilot() {
        return copilot;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public ChatParticipant getTo() {
        return to;
    }

    /**
     * Builds a request.
     */
    public static final class Builder {
        private String copilot;
        private Conversation conversation;
        private ChatParticipant to;

        public Builder copilot(String copilot) {
            this.copilot = copilot;
            return this;
        }

        public Builder conversation(Conversation conversation) {
            this.conversation = conversation;
            return this;
        }

        public Builder to(ChatParticipant to) {
            this.to = to;
            return this;
        }

        public CopilotSendRequest build() {
            return new CopilotSendRequest(copilot, conversation, to);
        }
    }
}
