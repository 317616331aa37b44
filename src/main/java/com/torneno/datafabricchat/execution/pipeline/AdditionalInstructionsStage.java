/*
 * Pipeline stage that rewrites the latest LLM reply in a conversation by sending its text to a
 * separate copilot and putting that copilot's reply in its place. It builds a one-message
 * conversation that keeps the original context, sends it through the copilot bridge and overwrites
 * the last list entry, so the caller's conversation object is changed in place and returned.
 */
package com.torneno.datafabricchat.execution.pipeline;

import com.appian.copilot.consumer.bridge.CopilotRequestBridge;
import com.appian.copilot.consumer.bridge.CopilotSendRequest;
import com.appian.copilot.consumer.bridge.CopilotSendResult;
import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;
import com.appian.copilot.consumer.models.Conversation;
import com.appian.copilot.consumer.models.GenericConversation;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.multirecordschat.execution.MultiRecordsChatConversation;
import com.torneno.multirecordschat.execution.pipeline.PipelineStage;
import com.torneno.multirecordschat.execution.pipeline.PipelineStageOverrides;
import com.torneno.multirecordschat.execution.prompt.PromptManager;

import java.util.ArrayList;
import java.util.List;

public class AdditionalInstructionsStage implements PipelineStage<MultiRecordsChatConversation> {

    private final CopilotRequestBridge copilotRequestBridge;

    public AdditionalInstructionsStage(CopilotRequestBridge copilotRequestBridge) {
        this.copilotRequestBridge = copilotRequestBridge;
    }

    public PromptManager.PromptIdentifier getPromptIdentifier() {
        return PromptManager.PromptIdentifier.ADDITIONAL_INSTRUCTIONS;
    }

    @Override
    public MultiRecordsChatConversation execute(MultiRecordsChatConversation existingConversation,
                                                PipelineStageOverrides pipelineStageOverrides
    ) throws ScriptException {
        // The last entry of this list is read and later replaced, so the list must be mutable and
        // hold at least one message.
        List<ChatMessage> chatMessages = existingConversation.getMessages();
        int lastChatMessageIndex = chatMessages.size() - 1;

        // Only a last message addressed to USER is rewritten; any other leaves the conversation
        // untouched.
        if (chatMessages.get(lastChatMessageIndex).getTo() == ChatParticipant.USER) {
            // The reply's text is resent as if the user wrote it to the LLM, so the copilot
            // receives it as input.
            ChatMessage lastChatMessage = new ChatMessage.Builder()
                    .from(ChatParticipant.USER)
                    .to(ChatParticipant.LLM)
                    .text(existingConversation.getMessages().get(lastChatMessageIndex).getText())
                    .build();

            List<ChatMessage> editorMessages = new ArrayList<>();
            editorMessages.add(lastChatMessage);
            // The copilot sees only this message, not the earlier history, but the original
            // context travels with it.
            Conversation editorConversation = new GenericConversation(
                    editorMessages,
                    existingConversation.getContext()
            );

            // This copilot name equals the constant returned by
            // GetDataFabricChatCopilotUuidFunction.
            CopilotSendRequest request = new CopilotSendRequest.Builder()
                    .copilot("additionalInstructions")
                    .conversation(editorConversation)
                    .to(ChatParticipant.USER)
                    .build();

            CopilotSendResult result = this.copilotRequestBridge.sendCopilotCompletionRequest(request);
            ChatMessage resultMessage = result.getChatMessage();
            // while the result chat type is LLM in Editor mode, we now need to inject
            // it as a USER and ANSWER type
            if (chatMessages.get(lastChatMessageIndex).getIsAnswerType()){
                // The answer-type check reads the original last message, still in the list, so it
                // must run before the set call below; the final true marks the rebuilt message as
                // an answer.
                resultMessage = new ChatMessage(ChatParticipant.LLM, ChatParticipant.USER, resultMessage.getText(), true);
            }
            chatMessages.set(lastChatMessageIndex, resultMessage);
        }

        return existingConversation;
    }
}
