package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.api.vsphere.resource.VspheresResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.util.Constants;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHostContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Assembler class that converts VsphereDatastore objects returned
 * from the vsphere provider into JSON REST response.
 * 
 */
public class DatastoresResourceAssembler
{

    /**
     * These segments are passed as assocObjName and become the URL step between the vsphere id and
     * the object id in the self and up links. Renaming one changes the published URLs.
     */
    private           final String VAPP             = "vapp";
    private           final String RESOURCEPOOL     = "resourcepool";
    private           final String FOLDER           = "folder";
    private           final String CLUSTER          = "cluster";
    private           final String HOST             = "host";
    private           final String VM               = "vm";    

    /**
     * Builds each single datastore entry. This class adds only the collection wrapper and its
     * links.
     */
    @Autowired
    private DatastoreResourceAssembler datastoreResourceAssembler;

    /**
     * Used in two ways: to filter some lists before assembly, and to compute each full entry's
     * RBAC path.
     */
    @Autowired
    private VsphereRbac rbac;
    
    /**
     * Each assembler builds its own mapper, so the mix-in and inclusion rule set in init apply
     * only to output from this class.
     */
    private ObjectMapper mapper;
    
    /**
     * Inialize ObjectMapper.
     */
    @PostConstruct    
    public void init() {
        mapper = new ObjectMapper();
        // The mix-in on CollectionResource decides how the collection is named in the JSON. It
        // must be registered before the first valueToTree call.
        mapper.addMixIn(CollectionResource.class, DatastoresResourceNameMixIn.class);  
        // Null fields, such as a datacenter link that was never assigned, are left out of the
        // output instead of written as null.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);  
    } 

    
     /**
      * Convert the vsphere datastore objects in a datacenter into the REST
     * response of a collection of datastore resources in JSON format.
      * 
      * @param vClient the vsphere client
     * @param vsphereId the vsphere id
     * @param datacenterId the datacenter id
     * @param summary true if the summary version requested
     * @param queryOptions the base query options
     * @return JSON node.
     */
    public JsonNode toResource(VsphereClient vClient, String vsphereId, 
                               String datacenterId, boolean summary, BaseQueryOptions queryOptions)
    {
        // datacenterId is passed on. Every entry and the collection links therefore use this
        // datacenter rather than each datastore's own.
        List<VsphereDatastore> vsphereDatastores = 
                vClient.getVsphereProvider().getDatastores(vClient, datacenterId, summary);

        // The list is RBAC-filtered before assembly. No association is given, so the links take
        // the vsphere/datacenter form.
        return buildDatastoresResource(rbac.filterDatastores(vsphereDatastores, vClient), 
                                        vsphereId, datacenterId, null, null, summary, queryOptions, vClient);
    }

