/*
 * Pairs a message key from Messages with an ordered parameter list that the catalogs fill and
 * callers may extend through appendParameter.
 */
package com.melrotra.dp.xsb.api.commons.audit.messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageKeyWithParameters {

    private final String key;
    private final List<Object> parameters;

    /**
     * Stores the given list itself, so appendParameter changes that list and needs it to be
     * mutable.
     */
    public MessageKeyWithParameters(final String key, final List<Object> parameters) {
        this.key = key;
        this.parameters = parameters;
    }

    public MessageKeyWithParameters(final String key, final Object... parameters) {
        // Copies into an ArrayList so that the fixed-size list from Arrays.asList can still grow.
        this(key, new ArrayList<>(Arrays.asList(parameters)));
    }

    public static MessageKeyWithParameters unknown() {
        return new MessageKeyWithParameters("UNKNOWN");
    }

    public MessageKeyWithParameters(final String key) {
        this(key, new ArrayList<>());
    }

    public String getKey() {
        return key;
    }

    public List<Object> getParameters() {
        return parameters;
    }

    public void appendParameter(final Object parameter) {
        parameters.add(parameter);
    }
}
