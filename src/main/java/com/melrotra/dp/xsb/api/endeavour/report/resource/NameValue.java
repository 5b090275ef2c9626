package com.melrotra.dp.xsb.api.endeavour.report.resource;

import java.util.Map;
import java.util.Set;

/**
 * One entry of a parameter's value list: the shown name and the value it stands for.
 */
public class NameValue {

    private String name;
    private Object value;

    public NameValue() {
    }

    public NameValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * A parameter's values map each value to its shown name, so the entry key is the value.
     */
    public static NameValue[] getValues(Set<Map.Entry<Object, String>> entries) {
        NameValue[] values = new NameValue[entries.size()];
        int i = 0;
        for (Map.Entry<Object, String> entry : entries) {
            values[i++] = new NameValue(entry.getValue(), entry.getKey());
        }
        return values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
