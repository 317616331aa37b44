// Stand-in for the host's multi-record chat: the region of a prompt's model.
package com.torneno.multirecordschat.execution.prompt;

/**
 * Gives the region where a prompt's model is called.
 */
@FunctionalInterface
public interface BedrockRegionProvider {

    String getBedrockRegion();
}
