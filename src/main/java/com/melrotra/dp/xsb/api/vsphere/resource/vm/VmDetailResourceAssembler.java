/*
 * Assembles a detailed VM resource from a provider VM object. Three toResource overloads obtain
 * the VM: fetched live, fetched from the catalog, or supplied by the caller. Each then passes it
 * to buildVmResource. That method starts from a VmDetailResource made from the VM and adds the
 * config version, the vSphere and host ids, and a credential flag from VmRegistar. It also adds
 * path metadata, an RBAC path when none is present, and navigation links.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.domain.VmCredential;
import com.melrotra.dp.xsb.api.vsphere.domain.VmRegistar;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class VmDetailResourceAssembler {

   @Autowired
   private VmRegistar vmRegistar;

   @Autowired
   private VsphereRbac rbac;

   /**
    * The host id comes from the caller rather than from the VM, and null query options are passed
    * on to the links.
    */
   public VmDetailResource toResource(VsphereClient vClient,
                                      String vmId,
                                      String vsphereId,
                                      String hostId) {

      VsphereVm vm = vClient.getVsphereProvider().getVmById(vClient, vmId);

      return buildVmResource(vm, vmId, vsphereId, hostId, null, vClient);
   }

   /**
    * The VM is supplied by the caller, so no provider lookup happens here, and its own host id is
    * used.
    */
   public VmDetailResource toResource(VsphereClient vClient,
                                      String vmId,
                                      String vsphereId,
                                      BaseQueryOptions queryOptions,
                                      VsphereVm vm) {
      String hostId = vm.getHostId();
      return buildVmResource(vm, vmId, vsphereId, hostId, queryOptions, vClient);
   }

   public VmDetailResource toResource(VsphereClient vClient,
                                      String vmId,
                                      String vsphereId,
                                      boolean catalog,
                                      BaseQueryOptions queryOptions) {

      VsphereVm vm = null;
      // A true catalog flag reads the VM from the provider's catalog; false queries it by id
      // through the live client.
      if (catalog) {
         vm = vClient.getVsphereProvider().getVmByIdFromCatalog(vClient,vmId);
      } else {
         vm = vClient.getVsphereProvider().getVmById(vClient, vmId);
      }
      String hostId = vm.getHostId();
      return buildVmResource(vm, vmId, vsphereId, hostId, queryOptions, vClient);
   }

   public VmDetailResource buildVmResource(VsphereVm vm,
                                           String vmId,
                                           String vsphereId,
                                           String hostId,
                                           BaseQueryOptions queryOptions,
                                           VsphereClient vClient) {

      VmDetailResource resource = ResourceUtility.buildResourceFromDomainObject(vm, VmDetailResource.class);
      // The version is set only when the config map exists and holds a "version" entry. The cast
      // requires that entry to be a String.
      if (vm.getConfig() != null && vm.getConfig().get("version") != null) {
         resource.setConfigVersion((String)vm.getConfig().get("version"));
      }
      resource.setVsphereId(vsphereId);
      resource.setHostId(hostId);

      // hasCredentials is true only when the registrar returns a non-null, non-empty list for this
      // VM's id.
      List<VmCredential> credentialList = vmRegistar.list(vsphereId, vm.getId());
      if (credentialList != null && !credentialList.isEmpty()) {
         resource.setHasCredentials(true);
      } else {
         resource.setHasCredentials(false);
      }

      Map<String, Object> metadata = new HashMap<String, Object>();
      // For vsphereId "vs1" and pathToRoot "dc1/folderA/", this gives "vsphere:vs1/dc1/folderA/".
      // The regex then strips one trailing slash, giving "vsphere:vs1/dc1/folderA".
      String metadataPath = "vsphere:" + vsphereId + "/" + vm.getPathToRoot();
      metadata.put("path", metadataPath.replaceAll("/$", ""));
      metadata.put("parentVmFolderId", vm.getParentVmFolderId());
      resource.setMetadata(metadata);

      String id = resource.getId();
      String datacenterId = vm.getDatacenterId();
      String parentVmFolderId = vm.getParentVmFolderId();

      // An RBAC path already carried over from the VM is kept; one is computed only when it is
      // null or empty.
      if (resource.getRbacPath() == null ||
          resource.getRbacPath().isEmpty()) {
         resource.setRbacPath(rbac.toRbacPath(vm, vsphereId, vClient));
      }

      // Links use the resource id plus the VM's datacenter and parent folder ids. queryOptions is
      // null when the first overload is used.
      VmResourceLinks links = new VmResourceLinks(vsphereId, queryOptions);
      links.buildLinks(vsphereId, datacenterId, id, hostId, parentVmFolderId, queryOptions);
      resource.setLinks(links);

      return resource;
   }
}
