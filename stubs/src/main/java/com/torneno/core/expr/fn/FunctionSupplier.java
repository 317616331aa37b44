// Stand-in for the host's expression engine: the functions that a plug-in registers.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.Id;

import java.util.Map;

/**
 * The functions of a plug-in, by name, for the host to look up.
 */
public class FunctionSupplier {
    private final Map<Id, Function> functions;

    public FunctionSupplier(Map<Id, Function> functions) {
        this.functions = Map.copyOf(functions);
    }

    public Function get(Id id) {
        Function function = functions.get(id);
        if (function == null) {
            throw new IllegalArgumentException("No function named " + id.name());
        }
        return function;
    }
}
