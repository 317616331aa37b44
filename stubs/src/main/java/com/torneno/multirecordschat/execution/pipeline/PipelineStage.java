// Stand-in for the host's multi-record chat: one step of a chat pipeline.
package com.torneno.multirecordschat.execution.pipeline;

import com.appian.copilot.consumer.models.Conversation;
import com.torneno.core.expr.exceptions.ScriptException;

/**
 * Takes a conversation one step further.
 */
@FunctionalInterface
public interface PipelineStage<T extends Conversation> {

    T execute(T conversation, PipelineStageOverrides pipelineStageOverrides) throws ScriptException;
}
