/*
 * Turns a list of VM credentials into a JSON collection resource. Each credential becomes an item
 * through VmCredentialDetailResourceAssembler, paired with an RBAC path looked up for that
 * credential's own vSphere id. The collection then gets links scoped either to one VM or to the
 * whole vSphere. Both public toResource overloads lead into one private builder. The ObjectMapper
 * is only created in the @PostConstruct init, so toResource depends on init having run first.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.VmCredential;
import com.melrotra.dp.xsb.api.vsphere.domain.Vsphere;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VmCredentialsResourceAssembler {

   @Autowired
   private VmCredentialDetailResourceAssembler vmCredentialDetailResourceAssembler;

   @Autowired
   private VsphereRbac rbac;

   /**
    * Built in init rather than injected, and used only by this assembler, so its mix-in does not
    * affect other mappers.
    */
   private ObjectMapper mapper;

   @PostConstruct
   private void init() {
      mapper = new ObjectMapper();
      // Serialization of CollectionResource through this mapper takes its Jackson annotations from
      // VmCredentialsResourceNameMixIn.
      mapper.addMixIn(CollectionResource.class, VmCredentialsResourceNameMixIn.class);
   }

   public JsonNode toResource(String vsphereId,
                              String vmId,
                              List<VmCredential> credentials) {
      // Callers that give no query options get an instance backed by an empty parameter map.
      BaseQueryOptions queryOptions = new BaseQueryOptions(new HashMap<>());
      return buildCredentialsResource(vsphereId,
                                      vmId,
                                      credentials,
                                      queryOptions);
   }

   public JsonNode toResource(String vsphereId,
                              String vmId,
                              List<VmCredential> credentials,
                              BaseQueryOptions queryOptions) {
      return buildCredentialsResource(vsphereId,
                                      vmId,
                                      credentials,
                                      queryOptions);
   }

   private JsonNode buildCredentialsResource(String vsphereId,
                                             String vmId,
                                             List<VmCredential> credentials,
                                             BaseQueryOptions queryOptions) {
      List<VmCredentialResource> credentialList = new ArrayList<VmCredentialResource>();

      // A fresh map is created for each build and passed to every getRbacPath call in the loop, so
      // lookups for the same vSphere id within one request can share it. It is dropped when the
      // method returns.
      Map<String, Vsphere> localCache = new HashMap<>();

      // Build credentials List
      for (VmCredential credential: credentials) {
          // The RBAC path is looked up by the credential's own vSphere id, not the vsphereId
          // argument. An empty credential list gives an empty item list, but links are still
          // built.
          credentialList.add(vmCredentialDetailResourceAssembler.toResource(
                  credential, rbac.getRbacPath(credential.getVsphereId(), localCache)));
      }

      // Build credentials collection resource
      VmCredentialsResourceLinks links = new VmCredentialsResourceLinks(vsphereId, queryOptions);
      // A null or empty vmId switches the links to the vSphere-wide credential layout.
      links.buildLinks(vsphereId, vmId);
      CollectionResource<VmCredentialResource> result = ResourceUtility.buildCollectionResource(credentialList,
                                                                                links,
                                                                                queryOptions,
                                                                                VsphereController.class);
      // valueToTree applies the mix-in while converting the collection into a JsonNode.
      return mapper.valueToTree(result);
   }
}
