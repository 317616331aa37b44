// Stand-in for the copilot client library: a conversation sent to a model.
package com.appian.copilot.consumer.models;

import java.util.List;
import java.util.Map;

/**
 * Chat messages in order, with a key/value context.
 */
public interface Conversation {

    List<ChatMessage> getMessages();

    Map<String, String> getContext();

    default ChatMessage getLastMessage() {
        List<ChatMessage> messages = getMessages();
        return messages.get(messages.size() - 1);
    }
}
