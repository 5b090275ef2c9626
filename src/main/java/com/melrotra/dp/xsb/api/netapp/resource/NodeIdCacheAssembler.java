/*
 * Concurrent in-memory map from netapp name to netapp id, held by a Spring component; add replaces
 * any earlier id for a name, and get returns null for unknown names.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.springframework.stereotype.Component;

@Component
public class NodeIdCacheAssembler
{
    private Map<String, String> idCache = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap throws NullPointerException on a null name or id.
     */
    public void add(String netappName, String netappId)
    {
        idCache.put(netappName, netappId);
    }

    public String get(String netappName)
    {
        return idCache.get(netappName);
    }
}
