// Stand-in for the host's expression engine: the context of one evaluation.
package com.torneno.core.expr;

import java.util.TimeZone;

/**
 * The context that every evaluation runs in: the evaluating user's time zone.
 */
public class AppianScriptContext {
    private final TimeZone timeZone;

    public AppianScriptContext(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
