/*
 * Describes one aggregate operation: an operation type applied to a field and written under an
 * output name, plus a sub-operation type with two field names. deSerialize produces these in bulk,
 * mapping a JSON array of objects onto them through a shared Jackson mapper by bean property name.
 */
package com.melrotra.dp.xsb.commons;

import com.fasterxml.jackson.databind.ObjectMapper;

public class XSBAggregateOp {
    /**
     * Each operation appears in upper and lower case because Jackson matches enum names exactly by
     * default, so both "SUM" and "sum" parse; code that switches on this type must treat each pair
     * alike.
     */
    public static enum AggregateOpType {
        SUM,
        sum,
        COUNT,
        count,
        MAX,
        max,
        MIN,
        min,
        AVG,
        avg,
        SUBTRACT,
        subtract
    };

    private AggregateOpType operationType;
    /**
     * These string constants are not read here; Jackson binds the keys operationType, fieldName
     * and outputFieldName.
     */
    public static final String AGGREGATE_OP_OPERATION = "operation";
    private String fieldName;
    public static final String AGGREGATE_OP_FIELDNAME ="fieldname";
    private String outputFieldName;
    public static final String AGGREGATE_OP_OUTPUT = "outputname";

    private AggregateOpType subOperationType;
    private String subFieldName1;
    private String subFieldName2;
    
    public AggregateOpType getOperationType() {
        return operationType;
    }
    public void setOperationType(AggregateOpType operationType) {
        this.operationType = operationType;
    }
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
    private static ObjectMapper mapper = new ObjectMapper();
    
    public static XSBAggregateOp[] deSerialize(String opString) throws XSBException {
        XSBAggregateOp[] ops = null; 
        try {
            // A value outside the enum names, such as "Sum", fails the whole array, which comes
            // back as an XSBException.
            ops = mapper.readValue(opString, XSBAggregateOp[].class);
        } catch (Exception e) {
            throw new XSBException("Operation deSerailization", e);
        }
        return ops;
    }
	public AggregateOpType getSubOperationType() {
		return subOperationType;
	}
	public void setSubOperationType(AggregateOpType subOperationType) {
		this.subOperationType = subOperationType;
	}
	public String getSubFieldName1() {
		return subFieldName1;
	}
	public void setSubFieldName1(String subFieldName1) {
		this.subFieldName1 = subFieldName1;
	}
	public String getSubFieldName2() {
		return subFieldName2;
	}
	public void setSubFieldName2(String subFieldName2) {
		this.subFieldName2 = subFieldName2;
	}
    
}
