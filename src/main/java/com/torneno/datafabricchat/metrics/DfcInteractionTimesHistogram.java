package com.torneno.datafabricchat.metrics;

import io.prometheus.client.Histogram;

/**
 * Histogram that tracks the total amount of time taken to receive a message response after the user message is sent in
 * a data fabric chat component interaction.
 */
public final class DfcInteractionTimesHistogram {
    private static final String NAMESPACE = "appian";
    private static final String SUBSYSTEM = "dfc";
    /**
     * Upper bounds in seconds, and each bound includes its own value. A 30 second interaction
     * counts in the 30 bucket. Anything over 90 lands only in the +Inf bucket that the client
     * adds.
     */
    private static final double[] BUCKETS = {20.0, 30.0, 45.0, 60.0, 90.0};
    /**
     * Registered with the default registry at class load as
     * appian_dfc_interaction_duration_seconds. Registering that name a second time throws.
     */
    private static final Histogram dfcInteractionTimes = Histogram.build()
            .namespace(NAMESPACE)
            .subsystem(SUBSYSTEM)
            .name("interaction_duration_seconds")
            .buckets(BUCKETS)
            .labelNames()
            .help("Time between a user sending a message and a user receiving a response in data fabric chat " +
                    "component.")
            .register();

    private DfcInteractionTimesHistogram() {
    }

    /**
     * Log the time taken to receive a message response after the user message is sent in data fabric chat component.
     *
     * @param interactionTimeInSeconds Amount of time it took to interact with the data fabric chat component in seconds
     */
    public static void logInteractionTime(long interactionTimeInSeconds) {
        dfcInteractionTimes.observe(interactionTimeInSeconds);
    }
}
