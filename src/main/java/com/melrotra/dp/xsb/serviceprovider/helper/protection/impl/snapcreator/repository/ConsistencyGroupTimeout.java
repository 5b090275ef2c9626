package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Type definition for the timeout of the consistency group.
 */
@XmlType(name = "consistencyGroupTimeout")
@XmlEnum
public enum ConsistencyGroupTimeout {

	URGENT, MEDIUM, RELAXED;

	public String value() {
		return name();
	}

	/**
	 * An unknown or differently cased name throws IllegalArgumentException, and null throws
	 * NullPointerException. Constant names are the XML values.
	 */
	public static ConsistencyGroupTimeout fromValue(String v) {
		return valueOf(v);
	}

}
