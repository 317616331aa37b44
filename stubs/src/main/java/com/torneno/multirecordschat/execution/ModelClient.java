// Stand-in for the host's LLM: no model runs here, so each reply is built from what the model is
// sent, and each system prompt is logged.
package com.torneno.multirecordschat.execution;

import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.multirecordschat.execution.exceptions.UnavailableModelException;
import com.torneno.multirecordschat.execution.prompt.PromptManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls the model of a prompt manager with its settings. To schema reduction it replies with the
 * names of the schema's record types that occur in the user's question; to any other prompt, with
 * an answer that quotes the question and names the record types of the schema.
 */
public class ModelClient {
    private static final Logger LOG = LoggerFactory.getLogger(ModelClient.class);
    private static final Pattern RECORD_TYPE_NAME = Pattern.compile("(?m)^Record type: (.+) \\(uuid ");

    /**
     * Counts one LLM request on the conversation.
     */
    public String complete(PromptManager promptManager, String systemPrompt, MultiRecordsChatConversation conversation)
            throws ScriptException {
        String modelId;
        try {
            modelId = promptManager.getDefaultClaudeModelId();
        } catch (UnavailableModelException e) {
            throw new ScriptException(e.getMessage(), e);
        }
        conversation.incrementNumLlmRequests();
        LOG.info("{} request from {} to {} (temperature {}, stop sequences {}, prefill \"{}\"), system prompt:\n{}",
                promptManager.getPromptIdentifier(), conversation.getSource(), modelId, promptManager.getDefaultTemperature(),
                Arrays.toString(promptManager.getStopSequences()), promptManager.getLLMResponsePrefillString(), systemPrompt);

        List<String> recordTypeNames = new ArrayList<>();
        Matcher matcher = RECORD_TYPE_NAME.matcher(systemPrompt);
        while (matcher.find()) {
            recordTypeNames.add(matcher.group(1));
        }
        String question = conversation.getMessages().stream()
                .filter(message -> message.getFrom() == ChatParticipant.USER)
                .reduce((first, second) -> second)
                .map(ChatMessage::getText)
                .orElse("")
                .lines().findFirst().orElse("");
        if (promptManager.getPromptIdentifier() == PromptManager.PromptIdentifier.SCHEMA_REDUCTION) {
            String lowerCaseQuestion = question.toLowerCase(Locale.ROOT);
            return recordTypeNames.stream()
                    .filter(name -> lowerCaseQuestion.contains(name.toLowerCase(Locale.ROOT)))
                    .collect(Collectors.joining(", "));
        }
        return PromptManager.ANSWER_PREFIX + " You asked \"" + question + "\". The answer comes from the "
                + String.join(" and ", recordTypeNames) + " records.";
    }
}
