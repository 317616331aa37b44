// Stand-in for the host's expression engine: the base of every expression function.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

/**
 * An expression function: evaluates its argument values in a script context.
 */
public abstract class Function implements Serializable {
    private static final long serialVersionUID = 1L;

    private String[] keywords = new String[0];

    /**
     * Names the arguments in positional order.
     */
    protected void setKeywords(String[] keywords) {
        this.keywords = keywords.clone();
    }

    /**
     * Rejects fewer than min arguments.
     */
    protected void check(Value[] values, int min) {
        check(values, min, Math.max(min, keywords.length));
    }

    /**
     * Rejects fewer than min or more than max arguments.
     */
    protected void check(Value[] values, int min, int max) {
        if (values.length < min || values.length > max) {
            throw new IllegalArgumentException(String.format(
                    "Expected %s argument(s) but found %d", min == max ? min : min + " to " + max, values.length));
        }
    }

    public abstract Value eval(EvalPath evalPath, Value[] values, AppianScriptContext context) throws ScriptException;
}
