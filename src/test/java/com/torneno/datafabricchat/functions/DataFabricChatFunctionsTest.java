/*
 * Builds one Spring context from the host and plug-in configurations and shares it with the other
 * test classes of this package through static imports. eval looks a function up by name in the SYS
 * domain of the context's FunctionSupplier and runs it in a fixed time zone. queryRecords,
 * orderAndCustomer, thread and question build the record type and chat-thread arguments that the
 * function tests pass on.
 */
package com.torneno.datafabricchat.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;
import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordTypeReference;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.datafabricchat.DataFabricChatFieldSpringConfig;
import com.torneno.host.HostSpringConfig;
import com.torneno.multirecordschat.ChatMessageMapper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * One test a function, each through the FunctionSupplier of the Spring context that the plug-in's
 * configuration and the host's make.
 */
class DataFabricChatFunctionsTest {
    /**
     * Static, so one context is created when the class loads and is reused by every test here and
     * in the classes that import it.
     */
    static final AnnotationConfigApplicationContext CONTEXT =
            new AnnotationConfigApplicationContext(HostSpringConfig.class, DataFabricChatFieldSpringConfig.class);
    /**
     * Far from UTC, so that a date taken from the server's zone shows.
     */
    static final String ZONE = "Pacific/Kiritimati";

    /**
     * Each call gets a fresh EvalPath and a script context in ZONE, so any date the function
     * derives follows that zone rather than the JVM default.
     */
    static Value<?> eval(String name, Value<?>... values) throws ScriptException {
        return CONTEXT.getBean(FunctionSupplier.class).get(new Id(Domain.SYS, name))
                .eval(new EvalPath(), values, new AppianScriptContext(TimeZone.getTimeZone(ZONE)));
    }

    /**
     * Wraps each uuid in a RecordTypeReference and passes them together as one list argument. The
     * storage is then cast to a map array, and the cast throws ClassCastException if the function
     * returns any other storage.
     */
    static ImmutableDictionary[] queryRecords(String... uuids) throws ScriptException {
        return (ImmutableDictionary[]) eval("queryRecordsForDataFabricChat", Type.LIST_OF_RECORD_TYPE_REFERENCE.valueOf(
                Arrays.stream(uuids).map(RecordTypeReference::new).toArray(RecordTypeReference[]::new))).getStorage();
    }

    /**
     * Order first, then Customer, as a list-of-map value: the record types argument that the
     * prompt and pipeline functions take.
     */
    static Value<ImmutableDictionary[]> orderAndCustomer() throws ScriptException {
        return Type.LIST_OF_MAP.valueOf(queryRecords(HostSpringConfig.ORDER_UUID, HostSpringConfig.CUSTOMER_UUID));
    }

    /**
     * Converts each message to its map form in the given order, the thread shape that the pipeline
     * function reads.
     */
    static Value<ImmutableDictionary[]> thread(ChatMessage... messages) {
        return Type.LIST_OF_MAP.valueOf(Arrays.stream(messages).map(ChatMessageMapper::toImmutableDictionary)
                .toArray(ImmutableDictionary[]::new));
    }

    static Value<ImmutableDictionary[]> question(String text) {
        // A one-message thread from USER to LLM, not flagged as an answer.
        return thread(new ChatMessage(ChatParticipant.USER, ChatParticipant.LLM, text, false));
    }

    @Test
    void isTextSafeForPromptReturnsTheFirstDisallowedCharacter() throws ScriptException {
        // For safe text the function returns a null Value itself, not a value holding an empty
        // string, so calling getStorage on it would throw.
        assertNull(eval("isTextSafeForPrompt", Type.STRING.valueOf("Show me the open orders, please.")));
        // The offending character comes back as a one-character string.
        assertEquals("$", eval("isTextSafeForPrompt", Type.STRING.valueOf("Total $5")).getStorage());
    }

    @Test
    void getDataFabricChatCopilotUuidNamesTheAdditionalInstructionsCopilot() throws ScriptException {
        assertEquals("additionalInstructions", eval("getDataFabricChatCopilotUuid").getStorage());
    }

    @Test
    void queryRecordsForDataFabricChatDescribesTheReplicaEnabledRecordTypes() throws ScriptException {
        // Of three uuids, the Invoice one and the unknown one are dropped without an error, so
        // only Order remains.
        ImmutableDictionary[] recordTypes = queryRecords(HostSpringConfig.INVOICE_UUID, "unknown", HostSpringConfig.ORDER_UUID);

        assertEquals(1, recordTypes.length);
        assertEquals(HostSpringConfig.ORDER_UUID, recordTypes[0].get("uuid"));
        assertEquals("Order", recordTypes[0].get("name"));
        // List.of equality also checks order, so the fields must come back in this exact sequence.
        assertEquals(List.of("id", "customerId", "status", "total", "orderedOn"), recordTypes[0].get("fields"));
    }

    @Test
    void createSystemPromptForDataFabricChatRendersTheReactTemplate() throws ScriptException {
        // The second argument is the user name format, which the prompt must repeat verbatim.
        String prompt = (String) eval("createSystemPromptForDataFabricChat", orderAndCustomer(),
                Type.STRING.valueOf("firstName.lastName")).getStorage();

        assertTrue(prompt.contains("Record type: Order (uuid " + HostSpringConfig.ORDER_UUID + ")"), prompt);
        assertTrue(prompt.contains("Record type: Customer"), prompt);
        assertTrue(prompt.contains("written as firstName.lastName."), prompt);
        // The expected date is computed in ZONE, the same zone that eval passes, so a date taken
        // from another zone fails whenever the two zones are on different days.
        assertTrue(prompt.contains(CreateSystemPromptForDataFabricChatFunction.getCurrentDateString(
                LocalDate.now(ZoneId.of(ZONE)))), prompt);
    }

    @Test
    void validateDataFabricChatRegionSupportIsTrueInTheDefaultRegion() throws ScriptException {
        Value<?> supported = eval("validateDataFabricChatRegionSupport");

        assertEquals(Type.BOOLEAN, supported.getType());
        // The storage is the int Constants.BOOLEAN_TRUE, not a Java Boolean.
        assertEquals(Constants.BOOLEAN_TRUE, supported.getStorage());
    }

    @Test
    void invokeDataFabricFieldPromptPipelineAnswersFromTheNeededRecordTypes() throws ScriptException {
        ImmutableDictionary[] messages = (ImmutableDictionary[]) eval("invokeDataFabricFieldPromptPipeline",
                question("How many orders are still open?"), orderAndCustomer(), Type.STRING.valueOf("")).getStorage();

        assertEquals(2, messages.length);
        // The first message returned is the question with a reminder line appended, not the
        // original text.
        assertEquals("How many orders are still open?\nAsk for clarification if you need it, but you don't have to.",
                messages[0].get("text"));
        // The reply goes to USER, is flagged as an answer, and mentions Order but not Customer, so
        // only one of the two record types reached it.
        ChatMessage answer = ChatMessageMapper.fromMap(messages[1]);
        assertEquals(ChatParticipant.USER, answer.getTo());
        assertTrue(answer.getIsAnswerType());
        assertTrue(answer.getText().contains("Order"), answer.getText());
        assertFalse(answer.getText().contains("Customer"), answer.getText());
    }
}
