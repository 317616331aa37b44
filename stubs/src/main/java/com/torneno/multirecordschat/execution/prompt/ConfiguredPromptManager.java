// Stand-in for the host's multi-record chat: its own prompt managers, as its configuration sets
// them up. Their system prompts are the host's and not part of the stand-in.
package com.torneno.multirecordschat.execution.prompt;

import com.appian.copilot.consumer.capability.BedrockModelType;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.multirecordschat.execution.exceptions.UnavailableModelException;

import java.util.Arrays;
import java.util.Map;

/**
 * A prompt manager with a configured model, temperature, stop sequences and prefill.
 */
public class ConfiguredPromptManager implements PromptManager {
    private final PromptIdentifier promptIdentifier;
    private final String modelId;
    private final float temperature;
    private final String[] stopSequences;
    private final String prefill;

    public ConfiguredPromptManager(PromptIdentifier promptIdentifier, String modelId, float temperature,
                                   String[] stopSequences, String prefill) {
        this.promptIdentifier = promptIdentifier;
        this.modelId = modelId;
        this.temperature = temperature;
        this.stopSequences = stopSequences.clone();
        this.prefill = prefill;
    }

    @Override
    public String getSystemPrompt(Map<String, String> templateMap) throws ScriptException {
        throw new ScriptException("The host stand-in has no system prompt of its own for " + promptIdentifier);
    }

    @Override
    public String[] getStopSequences() {
        return stopSequences.clone();
    }

    @Override
    public String getLLMResponsePrefillString() {
        return prefill;
    }

    @Override
    public PromptIdentifier getPromptIdentifier() {
        return promptIdentifier;
    }

    /**
     * Fails when the model is not one that the host offers.
     */
    @Override
    public String getDefaultClaudeModelId() throws UnavailableModelException {
        if (Arrays.stream(BedrockModelType.values()).noneMatch(type -> type.getModelId().equals(modelId))) {
            throw new UnavailableModelException("The model " + modelId + " is not offered");
        }
        return modelId;
    }

    @Override
    public float getDefaultTemperature() {
        return temperature;
    }
}
