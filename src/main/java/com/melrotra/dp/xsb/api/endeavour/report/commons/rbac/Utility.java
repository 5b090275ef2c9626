/*
 * Declares a class with no members that outside code cannot instantiate.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.rbac;

public class Utility {


	private Utility() {
	}
}
