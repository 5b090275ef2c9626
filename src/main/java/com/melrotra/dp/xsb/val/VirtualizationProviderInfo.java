/*
 * Describes a provider: its name, type, host, user and a map of extra attributes.
 */
package com.melrotra.dp.xsb.val;

import java.util.Map;

public interface VirtualizationProviderInfo {

    public String getName();

    public String getType();

    public String getHost();

    public String getUser();

    public Map<String, Object> getProviderAttributes();

}
