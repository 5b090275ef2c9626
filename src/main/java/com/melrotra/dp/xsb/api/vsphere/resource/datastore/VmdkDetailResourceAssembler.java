package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.util.HashMap;
import java.util.Map;

/**
 * Assembler class that converts VsphereVm objects returned
 * from the vsphere provider into VMDK detail resources.
 * 
 */
public class VmdkDetailResourceAssembler 
{
    /**
     * Assemble the VsphereVm object into the VMDK detail resource.
     * 
     * @param vClient vclient
     * @param vmId the VM Id
     * @param vsphereId the vsphere Id
     * @return the VMDK detail resource.
     */
   public VmdkDetailResource toResource(VsphereClient vClient, String vmId, String vsphereId) 
   { 
       // The host id is read from the VM itself. The overload below lets the caller supply it
       // instead.
       VsphereVm vm = vClient.getVsphereProvider().getVmById(vClient, vmId);
       String hostId = vm.getHostId();
       return buildVmResource(vm, vmId, vsphereId, hostId);              
   }
   
   /**
    * Assemble the VsphereVm object into the VMDK detail resource.
    * 
    * @param vClient vclient
    * @param vmId the VM Id
    * @param vsphereId the vsphere Id
    * @param hostId the host Id
    * @return the VMDK detail resource.
    */
  public VmdkDetailResource toResource(VsphereClient vClient, String vmId, String vsphereId, String hostId) 
  { 
      VsphereVm vm = vClient.getVsphereProvider().getVmById(vClient, vmId);
      return buildVmResource(vm, vmId, vsphereId, hostId);           
  }
           
   /**
    * Assemble the VsphereVm object into the VMDK detail resource.
    * 
    * @param vm the vm
    * @param vmId the VM Id
    * @param vsphereId the vsphere Id
    * @param hostId the host Id
    * @return the VMDK detail resource.
    */
  private VmdkDetailResource buildVmResource(VsphereVm vm, String vmId, String vsphereId, String hostId) 
  { 
      VmdkDetailResource resource= new VmdkDetailResource(); 
      // The id is taken from the VM object. The links below are built from this id, not from the
      // vmId argument.
      resource.setId(vm.getId());
      resource.setName(vm.getName());
      resource.setVsphereId(vsphereId);
      resource.setHostId(hostId);
      
      Map<String, Object> metadata = new HashMap<String, Object>();
      // The path is "vsphere:" plus the vsphere id plus the VM's path to root. The next line
      // strips one trailing slash: "vsphere:v1/dc1/vm1/" becomes "vsphere:v1/dc1/vm1", and a
      // double trailing slash keeps one.
      String metadataPath = "vsphere:" + vsphereId + "/" + vm.getPathToRoot();
      metadata.put("path", metadataPath.replaceAll("/$", ""));      
      resource.setMetadata(metadata);
      
      String id = resource.getId(); 
      VmdkResourceLinks links = new VmdkResourceLinks();            
      // The up and host links are built through the "host" step with hostId as their id.
      links.buildLinks(vsphereId, id, "host", hostId); 
      resource.setLinks(links);

      return resource;
  }
}
