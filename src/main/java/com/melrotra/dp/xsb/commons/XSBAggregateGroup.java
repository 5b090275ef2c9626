/*
 * Describes one grouping field and the name its output takes; deSerialize builds these from a JSON
 * array through a shared Jackson mapper.
 */
package com.melrotra.dp.xsb.commons;

import com.fasterxml.jackson.databind.ObjectMapper;

public class XSBAggregateGroup {
    private String fieldName;
    /**
     * These constants are not used for binding: Jackson maps the JSON keys fieldName and
     * outputFieldName through the getters and setters.
     */
    public static final String AGGREGATE_OP_FIELDNAME ="fieldname";
    public static final String AGGREGATE_OP_OUTPUT = "outputname";

    public String getFieldName() {
        return fieldName;
    }
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
    public String getOutputFieldName() {
        return outputFieldName;
    }
    public void setOutputFieldName(String outputFieldName) {
        this.outputFieldName = outputFieldName;
    }
    private String outputFieldName;

    private static ObjectMapper mapper = new ObjectMapper();

    public static XSBAggregateGroup[] deSerialize(String groupString) throws XSBException {
        XSBAggregateGroup[] groups = null;
        try {
            // Any parse failure, including an unknown key, is wrapped in an XSBException.
            groups = mapper.readValue(groupString, XSBAggregateGroup[].class);
        } catch (Exception e) {
            throw new XSBException("Group deSerailization", e);
        }
        return groups;
    }

}
