/*
 * Builds the summary VmResource for one VM. It copies fields from the provider object, sets
 * hasCredentials from VmRegistar and attaches navigation links. Unlike the detail assembler it
 * never fetches the VM and never computes an RBAC path; both come from the caller.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.domain.VmCredential;
import com.melrotra.dp.xsb.api.vsphere.domain.VmRegistar;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class VmResourceAssembler {

   @Autowired
   private VmRegistar vmRegistar;

   /**
    * The host id and RBAC path are stored exactly as passed, with no fallback when either is null.
    */
   public VmResource toResource(VsphereClient vClient,
                                VsphereVm vm,
                                String vsphereId,
                                String hostId,
                                BaseQueryOptions queryOptions,
                                String assocObjId,
                                String rbacPath) {
      VmResource resource = new VmResource();
      resource.setId(vm.getId());
      resource.setName(vm.getName());
      resource.setUuid(vm.getUuid());
      resource.setGuestFullName(vm.getGuestFullName());
      resource.setOverallStatus(vm.getOverallStatus());
      resource.setTemplate(vm.isTemplate());
      resource.setVsphereId(vsphereId);
      resource.setHostId(hostId);
      resource.setGuestInfo(vm.getGuestInfo());
      resource.setRbacPath(rbacPath);

      // Each call makes one registrar lookup, so assembling N VMs costs N lookups.
      List<VmCredential> credentialList = vmRegistar.list(vsphereId, vm.getId());
      if (credentialList != null && !credentialList.isEmpty()) {
         resource.setHasCredentials(true);
      } else {
         resource.setHasCredentials(false);
      }

      String id = resource.getId();
      String datacenterId = vm.getDatacenterId();
      String parentVmFolderId = vm.getParentVmFolderId();

      // Links are built from the VM's own id, datacenter and parent folder, in the same shape as
      // the detail assembler's links.
      VmResourceLinks links = new VmResourceLinks(vsphereId, queryOptions);
      links.buildLinks(vsphereId, datacenterId, id, hostId, parentVmFolderId, queryOptions);
      resource.setLinks(links);

      return resource;
   }
}
