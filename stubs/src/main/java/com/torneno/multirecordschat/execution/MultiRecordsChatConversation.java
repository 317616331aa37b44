// Stand-in for the host's multi-record chat: the conversation that its pipelines work on.
package com.torneno.multirecordschat.execution;

import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.GenericConversation;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.multirecordschat.execution.schema.MultiRecordChatRecordType;
import com.torneno.multirecordschat.metrics.MultiRecordsChatSource;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A chat about records: its mutable messages, the record types it may use, the script context it
 * is evaluated in, where it comes from, its key/value context and the number of LLM requests made.
 */
public class MultiRecordsChatConversation extends GenericConversation {
    private List<MultiRecordChatRecordType> availableRecordTypes;
    private final AppianScriptContext scriptContext;
    private final MultiRecordsChatSource source;
    private int numLlmRequests;

    public MultiRecordsChatConversation(List<ChatMessage> messages,
                                        List<MultiRecordChatRecordType> availableRecordTypes,
                                        AppianScriptContext scriptContext,
                                        MultiRecordsChatSource source) {
        super(messages, new LinkedHashMap<>());
        this.availableRecordTypes = availableRecordTypes;
        this.scriptContext = scriptContext;
        this.source = source;
    }

    public void updateContext(String key, String value) {
        getContext().put(key, value);
    }

    public List<MultiRecordChatRecordType> getAvailableRecordTypes() {
        return availableRecordTypes;
    }

    public void setAvailableRecordTypes(List<MultiRecordChatRecordType> availableRecordTypes) {
        this.availableRecordTypes = availableRecordTypes;
    }

    public AppianScriptContext getScriptContext() {
        return scriptContext;
    }

    public MultiRecordsChatSource getSource() {
        return source;
    }

    public int getNumLlmRequests() {
        return numLlmRequests;
    }

    public void incrementNumLlmRequests() {
        numLlmRequests++;
    }
}
