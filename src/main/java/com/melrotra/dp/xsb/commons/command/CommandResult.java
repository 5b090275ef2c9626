package com.melrotra.dp.xsb.commons.command;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.stream.Collectors;

/**
 * The result of a command execution.
 * <p>
 * Please be aware that the attached streams may require a proper closing operation (usually contained by try-with-resources).
 *
 */
public class CommandResult {

    private final Duration executionTime;
    private final int exitValue;
    private final InputStream stdout;
    private final InputStream stderr;

    /**
     * Creates the result including the execution time.
     */
    CommandResult(long executionTimeInMs, int exitValue, InputStream stdout, InputStream stderr) {
        this.executionTime = Duration.ofMillis(executionTimeInMs);
        this.exitValue = exitValue;
        this.stdout = stdout;
        this.stderr = stderr;
    }

    /**
     * Amount of time that was required for the command to finish
     */
    public Duration getExecutionTime() {
        return executionTime;
    }

    /**
     * The command's return status/code
     */
    public int getExitValue() {
        return exitValue;
    }

    /**
     * Input stream representing the command's stdout.
     */
    public InputStream getStdout() {
        return stdout;
    }
    

    
    /**
     * Return stdout as string.
     * Be aware that the stream will be consumed by this action!
     */
    public String getStdoutAsString(){
        // Consumes stdout without closing it; a second call returns "". Lines are split on any
        // line break and rejoined with "\n", so "a\r\nb\n" becomes "a\nb".
        return new BufferedReader(new InputStreamReader(stdout, StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
    }

    /**
     * Input stream representing the command's stderr.
     */
    public InputStream getStderr() {
        return stderr;
    }

}
