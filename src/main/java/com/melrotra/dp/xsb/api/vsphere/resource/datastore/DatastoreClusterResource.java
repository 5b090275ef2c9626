/*
 * Jackson resource for one datastore cluster. The provider's cluster object is flattened into the
 * same JSON object through @JsonUnwrapped. Next to it sit a fixed resource type, the vSphere id
 * and an RBAC path, and NON_NULL leaves out any of these that are null.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreCluster;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DatastoreClusterResource extends BaseResourcesSupport{

    @JsonUnwrapped
    private VsphereDatastoreCluster cluster;
    
    /**
     * This is final with an initializer, so every instance reports "datastorecluster". Only a
     * getter exposes it and no setter can change it.
     */
    private final String resourceType = "datastorecluster";
    
    private String vsphereId;
    
    private String rbacPath;

    public VsphereDatastoreCluster getCluster() {
        return cluster;
    }

    public void setCluster(VsphereDatastoreCluster cluster) {
        this.cluster = cluster;
    }

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public String getRbacPath() {
		return rbacPath;
	}
	
	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
	
	public String getResourceType() {
		return resourceType;
	}
}
