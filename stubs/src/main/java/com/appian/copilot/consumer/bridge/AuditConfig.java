// Stand-in for the copilot client library: how a pipeline audits a turn.
package com.appian.copilot.consumer.bridge;

import com.appian.aiservices.audit.AiAuditor;
import com.appian.copilot.consumer.models.Conversation;

import java.util.function.Function;

/**
 * The audited feature and how the audit input is read from a conversation (by default, the last
 * message's text).
 */
public final class AuditConfig {
    private final AiAuditor.Feature feature;
    private final Function<Conversation, String> inputFormatter;

    public AuditConfig(AiAuditor.Feature feature) {
        this(feature, conversation -> conversation.getLastMessage().getText());
    }

    private AuditConfig(AiAuditor.Feature feature, Function<Conversation, String> inputFormatter) {
        this.feature = feature;
        this.inputFormatter = inputFormatter;
    }

    public Builder builder() {
        return new Builder(feature, inputFormatter);
    }

    public AiAuditor.Feature getFeature() {
        return feature;
    }

    public Function<Conversation, String> getInputFormatter() {
        return inputFormatter;
    }

    /**
     * Builds a copy of a config with some of its parts replaced.
     */
    public static final class Builder {
        private final AiAuditor.Feature feature;
        private Function<Conversation, String> inputFormatter;

        private Builder(AiAuditor.Feature feature, Function<Conversation, String> inputFormatter) {
            this.feature = feature;
            this.inputFormatter = inputFormatter;
        }

        public Builder inputFormatter(Function<Conversation, String> inputFormatter) {
            this.inputFormatter = inputFormatter;
            return this;
        }

        public AuditConfig build() {
            return new AuditConfig(feature, inputFormatter);
        }
    }
}
