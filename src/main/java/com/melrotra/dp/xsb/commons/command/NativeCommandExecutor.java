package com.melrotra.dp.xsb.commons.command;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.buildobjects.process.ExternalProcessFailureException;
import org.buildobjects.process.ProcBuilder;
import org.buildobjects.process.ProcResult;
import org.buildobjects.process.StartupException;
import org.buildobjects.process.TimeoutException;

/**
 * A simple command executor that executes on the local machine.
 *
 */
public class NativeCommandExecutor implements CommandExecutor {

    /**
     * Blocks until the process ends or the timeout passes. The binary and its arguments go to the
     * process as separate strings, not through a shell.
     */
    @Override
    public CommandResult execute(Command command, CommandConfiguration config) {
        try {
            final String cmd = command.getCommand();
            final String[] args = command.getArguments().toArray(new String[0]);

            // Timeout in milliseconds, e.g. 30 seconds becomes 30000.
            ProcBuilder process = new ProcBuilder(cmd).withArgs(args).withTimeoutMillis(config.getTimeout().toMillis());
            // Without ignoreExitStatus, a non-zero exit throws ExternalProcessFailureException,
            // which is mapped below.
            if (config.allowNonZeroExitCodes()) {
                process = process.ignoreExitStatus();
            }

            final ProcResult result = process.run();

            // Output is already fully read into memory, so these byte-array streams need no
            // closing.
            final InputStream stdout = new ByteArrayInputStream(result.getOutputBytes());
            final InputStream stderr = new ByteArrayInputStream(result.getErrorBytes());
            return new CommandResult(result.getExecutionTime(), result.getExitValue(), stdout, stderr);
        } catch (TimeoutException e) {
            // The command did not finish within the given time limit.
            throw new CommandTimeoutException("Command timed out after " + config.getTimeout(), e);
        } catch (ExternalProcessFailureException e) {
            // The command exited with a non-zero exit status code.
            throw new CommandExecutionException("Command exited with non-zero exit code (code: " + e.getExitValue() + "): " + e.getCommand(), e);
        } catch (StartupException e) {
            // The command could not be started / found.
            throw new CommandExecutionException("Failed to start command.", e);
        } catch (Exception e) {
            // Something else went wrong.
            throw new CommandExecutionException("Command failed.", e);
        }
    }

}
