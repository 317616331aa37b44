// Stand-in for the copilot client library: checks models against the host's catalogue.
package com.appian.copilot.consumer.capability;

/**
 * Tells whether a model can serve a request in a region.
 */
public class ModelCapabilitySupport {

    /**
     * True when the model is offered in the region with at least the context window asked for.
     */
    public boolean isSupported(BedrockModelType model, String region, ModelCapabilities capabilities) {
        return model.getRegions().contains(region)
                && model.getInputContextWindow() >= capabilities.getMaxInputContextWindow();
    }
}
