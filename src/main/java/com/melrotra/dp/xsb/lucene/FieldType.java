package com.melrotra.dp.xsb.lucene;

/**
 * How a field is indexed: TEXT is split into lower-case words, STRING is kept whole, the others are
 * numeric and searched by value and range.
 */
public enum FieldType {
	TEXT, STRING, INT, LONG, FLOAT, DOUBLE
}
