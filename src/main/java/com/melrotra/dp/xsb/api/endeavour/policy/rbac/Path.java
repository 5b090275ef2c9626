/*
 * Builds slash-separated resource paths under root:0/policy:0 for the policy root, one policy
 * type, or one policy of a type, using static helpers only.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.rbac;

import java.text.MessageFormat;

public class Path {

	private Path() {
	};

	public static String getPolicyPath() {
		return "root:0/policy:0";
	}

	public static String getPolicyPath(String policyType) {
		return MessageFormat.format(
				"root:0/policy:0/policytype:{0}", policyType);
	}

	public static String getPolicyPath(String policyType, long policyId) {
		// The {1,number,#} pattern prints the id without grouping separators, so 12345 yields
		// policy:12345 rather than policy:12,345.
		return MessageFormat.format(
				"root:0/policy:0/policytype:{0}/policy:{1,number,#}", policyType, policyId);
	}
	
	public static String getPolicyTypePath(String policyType) {
		return MessageFormat.format("root:0/policy:0/policytype:{0}", policyType);
	}
}
