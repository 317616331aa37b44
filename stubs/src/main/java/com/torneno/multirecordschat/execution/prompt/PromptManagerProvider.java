// Stand-in for the host's multi-record chat: its own react and schema reduction prompts.
package com.torneno.multirecordschat.execution.prompt;

/**
 * The host's react and schema reduction prompt managers, each with the region of its model.
 */
public class PromptManagerProvider {
    private final PromptManager reactPromptManager;
    private final BedrockRegionProvider reactBedrockRegionProvider;
    private final PromptManager schemaReductionPromptManager;
    private final BedrockRegionProvider schemaReductionBedrockRegionProvider;

    public PromptManagerProvider(PromptManager reactPromptManager,
                                 BedrockRegionProvider reactBedrockRegionProvider,
                                 PromptManager schemaReductionPromptManager,
                                 BedrockRegionProvider schemaReductionBedrockRegionProvider) {
        this.reactPromptManager = reactPromptManager;
        this.reactBedrockRegionProvider = reactBedrockRegionProvider;
        this.schemaReductionPromptManager = schemaReductionPromptManager;
        this.schemaReductionBedrockRegionProvider = schemaReductionBedrockRegionProvider;
    }

    public PromptManager getReactPromptManager() {
        return reactPromptManager;
    }

    public BedrockRegionProvider getReactBedrockRegionProvider() {
        return reactBedrockRegionProvider;
    }

    public PromptManager getSchemaReductionPromptManager() {
        return schemaReductionPromptManager;
    }

    public BedrockRegionProvider getSchemaReductionBedrockRegionProvider() {
        return schemaReductionBedrockRegionProvider;
    }
}
