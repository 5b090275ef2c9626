/*
 * Keeps a per-instance map from REST token strings to AuthContext objects, with every access
 * synchronized on the cache object. Being a prototype-scoped Spring component, each lookup from
 * the container gets its own separate map.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.AuthContext;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class AuthContextCache {
    private Map<String, AuthContext> vmWareAuthContextCache;

    public AuthContextCache() {
        vmWareAuthContextCache = new HashMap<String, AuthContext>();
    }

    public synchronized void addToVmWareAuthContextCache(String restToken, AuthContext authContext) {
        // First entry wins: a token already present keeps its existing context, and the new one is
        // dropped without notice.
        if (!vmWareAuthContextCache.containsKey(restToken))
            vmWareAuthContextCache.put(restToken, authContext);
    }

    public synchronized Map<String, AuthContext> getVmWareAuthContextCache() {
        // Hands out the backing map itself rather than a copy.
        return vmWareAuthContextCache;
    }

    public synchronized AuthContext removeFromVmWareAuthContextCache(String restToken) {
        return vmWareAuthContextCache.remove(restToken);
    }

    public synchronized AuthContext getVmWareAuthContext(String restToken) {
        return vmWareAuthContextCache.get(restToken);
    }
}
