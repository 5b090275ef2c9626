package com.melrotra.dp.xsb.lucene;

/**
 * A term on one field: EQUAL takes a single value ('*' and '?' are wildcards in text), RANGE an
 * XSBRange. The type is the field's index type; null means STRING.
 */
public class XSBFieldQuery implements XSBQuery {

	public enum FieldOperator {
		EQUAL, RANGE
	}

	private FieldOperator op;
	private String field;
	private Object value;
	private FieldType type;

	public FieldOperator getOp() {
		return op;
	}

	public void setOp(FieldOperator op) {
		this.op = op;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public FieldType getType() {
		return type;
	}

	public void setType(FieldType type) {
		this.type = type;
	}
}