    /**
     * Convert the vsphere datastore objects in a vsphere server into the REST
     * response of a collection of datastore resources in JSON format.
     * 
     * @param vClient the vsphere client
     * @param vsphereId the vsphere id
     * @param queryOptions the base query options
     * @param vsphereDatastores the list of vsphere datastores
     * @return JSON node.
     */
    public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions,
                               List<VsphereDatastore> vsphereDatastores)
    {
        // The caller's list is assembled as given, with summary off and no datacenter.
        return buildDatastoresResource(vsphereDatastores, vsphereId, null, null, null, false, queryOptions, vClient);
    }

    /**
     * Convert the vsphere datastore objects in a vsphere server into the REST
     * response of a collection of datastore resources in JSON format.
     * 
     * @param vClient the vsphere client
     * @param vsphereId the vsphere id
     * @param queryOptions the base query options
     * @return JSON node.
     */
    public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions)
    {
        List<VsphereDatastore> vsphereDatastores = vClient.getVsphereProvider().getDatastores(vClient);
        
        return buildDatastoresResource(vsphereDatastores, vsphereId, 
                                       null, null, null, false, queryOptions, vClient);
    }

    /**
     * Convert the vsphere datastore objects (with criteria) into the REST
     * response of a collection of datastore resources in JSON format.
     * 
     * @param vClient the vsphere client
     * @param caseSensitive if the search for "equals" operator case-sensitive
     * @param searchParams the map of search parameters
     * @param queryOptions the base query options
     * @return JSON node.
     */
    public JsonNode toResource(VsphereClient vClient, boolean caseSensitive, Map<String, Object> searchParams,
                               BaseQueryOptions queryOptions) 
    {
           // A catalog search is not tied to one server, so vsphereId is null. Each entry takes
           // its own server id, and the collection gets the generic vsphere links.
           List<VsphereDatastore> vsphereDatastores = vClient.getVsphereProviderCatalog().
                                                      searchDatastores(vClient, caseSensitive, searchParams);
           
           return buildDatastoresResource(vsphereDatastores, null, null, null, null, false, queryOptions, vClient);
    }
    
    /**
     * Convert the vsphere datastore objects in a folder into the REST
     * response of a collection of datastore resources in JSON format.
     * 
     * @param vClient the vsphere client
     * @param vsphereId the vsphere id
     * @param folderId the folder id
     * @param queryOptions the base query options
     * @param vsphereDatastores the list of vsphere datastores
     * @return JSON node.
     */
     public JsonNode toResourceByFolder(VsphereClient vClient, String vsphereId, 
                                        String folderId, BaseQueryOptions queryOptions, 
                                        List<VsphereDatastore> vsphereDatastores)
     {
         // With the folder name and id both set, the links take the form
         // /{vsphereId}/folder/{folderId}/datastore.
         return buildDatastoresResource(vsphereDatastores, 
                                        vsphereId, null, FOLDER, folderId, false, queryOptions, vClient);
     }
    
     /**
      * Convert the vsphere datastore objects in a folder into the REST
      * response of a collection of datastore resources  in JSON format.
      * 
      * @param vClient the vsphere client
     * @param vsphereId the vsphere id
     * @param folderId the folder id
     * @param queryOptions the base query options
     * @return JSON node.
     */
    public JsonNode toResourceByFolder(VsphereClient vClient, String vsphereId, 
                                       String folderId, BaseQueryOptions queryOptions) 
    {
        List<VsphereDatastore> vsphereDatastores = 
                               vClient.getVsphereProvider().getFolderDatastoresById(vClient, folderId);
        return buildDatastoresResource(vsphereDatastores, 
                                       vsphereId, null, FOLDER, folderId, false, queryOptions, vClient);
    }
    
    /**
     * Convert the vsphere datastore objects in a vapp into the REST
     * response of a collection of datastore resources in JSON format.
     * 
     * @param vClient the vsphere client
     * @param vsphereId the vsphere id
     * @param id the vapp id
     * @param queryOptions the base query options
     * @return JSON node.
     */
    public JsonNode toResourceByVapp(VsphereClient vClient, String vsphereId, 
                                     String id, BaseQueryOptions queryOptions)
    {
         List<VsphereDatastore> vsphereDatastores = 
                                vClient.getVsphereProvider().getVappDatastoresById(vClient, id);
         
         return buildDatastoresResource(vsphereDatastores, 
                                        vsphereId, null, VAPP, id, false, queryOptions, vClient);
    }

    /**
     * Convert the vsphere datastore objects in a resource pool into the REST
     * response of a collection of datastore resources in JSON format.
     * 
     * @param vClient the vsphere client
     * @param vsphereId the vsphere id
     * @param id the resource pool id
     * @param summary true if the summary version requested
     * @param queryOptions the base query options
     * @return JSON node.
     */
     public JsonNode toResourceByRespool(VsphereClient vClient, String vsphereId, 
                                         String id, boolean summary, BaseQueryOptions queryOptions) 
    {
          // summary goes both to the provider and to assembly, so the fetched data and the entry
          // form match.
          List<VsphereDatastore> vsphereDatastores = vClient.getVsphereProvider().
                                                     getRespoolDatastoresById(vClient, id, summary);

          return buildDatastoresResource(rbac.filterDatastores(vsphereDatastores, vClient), 
                                         vsphereId, null, RESOURCEPOOL, id, summary, queryOptions, vClient);
     }
    
     /**
      * Convert the vsphere datastore objects in a VM into the REST
     * response of a collection of datastore resources in JSON format.
      * 
      * @param vClient the vsphere client
     * @param vsphereId the vsphere id
     * @param vmId the VM id
     * @param queryOptions the base query options
     * @return JSON node.
     */
    public JsonNode toResourceByVm(VsphereClient vClient, String vsphereId, String vmId, BaseQueryOptions queryOptions)
    {
        List<VsphereDatastore> vsphereDatastores = vClient.getVsphereProvider().getVmDatastoresById(vClient, vmId);
        
        return buildDatastoresResource(vsphereDatastores, 
                                       vsphereId, null, VM, vmId, false, queryOptions, vClient);
    }

    /**
     * Convert the vsphere datastore objects in an ESX server into the REST
     * response of a collection of resources in JSON format.
     * 
     * @param vClient the vsphere client
     * @param vsphereId the vsphere id
     * @param vsphereHostContainer the ESX host container
     * @param summary true if the summary version requested
     * @param queryOptions the base query options
     * @return JSON node.
     */
    public JsonNode toResourceByHost(VsphereClient vClient, String vsphereId, VsphereHostContainer vsphereHostContainer,
                                     boolean summary, BaseQueryOptions queryOptions) 
    {
       List<VsphereDatastore> vsphereDatastores = vClient.getVsphereProvider().
                  getHostDatastoresByHostContainer(vClient, vsphereHostContainer, summary);

       // Without a container there is no host id, so assocObjId is null. The links then fall back
       // to /{vsphereId}/datastore.
       if (vsphereHostContainer != null)
       {
           return buildDatastoresResource(vsphereDatastores, vsphereId, null,
                   HOST, vsphereHostContainer.getVsphereHost().getId(), summary, queryOptions, vClient);
       }
       else
       {
           return buildDatastoresResource(vsphereDatastores, vsphereId, null,
                   HOST, null, summary, queryOptions, vClient);
       }
    }
    
    /**
     * Convert the vsphere datastore objects in a cluster into the REST
     * response of a collection of datastore resources in JSON format.
     * 
     * @param vClient the vsphere client
     * @param vsphereId the vsphere id
     * @param clusterId the cluster id
     * @param summary true if the summary version requested
     * @param queryOptions the base query options
     * @return JSON node.
     */
    public JsonNode toResourceByCluster(VsphereClient vClient, String vsphereId, String clusterId, 
                                        boolean summary, BaseQueryOptions queryOptions)
    {
         List<VsphereDatastore> vsphereDatastores = vClient.getVsphereProvider().
                 getClusterDatastoresById(vClient, clusterId, summary);

         return buildDatastoresResource(vsphereDatastores, vsphereId, null, 
                 CLUSTER, clusterId, summary, queryOptions, vClient);
    }
    
    /**
     * Convert vsphere datastores in a datastore cluster into the REST
     * response of a collection of datastore resources in JSON format.
     * 
     * @param vClient the vsphere client
     * @param vsphereId the vsphere id
     * @param dscId the dscluster id
     * @param queryOptions the base query options
     * @return JSON node.
     */  
     public JsonNode toResourceByDRS(VsphereClient vClient, String vsphereId, 
                                     String dscId, BaseQueryOptions queryOptions)
     {
          List<VsphereDatastore> vsphereDatastores = vClient.getVsphereProvider().getDatastoresOfDRS(vClient, dscId);

          // "datastorecluster" is used directly as the URL step. The list is RBAC-filtered first.
          return buildDatastoresResource(rbac.filterDatastores(vsphereDatastores, vClient), 
                                         vsphereId, null, "datastorecluster", dscId, false, queryOptions, vClient);
     }

    /**
      * Make REST response for a list of vsphere datastores.
      * 
      * @param vsphereDatastores the list of the vsphere datastores
      * @param vsphereId the vsphere Id
      * @param datacenterId the datacenter Id
     * @param assocObjName the associated object name
     * @param assocObjId the associated object Id
     * @param summary true if summary listing needed
     * @param queryOptions the base query options
     * @param vClient the vsphere client
     * @return JSON node.
     */
    private JsonNode buildDatastoresResource(List<VsphereDatastore> vsphereDatastores, String vsphereId,
                                             String datacenterId, String assocObjName, String assocObjId,
                                             boolean summary, BaseQueryOptions queryOptions, VsphereClient vClient) 
    {
        // Holds one entry per input datastore. An empty input list still yields a collection with
        // links.
        List<DatastoreResource> resources = new ArrayList<DatastoreResource>();
 
        for (VsphereDatastore vsphereDatastore : vsphereDatastores) 
        {   
            // Reset for each datastore, so one datastore's fallback does not carry over to the
            // next.
            String dsDatacenterId = datacenterId;
            // for vsphere datastore to find its serverId
            String serverId = (vsphereId != null) ? vsphereId : vsphereDatastore.getVsphereId();
            // The datacenter is chosen in this order: the caller's id, then the datastore's own,
            // then Constants.UNKNOWN. The full entry therefore never receives a null datacenter.
            if (dsDatacenterId == null) {
                dsDatacenterId = vsphereDatastore.getDatacenterId();
                if (dsDatacenterId == null) {
                    dsDatacenterId = Constants.UNKNOWN;
                }
            }
            // Summary entries take only the server id. The datacenter resolved above is not used,
            // and no RBAC path is computed.
            if (summary) {
                resources.add(datastoreResourceAssembler.toSummaryResource(vsphereDatastore, serverId));
                continue;
            }
            resources.add(datastoreResourceAssembler.toResource(vsphereDatastore, serverId, dsDatacenterId, queryOptions, 
                                                                rbac.toRbacPath(vsphereDatastore, serverId)));
        }      

        BaseResourceLinks linksWrappered = null;
        // A non-null vsphereId means the list belongs to one server. A null one, as in catalog
        // search, gets the generic vsphere collection links.
        if (vsphereId != null)
        {
            DatastoresResourceLinks links = new DatastoresResourceLinks(vsphereId, queryOptions);
            // The association form needs both name and id. For example, folder "f1" on vsphere
            // "v1" gives self /v1/folder/f1/datastore and up /v1/folder/f1. Otherwise the
            // datacenter form is used.
            if (assocObjName != null && assocObjId != null)
            {
                links.buildLinks(vsphereId, assocObjName, assocObjId, queryOptions);
            }   
            else 
            {
                // Uses the caller's datacenterId, not the per-datastore fallback, so UNKNOWN never
                // reaches the collection links. A null id gives self /v1/datastore.
                links.buildLinks(vsphereId, datacenterId, queryOptions);
            }  
            linksWrappered = links;
        }
        else 
        {
           VspheresResourceLinks links = new VspheresResourceLinks(null, queryOptions); 
           links.buildLinks(queryOptions);
           linksWrappered = links;
        }
        
        CollectionResource<DatastoreResource> resource = ResourceUtility.buildCollectionResource(resources, linksWrappered,
                                                                               queryOptions, VsphereController.class);
       
        // Serialized through this class's mapper, so the mix-in and the NON_NULL rule apply.
        return mapper.valueToTree(resource);
    }
}
