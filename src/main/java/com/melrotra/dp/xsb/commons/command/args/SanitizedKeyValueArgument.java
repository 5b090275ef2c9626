/*
 * Holds a key and a value as two separate command arguments, giving them unchanged for execution
 * and with the value masked for display.
 */
package com.melrotra.dp.xsb.commons.command.args;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Combines & sanitizes a key value pair.
 *
 * Provides access to the fully unsanitized command
 *
 */
public class SanitizedKeyValueArgument implements Argument {

    private static final Sanitizer SANTIZIER = new Sanitizer();

    private final String key;
    private final String value;

    public SanitizedKeyValueArgument(String key, String value) {
        this.key = Objects.requireNonNull(key);
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public List<String> getArgumentList() {
        return Arrays.asList(key, value);
    }

    @Override
    public List<String> getSanitizedArgumentList() {
        // The key stays readable and the value becomes one star per character, so "--token abc"
        // prints as "--token ***".
        return Arrays.asList(key, SANTIZIER.sanitize(value));
    }

}
