// Stand-in for the host's AI audit service: it logs each audited turn.
package com.appian.aiservices.audit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records what went into and came out of an AI feature.
 */
public class AiAuditor {
    private static final Logger LOG = LoggerFactory.getLogger(AiAuditor.class);

    /**
     * The AI features that are audited.
     */
    public enum Feature {
        COPILOT_FOR_DATA_FABRIC
    }

    public void audit(Feature feature, String input, String output) {
        LOG.info("Audit of {}: input \"{}\", output \"{}\"", feature, input, output);
    }
}
