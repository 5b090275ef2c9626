/*
 * Keeps an in-memory map from vserver peer id to the peer cluster, peer vserver and vserver needed
 * to address that peer. The assemblers that list peers write to it, and the detail assembler reads
 * it to avoid listing all peers. ConcurrentHashMap lets concurrent requests read and write. This
 * class offers no removal, and re-adding an id replaces its triple.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.springframework.stereotype.Component;

@Component
public class NodeVserverPeersIdCacheAssembler {

    /**
     * Immutable triple. Its constructor is package-private, so only code in this package creates
     * it.
     */
    public static class VserverPeerPair{
        private final String peerCluster;
        private final String peerVserver;
        private final String vserver ;
        VserverPeerPair(String peerCluster, String peerVserver, String vserver){
            this.peerCluster = peerCluster;
            this.peerVserver = peerVserver;
            this.vserver = vserver;
        }
        public String getPeerCluster() {
            return peerCluster;
        }
        public String getPeerVserver() {
            return peerVserver;
        }
        public String getVserver() {
            return vserver;
        }
    }
    
    private Map<String, VserverPeerPair>  idCache = new ConcurrentHashMap<String, VserverPeerPair>();
    
    public void add(String id, String peerCluster, String peerVserver, String vserver){
        // ConcurrentHashMap rejects a null key, so a peer with a null id makes this throw
        // NullPointerException.
        idCache.put(id, new VserverPeerPair(peerCluster, peerVserver, vserver));
    }

    public VserverPeerPair get(String id){
        // Returns null for an id never added, which callers treat as a cache miss. A null id
        // throws NullPointerException.
        return idCache.get(id);
    }
}
