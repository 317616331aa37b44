// Stand-in for the host's tracing: a span that logs its name and duration when closed.
package com.torneno.tracing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A span that lasts from its creation until it is closed.
 */
public class CloseableSpan implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(CloseableSpan.class);

    private final String name;
    private final long startNanos = System.nanoTime();

    CloseableSpan(String name) {
        this.name = name;
    }

    @Override
    public void close() {
        LOG.info("Span \"{}\" took {} ms", name, (System.nanoTime() - startNanos) / 1_000_000);
    }
}
