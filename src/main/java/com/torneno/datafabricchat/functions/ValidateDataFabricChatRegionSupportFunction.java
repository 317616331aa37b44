/*
 * Expression function with no arguments that returns a boolean: whether Data Fabric Chat can run.
 * It checks the default Claude model of the schema-reduction prompt manager against its Bedrock
 * region, and likewise for the react prompt manager. It checks the "additionalInstructions"
 * capability against the default Bedrock region. All three checks use the same maximum input
 * context window, and only an all-pass yields true. An UnavailableModelException during any lookup
 * is logged and yields false.
 */
package com.torneno.datafabricchat.functions;

import com.appian.copilot.consumer.bridge.CopilotRegionProvider;
import com.appian.copilot.consumer.bridge.CopilotRequestBridge;
import com.appian.copilot.consumer.capability.BedrockModelType;
import com.appian.copilot.consumer.capability.ModelCapabilities;
import com.appian.copilot.consumer.capability.ModelCapabilitySupport;
import com.torneno.core.Constants;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.multirecordschat.execution.exceptions.UnavailableModelException;
import com.torneno.multirecordschat.execution.prompt.PromptManager;
import com.torneno.multirecordschat.execution.prompt.PromptManagerProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateDataFabricChatRegionSupportFunction extends Function {
    private static final long serialVersionUID = 1L;
    private static final String FN_NAME = "validateDataFabricChatRegionSupport";
    /**
     * All three capability checks pass this value as the required maximum input context window.
     */
    private static final int MAX_INPUT_CONTEXT_WINDOW = 28000;
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final Logger LOG = LoggerFactory.getLogger(ValidateDataFabricChatRegionSupportFunction.class);

    private final transient CopilotRegionProvider copilotRegionProvider;
    private final transient CopilotRequestBridge requestBridge;
    private final transient PromptManagerProvider promptManagerProvider;
    private final transient ModelCapabilitySupport modelCapabilitySupport;

    public ValidateDataFabricChatRegionSupportFunction(CopilotRegionProvider copilotRegionProvider,
                                                       CopilotRequestBridge requestBridge,
                                                       PromptManagerProvider promptManagerProvider,
                                                       ModelCapabilitySupport modelCapabilitySupport) {
        this.copilotRegionProvider = copilotRegionProvider;
        this.requestBridge = requestBridge;
        this.promptManagerProvider = promptManagerProvider;
        this.modelCapabilitySupport = modelCapabilitySupport;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        check(value, 0, 0);
        // validateRegionSupport returns Constants.BOOLEAN_TRUE or BOOLEAN_FALSE as an int, which
        // is wrapped here as a boolean value.
        return Type.BOOLEAN.valueOf(validateRegionSupport());
    }

    /**
     * Public, so the same check can be made without going through eval.
     */
    public int validateRegionSupport() {
        try {
            ModelCapabilities modelCapabilities = ModelCapabilities.builder()
                    .maxInputContextWindow(MAX_INPUT_CONTEXT_WINDOW)
                    .build();

            // The three checks run one after another with no short-circuit, so an exception from a
            // later model lookup still ends in the catch even if an earlier check already failed.
            boolean isSchemaReductionSupported = modelCapabilitySupport.isSupported(
                    getModelType(promptManagerProvider.getSchemaReductionPromptManager()),
                    promptManagerProvider.getSchemaReductionBedrockRegionProvider()
                            .getBedrockRegion(),
                    modelCapabilities);

            // The react check uses its own prompt manager's model and region provider, which can
            // differ from the schema-reduction ones.
            boolean isReactSupported = modelCapabilitySupport.isSupported(
                    getModelType(promptManagerProvider.getReactPromptManager()),
                    promptManagerProvider.getReactBedrockRegionProvider()
                            .getBedrockRegion(),
                    modelCapabilities);

            // Unlike the two stage checks, this one names the capability by string, goes through
            // requestBridge and uses the default region. It builds a separate ModelCapabilities
            // with the same window.
            boolean isAdditionalInstructionsSupported =
                    requestBridge.isSupported(
                            "additionalInstructions",
                            copilotRegionProvider.getDefaultBedrockRegion(),
                            ModelCapabilities.builder().maxInputContextWindow(MAX_INPUT_CONTEXT_WINDOW).build());
            return isDataFabricChatSupported(isSchemaReductionSupported, isReactSupported,
                    isAdditionalInstructionsSupported);
        } catch (UnavailableModelException e) {
            LOG.error(e.getMessage());
            return Constants.BOOLEAN_FALSE;
        }
    }

    /**
     * fromModelId may throw UnavailableModelException for an id it cannot map, which
     * validateRegionSupport turns into false.
     */
    private BedrockModelType getModelType(PromptManager promptManager) throws UnavailableModelException {
        return BedrockModelType.fromModelId(promptManager.getDefaultClaudeModelId());
    }

    // Data Fabric Chat is supported only when schema reduction, react prompting
    // and additional instructions are all supported.
    private static int isDataFabricChatSupported(boolean isSchemaReductionSupported,
                                                    boolean isReactSupported,
                                                    boolean isAdditionalInstructionsSupported) {

        // For example, true, true and false yields BOOLEAN_FALSE; only three true values give
        // BOOLEAN_TRUE.
        if (isSchemaReductionSupported && isReactSupported && isAdditionalInstructionsSupported) {
            return Constants.BOOLEAN_TRUE;
        }
        return Constants.BOOLEAN_FALSE;
    }
}
