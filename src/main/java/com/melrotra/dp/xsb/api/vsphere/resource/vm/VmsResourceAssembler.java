/*
 * Produces JSON collection documents of virtual machines. The public overloads either fetch VMs by
 * host container, whole inventory, catalog search, name and OS filter, datastore, datacenter,
 * vApp, resource pool, folder, virtual disk or cluster, or accept a ready list; all of them funnel
 * into buildVmsResource. That method converts each non-null VM through the injected single-VM
 * assembler with an RBAC path and applies an optional hasCredentials filter. It then chooses
 * per-server VM-list links when a vSphere id is known, or top-level vSphere links otherwise. Only
 * the datacenter, vApp, virtual disk and cluster paths pass their lists through the RBAC filter
 * before conversion. The mapper from init serializes the result using VmsResourceNameMixIn.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereVmSearchParams;
import com.melrotra.dp.xsb.api.vsphere.resource.VspheresResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereProviderHelper;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHostContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VmsResourceAssembler {

    /**
     * These names become the path segment for listings by an associated object. For example,
     * DATASTORE with id "d1" yields a self link of .../{vsphereId}/datastore/d1/vm.
     */
    private final String DATASTORE = "datastore";
    private final String DATACENTER = "datacenter";
    private final String VAPP = "vapp";
    private final String RESOURCEPOOL = "resourcepool";
    private final String FOLDER = "folder";
    private final String VDISK = "vdisk";
    private final String CLUSTER = "cluster";

    @Autowired
    private VmResourceAssembler vmResourceAssembler;

    @Autowired
    private VsphereRbac rbac;

    private ObjectMapper mapper;

    @PostConstruct
    private void init() {
        mapper = new ObjectMapper();
        mapper.addMixIn(CollectionResource.class, VmsResourceNameMixIn.class);
    }

    /**
     * The provider is called even when the host container is null; only the host id depends on it.
     * With a container, its host id is forced onto every VM and the links point under that host.
     * Without one, each VM keeps its own host id and the links describe the server's whole VM
     * list.
     */
    public JsonNode toResource(VsphereClient vClient, String vsphereId, VsphereHostContainer vsphereHostContainer,
                               BaseQueryOptions queryOptions, boolean includeGuestInfo) {
        List<VsphereVm> vms = vClient.getVsphereProvider()
                .getHostVmsByHostContainer(vClient, vsphereHostContainer, includeGuestInfo);
        if (vsphereHostContainer != null) {
            // Requires getVsphereHost() to be non-null whenever a container is given.
            return buildVmsResource(vClient, vms, vsphereId, vsphereHostContainer.getVsphereHost().getId(), queryOptions);
        } else {
            return buildVmsResource(vClient, vms, vsphereId, null, queryOptions);
        }
    }

    /**
     * Wraps a list the caller already fetched; no RBAC filtering is applied here.
     */
    public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions, List<VsphereVm> vms) {
        return buildVmsResource(vClient, vms, vsphereId, null, queryOptions);
    }

    /**
     * Search results are passed with a null vsphereId. buildVmsResource therefore takes each VM's
     * own vSphere id and attaches top-level vSphere links instead of per-server VM-list links.
     */
    public JsonNode toResource(VsphereClient vClient, boolean caseSensitive, Map<String,Object> searchParams, BaseQueryOptions queryOptions) {
        List<VsphereVm> vms = vClient.getVsphereProviderCatalog().searchVms(vClient, caseSensitive, searchParams);
        return buildVmsResource(vClient, vms, null, null, queryOptions);
    }

    /**
     * Loads every VM from the catalog and keeps, in order, those whose name matches via
     * VsphereProviderHelper and whose guest OS name passes isOsMatch. params must be non-null.
     */
    public JsonNode toResource(VsphereClient vClient, String vsphereId, VsphereVmSearchParams params, BaseQueryOptions queryOptions) {
        List<VsphereVm> vms = vClient.getVsphereProvider().getVmsFromCatalog(vClient);
        List<VsphereVm> matchedVms = new ArrayList<VsphereVm>();
        for(VsphereVm vm : vms) {
            //skip vms whose name or OS type doesn't match
            if(!VsphereProviderHelper.isNameMatch(vm.getName(), params.getName())) continue;
            if(!isOsMatch(vm.getGuestFullName(), params.getOsType())) continue;

            matchedVms.add(vm);
        }
        return buildVmsResource(vClient, matchedVms, vsphereId, null,queryOptions);
    }

    /**
     * A null, empty or "all" pattern (any case) matches everything, including VMs with no guest
     * name. Otherwise the guest full name must start with the pattern, case-sensitively: pattern
     * "abc" matches "abc def" but "ABC" does not, and a null name never matches.
     */
    private boolean isOsMatch(String os, String pattern) {
        boolean bRet = false;
        if(pattern == null || pattern.isEmpty()) {
            bRet = true;
        } else {
            if(pattern.equalsIgnoreCase("all")) {
                bRet = true;
            } else {
                if(os == null) {
                    bRet = false;
                } else {
                    bRet = os.startsWith(pattern);
                }
            }
        }
        return bRet;
    }


    /**
     * Whole-inventory listing straight from the provider, without the RBAC filter.
     */
    public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions) {
        List<VsphereVm> vms = vClient.getVsphereProvider().getVms(vClient);
        return buildVmsResource(vClient, vms, vsphereId, null,queryOptions);
    }

    /**
     * Passing DATASTORE and the id makes the links .../{vsphereId}/datastore/{datastoreId}/vm with
     * up at the datastore. The same id also reaches each VM resource as its associated-object id.
     */
    public JsonNode toResourceByDatastore(VsphereClient vClient, String datastoreId, String vsphereId, BaseQueryOptions queryOptions) {
        List<VsphereVm> vms = vClient.getVsphereProvider().getDatastoreVmsById(vClient, datastoreId);
        return buildVmsResource(vClient, vms, vsphereId, null, DATASTORE, datastoreId, queryOptions);
    }

    /**
     * The datastore id is read from the container, so the container and its datastore must be
     * non-null.
     */
    public JsonNode toResourceByDatastore(VsphereClient vClient, VsphereDatastoreContainer vsphereDatastoreContainer,
                                          String vsphereId, BaseQueryOptions queryOptions, boolean includeGuestInfo) {
        List<VsphereVm> vms = vClient.getVsphereProvider()
                .getDatastoreVmsByDatastoreContainer(vClient, vsphereDatastoreContainer, includeGuestInfo);
        return buildVmsResource(vClient, vms, vsphereId, null, DATASTORE, vsphereDatastoreContainer.getVsphereDatastore().
                getId(), queryOptions);
    }

    /**
     * The RBAC filter runs before conversion, so VMs it removes are never converted or counted.
     */
    public JsonNode toResourceByDatacenter(VsphereClient vClient, String datacenterId, String vsphereId,
                                           BaseQueryOptions queryOptions, boolean includeGuestInfo) {
        VsphereProvider provider = vClient.getVsphereProvider();
        List<VsphereVm> vms = provider.getDatacenterVmsById(vClient, datacenterId, includeGuestInfo);
        return buildVmsResource(vClient, rbac.filterVsphereVMs(vms, vClient), vsphereId, null, DATACENTER, datacenterId,
                queryOptions);
    }

    public JsonNode toResourceByVapp(VsphereClient vClient, String vsphereId, String vappId, BaseQueryOptions queryOptions,
                                     boolean includeGuestInfo) {
        List<VsphereVm> vms = vClient.getVsphereProvider().getVappVmsById(vClient, vappId, includeGuestInfo);
        return buildVmsResource(vClient, rbac.filterVsphereVMs(vms, vClient), vsphereId, null, VAPP, vappId, queryOptions);
    }

    /**
     * Same link layout as the fetching overload below, but uses the caller's list and applies no
     * RBAC filtering.
     */
    public JsonNode toResourceByRespool(VsphereClient vClient, String vsphereId, String respoolId, BaseQueryOptions queryOptions, List<VsphereVm> vms) {
        return buildVmsResource(vClient, vms, vsphereId, null, RESOURCEPOOL, respoolId, queryOptions);
    }

    public JsonNode toResourceByRespool(VsphereClient vClient, String vsphereId, String respoolId, BaseQueryOptions queryOptions) {
        List<VsphereVm> vms = vClient.getVsphereProvider().getRespoolVmsById(vClient, respoolId);
        return buildVmsResource(vClient, vms, vsphereId, null, RESOURCEPOOL, respoolId, queryOptions);
    }
    
    public JsonNode toResourceByFolder(VsphereClient vClient, String vsphereId, String folderId, BaseQueryOptions queryOptions) {
        List<VsphereVm> vms = vClient.getVsphereProvider().getFolderVmsById(vClient, folderId);
        return buildVmsResource(vClient, vms, vsphereId, null, FOLDER, folderId, queryOptions);
    }

    /**
     * Same as the overload above, but with a caller-supplied list, so nothing is fetched from the
     * provider.
     */
    public JsonNode toResourceByFolder(VsphereClient vClient, String vsphereId, String folderId, BaseQueryOptions queryOptions, List<VsphereVm> vms) {
        return buildVmsResource(vClient, vms, vsphereId, null, FOLDER, folderId, queryOptions);
    }

    public JsonNode toResourceByVdisk(VsphereClient vClient, String vsphereId, String vdiskId, BaseQueryOptions queryOptions,
                                      boolean includeGuestInfo) {
        List<VsphereVm> vms = vClient.getVsphereProvider().getVirtualDiskVmsById(vClient, vdiskId, includeGuestInfo);
        return buildVmsResource(vClient, rbac.filterVsphereVMs(vms, vClient),vsphereId, null, VDISK, vdiskId,
                queryOptions);
    }

    public JsonNode toResourceByCluster(VsphereClient vClient, String vsphereId, String clusterId,
                                        BaseQueryOptions queryOptions, boolean includeGuestInfo) {
        List<VsphereVm> vms = vClient.getVsphereProvider().getClusterVmsById(vClient, clusterId, includeGuestInfo);
        return buildVmsResource(vClient, rbac.filterVsphereVMs(vms, vClient), vsphereId, null, CLUSTER, clusterId, queryOptions);
    }

    /**
     * Builds one VM resource outside any collection. The host id is passed as null, datastoreId
     * fills the associated-object slot, and the RBAC path is computed for the given vSphere id.
     */
    public VmResource buildVmResource (VsphereClient vClient, VsphereVm vm, String vsphereId, String datastoreId, 
            BaseQueryOptions queryOptions) {
        return vmResourceAssembler.toResource (vClient, vm, vsphereId, null, queryOptions, datastoreId, 
                rbac.toRbacPath(vm, vsphereId, vClient));
    }

    /**
     * Without an associated object, links fall back to the host-based or plain server VM-list
     * shape.
     */
    private JsonNode buildVmsResource (VsphereClient vClient, List<VsphereVm> vms, String vsphereId, String hostId,
                                       BaseQueryOptions queryOptions) {
        return buildVmsResource(vClient, vms, vsphereId, hostId, null, null, queryOptions);
    }

    private JsonNode buildVmsResource (VsphereClient vClient, List<VsphereVm> vms, String vsphereId, String hostId,
                                       String assocObjName, String assocObjId, BaseQueryOptions queryOptions) {
        List<VmResource> resources = new ArrayList<>();
        // A null value from the query options means no credentials filtering is applied.
        String hasCredentialsFilter = VsphereProviderHelper.getFilterPropertyFromQueryOptions(queryOptions, "hasCredentials");
        for(VsphereVm vm : vms) {
            if(vm != null) {
                // When the listing spans servers (vsphereId null), each VM's own vSphere id is
                // used for its resource and RBAC path.
                String serverId = (vsphereId != null) ? vsphereId : vm.getVsphereId();
                //fall back to the vm's own host, or to a placeholder when it has none
                String vmHostId = (hostId != null) ? hostId : vm.getHostId();
                // Substituting "unknown" keeps a null host id from reaching the VM assembler. The
                // links below still use the hostId argument, not these per-VM values.
                if(vmHostId == null) {
                    vmHostId = "unknown";
                }
                VmResource resource = vmResourceAssembler.toResource(vClient, vm, serverId, vmHostId, queryOptions,
                        assocObjId, rbac.toRbacPath(vm, serverId, vClient));

                // A VM is dropped only when the filter is "true" (any case) and it has no
                // credentials, or "false" and it has them. For example, filter "TRUE" with
                // hasCredentials false makes the first clause true, so the VM is excluded. Any
                // other filter value keeps every VM, and conversion happens before this check even
                // for dropped VMs.
                if(!((hasCredentialsFilter != null && hasCredentialsFilter.equalsIgnoreCase("true") && !resource.isHasCredentials()) ||
                        (hasCredentialsFilter != null && hasCredentialsFilter.equalsIgnoreCase("false") && resource.isHasCredentials()))) {
                   resources.add(resource);
                }
            }
        }
        BaseResourceLinks linksWrappered = null;
        if(vsphereId != null) {
            VmsResourceLinks links = new VmsResourceLinks(vsphereId, queryOptions);
            // Associated-object links need both name and id. Otherwise the host-based shape is
            // used, and a null hostId gives the plain .../{vsphereId}/vm list.
            if(assocObjName != null && assocObjId != null) {
                links.buildLinks(vsphereId, assocObjName, assocObjId, queryOptions);
            } else {
                // This two-argument overload builds the links with null query options, unlike the
                // associated-object branch, which passes queryOptions.
                links.buildLinks(vsphereId, hostId);
            }
            linksWrappered = links;
        } else {
            // Without a server id, the top-level vSphere links are built with a null id and the
            // query options.
            VspheresResourceLinks links = new VspheresResourceLinks(null, queryOptions);
            links.buildLinks(queryOptions);
            linksWrappered = links;
        }
        // The utility combines the filtered resources and the chosen links; the mix-in-configured
        // mapper then turns them into a tree.
        CollectionResource<VmResource> resource = ResourceUtility.buildCollectionResource(resources, linksWrappered,
                queryOptions, VsphereController.class);

        return mapper.valueToTree(resource);
    }

}
