/*
 * Carries two maps set at construction and returns them as given: integer counts nested under two
 * string keys, and sets of unsupported host, node and model entries per string key.
 */
package com.melrotra.dp.xsb.api.endeavour.license.controller;

import java.util.Map;
import java.util.Set;

public class LicenseInfoWrapper
{

    private Map<String, Map<String, Integer>> usageInfo;

    private Map<String, Set<UnsupportedObject>> unsupportedInfo;

    public LicenseInfoWrapper(Map<String, Map<String, Integer>> usageInfo,
            Map<String, Set<UnsupportedObject>> unsupportedInfo)
    {
        // Both maps are stored by reference, so later changes by the caller show through the
        // getters.
        this.usageInfo = usageInfo;
        this.unsupportedInfo = unsupportedInfo;
    }

    public Map<String, Map<String, Integer>> getUsageInfo()
    {
        return usageInfo;
    }

    public Map<String, Set<UnsupportedObject>> getUnsupportedInfo()
    {
        return unsupportedInfo;
    }

}
