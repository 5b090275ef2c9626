/*
 * Builds the hypermedia links for a single VM credential, all rooted at the base path that
 * WebMvcLinkBuilder derives from VsphereController. The constructor hands the vSphere id and query
 * options to VsphereBaseResourceLinks. buildLinks must then be called to fill the self, up, update
 * and delete links through the inherited setters.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmCredentialResourceLinks extends VsphereBaseResourceLinks {

   /**
    * Fixed path segments placed between the ids, giving the layout
    * {vsphereId}/vm/{vmId}/credential/{id}.
    */
   private final static String VM = "vm";
   private final static String CREDENTIAL = "credential";

   public VmCredentialResourceLinks(String vsphereId,
                                    BaseQueryOptions queryOptions) {
      super(vsphereId, queryOptions);
   }

   /**
    * Paths are built from the vsphereId passed here, not from the one given to the constructor.
    */
   public void buildLinks(String vsphereId,
                          String vmId,
                          String id) {

      WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
      // For vsphereId "vs1", vmId "vm-7" and id "c2" this yields {base}/vs1/vm/vm-7/credential/c2.
      Link self = controllerLink.slash(vsphereId)
                                .slash(VM)
                                .slash(vmId)
                                .slash(CREDENTIAL)
                                .slash(id)
                                .withRel("self");
      // Stops before the credential id, so "up" points at the VM's credential collection, here
      // {base}/vs1/vm/vm-7/credential.
      Link up = controllerLink.slash(vsphereId)
                              .slash(VM)
                              .slash(vmId)
                              .slash(CREDENTIAL)
                              .withRel("up");
      // The update and delete links have the same href as self and differ only in their rel.
      Link edit = controllerLink.slash(vsphereId)
                                .slash(VM)
                                .slash(vmId)
                                .slash(CREDENTIAL)
                                .slash(id)
                                .withRel("update");
      Link delete = controllerLink.slash(vsphereId)
                                  .slash(VM)
                                  .slash(vmId)
                                  .slash(CREDENTIAL)
                                  .slash(id)
                                  .withRel("delete");
      setSelf(self);
      setUp(up);
      setEdit(edit);
      setDelete(delete);
   }
}
