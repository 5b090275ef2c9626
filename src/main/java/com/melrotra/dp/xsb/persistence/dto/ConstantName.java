/*
 * Fixed set of constant names, with DISPLAYNAME as its one value.
 */
package com.melrotra.dp.xsb.persistence.dto;

public enum ConstantName {
	DISPLAYNAME;
}
