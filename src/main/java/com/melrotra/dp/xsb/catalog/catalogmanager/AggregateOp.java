/*
 * Holds one aggregation step as three mutable values: an AggregateOpType, a field name and an
 * output field name. They are set and read through plain accessors that check nothing, so each
 * stays null until set. The three string constants are key names that nothing in this class reads.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager;

public class AggregateOp 
{
	// data members
	private AggregateOpType operationType;
	private String fieldName;
	private String outputFieldName;

	public static final String AGGREGATE_OP_FIELDNAME = "fieldname";
	public static final String AGGREGATE_OP_OPERATION = "operation";
	public static final String AGGREGATE_OP_OUTPUT = "outputname";

	/*
	 * Supported Aggregation Operations
	 */
	public enum AggregateOpType
	{
		SUM, COUNT, MAX, MIN
	}
	
	/* getter/setter methods */
	public AggregateOpType getOperationType() 
	{
		return operationType;
	}

	public void setOperationType(AggregateOpType operationType) 
	{
		this.operationType = operationType;
	}

	public String getFieldName() 
	{
		return fieldName;
	}

	public void setFieldName(String fieldName) 
	{
		this.fieldName = fieldName;
	}

	public String getOutputFieldName() 
	{
		return outputFieldName;
	}

	public void setOutputFieldName(String outputFieldName) 
	{
		this.outputFieldName = outputFieldName;
	}

}
