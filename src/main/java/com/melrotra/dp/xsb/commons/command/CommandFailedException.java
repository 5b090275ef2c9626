/*
 * Signals a failed command execution, passing its message and underlying cause to the base
 * exception.
 */
package com.melrotra.dp.xsb.commons.command;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Executing a command failed.
 */
public class CommandFailedException extends XSBException {

    private static final long serialVersionUID = 1L;

    public CommandFailedException(String message, Throwable cause) {
        super(message, cause);
    }

}
