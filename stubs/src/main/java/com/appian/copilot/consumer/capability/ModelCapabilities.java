// Stand-in for the copilot client library: what a caller needs of a model.
package com.appian.copilot.consumer.capability;

/**
 * The capabilities that a model must have: its input context window in tokens.
 */
public final class ModelCapabilities {
    private final int maxInputContextWindow;

    private ModelCapabilities(int maxInputContextWindow) {
        this.maxInputContextWindow = maxInputContextWindow;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getMaxInputContextWindow() {
        return maxInputContextWindow;
    }

    /**
     * Builds the capabilities.
     */
    public static final class Builder {
        private int maxInputContextWindow;

        public Builder maxInputContextWindow(int maxInputContextWindow) {
            this.maxInputContextWindow = maxInputContextWindow;
            return this;
        }

        public ModelCapabilities build() {
            return new ModelCapabilities(maxInputContextWindow);
        }
    }
}
