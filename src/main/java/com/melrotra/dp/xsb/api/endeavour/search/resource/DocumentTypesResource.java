/*
 * Carries a list of name and value pairs for one response. The nested pair type compares by name
 * only, so sorting the list orders it by name and ignores the values.
 */
package com.melrotra.dp.xsb.api.endeavour.search.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * The document types of one catalog provider, as name and value pairs.
 */
public class DocumentTypesResource extends BaseResourceSupport {

    private List<NameValueResource> values;

    public List<NameValueResource> getValues() {
        return values;
    }

    public void setValues(List<NameValueResource> values) {
        this.values = values;
    }

    /**
     * Sorted by name.
     */
    public static class NameValueResource implements Comparable<NameValueResource> {

        private String name;
        private String value;

        public NameValueResource(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int compareTo(NameValueResource other) {
            // String.valueOf turns a null name into the text "null", so sorting never throws on a
            // null name. For example, a null name compared with "b" compares "null" with "b", so
            // the null name sorts after "b" and ties with a real name "null".
            return String.valueOf(name).compareTo(String.valueOf(other.name));
        }
    }

}
