// Stand-in for the host's expression engine: the checked error of an evaluation.
package com.torneno.core.expr.exceptions;

/**
 * Raised when an expression cannot be evaluated.
 */
public class ScriptException extends Exception {
    private static final long serialVersionUID = 1L;

    public ScriptException(String message) {
        super(message);
    }

    public ScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
