package com.melrotra.dp.xsb.commons.command.args;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Represents a mere flag argument (like --force or -f) without a value
 *
 */
public class FlagArgument implements Argument {

    private final String flag;

    public FlagArgument(String flag) {
        // A null flag is rejected at construction.
        this.flag = Objects.requireNonNull(flag);
    }

    @Override
    public List<String> getArgumentList() {
        // Always exactly one entry; the sanitized form is identical, since flags carry no value.
        return Arrays.asList(flag);
    }

    @Override
    public List<String> getSanitizedArgumentList() {
        return getArgumentList();
    }

}
