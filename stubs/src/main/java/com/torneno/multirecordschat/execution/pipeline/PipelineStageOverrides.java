// Stand-in for the host's multi-record chat: what one run of a pipeline overrides in its stages.
package com.torneno.multirecordschat.execution.pipeline;

/**
 * Overrides for the stages of one pipeline run; the host's pipelines override nothing.
 */
public final class PipelineStageOverrides {
}
