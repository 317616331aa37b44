package com.torneno.datafabricchat.prompt;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.multirecordschat.execution.LLMResponse;
import com.torneno.multirecordschat.execution.exceptions.UnavailableModelException;
import com.torneno.multirecordschat.execution.prompt.PromptManager;
import com.torneno.multirecordschat.execution.prompt.PromptManagerProvider;

import freemarker.core.TemplateClassResolver;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.util.Map;

/**
 * PromptManager that renders the react system prompt from its own template.
 * All other business logic and calls are delegated to the MRC implementation.
 */
public class ReactPromptManagerAdapter implements PromptManager {

    /**
     * Built once in the static block and never changed afterwards, so all instances share it
     * across threads.
     */
    private static final Configuration CONFIGURATION;
    private static final String PROMPT_TEMPLATE = "dfcc_react_prompt.ftl";

    private final PromptManager reactPromptManager;

    static {
        // Pins FreeMarker's incompatible-improvements level. Raising it can change how existing
        // templates render.
        CONFIGURATION = new Configuration(Configuration.VERSION_2_3_31);
        // Use a custom class resolver that does not allow any objects to be instantiated.
        CONFIGURATION.setNewBuiltinClassResolver(TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
        // Disallows access to Java APIs (like java.util.HashMap, java.lang.Runtime, etc.)
        CONFIGURATION.setAPIBuiltinEnabled(false);
        // Template names resolve against this classpath package, so PROMPT_TEMPLATE must live in
        // the react folder.
        CONFIGURATION.setClassForTemplateLoading(ReactPromptManagerAdapter.class,
                "/com/torneno/datafabricchat/prompt/react");
    }

    public ReactPromptManagerAdapter(final PromptManagerProvider promptManagerProvider) {
        // Fetched once at construction. Every method other than getSystemPrompt forwards to this
        // delegate.
        reactPromptManager = promptManagerProvider.getReactPromptManager();
    }

    @Override
    public String getSystemPrompt(final Map<String, String> templateMap) throws ScriptException {
        // Only the system prompt comes from this adapter's template. getTemplate and
        // createPromptFromTemplate are inherited through PromptManager, rendered against the
        // shared restricted configuration.
        final Template template = getTemplate(PROMPT_TEMPLATE, CONFIGURATION);
        return createPromptFromTemplate(template, templateMap);
    }

    // The template override is ignored; the adapter's own template is always used.
    public String getSystemPrompt(final Map<String, String> templateMap,
                                  final String promptTemplateOverride) throws ScriptException {
        return getSystemPrompt(templateMap);
    }

    @Override
    public LLMResponse parseLLMResponse(final String messageContent) {
        return reactPromptManager.parseLLMResponse(messageContent);
    }

    @Override
    public String[] getStopSequences() {
        return reactPromptManager.getStopSequences();
    }

    @Override
    public String getLLMResponsePrefillString() {
        return reactPromptManager.getLLMResponsePrefillString();
    }

    @Override
    public PromptManager.PromptIdentifier getPromptIdentifier() {
        return reactPromptManager.getPromptIdentifier();
    }

    @Override
    public String getDefaultClaudeModelId() throws UnavailableModelException {
        return reactPromptManager.getDefaultClaudeModelId();
    }

    @Override
    public float getDefaultTemperature() {
        return reactPromptManager.getDefaultTemperature();
    }
}
