package com.melrotra.dp.xsb.commons.command;

/**
 * A command could not be started, or it ended with a failure.
 */
public class CommandExecutionException extends CommandFailedException {

    private static final long serialVersionUID = 1L;

    public CommandExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

}
