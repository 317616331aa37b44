// Stand-in for the host platform's Spring configuration: the beans that the data fabric chat
// field's configuration takes.
package com.torneno.host;

import com.appian.aiservices.audit.AiAuditor;
import com.appian.copilot.consumer.bridge.CopilotRegionProvider;
import com.appian.copilot.consumer.bridge.CopilotRequestBridge;
import com.appian.copilot.consumer.capability.BedrockModelType;
import com.appian.copilot.consumer.capability.ModelCapabilitySupport;
import com.torneno.multirecordschat.MultiRecordsChatConfiguration;
import com.torneno.multirecordschat.execution.ModelClient;
import com.torneno.multirecordschat.execution.pipeline.PipelineStageFactory;
import com.torneno.multirecordschat.execution.prompt.ConfiguredPromptManager;
import com.torneno.multirecordschat.execution.prompt.PromptManager.PromptIdentifier;
import com.torneno.multirecordschat.execution.prompt.PromptManagerProvider;
import com.torneno.multirecordschat.execution.schema.MultiRecordChatRecordType;
import com.torneno.multirecordschat.execution.schema.RecordSchemaTextGenerator;
import com.torneno.multirecordschat.execution.schema.RecordTypeFetcherByUuid;
import com.torneno.tracing.SafeTracer;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The host's beans: its record type store, models, prompts, copilots, tracing and audit.
 */
@Configuration
public class HostSpringConfig {
    public static final String ORDER_UUID = "0b6d3c0e-5a1f-4d2b-9c47-1f0e8a2d7b31";
    public static final String CUSTOMER_UUID = "4e9a7f21-8c3d-4b6e-a051-7d2c9e4f1a62";
    /**
     * A record type that is not replica-enabled.
     */
    public static final String INVOICE_UUID = "9c2e5b84-3f7a-4e1d-b6c9-2a8f0d5e3c17";

    @Bean
    public RecordTypeFetcherByUuid recordTypeFetcherByUuid() {
        return new RecordTypeFetcherByUuid(List.of(
                new MultiRecordChatRecordType(ORDER_UUID, "Order", List.of("id", "customerId", "status", "total", "orderedOn")),
                new MultiRecordChatRecordType(CUSTOMER_UUID, "Customer", List.of("id", "firstName", "lastName", "email")),
                new MultiRecordChatRecordType(INVOICE_UUID, "Invoice", List.of("id", "orderId", "amount", "dueOn"))),
                Set.of(ORDER_UUID, CUSTOMER_UUID));
    }

    @Bean
    public CopilotRegionProvider copilotRegionProvider() {
        return new CopilotRegionProvider();
    }

    @Bean
    public ModelCapabilitySupport modelCapabilitySupport() {
        return new ModelCapabilitySupport();
    }

    @Bean
    public PromptManagerProvider promptManagerProvider(CopilotRegionProvider copilotRegionProvider) {
        return new PromptManagerProvider(
                new ConfiguredPromptManager(PromptIdentifier.REACT, BedrockModelType.CLAUDE_3_5_SONNET.getModelId(),
                        0.2f, new String[] {"\nUser:"}, ""),
                copilotRegionProvider::getDefaultBedrockRegion,
                new ConfiguredPromptManager(PromptIdentifier.SCHEMA_REDUCTION, BedrockModelType.CLAUDE_3_HAIKU.getModelId(),
                        0f, new String[] {"\n\n"}, "Record types:"),
                copilotRegionProvider::getDefaultBedrockRegion);
    }

    @Bean
    public CopilotRequestBridge copilotRequestBridge(ModelCapabilitySupport modelCapabilitySupport) {
        return new CopilotRequestBridge(Map.of("additionalInstructions", BedrockModelType.CLAUDE_3_HAIKU), modelCapabilitySupport);
    }

    @Bean
    public MultiRecordsChatConfiguration multiRecordsChatConfiguration() {
        return new MultiRecordsChatConfiguration("firstName lastName");
    }

    @Bean
    public RecordSchemaTextGenerator recordSchemaTextGenerator() {
        return new RecordSchemaTextGenerator();
    }

    @Bean
    public PipelineStageFactory pipelineStageFactory(RecordSchemaTextGenerator recordSchemaTextGenerator,
                                                     MultiRecordsChatConfiguration configuration) {
        return new PipelineStageFactory(new ModelClient(), recordSchemaTextGenerator, configuration);
    }

    @Bean
    public SafeTracer safeTracer() {
        return new SafeTracer();
    }

    @Bean
    public AiAuditor aiAuditor() {
        return new AiAuditor();
    }
}
