// Stand-in for the host's expression engine: the domains of function names.
package com.torneno.core.expr;

/**
 * The domain that a function name belongs to.
 */
public enum Domain {
    SYS
}
