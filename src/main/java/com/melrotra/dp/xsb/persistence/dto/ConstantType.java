/*
 * Fixed set of constant types, with JOB as its one value.
 */
package com.melrotra.dp.xsb.persistence.dto;

public enum ConstantType {
	JOB;
}
