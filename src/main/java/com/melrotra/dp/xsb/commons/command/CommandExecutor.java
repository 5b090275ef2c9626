package com.melrotra.dp.xsb.commons.command;

/**
 * Object that provides the capability to execute a {@link Command}. This object should be located at the
 * very end of the command execution process. "Higher-level" components should utilize "lower-level" components. Several
 * CommandExecutors might be chained. Consider the following on possible use cases:
 * <ul>
 * <li>Command-Gateway to allow for (remote) execution of commands on any machine via a certain gate (ssh, webservice, ...)
 * <li>Mockable command execution system for tests
 * </ul>
 *
 */
public interface CommandExecutor {

    /**
     * Executes the given command in a blocking fashion with the given configuration.
     * <p>
     * WARNING: Depending on the implementation, it might be required to close the resources associated with the result!
     */
    public CommandResult execute(Command command, CommandConfiguration configuration);

}
