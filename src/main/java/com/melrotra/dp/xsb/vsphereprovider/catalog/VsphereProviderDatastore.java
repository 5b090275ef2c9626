/*
 * Turns catalog records into VsphereDatastore and VsphereDatastoreCluster objects for a vSphere
 * client, reading them through VsphereCatalogRestClient and mapping their property maps.
 * buildVsphereDatastore is the shared mapper that most datastore lookups end in. Listing lookups
 * keep only records whose providerUniqueId equals the client's system id. Association lookups
 * resolve session ids and send non-datastore arguments through VsphereProviderVm to collect
 * datastore keys, then query the catalog by key. VM lookups walk a datastore's catalog links
 * recursively and build child entities through VsphereProviderFolder.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.Datastore;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ManagedEntity;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ObjectWithLink;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAssociatedArgs;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreCluster;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreHostMountInfo;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

public class VsphereProviderDatastore {

    @Autowired
    VsphereCatalogRestClient catalogRestClient;
    @Autowired
    private VsphereProviderVm vsphereProviderVm;

    @Autowired
    private VsphereProviderFolder vsphereProviderFolder;

    /**
     * Expects the record to carry "summary" and "protectionInfo" maps, because both are
     * dereferenced without a null check. "hostInfo" may be absent, but each of its entries must
     * carry a "mountInfo" map. The datacenter arguments are copied as given, and every caller in
     * this class passes null for all three.
     */
    private static VsphereDatastore buildVsphereDatastore(Map<String, Object> catObjProperties, String datacenterName,
            String datacenterPath, String datacenterId) {
        VsphereDatastore vsphereDatastore = ResourceUtility.buildResourceFromDomainObject(catObjProperties,
                VsphereDatastore.class);
        List<Map<String, Object>> dsHosts = (List<Map<String, Object>>) catObjProperties.get("hostInfo");
        Map<String, Object> summary = (Map<String, Object>) catObjProperties.get("summary");
        Map<String, Object> info = (Map<String, Object>) catObjProperties.get("Info");
        Map<String, Object> protectionInfo = (Map<String, Object>) catObjProperties.get("protectionInfo");

        // id is separated from properties, we have to assign it explicitly
        vsphereDatastore.setId((String) catObjProperties.get("pk"));
        vsphereDatastore.setName((String) summary.get("name"));
        vsphereDatastore.setType((String) summary.get("type"));
        vsphereDatastore.setProperties(catObjProperties);

        // When the flag is absent, the datastore keeps its default value, which also avoids
        // unboxing a null Boolean.
        Object multipleHostAccess = summary.get("multipleHostAccess");
        if (multipleHostAccess != null) {
            vsphereDatastore.setMultipleHostAccess((Boolean) multipleHostAccess);
        }
        vsphereDatastore.setUrl((String) summary.get("url"));

        // This fills the id only when the generic property mapping left it unset, deriving it from
        // the record's metadataPath.
        if (vsphereDatastore.getVsphereId() == null) {
            String metadataPath = (String) catObjProperties.get("metadataPath");
            String vsphereId = VsphereProviderUtils.getVsphereIdFromMetadataPath(metadataPath);
            vsphereDatastore.setVsphereId(vsphereId);
        }

        // A record without hostInfo gets an empty mount list rather than null.
        List<VsphereDatastoreHostMountInfo> vsphereDatastoreHosts = new ArrayList<>();
        if (dsHosts != null) {
            for (Map<String, Object> dsHost : dsHosts) {
                VsphereDatastoreHostMountInfo vsphereDatastoreHost = new VsphereDatastoreHostMountInfo();
                Map<String, Object> dsHostMount = (Map<String, Object>) dsHost.get("mountInfo");
                vsphereDatastoreHost.setAccessible((Boolean) dsHostMount.get("accessible"));
                vsphereDatastoreHost.setAccessMode((String) dsHostMount.get("accessMode"));
                vsphereDatastoreHost.setMounted((Boolean) dsHostMount.get("mounted"));
                vsphereDatastoreHost.setPath((String) dsHostMount.get("path"));
                vsphereDatastoreHosts.add(vsphereDatastoreHost);
            }
        }
        vsphereDatastore.setDatastoreHostMountInfo(vsphereDatastoreHosts);
        vsphereDatastore.setInfo(VsphereProviderUtils.convertObjectToMap(info));
        vsphereDatastore.setDatacenterName(datacenterName);
        vsphereDatastore.setDatacenterPath(datacenterPath);
        vsphereDatastore.setDatacenterId(datacenterId);
        // The destination id is set only when the key exists. A key that is present but has a null
        // value still sets null.
        if (protectionInfo.containsKey("destinationPk")) {
            vsphereDatastore.setDestDatastoreId((String) protectionInfo.get("destinationPk"));
        }

        return vsphereDatastore;
    }

    /**
     * Shortcut with no datacenter details, used where a bare property map is at hand: the
     * where-query results and the datastores of a cluster.
     */
    static VsphereDatastore build(Map<String, Object> catObjProperties) {
        return buildVsphereDatastore(catObjProperties, null, null, null);
    }

    public List<VsphereDatastore> getDatastores(VsphereClient vClient) {
        List<VsphereDatastore> vsphereDatastores = new ArrayList<VsphereDatastore>();
        List<ObjectWithLink> objs = catalogRestClient.getObjectsSelf(vClient, "datastore");
        String systemId = vClient.getSystemId();
        // we only need to return datastores of its owned enviroment, and discard datastores copied from other vSphere sites.
        for (ObjectWithLink obj : objs) {
            // Records with no providerUniqueId are dropped as well. systemId must be non-null
            // here, whereas searchDatastores skips this check when it is null.
            if (!systemId.equals(obj.getProperties().get("providerUniqueId"))) {
                continue;
            }
            vsphereDatastores.add(buildVsphereDatastore(obj.getProperties(), null, null, null));
        }
        return vsphereDatastores;
    }

    public VsphereDatastore getDatastoreById(VsphereClient vClient, String id) {
        ObjectWithLink catObj = catalogRestClient.getObjectSelf(vClient, "datastore", id);
        return buildVsphereDatastore(catObj.getProperties(), null, null, null);
    }

    /**
     * Reads the datastores associated with one VM through the VM's catalog associations. The
     * property maps of the returned objects are changed in place.
     */
    public List<VsphereDatastore> getVmDatastoresById(VsphereClient vClient, String vmId) {
        List<VsphereDatastore> vsphereDatastores = new ArrayList<VsphereDatastore>();
        List<ObjectWithLink> datastores = catalogRestClient.getObjectAssocsWithLinks(vClient, "vm", vmId,
                "datastore");
        for (ObjectWithLink ds : datastores) {
            // A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
            ds.getProperties().put("pk", ds.getProperties().get("primaryKey"));
            // buildVsphereDatastore takes the id from "pk", so the copy above must run first or
            // the datastore id would stay null.
            vsphereDatastores.add(buildVsphereDatastore(ds.getProperties(), null, null, null));
        }
        return vsphereDatastores;
    }

    /**
     * @param clientSessionId
     *            the cient session Id to use
     * @param args
     *            an array of <code>VsphereAssociatedArgs</code> objects
     * @return List of VsphereDatastore
     * 
     */
    public List<VsphereDatastore> getDatastoresAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {
        // Arguments with no session id are skipped. A session id of "0" is replaced by the latest
        // session the catalog knows for that type and id. Datastore arguments go straight into
        // ids. Any other type gets the resolved session written back into the caller's argument
        // object and is queued for a VM lookup. Example: [DATASTORE d1 session "5", VM v1 session
        // "0"] puts ("5", d1), while v1 is resolved to its latest session and looked up below.
        List<VsphereAssociatedArgs> indirect = new ArrayList<VsphereAssociatedArgs>();
        SessionAndObjectMap ids = new SessionAndObjectMap();
        // datastore arguments are looked up directly, all others through the datastores of their associated VMs
        for (VsphereAssociatedArgs arg : args) {
            if (arg.getSessionId() != null) {
                String sessionId = null;
                if (arg.getSessionId().equals("0")) {
                    sessionId = catalogRestClient.getLatestSessionId(clientSessionId, arg.getType().toString(), arg.getId());
                } else {
                    sessionId = arg.getSessionId();
                }

                if (arg.getType() == VsphereAssociatedArgs.Type.DATASTORE) {
                    ids.put(sessionId, arg.getId());
                } else {
                    arg.setSessionId(sessionId);
                    indirect.add(arg);
                }
            }
        }

        if (!indirect.isEmpty()) {
            List<VsphereVm> vms = vsphereProviderVm.getVMsAssociated(clientSessionId,
                    indirect.toArray(new VsphereAssociatedArgs[indirect.size()]));
            for (VsphereVm vm : vms) {
                // A VM adds its datastore keys under the sessionId stored in its own properties;
                // VMs lacking keys, properties or that sessionId add nothing.
                if ((vm.getDataStorePks() != null) && (vm.getProperties() != null)) {
                    Object sessionId = vm.getProperties().get("sessionId");
                    if (sessionId != null) {
                        for (String pk : vm.getDataStorePks())
                            ids.put(sessionId.toString(), pk);
                    }
                }
            }
        }

        // ids may be empty here if no argument qualified; it is still passed on to the query.
        return getDatastoresAssociatedImpl(clientSessionId, ids);
    }

    /**
     * Runs one catalog "where" query on pk over the collected session and key pairs. Result nodes
     * without "properties" are skipped, and the rest are converted to maps and built without
     * datacenter details.
     */
    private List<VsphereDatastore> getDatastoresAssociatedImpl(String clientSessionId, SessionAndObjectMap ids) {
        List<JsonNode> nodes = catalogRestClient.where(clientSessionId, "datastore",
                "pk", ids);
        List<VsphereDatastore> all = new ArrayList<VsphereDatastore>();
        for (JsonNode node : nodes) {
            JsonNode propertiesNode = node.get("properties");
            if (propertiesNode == null) {
                continue;
            }
            Map<String, Object> properties = ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
            VsphereDatastore item = build(properties);
            all.add(item);
        }
        return all;
    }

    public List<VsphereVm> getDatastoreVmsById(VsphereClient vClient, String datastoreId) {
        return getAllDatastoreVmsById(vClient, datastoreId);
    }

    /**
     * Recursively gathers the VMs under a datastore: VirtualMachine children are built as VMs, and
     * DataStore children are descended into with the same method. The type match is exact and
     * case-sensitive, so a child whose type is spelled any other way is ignored.
     */
    private List<VsphereVm> getAllDatastoreVmsById(VsphereClient vClient, String datastoreId) {
        List<VsphereVm> vsphereVms = new ArrayList<VsphereVm>();

        Datastore datastore = getDatastoreEntityById(vClient, datastoreId);
        ManagedEntity childEntities[] = getDataStoreChildEntities(vClient, datastore);

        for (ManagedEntity childEntity : childEntities) {

            if (childEntity.getMorType().equals("VirtualMachine")) {
                VsphereVm vsphereVm = vsphereProviderVm.buildVm(childEntity.getProperties());
                vsphereVms.add(vsphereVm);
            }
            // if children are still datastores
            else if (childEntity.getMorType().equals("DataStore")) {
                List<VsphereVm> vsVms = getAllDatastoreVmsById(vClient, childEntity.getId());
                vsphereVms.addAll(vsVms);
            }
        }
        return vsphereVms;

    }

    private Datastore getDatastoreEntityById(VsphereClient vClient, String datastoreId) {
        ObjectWithLink catObj = catalogRestClient.getObjectSelf(vClient, "datastore", datastoreId);
        Datastore dataStore = new Datastore();
        dataStore.setId(datastoreId);
        dataStore.setName((String) catObj.getProperties().get("name"));
        dataStore.setMorType("DataStore");
        dataStore.setParentFolderId((String) catObj.getProperties().get("parentFolderId"));
        dataStore.setMetadataPath((String) catObj.getProperties().get("metadataPath"));
        dataStore.setProperties(catObj.getProperties());

        return dataStore;
    }

    /**
     * Reads the datastore's own catalog object, then follows its "vm" link and then its
     * "datastore" link, VMs first. Each href passes through setFilterSessionIdToGreatThanZero
     * before the fetch. pkSet spans both links, so a key already taken from the VM link is not
     * added again from the datastore link. Every node must carry properties.pk, since get returns
     * null for a missing field and asText would then fail.
     */
    private ManagedEntity[] getDataStoreChildEntities(VsphereClient vClient, Datastore datastore) {
        List<ManagedEntity> mes = new ArrayList<>();
        Set<String> pkSet = new HashSet<>();
        String sessionId = vClient.getSessionId();
        String objType = "datastore";

        ObjectWithLink object = catalogRestClient.getObjectSelf(vClient, objType, datastore.getId());
        Map<String, Link> links = object.getLinks();

        // if there are vms related to current object, then retrieve them and put them into mes
        Link assocLink = links.get("vm");
        // A missing link adds nothing, so a datastore without links yields an empty array and the
        // recursion stops there.
        if (assocLink != null) {
            String hrefLink = assocLink.getHref();
            hrefLink = VsphereProviderUtils.setFilterSessionIdToGreatThanZero(hrefLink);
            List<JsonNode> nodes = catalogRestClient.getObjectChildrenJsonNode(hrefLink, sessionId);
            for (JsonNode node : nodes) {
                // VM nodes are kept only when isSuccessfullyProtected accepts them; datastore
                // nodes below are not filtered this way.
                if (!VsphereProviderUtils.isSuccessfullyProtected(node)) {
                    continue;
                }
                String pk = node.path("properties").get("pk").asText();
                if (!pkSet.contains(pk)) {
                    mes.add(vsphereProviderFolder.buildFolderEntity(node));
                    pkSet.add(pk);
                }
            }
        }

        // if there are datastores related to current object, then retrieve them and put them into mes
        Link assocLinkVapp = links.get("datastore");
        if (assocLinkVapp != null) {
            String hrefLink = assocLinkVapp.getHref();
            hrefLink = VsphereProviderUtils.setFilterSessionIdToGreatThanZero(hrefLink);
            List<JsonNode> nodes = catalogRestClient.getObjectChildrenJsonNode(hrefLink, sessionId);
            for (JsonNode node : nodes) {
                String pk = node.path("properties").get("pk").asText();
                if (!pkSet.contains(pk)) {
                    mes.add(vsphereProviderFolder.buildFolderEntity(node));
                    pkSet.add(pk);
                }
            }
        }

        return mes.toArray(new ManagedEntity[mes.size()]);
    }

    /**
     * Maps a storagepod folder record to a cluster. The name is set only when present, so a
     * missing name leaves the cluster's default. Datacenter id and path to root are both derived
     * from metadataPath.
     */
    private VsphereDatastoreCluster buildDS(Map<String, Object> catObjProperties) {
        String id = (String) catObjProperties.get("pk");
        String name = (String) catObjProperties.get("name");
        String parentFolderId = (String) catObjProperties.get("parentFolderId");
        String metadataPath = (String) catObjProperties.get("metadataPath");

        VsphereDatastoreCluster vsphereDsc = new VsphereDatastoreCluster();
        vsphereDsc.setId(id);
        if (name != null) {
            vsphereDsc.setName(name);
        }

        vsphereDsc.setParentFolderId(parentFolderId);

        String datacenterId = VsphereProviderUtils.getDatacenterIdFromMetadataPath(metadataPath);
        String pathToRoot = VsphereProviderUtils.getPathToRootFromMetadataPath(metadataPath);

        vsphereDsc.setDatacenterId(datacenterId);
        vsphereDsc.setPathToRoot(pathToRoot);

        return vsphereDsc;
    }

    public List<VsphereDatastoreCluster> getDatastoreClusters(VsphereClient vClient) {
        List<VsphereDatastoreCluster> vsphereDatastoreClusterss = new ArrayList<VsphereDatastoreCluster>();
        List<ObjectWithLink> objs = catalogRestClient.getObjectsSelf(vClient, "folder");
        String systemId = vClient.getSystemId();

        for (ObjectWithLink obj : objs) {
            if (systemId.equals(obj.getProperties().get("providerUniqueId"))) {
                // Only owned folders reach this test, and each must carry folderType, since equals
                // is called on the stored value.
                if (obj.getProperties().get("folderType")
                        .equals("storagepod")) {
                    vsphereDatastoreClusterss.add(buildDS(obj.getProperties()));
                }
            }
        }
        return vsphereDatastoreClusterss;
    }

    public VsphereDatastoreCluster getDatastoreCluster(VsphereClient vClient, String id) {
        // The folder type is not checked here, so any folder id is mapped as a cluster.
        ObjectWithLink obj = catalogRestClient.getObjectSelf(vClient, "folder", id);
        return buildDS(obj.getProperties());
    }

    /**
     * Lists the datastores of a storagepod folder by following its "datastore" link. Children
     * marked as CBT targets or protected by VMware CBT are skipped, repeated keys are dropped, and
     * the rest are built from their property maps.
     */
    public List<VsphereDatastore> getDatastoresOfDRS(VsphereClient vClient, String dscId) {
        List<VsphereDatastore> vsphereDatastores = new ArrayList<VsphereDatastore>();
        ObjectWithLink obj = catalogRestClient.getObjectSelf(vClient, "folder", dscId);

        List<ManagedEntity> mes = new ArrayList<>();
        Set<String> pkSet = new HashSet<>();
        String sessionId = vClient.getSessionId();

        Link assocLink = obj.getLinks().get("datastore");
        if (assocLink != null) {
            String hrefLink = assocLink.getHref();
            hrefLink = VsphereProviderUtils.setFilterSessionIdToGreatThanZero(hrefLink);
            List<JsonNode> nodes = catalogRestClient.getObjectChildrenJsonNode(hrefLink, sessionId);
            for (JsonNode node : nodes) {

                // toString renders a text node as JSON with its quotes, which is why the
                // comparison strings include them. A missing field never renders as that quoted
                // text, so datastores without these fields pass.
                if (node.path("properties").path("protectionInfo").path("resourceType").toString().equals("\"CBT_TARGET\"")
                        || node.path("properties").path("protectionInfo").path("protectionMethod").toString().equals("\"VMWARE_CBT\""))
                    continue;
                // Keys are compared as text, so the first node with a given pk wins and later
                // duplicates are dropped.
                String pk = node.path("properties").get("pk").asText();
                if (!pkSet.contains(pk)) {
                    String id = node.path("properties").get("pk").asText();
                    String name = node.path("properties").get("name").asText();
                    Datastore me = new Datastore();
                    me.setId(id);
                    me.setName(name);

                    Map<String, Object> properties = ResourceUtility.buildResourceFromDomainObject(node.get("properties"), Map.class);
                    me.setProperties(properties);
                    me.setMorType("Datastore");
                    mes.add(me);
                    pkSet.add(pk);
                }
            }
        }
        for (ManagedEntity childEntity : mes) {
            // Only the property map of the intermediate entity is used to build the result.
            VsphereDatastore vsphereDatastore = VsphereProviderDatastore.build(childEntity.getProperties());
            vsphereDatastores.add(vsphereDatastore);
        }
        return vsphereDatastores;

    }

    /**
     * Searches protected datastores by regular-expression filters built from searchParams, then
     * keeps one record per datastore key, the one with the newest protection time.
     */
    public List<VsphereDatastore> searchDatastores(VsphereClient vClient, boolean caseSensitive, Map<String, Object> searchParams) {
        List<VsphereDatastore> vsphereDatastores = new ArrayList<VsphereDatastore>();

        List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
        // Both existence filters are always sent, so only datastores with protectionInfo and a
        // recovery point can match.
        filters.add(new FilterWithOp("protectionInfo", "EXISTS", null));
        filters.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));

        for (Map.Entry<String, Object> entry : searchParams.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // Each value's toString is sent as the pattern as is, so regex metacharacters in it
            // take effect. The key "vsphereId", in any letter case, is sent as providerNodeId;
            // other keys go through unchanged.
            String pattern = caseSensitive ? "REGEX" : "REGEXCASEINSENSITIVE";
            if (entry.getKey().equalsIgnoreCase("vsphereId"))
                filters.add(new FilterWithOp("providerNodeId", pattern, entry.getValue().toString()));
            else
                filters.add(new FilterWithOp(entry.getKey(), pattern, entry.getValue().toString()));
        }
        String filterStr = FilterWithOp.toString(filters.toArray(new FilterWithOp[0]));
        List<ObjectWithLink> objs = catalogRestClient.getObjectsSelfWithFilter(vClient, "datastore",
                filterStr);
        String systemId = vClient.getSystemId();


        // we only need to return datastores of its owned enviroment, and discard datastores copied from other vSphere sites.
        // Also, we need to only return the latest protection entry.
        Map<String, ObjectWithLink> dssWithLatestProtectionTime = new HashMap<String, ObjectWithLink>();

        for (ObjectWithLink obj : objs) {
            // Unlike getDatastores, a null systemId turns off the ownership filter instead of
            // failing.
            if (systemId != null && !systemId.equals(obj.getProperties().get("providerUniqueId"))) {
                continue;
            }

            // Keeps, for each pk, the record with the largest protectionTime; both times must be
            // stored as Long for the casts to work. Example: records of d1 with times 100, 300 and
            // 200 leave the one with 300. An equal time keeps the earlier record. A held record
            // without protectionInfo is replaced by the next one with the same key.
            ObjectWithLink ds = dssWithLatestProtectionTime.get((String) obj.getProperties().get("pk"));
            if (ds != null) {
                Map<String, Object> objProtectionInfo = (Map<String, Object>) obj.getProperties().get("protectionInfo");
                Map<String, Object> dsProtectionInfo = (Map<String, Object>) ds.getProperties().get("protectionInfo");
                if (dsProtectionInfo == null) {
                    dssWithLatestProtectionTime.remove((String) obj.getProperties().get("pk"));
                    dssWithLatestProtectionTime.put((String) obj.getProperties().get("pk"), obj);
                    continue;
                }
                // A newer record without protectionInfo never replaces one that has it.
                if (objProtectionInfo != null
                        && (((Long) objProtectionInfo.get("protectionTime")) > ((Long) dsProtectionInfo
                                .get("protectionTime")))) {
                    dssWithLatestProtectionTime.remove((String) obj.getProperties().get("pk"));
                    dssWithLatestProtectionTime.put((String) obj.getProperties().get("pk"), obj);
                }

            } else {
                dssWithLatestProtectionTime.put((String) obj.getProperties().get("pk"), obj);
            }
        }

        // The result follows HashMap iteration order, not the catalog's order.
        for (ObjectWithLink obj : dssWithLatestProtectionTime.values()) {
            vsphereDatastores.add(buildVsphereDatastore(obj.getProperties(), null, null, null));
        }

        return vsphereDatastores;
    }
}
