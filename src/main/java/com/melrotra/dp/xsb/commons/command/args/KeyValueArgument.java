/*
 * Holds one key and its value as a single command-line argument joined by "=", e.g. key "--user"
 * and value "bob" give the one-element list ["--user=bob"].
 */
package com.melrotra.dp.xsb.commons.command.args;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A key and its value in one argument, e.g. "--username=foobar".
 */
public class KeyValueArgument implements Argument {

    private final String key;
    private final String value;

    public KeyValueArgument(String key, String value) {
        // Both parts are required: a null key or value throws NullPointerException here, so the
        // joined argument never contains the text "null".
        this.key = Objects.requireNonNull(key);
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public List<String> getArgumentList() {
        return Arrays.asList(key + "=" + value);
    }

    @Override
    public List<String> getSanitizedArgumentList() {
        return getArgumentList();
    }

}
