package com.melrotra.dp.xsb.lucene;

/**
 * Selects one field of a catalog document for the index. field is the key (a dotted path for
 * nested values) read from the document, name the index field it is written to; with no field
 * the name is read. store keeps the value in the index so that search results return it, and
 * separator splits TEXT values into words (white space when unset).
 */
public class FieldSelector {

	private String name;
	private Object field;
	private FieldType type = FieldType.TEXT;
	private boolean store;
	private String separator;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getField() {
		return field;
	}

	public void setField(Object field) {
		this.field = field;
	}

	public FieldType getType() {
		return type;
	}

	public void setType(String type) {
		this.type = FieldType.valueOf(type.toUpperCase());
	}

	public boolean isStore() {
		return store;
	}

	public void setStore(boolean store) {
		this.store = store;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}
}
