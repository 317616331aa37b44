/*
 * Tests invokeDataFabricFieldPromptPipeline and AdditionalInstructionsStage, mostly through the
 * shared Spring context and eval helper. The tests check that a non-empty instructions argument
 * adds a stage that appends the instructions in brackets to the final answer. They also check that
 * the stage leaves messages addressed to the LLM alone and that the audited input is the bare
 * question. Finally, they check that failures come back as returned messages ending in one error
 * message instead of as exceptions.
 */
package com.torneno.datafabricchat.functions;

import static com.torneno.datafabricchat.functions.DataFabricChatFunctionsTest.CONTEXT;
import static com.torneno.datafabricchat.functions.DataFabricChatFunctionsTest.eval;
import static com.torneno.datafabricchat.functions.DataFabricChatFunctionsTest.orderAndCustomer;
import static com.torneno.datafabricchat.functions.DataFabricChatFunctionsTest.question;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.aiservices.audit.AiAuditor;
import com.appian.copilot.consumer.bridge.CopilotRequestBridge;
import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.datafabricchat.execution.pipeline.AdditionalInstructionsStage;
import com.torneno.multirecordschat.ChatMessageMapper;
import com.torneno.multirecordschat.execution.LLMResponseHandlingUtils;
import com.torneno.multirecordschat.execution.MultiRecordsChatConversation;
import com.torneno.multirecordschat.execution.pipeline.PipelineStage;
import com.torneno.multirecordschat.execution.pipeline.PipelineStageFactory;
import com.torneno.multirecordschat.execution.pipeline.PipelineStageOverrides;
import com.torneno.multirecordschat.execution.prompt.PromptManager;
import com.torneno.tracing.SafeTracer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class InvokeDataFabricFieldPromptPipelineFunctionTest {

    /**
     * Maps only the last returned message back to a ChatMessage. An empty result array would throw
     * ArrayIndexOutOfBoundsException here.
     */
    private static ChatMessage lastMessage(Value<?>... values) throws ScriptException {
        ImmutableDictionary[] messages = (ImmutableDictionary[]) eval("invokeDataFabricFieldPromptPipeline", values).getStorage();
        return ChatMessageMapper.fromMap(messages[messages.length - 1]);
    }

    @Test
    void onlyInstructionsAddTheAdditionalInstructionsStage() throws ScriptException {
        Value<?> thread = question("How many orders are still open?");

        // With empty instructions the stage is not added, so no bracketed suffix and no "["
        // appears.
        assertFalse(lastMessage(thread, orderAndCustomer(), Type.STRING.valueOf("")).getText().contains("["));
        ChatMessage rewritten = lastMessage(thread, orderAndCustomer(), Type.STRING.valueOf("Be brief."));
        // With "Be brief." the answer ends in a space followed by "[Be brief.]", and it is still
        // flagged as an answer.
        assertTrue(rewritten.getText().endsWith(" [Be brief.]"), rewritten.getText());
        assertTrue(rewritten.getIsAnswerType());
    }

    @Test
    void additionalInstructionsStageRewritesOnlyAMessageToTheUserAndKeepsItsAnswerFlag() throws ScriptException {
        AdditionalInstructionsStage stage = new AdditionalInstructionsStage(CONTEXT.getBean(CopilotRequestBridge.class));
        ChatMessage toLlm = new ChatMessage(ChatParticipant.USER, ChatParticipant.LLM, "Hi", false);
        // Wrapped in an ArrayList so that the add below can grow the list.
        MultiRecordsChatConversation conversation =
                new MultiRecordsChatConversation(new ArrayList<>(List.of(toLlm)), List.of(), null, null);
        // The stage takes the instructions from the conversation context under this key, not from
        // an argument.
        conversation.updateContext("AI_DATA_FABRIC_CHAT_INSTRUCTIONS", "Be brief.");

        stage.execute(conversation, new PipelineStageOverrides());
        // The last message goes from USER to LLM, so the stage leaves that very object in place.
        assertSame(toLlm, conversation.getLastMessage());

        conversation.getMessages().add(new ChatMessage(ChatParticipant.LLM, ChatParticipant.USER, "It is 3.", true));
        stage.execute(conversation, new PipelineStageOverrides());
        // The stage replaces the last message instead of appending one. The count stays at two,
        // the text becomes "It is 3." plus " [Be brief.]", and the recipient and answer flag are
        // kept.
        assertEquals(2, conversation.getMessages().size());
        assertEquals("It is 3. [Be brief.]", conversation.getLastMessage().getText());
        assertEquals(ChatParticipant.USER, conversation.getLastMessage().getTo());
        assertTrue(conversation.getLastMessage().getIsAnswerType());
    }

    @Test
    @SuppressWarnings("unchecked")
    void auditInputIsTheQuestionWithoutTheReminder() throws ScriptException {
        List<String> auditInputs = new ArrayList<>();
        // Records each audit input instead of logging it. The function is built by hand from the
        // context's beans so that this auditor can be passed in.
        AiAuditor auditor = new AiAuditor() {
            @Override
            public void audit(Feature feature, String input, String output) {
                auditInputs.add(input);
            }
        };
        // The two PromptManager beans share a type, so each one is fetched by name.
        InvokeDataFabricFieldPromptPipelineFunction function = new InvokeDataFabricFieldPromptPipelineFunction(
                CONTEXT.getBean("reactPromptManagerAdapter", PromptManager.class),
                CONTEXT.getBean("schemaReductionPromptManagerAdapter", PromptManager.class),
                CONTEXT.getBean("additionalInstructionsStage", PipelineStage.class),
                CONTEXT.getBean(PipelineStageFactory.class), new SafeTracer(), auditor);

        function.eval(new EvalPath(), new Value[] {question("Which customers ordered?"), orderAndCustomer(),
                Type.STRING.valueOf("")}, new AppianScriptContext(TimeZone.getDefault()));

        // Exactly one audit call is made, and its input lacks the reminder line that the pipeline
        // appends to the question.
        assertEquals(List.of("Which customers ordered?"), auditInputs);
    }

    @Test
    void aFailureGivesTheThreadAndAnErrorMessage() throws ScriptException {
        // The instructions argument is left out. The call does not throw; it returns the thread
        // plus one error message.
        ImmutableDictionary[] messages = (ImmutableDictionary[]) eval("invokeDataFabricFieldPromptPipeline",
                question("Hi?"), orderAndCustomer()).getStorage();

        assertEquals(2, messages.length);
        ChatMessage error = ChatMessageMapper.fromMap(messages[1]);
        assertEquals(ChatParticipant.LLM, error.getFrom());
        assertEquals(ChatParticipant.USER, error.getTo());
        assertEquals(LLMResponseHandlingUtils.UNRECOVERABLE_ERROR_MESSAGE, error.getText());
        // The error message goes from LLM to USER and is not flagged as an answer.
        assertFalse(error.getIsAnswerType());

        // A string in place of a thread yields no messages, so the result holds only the error
        // message.
        ImmutableDictionary[] notAThread = (ImmutableDictionary[]) eval("invokeDataFabricFieldPromptPipeline",
                Type.STRING.valueOf("Hi?"), orderAndCustomer(), Type.STRING.valueOf("")).getStorage();
        assertEquals(1, notAThread.length);
        assertEquals(LLMResponseHandlingUtils.UNRECOVERABLE_ERROR_MESSAGE, ChatMessageMapper.fromMap(notAThread[0]).getText());
    }
}
