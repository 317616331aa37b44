/*
 * Registers the data fabric chat expression functions as Spring beans and exposes all six through
 * one FunctionSupplier keyed by each function's FN_ID. Spring first builds each function from its
 * own factory method, along with the prompt manager adapters and pipeline stage that some of them
 * need, then hands the six to the supplier method. Two beans share the PromptManager type, so
 * consumers pick one by bean name through @Qualifier, and the additional-instructions stage
 * carries its own qualifier for the same purpose. Collaborators such as the copilot bridge, tracer
 * and auditor are not created here and must already exist as beans in the context.
 */
package com.torneno.datafabricchat;

import com.appian.aiservices.audit.AiAuditor;
import com.appian.copilot.consumer.bridge.CopilotRegionProvider;
import com.appian.copilot.consumer.bridge.CopilotRequestBridge;
import com.appian.copilot.consumer.capability.ModelCapabilitySupport;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.datafabricchat.execution.pipeline.AdditionalInstructionsStage;
import com.torneno.datafabricchat.functions.CreateSystemPromptForDataFabricChatFunction;
import com.torneno.datafabricchat.functions.GetDataFabricChatCopilotUuidFunction;
import com.torneno.datafabricchat.functions.InvokeDataFabricFieldPromptPipelineFunction;
import com.torneno.datafabricchat.functions.IsTextSafeForPromptFunction;
import com.torneno.datafabricchat.functions.QueryRecordsForDataFabricChatFunction;
import com.torneno.datafabricchat.functions.ValidateDataFabricChatRegionSupportFunction;
import com.torneno.datafabricchat.prompt.ReactPromptManagerAdapter;
import com.torneno.datafabricchat.prompt.SchemaReductionPromptManagerAdapter;
import com.torneno.multirecordschat.MultiRecordsChatConfiguration;
import com.torneno.multirecordschat.execution.MultiRecordsChatConversation;
import com.torneno.multirecordschat.execution.pipeline.PipelineStage;
import com.torneno.multirecordschat.execution.pipeline.PipelineStageFactory;
import com.torneno.multirecordschat.execution.prompt.PromptManager;
import com.torneno.multirecordschat.execution.prompt.PromptManagerProvider;
import com.torneno.multirecordschat.execution.schema.RecordSchemaTextGenerator;
import com.torneno.multirecordschat.execution.schema.RecordTypeFetcherByUuid;
import com.torneno.tracing.SafeTracer;
import com.google.common.collect.ImmutableMap;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataFabricChatExecutionFunctionsSpringConfig {

    /**
     * Spring resolves all six function beans from the methods below before calling this, so the
     * supplier is built only once every function exists.
     */
    @Bean
    public FunctionSupplier dataFabricChatExecutionFunctions(IsTextSafeForPromptFunction isTextSafeForPromptFunction,
                                                              QueryRecordsForDataFabricChatFunction queryRecordsForDataFabricChatFunction,
                                                              InvokeDataFabricFieldPromptPipelineFunction invokeDataFabricFieldPromptPipelineFunction,
                                                              CreateSystemPromptForDataFabricChatFunction createSystemPromptForDataFabricChatFunction,
                                                              GetDataFabricChatCopilotUuidFunction getDataFabricChatCopilotUuidFunction,
                                                              ValidateDataFabricChatRegionSupportFunction validateDataFabricChatRegionSupportFunction) {
        // Guava's builder rejects duplicate keys when build() runs, so two functions sharing an Id
        // would make context startup fail.
        ImmutableMap<Id, Function> functions = ImmutableMap.<Id, Function>builder()
                .put(IsTextSafeForPromptFunction.FN_ID, isTextSafeForPromptFunction)
                .put(QueryRecordsForDataFabricChatFunction.FN_ID, queryRecordsForDataFabricChatFunction)
                .put(InvokeDataFabricFieldPromptPipelineFunction.FN_ID, invokeDataFabricFieldPromptPipelineFunction)
                .put(CreateSystemPromptForDataFabricChatFunction.FN_ID, createSystemPromptForDataFabricChatFunction)
                .put(GetDataFabricChatCopilotUuidFunction.FN_ID, getDataFabricChatCopilotUuidFunction)
                .put(ValidateDataFabricChatRegionSupportFunction.FN_ID, validateDataFabricChatRegionSupportFunction)
                .build();

        return new FunctionSupplier(functions);
    }

    @Bean
    public IsTextSafeForPromptFunction isTextSafeForPromptFunction() {
        return new IsTextSafeForPromptFunction();
    }

    /**
     * The fetcher is injected by type without a qualifier, so the context needs a single matching
     * RecordTypeFetcherByUuid bean.
     */
    @Bean
    public QueryRecordsForDataFabricChatFunction queryRecordsForDataFabricChatFunction(RecordTypeFetcherByUuid recordTypeFetcherByUuid) {
        return new QueryRecordsForDataFabricChatFunction(recordTypeFetcherByUuid);
    }

    /**
     * Both adapters are declared as PromptManager, so any injection point for that type must name
     * reactPromptManagerAdapter or schemaReductionPromptManagerAdapter by qualifier.
     */
    @Bean
    public PromptManager reactPromptManagerAdapter(PromptManagerProvider promptManagerProvider) {
        return new ReactPromptManagerAdapter(promptManagerProvider);
    }

    @Bean
    public PromptManager schemaReductionPromptManagerAdapter(PromptManagerProvider promptManagerProvider) {
        return new SchemaReductionPromptManagerAdapter(promptManagerProvider);
    }

    /**
     * The qualifier on the bean lets the pipeline function select this stage by the name
     * additionalInstructions rather than by type alone.
     */
    @Bean
    @Qualifier("additionalInstructions")
    public PipelineStage<MultiRecordsChatConversation> additionalInstructionsStage(CopilotRequestBridge bridge) {
        return new AdditionalInstructionsStage(bridge);
    }

    /**
     * Both prompt managers and the stage arrive by qualifier, the rest by type. Arguments are
     * passed to the constructor in this order, and since both prompt managers share one type,
     * swapping them would still compile but mix up their roles.
     */
    @Bean
    public InvokeDataFabricFieldPromptPipelineFunction invokeDataFabricFieldPromptPipelineFunction(
            @Qualifier("reactPromptManagerAdapter") PromptManager reactPromptManagerAdapter,
            @Qualifier("schemaReductionPromptManagerAdapter") PromptManager schemaReductionPromptManagerAdapter,
            @Qualifier("additionalInstructions") PipelineStage<MultiRecordsChatConversation> additionalInstructionsStage,
            PipelineStageFactory pipelineStageFactory,
            SafeTracer tracer,
            AiAuditor aiAuditor) {
        return new InvokeDataFabricFieldPromptPipelineFunction(
                reactPromptManagerAdapter,
                schemaReductionPromptManagerAdapter,
                additionalInstructionsStage,
                pipelineStageFactory,
                tracer,
                aiAuditor
        );
    }

    /**
     * Only the react prompt manager is used here, to fill the system prompt template; the
     * configuration supplies the default username format.
     */
    @Bean
    public CreateSystemPromptForDataFabricChatFunction createSystemPromptForDataFabricChatFunction(
            @Qualifier("reactPromptManagerAdapter") PromptManager reactPromptManager,
            MultiRecordsChatConfiguration configuration,
            RecordSchemaTextGenerator recordSchemaTextGenerator) {
        return new CreateSystemPromptForDataFabricChatFunction(reactPromptManager, configuration, recordSchemaTextGenerator);
    }

    /**
     * Has no dependencies because the function returns a fixed constant.
     */
    @Bean
    public GetDataFabricChatCopilotUuidFunction getDataFabricChatCopilotUuidFunction() {
        return new GetDataFabricChatCopilotUuidFunction();
    }

    /**
     * None of the four parameters is qualified, so each type needs a single matching bean.
     */
    @Bean
    public ValidateDataFabricChatRegionSupportFunction validateDataFabricChatRegionSupportFunction(
            CopilotRegionProvider copilotRegionProvider,
            CopilotRequestBridge copilotRequestBridge,
            PromptManagerProvider promptManagerProvider,
            ModelCapabilitySupport modelCapabilitySupport) {
        return new ValidateDataFabricChatRegionSupportFunction(
                copilotRegionProvider,
                copilotRequestBridge,
                promptManagerProvider,
                modelCapabilitySupport
        );
    }
}
