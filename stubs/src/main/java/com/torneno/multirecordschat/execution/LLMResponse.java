// Stand-in for the host's multi-record chat: a model's reply as read by a prompt manager.
package com.torneno.multirecordschat.execution;

/**
 * What the model said to the user, and whether it is an answer.
 */
public record LLMResponse(String text, boolean isAnswer) {
}
