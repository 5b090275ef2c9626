/*
 * Creates a provider from a type name plus connection details; getAvailableTypes lists the type
 * names on offer.
 */
package com.melrotra.dp.xsb.val;

import java.util.Map;
import java.util.Set;

public interface VirtualizationProviderFactory {

    public VirtualizationProvider getVirtualizationProvider(String type, String hostInfo, int port, String user,
            String password, Map<String, String> attributes);

    public Set<String> getAvailableTypes();

}
