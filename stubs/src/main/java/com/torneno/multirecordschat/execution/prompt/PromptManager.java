// Stand-in for the host's multi-record chat: what a chat needs to prompt a model.
package com.torneno.multirecordschat.execution.prompt;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.multirecordschat.execution.LLMResponse;
import com.torneno.multirecordschat.execution.exceptions.UnavailableModelException;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

/**
 * A prompt for one model: its system prompt, how its replies are read and the settings the model
 * is called with.
 */
public interface PromptManager {
    /**
     * Starts a reply that answers the user; any other reply asks the user for more.
     */
    String ANSWER_PREFIX = "Answer:";

    /**
     * The prompts of a chat.
     */
    enum PromptIdentifier {
        REACT,
        SCHEMA_REDUCTION,
        ADDITIONAL_INSTRUCTIONS
    }

    String getSystemPrompt(Map<String, String> templateMap) throws ScriptException;

    default LLMResponse parseLLMResponse(String messageContent) {
        return parseLLMResponse(messageContent, null);
    }

    /**
     * Reads the model's text, cut at the stop sequence when one is given: an answer when it starts
     * with ANSWER_PREFIX, which is dropped.
     */
    default LLMResponse parseLLMResponse(String messageContent, String stopSequence) {
        String text = messageContent;
        if (stopSequence != null && text.contains(stopSequence)) {
            text = text.substring(0, text.indexOf(stopSequence));
        }
        text = text.strip();
        boolean isAnswer = text.startsWith(ANSWER_PREFIX);
        return new LLMResponse(isAnswer ? text.substring(ANSWER_PREFIX.length()).strip() : text, isAnswer);
    }

    String[] getStopSequences();

    String getLLMResponsePrefillString();

    PromptIdentifier getPromptIdentifier();

    String getDefaultClaudeModelId() throws UnavailableModelException;

    float getDefaultTemperature();

    default Template getTemplate(String name, Configuration configuration) throws ScriptException {
        try {
            return configuration.getTemplate(name);
        } catch (IOException e) {
            throw new ScriptException("Cannot load the prompt template " + name, e);
        }
    }

    default String createPromptFromTemplate(Template template, Map<String, String> templateMap) throws ScriptException {
        StringWriter prompt = new StringWriter();
        try {
            template.process(templateMap, prompt);
        } catch (TemplateException | IOException e) {
            throw new ScriptException("Cannot render the prompt template " + template.getName(), e);
        }
        return prompt.toString();
    }
}
