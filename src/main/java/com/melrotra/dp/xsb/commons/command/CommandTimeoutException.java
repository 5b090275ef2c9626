package com.melrotra.dp.xsb.commons.command;

/**
 * A command did not finish within its time limit.
 */
public class CommandTimeoutException extends CommandFailedException {

    private static final long serialVersionUID = 1L;

    public CommandTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

}
