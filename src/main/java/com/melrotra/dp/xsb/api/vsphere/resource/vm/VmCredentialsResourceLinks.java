/*
 * Builds the self, up and create links for a collection of credentials, picking one of two
 * layouts. With a non-empty vmId the links sit under the VM. Otherwise they sit directly under the
 * vSphere. The constructor passes the vSphere id and query options to the base class, and
 * buildLinks must be called afterwards to set the links.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmCredentialsResourceLinks extends VsphereBaseResourceLinks {

   private final static String VM = "vm";
   private final static String CREDENTIAL = "credential";

   public VmCredentialsResourceLinks(String vsphereId,
                                     BaseQueryOptions queryOptions) {
      super(vsphereId, queryOptions);
   }

   public void buildLinks(String vsphereId,
                          String vmId) {

      WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

      // Null and empty vmId both take the else branch.
      if (vmId != null && !vmId.isEmpty()) {
         // For vsphereId "vs1" and vmId "vm-7": self is {base}/vs1/vm/vm-7/credential and up is
         // {base}/vs1/vm/vm-7, the VM itself.
         Link self = controllerLink.slash(vsphereId)
                                   .slash(VM)
                                   .slash(vmId)
                                   .slash(CREDENTIAL)
                                   .withRel("self");
         Link up = controllerLink.slash(vsphereId)
                                 .slash(VM)
                                 .slash(vmId)
                                 .withRel("up");
         // The create link has the same href as self and differs only in its rel, in both
         // branches.
         Link create = controllerLink.slash(vsphereId)
                                     .slash(VM)
                                     .slash(vmId)
                                     .slash(CREDENTIAL)
                                     .withRel("create");
         setSelf(self);
         setUp(up);
         setCreate(create);
      } else {
         // For vsphereId "vs1" with no vmId: self is {base}/vs1/credential and up is {base}/vs1.
         Link self = controllerLink.slash(vsphereId)
                                   .slash(CREDENTIAL)
                                   .withRel("self");
         Link up = controllerLink.slash(vsphereId)
                                 .withRel("up");
         Link create = controllerLink.slash(vsphereId)
                                     .slash(CREDENTIAL)
                                     .withRel("create");
         setSelf(self);
         setUp(up);
         setCreate(create);
      }
   }
}
