// Stand-in for the host's expression engine: the int storage of a boolean value.
package com.torneno.core;

/**
 * Constants of the expression engine.
 */
public final class Constants {
    public static final int BOOLEAN_TRUE = 1;
    public static final int BOOLEAN_FALSE = 0;

    private Constants() {
    }
}
