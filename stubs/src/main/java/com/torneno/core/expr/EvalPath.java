// Stand-in for the host's expression engine: where in an expression a function is evaluated.
package com.torneno.core.expr;

/**
 * The position of an evaluation in the expression tree; the stand-in evaluates single calls, so it
 * holds nothing.
 */
public final class EvalPath {
}
