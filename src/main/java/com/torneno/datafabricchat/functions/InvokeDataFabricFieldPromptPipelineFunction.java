/*
 * Runs one chat turn as an expression function. It checks the three arguments and rebuilds the
 * conversation from the message thread and the available record types. It then runs the
 * conversation through a schema-reduction stage and a react-prompting stage and returns the
 * resulting messages as a list of maps. When instructions are passed, they are stored in the
 * conversation context and a post-processing stage is attached. Interaction metrics are recorded
 * before the pipeline, result metrics after it, and a timing histogram when the try block closes.
 * Any throwable is logged and answered with an error result built from the same arguments.
 */
package com.torneno.datafabricchat.functions;

import com.appian.aiservices.audit.AiAuditor;
import com.appian.copilot.consumer.bridge.AuditConfig;
import com.appian.copilot.consumer.models.ChatParticipant;
import com.appian.copilot.consumer.models.Conversation;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.datafabricchat.metrics.DfcInteractionTimesHistogram;
import com.torneno.datafabricchat.metrics.DfcLLMRequestsPerInteractionHistogram;
import com.torneno.multirecordschat.ChatMessageMapper;
import com.torneno.multirecordschat.execution.LLMResponseHandlingUtils;
import com.torneno.multirecordschat.execution.MultiRecordsChatConversation;
import com.torneno.multirecordschat.execution.UserMessagePostProcessingUtils;
import com.torneno.multirecordschat.execution.pipeline.ChatPipeline;
import com.torneno.multirecordschat.execution.pipeline.PipelineStage;
import com.torneno.multirecordschat.execution.pipeline.PipelineStageFactory;
import com.torneno.multirecordschat.execution.prompt.PromptManager;
import com.torneno.multirecordschat.execution.schema.MultiRecordChatRecordType;
import com.torneno.multirecordschat.execution.schema.MultiRecordChatRecordTypeConverter;
import com.torneno.multirecordschat.metrics.MultiRecordsChatSource;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;
import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvokeDataFabricFieldPromptPipelineFunction extends Function {
    private static final long serialVersionUID = 1L;
    private static final String FN_NAME = "invokeDataFabricFieldPromptPipeline";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    /**
     * Argument order must match the three *_INDEX constants below, since eval reads the arguments
     * by position.
     */
    private static final String[] KEYWORDS = {"conversation", "availableRecordTypes", "aiDataFabricChatInstructions"};
    private static final int CONVERSATION_INDEX = 0;
    private static final int AVAILABLE_RECORDS_TYPES_INDEX = 1;
    private static final int AI_DATA_FABRIC_CHAT_INSTRUCTIONS_INDEX = 2;
    /**
     * Key under which a non-empty instructions argument is put into the conversation context.
     */
    private static final String AI_DATA_FABRIC_CHAT_INSTRUCTIONS = "AI_DATA_FABRIC_CHAT_INSTRUCTIONS";
    /**
     * auditInputFormatter strips this exact trailing text from the last message before it is
     * audited.
     */
    private static final String CLARIFY_REMINDER = "Ask for clarification if you need it, but you don't have to.";
    private static final String TOTAL_INTERACTIONS_METRIC = "dataFabricChatField.interactions.total";
    private static final String FIRST_INTERACTION_METRIC = "dataFabricChatField.firstInteraction";
    private static final String ANSWER_RECEIVED_METRIC = "dataFabricChatField.interactions.answered";
    private static final String NO_ANSWER_RECEIVED_METRIC = "dataFabricChatField.interactions.notAnswered";
    private static final Logger LOG = LoggerFactory.getLogger(InvokeDataFabricFieldPromptPipelineFunction.class);
    private static final AuditConfig AUDIT_CONFIG = new AuditConfig(AiAuditor.Feature.COPILOT_FOR_DATA_FABRIC);

    /**
     * The injected collaborators are transient, so default Java serialization skips them.
     */
    private final transient PromptManager reactPromptManager;
    private final transient PromptManager schemaReductionPromptManager;
    private final transient PipelineStageFactory pipelineStageFactory;
    private final transient SafeTracer tracer;
    private final transient PipelineStage<MultiRecordsChatConversation> additionalInstructionsStage;
    private final transient AiAuditor aiAuditor;

    public InvokeDataFabricFieldPromptPipelineFunction(PromptManager reactPromptManager,
                                                       PromptManager schemaReductionPromptManager,
                                                       PipelineStage<MultiRecordsChatConversation> additionalInstructionsStage,
                                                       PipelineStageFactory pipelineStageFactory,
                                                       SafeTracer tracer,
                                                       AiAuditor aiAuditor) {
        this.reactPromptManager = reactPromptManager;
        this.schemaReductionPromptManager = schemaReductionPromptManager;
        this.additionalInstructionsStage = additionalInstructionsStage;
        this.pipelineStageFactory = pipelineStageFactory;
        this.tracer = tracer;
        this.aiAuditor = aiAuditor;
        // Registers the argument names, so callers can pass them by keyword in KEYWORDS order.
        setKeywords(KEYWORDS);
    }

    @Override
    public Value<ImmutableDictionary[]> eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Resources close in reverse order before the catch runs, so the elapsed time is logged
        // even on failure, but it excludes the time spent building the error result.
        try (CloseableSpan span = tracer.createCloseableSpan("dataFabricChatField Invoke Prompt Pipeline Function");
             AutoCloseableTimingMetrics timingMetrics = new AutoCloseableTimingMetrics()) {
            // Exactly three arguments are required; any exception from here on is handled by the
            // catch below.
            check(value, KEYWORDS.length, KEYWORDS.length);
            // Only the record types argument is type-checked up front; the conversation argument
            // is cast later in getExistingConversation.
            if (!Type.isType(Type.LIST_OF_MAP, value[AVAILABLE_RECORDS_TYPES_INDEX].getType())) {
                throw new ScriptException(String.format("Illegal arguments provided for available record types: %s",value[AVAILABLE_RECORDS_TYPES_INDEX].getType()));
            }

            // The conversation is built before the metrics because logInteractionMetrics counts
            // its user messages.
            MultiRecordsChatConversation existingConversation = getExistingConversation(value, context);
            logInteractionMetrics(existingConversation);

            // Schema reduction is added before react prompting; the audit formatter makes audits
            // record the user's text without the clarification reminder.
            ChatPipeline<MultiRecordsChatConversation> pipeline = new ChatPipeline<MultiRecordsChatConversation>(aiAuditor)
                    .setAuditConfig(AUDIT_CONFIG.builder()
                            .inputFormatter(InvokeDataFabricFieldPromptPipelineFunction::auditInputFormatter)
                            .build())
                    .addStage(pipelineStageFactory.buildSchemaReductionStage(schemaReductionPromptManager))
                    .addStage(pipelineStageFactory.buildReactPromptingStage(reactPromptManager));

            // A null or empty value skips both the context update and the post-processing stage,
            // so the pipeline runs with its two stages only.
            String chatInstructions = Type.STRING.castStorage(value[AI_DATA_FABRIC_CHAT_INSTRUCTIONS_INDEX], context);
            if (chatInstructions != null && !chatInstructions.isEmpty()) {
                existingConversation.updateContext(AI_DATA_FABRIC_CHAT_INSTRUCTIONS, chatInstructions);
                pipeline.setPostProcessingStage(additionalInstructionsStage);
            }

            MultiRecordsChatConversation updatedConversation = pipeline.execute(existingConversation);
            logResultsMetrics(updatedConversation);
            // Each message of the updated conversation is mapped to a dictionary with
            // ChatMessageMapper, in list order.
            return Type.LIST_OF_MAP.valueOf(updatedConversation.getMessages()
                    .stream()
                    .map(ChatMessageMapper::toImmutableDictionary)
                    .toArray(ImmutableDictionary[]::new));
        } catch(Throwable t) {
            // Throwable is caught, errors included, so the caller always gets a
            // conversation-shaped result instead of an exception.
            LOG.error("Exception caught in eval(): {}", t.getMessage(), t);
            return getUnrecoverableErrorResult(value, context);
        }
    }

    /**
     * Returns null for a missing or empty conversation; otherwise returns the last message's text.
     * When that text ends with the reminder, the reminder and the one character before it are cut
     * off, so "Show cases" + " " + CLARIFY_REMINDER becomes "Show cases".
     */
    private static String auditInputFormatter(Conversation conv) {
        if(conv == null || conv.getMessages() == null || conv.getMessages().isEmpty()) {
            return null;
        }
        String text = conv.getLastMessage().getText();
        if (text.endsWith(CLARIFY_REMINDER)) {
            text = text.substring(0, text.length() - CLARIFY_REMINDER.length() -1);
        }
        return text;
    }

    private static Value<ImmutableDictionary[]> getUnrecoverableErrorResult(Value[] value, AppianScriptContext context) {
        // Indexes 0 and 1 are needed to rebuild the thread. Otherwise, or when they cannot be cast,
        // an empty conversation with no context or source is used.
        MultiRecordsChatConversation existingConversation = new MultiRecordsChatConversation(new ArrayList<>(), new ArrayList<>(), null, null);
        if (value != null && value.length >= 2) {
            try {
                existingConversation = getExistingConversation(value, context);
            } catch (RuntimeException e) {
                // The failure is already logged by eval, so the empty conversation is kept.
            }
        }
        // handleUnrecoverableError gets the conversation before its messages are mapped, so any
        // change it makes to them shows up in the returned list.
        LLMResponseHandlingUtils.handleUnrecoverableError(existingConversation);
        return Type.LIST_OF_MAP.valueOf(existingConversation.getMessages()
                .stream()
                .map(ChatMessageMapper::toImmutableDictionary)
                .toArray(ImmutableDictionary[]::new));
    }

    /**
     * Used by both eval and the error path, so both apply the same casts, record type conversion
     * and user-message post-processing. The thread is collected into an ArrayList, a mutable list,
     * and the conversation is tagged with the DATA_FABRIC_CHAT_FIELD source.
     */
    private static MultiRecordsChatConversation getExistingConversation(Value[] value, AppianScriptContext context) {
        ImmutableDictionary[] thread = Type.LIST_OF_MAP.castStorage(value[CONVERSATION_INDEX], context);
        ImmutableDictionary[] availableRecordTypesInput = Type.LIST_OF_MAP.castStorage(value[AVAILABLE_RECORDS_TYPES_INDEX], context);
        List<MultiRecordChatRecordType> availableRecordTypesList = MultiRecordChatRecordTypeConverter.convert(availableRecordTypesInput);

        MultiRecordsChatConversation existingConversation = new MultiRecordsChatConversation(
                Arrays.stream(thread).map(ChatMessageMapper::fromMap).collect(Collectors.toCollection(ArrayList::new)),
                availableRecordTypesList, context, MultiRecordsChatSource.DATA_FABRIC_CHAT_FIELD);
        UserMessagePostProcessingUtils.splitUserMessageAddingClarificationReminder(existingConversation);
        return existingConversation;
    }

    /**
     * Every call counts as one interaction, and it counts as a first interaction only when exactly
     * one message comes from USER. For example, [USER] records both metrics, while [USER,
     * ASSISTANT, USER] counts 2 user messages and records only the total.
     */
    private void logInteractionMetrics(MultiRecordsChatConversation conversation) {
        ProductMetricsAggregatedDataCollector.recordData(TOTAL_INTERACTIONS_METRIC);

        long userMessageCount = conversation.getMessages().stream().filter(chatMessage -> chatMessage.getFrom() == ChatParticipant.USER).count();
        if (userMessageCount == 1) {
            ProductMetricsAggregatedDataCollector.recordData(FIRST_INTERACTION_METRIC);
        }
    }

    private void logResultsMetrics(MultiRecordsChatConversation conversation) {
        DfcLLMRequestsPerInteractionHistogram.logNumRequests(conversation.getNumLlmRequests());

        // reduce((first, second) -> second) keeps the last message sent to USER. If there is none,
        // neither the answered nor the not-answered metric is recorded.
        conversation.getMessages().stream().filter(message -> message.getTo() == ChatParticipant.USER).reduce((first, second) -> second).ifPresent(lastMessageToUser -> {
            if (lastMessageToUser.getIsAnswerType()) {
                ProductMetricsAggregatedDataCollector.recordData(ANSWER_RECEIVED_METRIC);
            } else {
                ProductMetricsAggregatedDataCollector.recordData(NO_ANSWER_RECEIVED_METRIC);
            }
        });
    }

    /**
     * Starts timing on construction and logs the time on close. elapsed(SECONDS) truncates, so 2.9
     * seconds is logged as 2.
     */
    private static class AutoCloseableTimingMetrics implements AutoCloseable {
        private final Stopwatch durationStopwatch;

        public AutoCloseableTimingMetrics() {
            durationStopwatch = Stopwatch.createStarted();
        }

        @Override
        public void close() {
            DfcInteractionTimesHistogram.logInteractionTime(durationStopwatch.elapsed(TimeUnit.SECONDS));
        }
    }
}
