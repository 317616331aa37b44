// Stand-in for the copilot client library: the host's model catalogue.
package com.appian.copilot.consumer.capability;

import java.util.Set;

/**
 * The models that the host offers: each with its model id, its input context window in tokens and
 * the regions where it is offered.
 */
public enum BedrockModelType {
    CLAUDE_3_HAIKU("anthropic.claude-3-haiku-20240307-v1:0", 200000,
            "us-east-1", "us-west-2", "eu-central-1", "ap-southeast-2"),
    CLAUDE_3_5_SONNET("anthropic.claude-3-5-sonnet-20240620-v1:0", 200000,
            "us-east-1", "us-west-2", "eu-central-1");

    private final String modelId;
    private final int inputContextWindow;
    private final Set<String> regions;

    BedrockModelType(String modelId, int inputContextWindow, String... regions) {
        this.modelId = modelId;
        this.inputContextWindow = inputContextWindow;
        this.regions = Set.of(regions);
    }

    public static BedrockModelType fromModelId(String modelId) {
        for (BedrockModelType type : values()) {
            if (type.modelId.equals(modelId)) {
                return type;
            }
        }
        throw new IllegalArgumentException("No model with id " + modelId);
    }

    public String getModelId() {
        return modelId;
    }

    public int getInputContextWindow() {
        return inputContextWindow;
    }

    public Set<String> getRegions() {
        return regions;
    }
}
