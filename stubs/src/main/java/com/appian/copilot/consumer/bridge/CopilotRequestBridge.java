// Stand-in for the copilot client library: the host's copilots, with a stand-in model behind them.
package com.appian.copilot.consumer.bridge;

import com.appian.copilot.consumer.capability.BedrockModelType;
import com.appian.copilot.consumer.capability.ModelCapabilities;
import com.appian.copilot.consumer.capability.ModelCapabilitySupport;
import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;
import com.appian.copilot.consumer.models.Conversation;

import java.util.Map;

/**
 * Sends conversations to the host's copilots, each named and backed by one model.
 */
public class CopilotRequestBridge {
    private static final String INSTRUCTIONS_KEY = "AI_DATA_FABRIC_CHAT_INSTRUCTIONS";

    private final Map<String, BedrockModelType> copilotModels;
    private final ModelCapabilitySupport modelCapabilitySupport;

    public CopilotRequestBridge(Map<String, BedrockModelType> copilotModels, ModelCapabilitySupport modelCapabilitySupport) {
        this.copilotModels = Map.copyOf(copilotModels);
        this.modelCapabilitySupport = modelCapabilitySupport;
    }

    /**
     * Whether the named copilot's model is offered in the region with the capabilities asked for.
     */
    public boolean isSupported(String copilot, String region, ModelCapabilities capabilities) {
        BedrockModelType model = copilotModels.get(copilot);
        return model != null && modelCapabilitySupport.isSupported(model, region, capabilities);
    }

    /**
     * No model runs here: the copilot's reply is the last message's text followed by the
     * conversation's instructions in brackets, from LLM to the request's participant.
     */
    public CopilotSendResult sendCopilotCompletionRequest(CopilotSendRequest request) {
        if (!copilotModels.containsKey(request.getCopilot())) {
            throw new IllegalArgumentException("Unknown copilot " + request.getCopilot());
        }
        Conversation conversation = request.getConversation();
        String text = conversation.getLastMessage().getText() + " [" + conversation.getContext().get(INSTRUCTIONS_KEY) + "]";
        return new CopilotSendResult(new ChatMessage(ChatParticipant.LLM, request.getTo(), text, false));
    }
}
