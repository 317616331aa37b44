// Stand-in for the host's multi-record chat: its schema reduction and react prompting stages.
package com.torneno.multirecordschat.execution.pipeline;

import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;
import com.torneno.multirecordschat.MultiRecordsChatConfiguration;
import com.torneno.multirecordschat.execution.LLMResponse;
import com.torneno.multirecordschat.execution.ModelClient;
import com.torneno.multirecordschat.execution.MultiRecordsChatConversation;
import com.torneno.multirecordschat.execution.prompt.PromptManager;
import com.torneno.multirecordschat.execution.schema.MultiRecordChatRecordType;
import com.torneno.multirecordschat.execution.schema.RecordSchemaTextGenerator;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds the stages of a record chat, each prompting the model through the prompt manager it is
 * given.
 */
public class PipelineStageFactory {
    private static final String SCHEMA = "SCHEMA";
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.ENGLISH);

    private final ModelClient modelClient;
    private final RecordSchemaTextGenerator recordSchemaTextGenerator;
    private final MultiRecordsChatConfiguration configuration;

    public PipelineStageFactory(ModelClient modelClient,
                                RecordSchemaTextGenerator recordSchemaTextGenerator,
                                MultiRecordsChatConfiguration configuration) {
        this.modelClient = modelClient;
        this.recordSchemaTextGenerator = recordSchemaTextGenerator;
        this.configuration = configuration;
    }

    /**
     * Keeps the available record types that the model names, or all of them when it names none.
     */
    public PipelineStage<MultiRecordsChatConversation> buildSchemaReductionStage(PromptManager promptManager) {
        return (conversation, overrides) -> {
            List<MultiRecordChatRecordType> recordTypes = conversation.getAvailableRecordTypes();
            String systemPrompt = promptManager.getSystemPrompt(
                    Map.of(SCHEMA, recordSchemaTextGenerator.generateRecordSchemaForSystemPrompt(recordTypes)));
            String[] stopSequences = promptManager.getStopSequences();
            LLMResponse response = promptManager.parseLLMResponse(modelClient.complete(promptManager, systemPrompt, conversation),
                    stopSequences.length == 0 ? null : stopSequences[0]);
            Set<String> named = Arrays.stream(response.text().split(",")).map(String::strip).collect(Collectors.toSet());
            List<MultiRecordChatRecordType> needed = recordTypes.stream()
                    .filter(recordType -> named.contains(recordType.name()))
                    .toList();
            conversation.setAvailableRecordTypes(needed.isEmpty() ? recordTypes : needed);
            return conversation;
        };
    }

    /**
     * Adds the model's reply over the available record types as a message to the user.
     */
    public PipelineStage<MultiRecordsChatConversation> buildReactPromptingStage(PromptManager promptManager) {
        return (conversation, overrides) -> {
            String systemPrompt = promptManager.getSystemPrompt(Map.of(
                    SCHEMA, recordSchemaTextGenerator.generateRecordSchemaForSystemPrompt(conversation.getAvailableRecordTypes()),
                    "USERNAME_FORMAT", configuration.getUsernameFormat(),
                    "CURRENT_DATE", LocalDate.now(conversation.getScriptContext().getTimeZone().toZoneId()).format(DATE_FORMAT)));
            LLMResponse response = promptManager.parseLLMResponse(modelClient.complete(promptManager, systemPrompt, conversation));
            conversation.getMessages().add(
                    new ChatMessage(ChatParticipant.LLM, ChatParticipant.USER, response.text(), response.isAnswer()));
            return conversation;
        };
    }
}
