package com.melrotra.dp.xsb.commons.command;

import java.time.Duration;
import java.util.Objects;

/**
 * Runtime configuration of a command.
 * <p>
 * Provided for more flexibility regarding the configuration of individual executors while providing interchangeability between
 * them.
 */
public class CommandConfiguration {

    private final Duration timeout;
    private final boolean allowNonZeroExitCodes;

    public CommandConfiguration(Duration timeout, boolean allowNonZeroExitCodes) {
        // A null timeout is rejected at construction, so executors read it without checks.
        this.timeout = Objects.requireNonNull(timeout);
        // When false, the native executor treats any non-zero exit as a failure.
        this.allowNonZeroExitCodes = allowNonZeroExitCodes;
    }

    /**
     * Maximum time this command's execution may take.
     */
    public Duration getTimeout() {
        return timeout;
    }
    
    /**
     * If true, a command does not have to return a zero-value in order to succeed.
     */
    public boolean allowNonZeroExitCodes() {
        return allowNonZeroExitCodes;
    }

}
