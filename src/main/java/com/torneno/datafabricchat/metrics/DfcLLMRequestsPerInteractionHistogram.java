package com.torneno.datafabricchat.metrics;

import io.prometheus.client.Histogram;

/**
 * Histogram with the number of LLM requests made every time a user sends a message in data fabric chat component.
 */
public final class DfcLLMRequestsPerInteractionHistogram {
    private static final String NAMESPACE = "appian";
    private static final String SUBSYSTEM = "dfc";
    /**
     * Request counts are whole numbers, so each bucket holds exactly its count or fewer. Six or
     * more requests fall only into +Inf.
     */
    private static final double[] BUCKETS = {1, 2, 3, 4, 5};
    /**
     * Registered at class load as appian_dfc_llm_requests_per_interaction, so it must not share a
     * name with other dfc histograms.
     */
    private static final Histogram numberOfRequests = Histogram.build()
            .namespace(NAMESPACE)
            .subsystem(SUBSYSTEM)
            .name("llm_requests_per_interaction")
            .buckets(BUCKETS)
            .labelNames()
            .help("Number of LLM requests per user interaction")
            .register();

    private DfcLLMRequestsPerInteractionHistogram() {
    }

    /**
     * Log the number of LLM requests made every time a user sends a message in data fabric chat component.
     *
     * @param numRequests Number of LLM requests made for a user interaction in data fabric chat component
     */
    public static void logNumRequests(int numRequests) {
        numberOfRequests.observe(numRequests);
    }
}
