/*
 * Builds a DatacenterResource from a vSphere datacenter by taking its id, name, path and
 * properties, storing the given vsphere id and RBAC path, and then attaching links built from the
 * datacenter id.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datacenter;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;

public class DatacenterResourceAssembler {

  public DatacenterResource toResource(VsphereClient vClient, VsphereDatacenter vsphereDatacenter, String vsphereId, String hostId, BaseQueryOptions queryOptions, String rbacPath) {
    DatacenterResource resource = new DatacenterResource();
    resource.setId(vsphereDatacenter.getId());
    resource.setName(vsphereDatacenter.getName());
    resource.setDatacenterPath(vsphereDatacenter.getDatacenterPath());
    resource.setVsphereId(vsphereId);
    resource.setMetadata(vsphereDatacenter.getProperties());
    resource.setRbacPath(rbacPath);
    // The id is read back after setId so that the links use the same id the resource reports.
    String id = resource.getId();
    DatacenterResourceLinks links = new DatacenterResourceLinks(vsphereId, queryOptions);
    links.buildLinks(id, vsphereId, queryOptions);
    resource.setLinks(links);
    return resource;
  }

}
