// Stand-in for the copilot client library: one chat message.
package com.appian.copilot.consumer.models;

/**
 * A message from one participant to another, and whether it answers the user.
 */
public final class ChatMessage {
    private final ChatParticipant from;
    private final ChatParticipant to;
    private final String text;
    private final boolean isAnswerType;

    public ChatMessage(ChatParticipant from, ChatParticipant to, String text, boolean isAnswerType) {
        this.from = from;
        this.to = to;
        this.text = text;
        this.isAnswerType = isAnswerType;
    }

    public ChatParticipant getFrom() {
        return from;
    }

    public ChatParticipant getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public boolean getIsAnswerType() {
        return isAnswerType;
    }

    /**
     * Builds a message that is not an answer.
     */
    public static final class Builder {
        private ChatParticipant from;
        private ChatParticipant to;
        private String text;

        public Builder from(ChatParticipant from) {
            this.from = from;
            return this;
        }

        public Builder to(ChatParticipant to) {
            this.to = to;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public ChatMessage build() {
            return new ChatMessage(from, to, text, false);
        }
    }
}
