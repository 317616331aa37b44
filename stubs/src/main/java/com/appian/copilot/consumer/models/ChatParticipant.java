// Stand-in for the copilot client library: who takes part in a chat.
package com.appian.copilot.consumer.models;

/**
 * The sender or receiver of a chat message.
 */
public enum ChatParticipant {
    USER,
    LLM
}
