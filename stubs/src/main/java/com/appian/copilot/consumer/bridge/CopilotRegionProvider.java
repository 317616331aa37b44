// Stand-in for the copilot client library: the host's model region, a setting.
package com.appian.copilot.consumer.bridge;

/**
 * The region where the host's models run: the system property copilot.bedrock.region, us-east-1
 * by default.
 */
public class CopilotRegionProvider {
    public static final String REGION_PROPERTY = "copilot.bedrock.region";
    public static final String DEFAULT_REGION = "us-east-1";

    public String getDefaultBedrockRegion() {
        return System.getProperty(REGION_PROPERTY, DEFAULT_REGION);
    }
}
