/*
 * Builds the RBAC path strings for the policy collection, for a policy type and for a single
 * policy. Each deeper path extends the shallower one.
 */
package com.melrotra.dp.xsb.api.endeavour.job.rbac;

import java.text.MessageFormat;

/**
 * Utility class to construct RBAC paths to objects.
 *
 */
public class Path {

    private Path() {
    }

    public static String getPolicyPath() {
        return "root:0/policy:0";
    }

    public static String getPolicyPath(String policyType) {
        return MessageFormat.format("root:0/policy:0/policytype:{0}", policyType);
    }


    public static String getPolicyPath(String policyType, long policyId) {
        // The pattern {1,number,#} prints the id without grouping separators, so 12345 becomes
        // "12345" and not "12,345".
        return MessageFormat.format("root:0/policy:0/policytype:{0}/policy:{1,number,#}", policyType, policyId);
    }
}
