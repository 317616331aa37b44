// Stand-in for the host's multi-record chat: a model that the host does not offer.
package com.torneno.multirecordschat.execution.exceptions;

/**
 * Raised when a prompt manager's model is not offered.
 */
public class UnavailableModelException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnavailableModelException(String message) {
        super(message);
    }
}
