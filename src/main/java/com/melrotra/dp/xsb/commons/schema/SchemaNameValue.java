package com.melrotra.dp.xsb.commons.schema;

/**
 * One choice of a schema item: the text shown (name) and the value stored (value).
 */
public class SchemaNameValue {
    private String name;
    private String value;

    public SchemaNameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
