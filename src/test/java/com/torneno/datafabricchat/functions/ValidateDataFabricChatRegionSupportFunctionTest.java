/*
 * Tests validateRegionSupport with a hand-built PromptManagerProvider. The react prompt's model is
 * fixed to Claude 3.5 Sonnet in a region that each case chooses, and the schema reduction prompt's
 * model id varies per case, always in the default region. The expected result is true only when
 * each model is offered in its own region.
 */
package com.torneno.datafabricchat.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appian.copilot.consumer.bridge.CopilotRegionProvider;
import com.appian.copilot.consumer.bridge.CopilotRequestBridge;
import com.appian.copilot.consumer.capability.BedrockModelType;
import com.appian.copilot.consumer.capability.ModelCapabilitySupport;
import com.torneno.core.Constants;
import com.torneno.multirecordschat.execution.prompt.ConfiguredPromptManager;
import com.torneno.multirecordschat.execution.prompt.PromptManager.PromptIdentifier;
import com.torneno.multirecordschat.execution.prompt.PromptManagerProvider;

import org.junit.jupiter.api.Test;

class ValidateDataFabricChatRegionSupportFunctionTest {

    /**
     * Returns the int storage of a boolean, to compare with Constants.BOOLEAN_TRUE or
     * BOOLEAN_FALSE.
     */
    private static int validate(String schemaReductionModelId, String reactRegion) {
        // Arguments go in pairs: each prompt manager is followed by the supplier of its own
        // region.
        PromptManagerProvider promptManagerProvider = new PromptManagerProvider(
                new ConfiguredPromptManager(PromptIdentifier.REACT, BedrockModelType.CLAUDE_3_5_SONNET.getModelId(),
                        0f, new String[0], ""),
                () -> reactRegion,
                new ConfiguredPromptManager(PromptIdentifier.SCHEMA_REDUCTION, schemaReductionModelId, 0f, new String[0], ""),
                () -> CopilotRegionProvider.DEFAULT_REGION);
        return new ValidateDataFabricChatRegionSupportFunction(new CopilotRegionProvider(),
                DataFabricChatFunctionsTest.CONTEXT.getBean(CopilotRequestBridge.class), promptManagerProvider,
                new ModelCapabilitySupport()).validateRegionSupport();
    }

    @Test
    void everyModelMustBeOfferedInItsOwnRegion() {
        String haiku = BedrockModelType.CLAUDE_3_HAIKU.getModelId();

        assertEquals(Constants.BOOLEAN_TRUE, validate(haiku, "us-east-1"));
        // Only the react region differs from the line above, so the react model not being offered
        // in ap-southeast-2 makes the result false.
        assertEquals(Constants.BOOLEAN_FALSE, validate(haiku, "ap-southeast-2"));
        // A model id that matches no model gives false rather than an exception.
        assertEquals(Constants.BOOLEAN_FALSE, validate("unknown-model", "us-east-1"));
    }
}
