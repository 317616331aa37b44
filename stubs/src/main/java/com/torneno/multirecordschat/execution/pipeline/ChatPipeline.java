// Stand-in for the host's multi-record chat: runs a chat turn through its stages.
package com.torneno.multirecordschat.execution.pipeline;

import com.appian.aiservices.audit.AiAuditor;
import com.appian.copilot.consumer.bridge.AuditConfig;
import com.appian.copilot.consumer.models.Conversation;
import com.torneno.core.expr.exceptions.ScriptException;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its stages in order, then the post-processing stage when one is set, and audits the turn.
 */
public class ChatPipeline<T extends Conversation> {
    private final AiAuditor aiAuditor;
    private final List<PipelineStage<T>> stages = new ArrayList<>();
    private AuditConfig auditConfig;
    private PipelineStage<T> postProcessingStage;

    public ChatPipeline(AiAuditor aiAuditor) {
        this.aiAuditor = aiAuditor;
    }

    public ChatPipeline<T> setAuditConfig(AuditConfig auditConfig) {
        this.auditConfig = auditConfig;
        return this;
    }

    public ChatPipeline<T> addStage(PipelineStage<T> stage) {
        stages.add(stage);
        return this;
    }

    public void setPostProcessingStage(PipelineStage<T> postProcessingStage) {
        this.postProcessingStage = postProcessingStage;
    }

    /**
     * The audit's input is read from the conversation as it comes in, its output is the last
     * message's text as it leaves.
     */
    public T execute(T conversation) throws ScriptException {
        String auditInput = auditConfig == null ? null : auditConfig.getInputFormatter().apply(conversation);
        PipelineStageOverrides overrides = new PipelineStageOverrides();
        T result = conversation;
        for (PipelineStage<T> stage : stages) {
            result = stage.execute(result, overrides);
        }
        if (postProcessingStage != null) {
            result = postProcessingStage.execute(result, overrides);
        }
        if (auditConfig != null) {
            aiAuditor.audit(auditConfig.getFeature(), auditInput, result.getLastMessage().getText());
        }
        return result;
    }
}
