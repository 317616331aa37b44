// Stand-in for the host's expression engine: the name of a function.
package com.torneno.core.expr;

/**
 * A function's name within its domain; equal by value, so it keys the function map.
 */
public record Id(Domain domain, String name) {
}
