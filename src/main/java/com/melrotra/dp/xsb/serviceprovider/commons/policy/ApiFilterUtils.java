/*
 * Builds lists of property/operator/value filter specs and turns FilterSpec lists into a
 * JSON-style array string for catalog queries. Callers start a list with getFilterSpec or
 * getFilterSpecWithSessionId, grow it with addFilterSpec, then pass it to getFilterString. The
 * FilterOpSpec helpers build lists of the parallel FilterOpSpec type the same way. The text is
 * assembled by hand with a StringBuilder, not by a JSON library.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ApiFilterUtils {

    /**
     * Emits one object per filter with quoted property and op. The value is quoted only when it is
     * a String, rendered as an array when it is a Collection, and otherwise written as its
     * toString text, so null becomes bare null. For sessionId <> 42 and providerNodeId = "n1" the
     * result is
     * [{"property":"sessionId","op":"<>","value":42},{"property":"providerNodeId","op":"=","value":"n1"}].
     * An empty list gives [] and a null list throws NullPointerException.
     */
    public static String getFilterString(List<FilterSpec> filters) {
        StringBuilder filterString = new StringBuilder();
        filterString.append("[");
        for (int index = 0; index < filters.size(); index++) {
            if (index > 0) {
                filterString.append(",");
            }
            FilterSpec filter = filters.get(index);
            filterString.append("{\"property\":\"");
            filterString.append(filter.getProperty());
            filterString.append("\",\"op\":\"");
            filterString.append(filter.getOperator());
            filterString.append("\",\"value\":");
            Object value = filter.getValue();
            if (value instanceof Collection) {
                @SuppressWarnings("unchecked")
                Collection<Object> values = (Collection<Object>) value;
                filterString.append(getFilterString(values));
            } else {
                // String text is inserted as-is between the quotes; nothing inside it is escaped.
                if (value instanceof String) {
                    filterString.append("\"");
                }
                filterString.append(value);
                if (value instanceof String) {
                    filterString.append("\"");
                }
            }
            filterString.append("}");
        }
        filterString.append("]");
        return filterString.toString();
    }

    /**
     * Adds a second filter, sessionId > 0, after the caller's filter, so the list has exactly two
     * entries.
     */
    public static List<FilterSpec> getFilterSpecWithSessionId(String property, String operator, Object value) {
        List<FilterSpec> filterSpecs = getFilterSpec(property, operator, value);
        FilterSpec filterSpec = new FilterSpec();
        filterSpec.setProperty("sessionId");
        filterSpec.setOperator(">");
        filterSpec.setValue(Long.valueOf(0));
        filterSpecs.add(filterSpec);
        return filterSpecs;
    }
    
    /**
     * Returns a mutable ArrayList holding one spec, so addFilterSpec can append to it.
     */
    public static List<FilterSpec> getFilterSpec(String property, String operator, Object value) {
        List<FilterSpec> filterSpecs = new ArrayList<>();
        FilterSpec filterSpec = new FilterSpec();
        filterSpec.setProperty(property);
        filterSpec.setOperator(operator);
        filterSpec.setValue(value);
        filterSpecs.add(filterSpec);
        return filterSpecs;
    }

    public static List<FilterOpSpec> getFilterOpSpec(String property, String operator, Object value) {
        List<FilterOpSpec> filterSpecs = new ArrayList<>();
        FilterOpSpec filterSpec = new FilterOpSpec();
        filterSpec.setProperty(property);
        filterSpec.setOperator(operator);
        filterSpec.setValue(value);
        filterSpecs.add(filterSpec);
        return filterSpecs;
    }
    /**
     * Appends to and returns the same list it was given, so the call can be chained or its result
     * ignored; the list must be mutable and non-null.
     */
    public static List<FilterSpec> addFilterSpec(List<FilterSpec> filterSpecs, String property, String operator, Object value) {
        FilterSpec filterSpec = new FilterSpec();
        filterSpec.setProperty(property);
        filterSpec.setOperator(operator);
        filterSpec.setValue(value);
        filterSpecs.add(filterSpec);
        return filterSpecs;
    }
    
    public static List<FilterOpSpec> addFilterOpSpec(List<FilterOpSpec> filterOpSpecs, String property, String operator, Object value) {
        FilterOpSpec filterOpSpec = new FilterOpSpec();
        filterOpSpec.setProperty(property);
        filterOpSpec.setOperator(operator);
        filterOpSpec.setValue(value);
        filterOpSpecs.add(filterOpSpec);
        return filterOpSpecs;
    }

    /**
     * Renders a collection value as [a,"b",...]. String elements are quoted and others use
     * toString. A comma is added whenever text has already been written, and an empty collection
     * yields [].
     */
    private static String getFilterString(Collection<?> values) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        StringBuilder sbIds = new StringBuilder();
        for (Object value : values) {
            if (sbIds.length() > 0)
                sbIds.append(",");
            if (value instanceof String) {
                sbIds.append("\"");
            }
            sbIds.append(value);
            if (value instanceof String) {
                sbIds.append("\"");
            }
        }
        sb.append(sbIds);
        sb.append("]");
        return sb.toString();
    }

    public static class FilterSpec {
        
        private String property;
        private String operator;
        private Object value;

        public FilterSpec() {
            this.property = null;
            this.operator = null;
            this.value = null;
        }

        public FilterSpec(String property, String operator, Object value) {
            this.property = property;
            this.operator = operator;
            this.value = value;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    /**
     * Same shape as FilterSpec, but the operator is held in a field named op and there is only
     * default construction plus setters.
     */
    public static class FilterOpSpec {
        
        private String property;
        private String op;
        private Object value;

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public String getOperator() {
            return op;
        }

        public void setOperator(String op) {
            this.op = op;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    
}
