/*
 * Supplies a JobSessionUtility instance to callers.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

public interface JobSessionUtilityFactory {

    public JobSessionUtility getJobSessionUtility();
}
