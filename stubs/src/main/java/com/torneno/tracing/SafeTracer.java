// Stand-in for the host's tracing: spans are logged instead of sent to a tracing backend.
package com.torneno.tracing;

/**
 * Opens tracing spans.
 */
public class SafeTracer {

    public CloseableSpan createCloseableSpan(String name) {
        return new CloseableSpan(name);
    }
}
