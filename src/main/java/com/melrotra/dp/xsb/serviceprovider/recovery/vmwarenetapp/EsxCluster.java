/*
 * Holds one ESX cluster's identity: a fixed URI, plus a name, a vCenter URI, member host URIs and
 * a managed object reference that can all be changed. It is built either from a bare URI or from a
 * catalog cluster, which supplies the URI and vCenter URI from its links and the name directly.
 * Neither constructor sets the mor.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;

import java.util.HashSet;
import java.util.Set;

public class EsxCluster
{
    // cluster's uri
    private final String uri;

    // cluster's name, mor, vc
    private String name;
    private String vCenterUri;
    /**
     * The set starts empty, so addClusterHostUri works without a setter call. The getter returns
     * this live set, so callers that add to it change the cluster.
     */
    private Set<String> clusterHostUris = new HashSet<String>();
    private String mor; // managed object reference
    
    public EsxCluster(String uri)
    {   this.uri = uri; }

    // catalog constructor
    public EsxCluster(Catalog.Cluster catalogCluster)
    {   this.uri = catalogCluster.getLinks().getSelf();
        this.name = catalogCluster.getName();
        this.vCenterUri = catalogCluster.getLinks().getVSphere();
    }
    
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    
    public String getvCenterUri() { return vCenterUri; }
    public void setvCenterUri(String vCenterUri) { this.vCenterUri = vCenterUri; }
    
    public Set<String> getClusterHostUris() { return clusterHostUris; }
    public void setClusterHostUris(Set<String> clusterHostUris) { this.clusterHostUris = clusterHostUris; }    
    public void addClusterHostUri(String hostUri) { clusterHostUris.add(hostUri); }
    
    public String getMor() { return mor; }
    public void setMor(String mor) { this.mor = mor; }
    
    public String getUri() { return uri; }

}
