package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreFile;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Assembler class that converts VsphereFile objects returned
 * from the vsphere provider into JSON REST response.
 * 
 */
public class VmdksResourceAssembler 
{
    @Autowired
    private VmdkResourceAssembler vmdkResourceAssembler;

    @Autowired
    private VsphereRbac rbac;
    
    /**
     * No NON_NULL inclusion is set on this mapper, so null fields are written as JSON null.
     */
    private ObjectMapper mapper;
    

    /**
     * Inialize ObjectMapper.
     */
    @PostConstruct  
    private void init() {
        mapper = new ObjectMapper();
        // The mix-in names the collection in the output. It must be registered before any
        // serialization.
        mapper.addMixIn(CollectionResource.class, VmdksResourceNameMixIn.class);  
    } 
    
    /**
     * Assemble the VsphereFile objects into the REST
     * response in JSON format for vms in a datastore  
     * container.
     * 
     * @param vClient the vsphere client
     * @param vsphereId the vsphere Id
     * @param vsphereDatastoreContainer the datastore container 
     * @param queryOptions the base query options
     * @return a JSON node of VMDK resources.
     */    
    public JsonNode toResourceByDatastore(VsphereClient vClient, String vsphereId, VsphereDatastoreContainer 
                                          vsphereDatastoreContainer, BaseQueryOptions queryOptions)
    {
        List<VsphereDatastoreFile> vmdks = vClient.getVsphereProvider().
                                           getDatastoreVmdkFilesByDatastoreContainer(vClient, vsphereDatastoreContainer);
        // hostId is passed as null, so the collection links take the server-level form
        // /{vsphereId}/vm.
        CollectionResource<VmdkResource> resource = buildVmdksResource(vClient, vmdks, vsphereId, null, queryOptions);
        
        return mapper.valueToTree(resource);
    }
   
    /**
     * Create the collection VsphereFile objects into the REST
     * response in JSON format.
     * 
     * @param vClient the vsphere client
     * @param vmdks the list of vmdks
     * @param vsphereId the vsphere Id
     * @param hostId the host Id or null for datastore container
     * @param queryOptions the base query options
     * @return the collection VMDK node.
     */
    private CollectionResource<VmdkResource> buildVmdksResource(VsphereClient vClient, List<VsphereDatastoreFile> vmdks, 
                                                                String vsphereId, String hostId, BaseQueryOptions queryOptions) 
    {
        List<VmdkResource> resources = new ArrayList<VmdkResource>();
        // Looked up once per call, because every file in the list belongs to the same vsphere and
        // shares one path.
        String rbacPath = rbac.getRbacPath(vsphereId);
  
        for (VsphereDatastoreFile vmdk : vmdks) 
        {
            // Null entries are dropped rather than passed to the single-file assembler. The
            // collection can therefore hold fewer items than the input list.
            if (vmdk == null)
            {
                continue;
            }
            resources.add(vmdkResourceAssembler.toResource(vClient, vmdk, vsphereId, rbacPath));
        }

        VmdksResourceLinks links = new VmdksResourceLinks();

        // Links are built even for an empty list, so an empty collection still has self and up.
        links.buildLinks(vsphereId, hostId);
        // Returns the resource, not JSON. The caller serializes it with this class's mapper.
        return ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class);    
    }
}
