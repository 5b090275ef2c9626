/*
 * Builds the JSON for the versions of a vSphere object and for the objects attached to one
 * version. toResource picks a builder by object type. Each builder asks the client's provider
 * catalog for versions, turns each one into a JSON node through VersionResourceAssembler, parses
 * it into one of the nested *VersionResource classes, keeps only those whose protectionInfo has a
 * recoveryPoint, and wraps them with VersionsResourceLinks into a CollectionResource serialized
 * through a mix-in mapper. toRelatedResource reads the object type from the version id, builds the
 * attached objects, serializes them with a mapper chosen by association type, rewrites vm,
 * datastore and vdisk item links toward /version/, then lifts version fields to each item's top
 * level and adds a recoverypoint link. The mix-in mappers are created in init, so both public
 * methods rely on the container having run it first.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.folder.FolderContentResource;
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworkDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworkDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.snapshot.SnapshotDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.snapshot.SnapshotDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vapp.VappDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdiskDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdiskDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVnicDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVnicDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereProviderHelper;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereFolder;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

public class VersionsResourceAssembler
{
    /**
     * The six detail assemblers from here down are called only by the related-object builders, to
     * turn catalog objects reached from a vm, datastore or vdisk version into detail resources.
     */
    @Autowired
    private VmDetailResourceAssembler vmDetailResourceAssembler;

    @Autowired
    private DatastoreDetailResourceAssembler datastoreDetailResourceAssembler;
    
    @Autowired
    private VmVdiskDetailResourceAssembler vmVdiskDetailResourceAssembler;
    
    @Autowired
    private VmVnicDetailResourceAssembler vmVnicDetailResourceAssembler;
    
    @Autowired
    private NetworkDetailResourceAssembler networkDetailResourceAssembler;
    
    @Autowired
    private SnapshotDetailResourceAssembler snapshotDetailResourceAssembler;
    
    /**
     * Turns one catalog object into the JSON node of a single version; every versions builder, and
     * the folder and vapp related-object builders, parse that node into a *VersionResource class
     * and filter on its protectionInfo.
     */
    @Autowired
    private VersionResourceAssembler versionResourceAssembler;
    
    /**
     * Plain mapper without mix-ins, used for tree round-trips of single resources and links. Links
     * that are not set (a datastore's without a destination) are left out, as VersionResourceAssembler does.
     */
    private ObjectMapper mapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);
    /**
     * Serializes top-level versions collections in buildVersionsResource with
     * VersionsResourceNameMixIn applied to CollectionResource; stays null until init runs.
     */
    private ObjectMapper mapperForVersionsResource;
    /**
     * Maps an association type such as "vm" or "subentity" to a mapper carrying that type's
     * mix-in; filled once by init and afterwards only read by buildVersionAssocResource.
     */
    private Map<String, ObjectMapper> mappersForAssocResource;

    @PostConstruct
    private void init() {
        mapperForVersionsResource = new ObjectMapper();
        mapperForVersionsResource.addMixIn(CollectionResource.class, VersionsResourceNameMixIn.class);
        initMappersForAssocResource();
    }

    /**
     * Registers eight mappers, one per string in assocTypes; the keys must equal the assocType
     * strings the related-object builders hand to buildVersionAssocResource, because the map
     * lookup is case-sensitive.
     */
    private void initMappersForAssocResource() {
        String[] assocTypes = {
            "vm", "datastore", "vdisk", "vnic", "network", "snapshot", "content", "subentity"
        };
        // Declared outside the loop but reassigned on every pass, since each string in assocTypes
        // matches exactly one branch below.
        Class<?> nameMixInClass = null;
        mappersForAssocResource = new HashMap<>();
        for (String assocType : assocTypes) {
            if (assocType.equals("vm")) {
                nameMixInClass = VersionsResourceVmNameMixIn.class;
            }
            else if (assocType.equals("datastore")) {
                nameMixInClass = VersionsResourceDatastoreNameMixIn.class;
            }
            else if (assocType.equals("vdisk")) {
                nameMixInClass = VersionsResourceVdiskNameMixIn.class;
            }
            else if (assocType.equals("vnic")) {
                nameMixInClass = VersionsResourceVnicNameMixIn.class;
            }
            else if (assocType.equals("network")) {
                nameMixInClass = VersionsResourceNetworkNameMixIn.class;
            }
            else if (assocType.equals("snapshot")) {
                nameMixInClass = VersionsResourceSnapshotNameMixIn.class;
            }
            else if (assocType.equals("content")) {
                nameMixInClass = VersionsResourceContentNameMixIn.class;
            }
            else if (assocType.equals("subentity")) {
                // "subentity" reuses the content mix-in, so a vapp's sub-entity list is serialized
                // under the same naming as a folder's content list.
                nameMixInClass = VersionsResourceContentNameMixIn.class;
            }
            // A new mapper for each type: Jackson keeps one mix-in per target class, so adding a
            // second mix-in for CollectionResource to a shared mapper would replace the first.
            // This local also shadows the mapper field inside the loop.
            ObjectMapper mapper = new ObjectMapper();
            mapper.addMixIn(CollectionResource.class, nameMixInClass);
            mappersForAssocResource.put(assocType, mapper);
        }
    }

    /**
     * Copies three values from each item's properties object to the item's top level: sessionId,
     * protectionInfo.protectionTime as protectionTime, and the whole protectionInfo object. Edits
     * the given tree in place and returns the same node; with no versions array, path yields a
     * missing node and the loop does nothing.
     */
    private JsonNode addVersionsCommonFields(JsonNode jsonNode) {
        for (JsonNode node: jsonNode.path("versions")) {
            // Each item must carry properties.sessionId and
            // properties.protectionInfo.protectionTime; get returns null for an absent field, so a
            // missing one ends in a NullPointerException on the next call.
            String sessionId = node.path("properties").get("sessionId").asText();
            String protectionTime = node.path("properties").get("protectionInfo").get("protectionTime").asText();
            ((ObjectNode)node).put("sessionId", sessionId);
            ((ObjectNode)node).put("protectionTime", protectionTime);
            ((ObjectNode)node).set("protectionInfo", node.path("properties").get("protectionInfo"));
        }
        return jsonNode;
    }

    /**
     * Applies addVersionRecoverypointLink to each item of the versions array in place and returns
     * the same node.
     */
    private JsonNode addVersionsRecoverypointLink(JsonNode jsonNode) {
        for (JsonNode node: jsonNode.path("versions")) {
            addVersionRecoverypointLink(node);
        }
        return jsonNode;
     }
    /**
     * Adds links.recoverypoint beside the self link of one version item, built from that item's
     * own self href and protectionInfo.recoveryPoint.
     */
    private void addVersionRecoverypointLink(JsonNode jsonNode) {
        // Items without a top-level protectionInfo are left alone; toRelatedResource puts that
        // field there through addVersionsCommonFields, which is why that call comes first.
        if (jsonNode.get("protectionInfo") == null) {
            return;
        }
        String recoveryPoint = jsonNode.path("protectionInfo").get("recoveryPoint").asText();
        String selfLinkHref = jsonNode.path("links").path("self").get("href").asText();
        // replaceFirst with a greedy pattern swaps everything from the first "/version/" to the
        // end. Example: self "/api/vsphere/v1/version/vm.42" with recoveryPoint "rp-7" gives
        // "/api/vsphere/v1/recoverypoint/rp-7"; an href without "/version/" is kept as it is.
        String recoverypointLinkHref = selfLinkHref.replaceFirst("/version/.*$", "/recoverypoint/" + recoveryPoint);
        // The link carries relation "related"; it is turned into a tree by the plain mapper and
        // set under the existing links object, which with returns.
        Link recoverypointLink = Link.of(recoverypointLinkHref, "related");
        ((ObjectNode) jsonNode).with("links").set("recoverypoint", mapper.valueToTree(recoverypointLink));
    }
    
    /**
     * Rewrites the links of every item in one collection of a serialized assoc resource.
     * resourceType picks the array name; each element is rebuilt as an instance of clazz's runtime
     * class (clazz serves only as a type sample), passed through the single-resource overload for
     * resourceType and then for vm, datastore, network and folder, and the array is replaced by
     * the rewritten items.
     */
    private <T extends BaseResourceSupport> JsonNode changeToVersionLinks(JsonNode resources, T clazz, String resourceType) {
        // The array replaced below belongs to this tree, and this tree is what the method returns.
        JsonNode jsonNode = mapper.valueToTree(resources);
        List<T> contents = new ArrayList<T>();
        String collectionName;
        // Maps the singular type to the array key, for example "vm" to "vms" and "snapshot" to
        // "snapshots"; "content", "subentity", "folder" and any other type throw, so the folder
        // and vapp related builders do not go through this method.
        if (resourceType.equals("vm")) {
            collectionName = "vms";
        }
        else if (resourceType.equals("datastore")) {
            collectionName = "datastores";
        }
        else if (resourceType.equals("vdisk")) {
            collectionName = "vdisks";
        }
        else if (resourceType.equals("vnic")) {
            collectionName = "vnics";
        }
        else if (resourceType.equals("network")) {
            collectionName = "networks";
        }
        else if (resourceType.equals("snapshot")) {
            collectionName = "snapshots";
        }
        else {
            throw new XSBException("collection name not implemeneted yet");
        }
        // If the array is absent, path gives a missing node, nothing is iterated, and an empty
        // array is set under collectionName.
        for (JsonNode node: jsonNode.path(collectionName)) {
            @SuppressWarnings("unchecked")
            T resource = (T)ResourceUtility.buildResourceFromDomainObject(node, clazz.getClass());
            resource = changeToVersionLinks(resource, resourceType);
            // These fixed passes turn "/vm/", "/datastore/", "/network/" and "/folder/" segments
            // into "/version/" whatever resourceType was, after the first pass has handled
            // resourceType's own segment, such as "/vdisk/" for a vdisk collection.
            resource = changeToVersionLinks(resource, "vm");
            resource = changeToVersionLinks(resource, "datastore");
            resource = changeToVersionLinks(resource, "network");
            resource = changeToVersionLinks(resource, "folder");
            contents.add(resource);
        }
        ((ObjectNode) jsonNode).set(collectionName, mapper.valueToTree(contents));
        return jsonNode;
    }

    // Rewrites every link href so that "/{resourceType}/" becomes "/version/"
    private <T extends BaseResourceSupport> T changeToVersionLinks(T resource, String resourceType) {
        // Round-trips the resource through JSON because the hrefs live inside its links; the
        // edited tree is rebuilt into a new object of the same runtime class, so callers must use
        // the returned value. Example: "/vsphere/v1/datastore/ds-7" with resourceType "datastore"
        // becomes "/vsphere/v1/version/ds-7"; replace changes every occurrence in an href and
        // leaves hrefs without the segment untouched.
        JsonNode jsonNode = mapper.valueToTree(resource);
        // Expects a links object whose entries are each an object with an href; get returns null
        // when either is absent, and the loop below would then throw.
        JsonNode linksNode = jsonNode.get("links");
        Iterator<String> fn = linksNode.fieldNames();
        while (fn.hasNext()) {
            String fieldName = fn.next();
            JsonNode linkNode = linksNode.get(fieldName);
            String href = linkNode.get("href").asText();
            href = href.replace("/" + resourceType + "/", "/version/");
            ((ObjectNode) linkNode).put("href", href);
        }
        // The cast holds because the rebuild uses resource.getClass(), the same runtime class the
        // caller passed in.
        @SuppressWarnings("unchecked")
        T resourceUpdated = (T)ResourceUtility.buildResourceFromDomainObject(jsonNode, resource.getClass()); 
        return resourceUpdated;
    }

    /**
     * Dispatches on objectType, ignoring case, to the builder that lists that object's versions;
     * only the vm, datastore, vdisk and folder builders receive siteId, and an unmatched type
     * throws XSBException. The returned node is not passed through addVersionsCommonFields or
     * addVersionsRecoverypointLink.
     */
    public JsonNode toResource(VsphereClient vClient, String vsphereId, String objectId, 
        String objectType, String siteId, BaseQueryOptions queryOptions) {
        JsonNode versionsNode = null;
        if (objectType.equalsIgnoreCase("vm")) {
            versionsNode = buildVmVersionsResource(vClient, vsphereId, objectId, objectType, siteId, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("datastore")) {
            versionsNode = buildDatastoreVersionsResource(vClient, vsphereId, objectId, objectType, siteId, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("vdisk")) {
            versionsNode = buildVdiskVersionsResource(vClient, vsphereId, objectId, objectType, siteId, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("vnic")) {
            versionsNode = buildVnicVersionsResource(vClient, vsphereId, objectId, objectType, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("network")) {
            versionsNode = buildNetworkVersionsResource(vClient, vsphereId, objectId, objectType, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("vsnapshot")) {
            versionsNode = buildSnapshotVersionsResource(vClient, vsphereId, objectId, objectType, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("folder")) {
            versionsNode = buildFolderVersionsResource(vClient, siteId, vsphereId, objectId, objectType, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("vapp")) {
            versionsNode = buildVappVersionsResource(vClient, vsphereId, objectId, objectType, queryOptions);
        }
        else {
            throw new XSBException("ERROR: no implementation for objectType " + objectType);
        }
        return versionsNode;
    }
    
    /**
     * Lists the objects attached to one version. The object type is the text before the first '.'
     * of versionId, matched ignoring case, so "vm.5001.3" gives "vm"; a versionId without '.'
     * makes substring throw StringIndexOutOfBoundsException, and a type with no branch here,
     * snapshots included, throws XSBException.
     */
    public JsonNode toRelatedResource(VsphereClient vClient, String vsphereId, String versionId, 
        String relatedObjectType, BaseQueryOptions queryOptions) {
        String objectType = versionId.substring(0, versionId.indexOf('.'));
        JsonNode relatedObjectsNode = null;
        if (objectType.equalsIgnoreCase("vm")) {
            relatedObjectsNode = buildVmVersionRelatedObjectsResource(vClient, vsphereId, versionId, relatedObjectType, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("datastore")) {
            relatedObjectsNode = buildDatastoreVersionRelatedObjectsResource(vClient, vsphereId, versionId, relatedObjectType, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("vdisk")) {
            relatedObjectsNode = buildVdiskVersionRelatedObjectsResource(vClient, vsphereId, versionId, relatedObjectType, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("vnic")) {
            relatedObjectsNode = buildVnicVersionRelatedObjectsResource(vClient, vsphereId, versionId, relatedObjectType, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("network")) {
            relatedObjectsNode = buildNetworkVersionRelatedObjectsResource(vClient, vsphereId, versionId, relatedObjectType, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("folder")) {
            relatedObjectsNode = buildFolderVersionRelatedObjectsResource(vClient, vsphereId, versionId, relatedObjectType, queryOptions);
        }
        else if (objectType.equalsIgnoreCase("vapp")) {
            relatedObjectsNode = buildVappVersionRelatedObjectsResource(vClient, vsphereId, versionId, relatedObjectType, queryOptions);
        }
        else {
            throw new XSBException("ERROR: no implementation for objectType " + objectType);
        }
        // Runs for every type: first sessionId, protectionTime and protectionInfo are lifted onto
        // each item of the versions array, then recoverypoint links are added, which need the
        // lifted protectionInfo.
        relatedObjectsNode = addVersionsCommonFields(relatedObjectsNode);
        relatedObjectsNode = addVersionsRecoverypointLink(relatedObjectsNode);
        return relatedObjectsNode;
    }
    
    /**
     * For each association type the catalog is queried by versionId, each item becomes a detail
     * resource, the list is wrapped by buildVersionAssocResource, and item links are rewritten
     * with the matching sample class; association types without a branch throw XSBException.
     */
    private JsonNode buildVmVersionRelatedObjectsResource(VsphereClient vClient, String vsphereId, String versionId, String assocObjectType, BaseQueryOptions queryOptions) {
        List<BaseResourceSupport> resources = new ArrayList<>();
        JsonNode resource = null;
        if ("datastore".equals(assocObjectType)) {
            List<VsphereDatastore> datastores = vClient.getVsphereProviderCatalog().getVmVersionDatastoresById(vClient, versionId);
            for (VsphereDatastore datastore: datastores) {
                resources.add(datastoreDetailResourceAssembler.buildDatastoreResource(datastore, versionId, vsphereId, null, queryOptions, vClient));
            }
            resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
            // The empty DatastoreDetailResource only tells changeToVersionLinks which class to
            // rebuild items as; "datastore" also names the array ("datastores") and the first
            // segment rewritten.
            resource = changeToVersionLinks(resource, new DatastoreDetailResource(), assocObjectType);
        }
        else if ("vdisk".equals(assocObjectType)) {
            List<VsphereVdisk> vdisks = vClient.getVsphereProviderCatalog().getVmVersionVdisksById(vClient, versionId);

            for (VsphereVdisk vdisk: vdisks) {
                resources.add(vmVdiskDetailResourceAssembler.buildVmVdiskResource(vdisk, vsphereId, versionId, null, queryOptions, vClient));
            }
            resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
            resource = changeToVersionLinks(resource, new VmVdiskDetailResource(), assocObjectType);
        }
        else if ("vnic".equals(assocObjectType)) {
            List<VsphereVnic> vnics = vClient.getVsphereProviderCatalog().getVmVersionVnicsById(vClient, versionId);
            for (VsphereVnic vnic: vnics) {
                resources.add(vmVnicDetailResourceAssembler.buildVmVnicResource(vnic, vsphereId, versionId, null, queryOptions, vClient));
            }
            resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
            resource = changeToVersionLinks(resource, new VmVnicDetailResource(), assocObjectType);
        }
        else if ("network".equals(assocObjectType)) {
            List<VsphereNetwork> networks = vClient.getVsphereProviderCatalog().getVmVersionNetworksById(vClient, versionId);
            for (VsphereNetwork network : networks) {
                resources.add(networkDetailResourceAssembler.buildNetworkResource(network, vsphereId, versionId, queryOptions, vClient));
            }
            resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
            resource = changeToVersionLinks(resource, new NetworkDetailResource(), assocObjectType);
        }
        else if ("snapshot".equals(assocObjectType)) {
            List<VsphereSnapshot> snapshots = vClient.getVsphereProviderCatalog().getVmVersionSnapshotsById(vClient, versionId);
            for (VsphereSnapshot snapshot : snapshots) {
                resources.add(snapshotDetailResourceAssembler.buildSnapshotResource(snapshot, vsphereId, versionId, queryOptions, vClient));
            }
            resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
            resource = changeToVersionLinks(resource, new SnapshotDetailResource(), assocObjectType);
        }
        else {
            throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType);
        }
        return resource;
    }
    
    /**
     * Always fetches the vms of the datastore version; assocObjectType is used only to pick the
     * serializing mapper and the array name for the link rewrite.
     */
    private JsonNode buildDatastoreVersionRelatedObjectsResource(VsphereClient vClient, String vsphereId, String versionId, String assocObjectType, BaseQueryOptions queryOptions) {

        List<VsphereVm> vms = vClient.getVsphereProviderCatalog().getDatastoreVersionVmsById(vClient, versionId);

        List<BaseResourceSupport> resources = new ArrayList<>();
        for (VsphereVm vm : vms) {
            resources.add(vmDetailResourceAssembler.buildVmResource(vm, versionId, vsphereId, null, queryOptions, vClient));
        }
        JsonNode resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
        resource = changeToVersionLinks(resource, new VmDetailResource(), assocObjectType);
        return resource;
    }

    /**
     * A vdisk version has datastore and vm associations, built the same way as in
     * buildVmVersionRelatedObjectsResource; other types throw XSBException.
     */
    private JsonNode buildVdiskVersionRelatedObjectsResource(VsphereClient vClient, String vsphereId, String versionId, String assocObjectType,  BaseQueryOptions queryOptions) {
        
        List<BaseResourceSupport> resources = new ArrayList<>();
        JsonNode resource = null;
        if ("datastore".equals(assocObjectType)) {
            List<VsphereDatastore> datastores = vClient.getVsphereProviderCatalog().getVdiskVersionDatastoresById(vClient, versionId);
            for (VsphereDatastore datastore: datastores) {
                resources.add(datastoreDetailResourceAssembler.buildDatastoreResource(datastore, versionId, vsphereId, null, queryOptions, vClient));
            }
            resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
            resource = changeToVersionLinks(resource, new DatastoreDetailResource(), assocObjectType);
        }
        else if ("vm".equals(assocObjectType)) {
            List<VsphereVm> vms = vClient.getVsphereProviderCatalog().getVdiskVersionVmsById(vClient, versionId);
            for (VsphereVm vm : vms) {
                resources.add(vmDetailResourceAssembler.buildVmResource(vm, versionId, vsphereId, null, queryOptions, vClient));
            }
            resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
            resource = changeToVersionLinks(resource, new VmDetailResource(), assocObjectType);
        }
        else {
            throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType);
        }
        return resource;
    }
    
    private JsonNode buildVnicVersionRelatedObjectsResource(VsphereClient vClient, String vsphereId, String versionId, String assocObjectType,  BaseQueryOptions queryOptions) {
        throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType);
    }
    
    private JsonNode buildNetworkVersionRelatedObjectsResource(VsphereClient vClient, String vsphereId, String versionId, String assocObjectType,  BaseQueryOptions queryOptions) {
        throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType);
    }

    /**
     * For a folder version, each vm or content item is turned into a version node by
     * VersionResourceAssembler and parsed into a version resource rather than a detail resource;
     * items without a recoveryPoint are dropped and no link rewrite follows.
     */
    private JsonNode buildFolderVersionRelatedObjectsResource(VsphereClient vClient, String vsphereId, String versionId, String assocObjectType, BaseQueryOptions queryOptions) {
        List<BaseResourceSupport> resources = new ArrayList<>();
        JsonNode resource = null;
        if ("vm".equals(assocObjectType)) {
            List<VsphereVm> vms = vClient.getVsphereProviderCatalog().getFolderVersionVmsById(vClient, versionId);
            for (VsphereVm vm: vms) {
                // Each vm's own id goes to VersionResourceAssembler as the version id, while the
                // folder's versionId serves only the catalog query and the collection links.
                JsonNode versionNode = versionResourceAssembler.toResource(vClient, vm, vsphereId, vm.getId(), queryOptions);
                try {
                    VmDetailVersionResource vmResource = mapper.readValue(versionNode.traverse(), VmDetailVersionResource.class);
                    // Map.get returns null both for a missing key and for a key mapped to null, so
                    // either form of recoveryPoint leaves the item out.
                    if (vmResource.getProtectionInfo() != null && vmResource.getProtectionInfo().get("recoveryPoint") != null) {
                        resources.add(vmResource);
                    }
                }
                catch (Exception e) {
                    // Any failure while parsing or filtering one item is rethrown as a new
                    // XSBException, so a single bad item ends the whole request.
                    throw new XSBException();
                }
            }
            resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
        }
        else if ("content".equals(assocObjectType)) {
            List<VsphereContent> contents = vClient.getVsphereProviderCatalog().getFolderVersionContentsById(vClient, versionId);
            for (VsphereContent content: contents) {
                JsonNode versionNode = versionResourceAssembler.toResource(vClient, content, vsphereId, content.getId(), queryOptions);
                try {
                    FolderContentVersionResource contentResource = mapper.readValue(versionNode.traverse(), FolderContentVersionResource.class);
                    if (contentResource.getProtectionInfo() != null && contentResource.getProtectionInfo().get("recoveryPoint") != null) {
                        resources.add(contentResource);
                    }
                }
                catch (Exception e) {
                    throw new XSBException();
                }
            }
            resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
        }
        else {
            throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType);
        }
        return resource;
    }

    /**
     * Follows the folder builder: a vapp version lists its vms or its sub-entities, each parsed
     * from a VersionResourceAssembler node and kept only when it has a recoveryPoint.
     */
    private JsonNode buildVappVersionRelatedObjectsResource(VsphereClient vClient, String vsphereId, String versionId, String assocObjectType, BaseQueryOptions queryOptions) {
        List<BaseResourceSupport> resources = new ArrayList<>();
        JsonNode resource = null;
        if ("vm".equals(assocObjectType)) {
            List<VsphereVm> vms = vClient.getVsphereProviderCatalog().getVappVersionVmsById(vClient, versionId);
            for (VsphereVm vm: vms) {
                JsonNode versionNode = versionResourceAssembler.toResource(vClient, vm, vsphereId, vm.getId(), queryOptions);
                try {
                    VmDetailVersionResource vmResource = mapper.readValue(versionNode.traverse(), VmDetailVersionResource.class);
                    if (vmResource.getProtectionInfo() != null && vmResource.getProtectionInfo().get("recoveryPoint") != null) {
                        resources.add(vmResource);
                    }
                }
                catch (Exception e) {
                    throw new XSBException();
                }
            }
            resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
        }
        else if ("subentity".equals(assocObjectType)) {
            List<VsphereContent> contents = vClient.getVsphereProviderCatalog().getVappVersionSubEntitiesById(vClient, versionId);
            for (VsphereContent content: contents) {
                JsonNode versionNode = versionResourceAssembler.toResource(vClient, content, vsphereId, content.getId(), queryOptions);
                try {
                    FolderContentVersionResource subEntityResource = mapper.readValue(versionNode.traverse(), FolderContentVersionResource.class);
                    if (subEntityResource.getProtectionInfo() != null && subEntityResource.getProtectionInfo().get("recoveryPoint") != null) {
                        resources.add(subEntityResource);
                    }
                }
                catch (Exception e) {
                    throw new XSBException();
                }
            }
            resource = buildVersionAssocResource(resources, vsphereId, versionId, assocObjectType, queryOptions);
        }
        else {
            throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType);
        }
        return resource;
    }

    /**
     * Lists the versions of a vm: each is rendered by VersionResourceAssembler, parsed into
     * VmDetailVersionResource and kept only when its protectionInfo holds a non-null
     * recoveryPoint, then wrapped with collection links.
     */
    private JsonNode buildVmVersionsResource(VsphereClient vClient, String vsphereId, String objectId, String objectType, String siteId, BaseQueryOptions queryOptions) {
        // The copyType filter value is looked up through VsphereProviderHelper and handed to the
        // catalog unchanged, together with siteId.
        String copyType = VsphereProviderHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
        List<VsphereVm> versions = vClient.getVsphereProviderCatalog().getVmVersions(vClient, copyType, siteId, objectType, objectId);
        
        List<BaseResourceSupport> resources = new ArrayList<>();
        for (VsphereVm version : versions) {
            String versionId = version.getId();
            JsonNode versionNode = versionResourceAssembler.toResource(vClient, version, vsphereId, versionId, queryOptions);
            try {
                VmDetailVersionResource vmResource = mapper.readValue(versionNode.traverse(), VmDetailVersionResource.class);
              // Example: protectionInfo {"recoveryPoint": "rp-1"} keeps the version; {} or no
              // protectionInfo at all drops it without error.
              if (vmResource.getProtectionInfo() != null && vmResource.getProtectionInfo().get("recoveryPoint") != null) {
                  resources.add(vmResource);
              }
              
            }
            catch (Exception e) {
                throw new XSBException();
            }
        } // end for (VsphereVm version: versions)

        // Collection links are built from vsphereId, objectId and objectType rather than from any
        // version id.
        VersionsResourceLinks links = new VersionsResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, objectId, objectType, queryOptions);

        CollectionResource<BaseResourceSupport> resource = 
                ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class);
        
        // A fresh mapper per call, configured like mapperForVersionsResource (plain mapper plus
        // VersionsResourceNameMixIn on CollectionResource), so vm versions serialize the same way
        // as the other types do in buildVersionsResource.
        ObjectMapper json = new ObjectMapper();
        json.addMixIn(CollectionResource.class, VersionsResourceNameMixIn.class);
        
        return json.valueToTree(resource);
    }
    /**
     * Extends the vm detail resource with sessionId, protectionTime and protectionInfo so these
     * keys of a version node bind when parsed; protectionInfo is a plain map because the code
     * reads only its recoveryPoint entry.
     */
    public static class VmDetailVersionResource extends VmDetailResource {
        private String sessionId;
        private String protectionTime;
        private Map<String, Object> protectionInfo;
        public VmDetailVersionResource() {
            super();
        }
        public String getSessionId() {
            return sessionId;
        }
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
        public String getProtectionTime() {
            return protectionTime;
        }
        public void setProtectionTime(String protectionTime) {
            this.protectionTime = protectionTime;
        }
        public Map<String, Object> getProtectionInfo() {
            return protectionInfo;
        }
        public void setProtectionInfo(Map<String, Object> protectionInfo) {
            this.protectionInfo = protectionInfo;
        }
    }

    /**
     * Datastore versions follow the vm flow, with copyType and siteId passed to the catalog, and
     * are wrapped by buildVersionsResource.
     */
    private JsonNode buildDatastoreVersionsResource(VsphereClient vClient, String vsphereId, String objectId, 
        String objectType, String siteId, BaseQueryOptions queryOptions) {
        String copyType = VsphereProviderHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
        List<VsphereDatastore> versions = vClient.getVsphereProviderCatalog().getDatastoreVersions(vClient, copyType, siteId, objectType, objectId);
        
        List<BaseResourceSupport> resources = new ArrayList<>();
        for (VsphereDatastore version : versions) {
            String versionId = version.getId();
            JsonNode versionNode = versionResourceAssembler.toResource(vClient, version, vsphereId, versionId, queryOptions);
            try {
                DatastoreDetailVersionResource datastoreResource = mapper.readValue(versionNode.traverse(), DatastoreDetailVersionResource.class);
                if (datastoreResource.getProtectionInfo() != null && datastoreResource.getProtectionInfo().get("recoveryPoint") != null) {
                    resources.add(datastoreResource);
                }
            }
            catch (Exception e) {
                throw new XSBException();
            }
        } // end for (VsphereDatastore version: versions)
        
        return buildVersionsResource(vClient, resources, vsphereId, objectId, objectType, queryOptions);
    }
    /**
     * Same three version fields as VmDetailVersionResource, over the datastore detail resource.
     */
    public static class DatastoreDetailVersionResource extends DatastoreDetailResource {
        private String sessionId;
        private String protectionTime;
        private Map<String, Object> protectionInfo;
        public DatastoreDetailVersionResource() {
            super();
        }
        public String getSessionId() {
            return sessionId;
        }
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
        public String getProtectionTime() {
            return protectionTime;
        }
        public void setProtectionTime(String protectionTime) {
            this.protectionTime = protectionTime;
        }
        public Map<String, Object> getProtectionInfo() {
            return protectionInfo;
        }
        public void setProtectionInfo(Map<String, Object> protectionInfo) {
            this.protectionInfo = protectionInfo;
        }
    }
    /**
     * Vdisk versions follow the datastore flow, including copyType and siteId.
     */
    private JsonNode buildVdiskVersionsResource(VsphereClient vClient, String vsphereId, String objectId, 
        String objectType, String siteId, BaseQueryOptions queryOptions) {
        String copyType = VsphereProviderHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
        List<VsphereVdisk> versions = vClient.getVsphereProviderCatalog().getVdiskVersions(vClient, copyType, siteId, objectType, objectId);
        
        List<BaseResourceSupport> resources = new ArrayList<>();
        for (VsphereVdisk version : versions) {
            String versionId = version.getId();
            JsonNode versionNode = versionResourceAssembler.toResource(vClient, version, vsphereId, versionId, queryOptions);
            try {
                VmVdiskDetailVersionResource vmVdiskResource = mapper.readValue(versionNode.traverse(), VmVdiskDetailVersionResource.class);
                if (vmVdiskResource.getProtectionInfo() != null && vmVdiskResource.getProtectionInfo().get("recoveryPoint") != null) {
                    resources.add(vmVdiskResource);
                }
            }
            catch (Exception e) {
                throw new XSBException();
            }
        } // end for (VsphereVdisk version: versions)
        
        return buildVersionsResource(vClient, resources, vsphereId, objectId, objectType, queryOptions);
    }
    
    /**
     * Same three version fields as VmDetailVersionResource, over the vdisk detail resource.
     */
    public static class VmVdiskDetailVersionResource extends VmVdiskDetailResource {
        private String sessionId;
        private String protectionTime;
        private Map<String, Object> protectionInfo;
        public VmVdiskDetailVersionResource() {
            super();
        }
        public String getSessionId() {
            return sessionId;
        }
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
        public String getProtectionTime() {
            return protectionTime;
        }
        public void setProtectionTime(String protectionTime) {
            this.protectionTime = protectionTime;
        }
        public Map<String, Object> getProtectionInfo() {
            return protectionInfo;
        }
        public void setProtectionInfo(Map<String, Object> protectionInfo) {
            this.protectionInfo = protectionInfo;
        }
    }
    
    /**
     * Vnic versions are fetched by object type and id only, with no copyType or siteId; filtering
     * and wrapping match the datastore builder.
     */
    private JsonNode buildVnicVersionsResource(VsphereClient vClient, String vsphereId, String objectId, 
        String objectType, BaseQueryOptions queryOptions) {
        List<VsphereVnic> versions = vClient.getVsphereProviderCatalog().getVnicVersions(vClient, objectType, objectId);

        List<BaseResourceSupport> resources = new ArrayList<>();
        for (VsphereVnic version : versions) {
            String versionId = version.getId();
            JsonNode versionNode = versionResourceAssembler.toResource(vClient, version, vsphereId, versionId, queryOptions);
            try {
                VmVnicDetailVersionResource vmVnicResource = mapper.readValue(versionNode.traverse(), VmVnicDetailVersionResource.class);
                if (vmVnicResource.getProtectionInfo() != null && vmVnicResource.getProtectionInfo().get("recoveryPoint") != null) {
                    resources.add(vmVnicResource);
                }
            }
            catch (Exception e) {
                throw new XSBException();
            }
        } // end for (VsphereVnic version: versions)
        
        return buildVersionsResource(vClient, resources, vsphereId, objectId, objectType, queryOptions);
    }
    
    /**
     * Same three version fields as VmDetailVersionResource, over the vnic detail resource.
     */
    public static class VmVnicDetailVersionResource extends VmVnicDetailResource {
        private String sessionId;
        private String protectionTime;
        private Map<String, Object> protectionInfo;
        public VmVnicDetailVersionResource() {
            super();
        }
        public String getSessionId() {
            return sessionId;
        }
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
        public String getProtectionTime() {
            return protectionTime;
        }
        public void setProtectionTime(String protectionTime) {
            this.protectionTime = protectionTime;
        }
        public Map<String, Object> getProtectionInfo() {
            return protectionInfo;
        }
        public void setProtectionInfo(Map<String, Object> protectionInfo) {
            this.protectionInfo = protectionInfo;
        }
    }
    
    /**
     * Network versions are fetched like vnic versions, by object type and id only.
     */
    private JsonNode buildNetworkVersionsResource(VsphereClient vClient, String vsphereId, String objectId, 
        String objectType, BaseQueryOptions queryOptions) {
        List<VsphereNetwork> versions = vClient.getVsphereProviderCatalog().getNetworkVersions(vClient, objectType, objectId);

        List<BaseResourceSupport> resources = new ArrayList<>();
        for (VsphereNetwork version : versions) {
            String versionId = version.getId();
            JsonNode versionNode = versionResourceAssembler.toResource(vClient, version, vsphereId, versionId, queryOptions);
            try {
                NetworkDetailVersionResource networkResource = mapper.readValue(versionNode.traverse(), NetworkDetailVersionResource.class);
                if (networkResource.getProtectionInfo() != null && networkResource.getProtectionInfo().get("recoveryPoint") != null) {
                    resources.add(networkResource);
                }
            }
            catch (Exception e) {
                throw new XSBException();
            }
        } // end for (VsphereNetwork version: versions)
        
        return buildVersionsResource(vClient, resources, vsphereId, objectId, objectType, queryOptions);
    }

    /**
     * Same three version fields as VmDetailVersionResource, over the network detail resource.
     */
    public static class NetworkDetailVersionResource extends NetworkDetailResource {
        private String sessionId;
        private String protectionTime;
        private Map<String, Object> protectionInfo;
        public NetworkDetailVersionResource() {
            super();
        }
        public String getSessionId() {
            return sessionId;
        }
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
        public String getProtectionTime() {
            return protectionTime;
        }
        public void setProtectionTime(String protectionTime) {
            this.protectionTime = protectionTime;
        }
        public Map<String, Object> getProtectionInfo() {
            return protectionInfo;
        }
        public void setProtectionInfo(Map<String, Object> protectionInfo) {
            this.protectionInfo = protectionInfo;
        }
    }

    /**
     * The objectType reaching the catalog and the links is the caller's string that matched
     * "vsnapshot" ignoring case.
     */
    private JsonNode buildSnapshotVersionsResource(VsphereClient vClient, String vsphereId, String objectId,
        String objectType, BaseQueryOptions queryOptions) {
        List<VsphereSnapshot> versions = vClient.getVsphereProviderCatalog().getSnapshotVersions(vClient, objectType, objectId);
        
        List<BaseResourceSupport> resources = new ArrayList<>();
        for (VsphereSnapshot version: versions) {
            String versionId = version.getId();
            JsonNode versionNode = versionResourceAssembler.toResource(vClient, version, vsphereId, versionId, queryOptions);
            try {
                SnapshotDetailVersionResource versionResource = mapper.readValue(versionNode.traverse(), SnapshotDetailVersionResource.class);
                if (versionResource.getProtectionInfo() != null && versionResource.getProtectionInfo().get("recoveryPoint") != null) {
                    resources.add(versionResource);
                }
            }
            catch (Exception e) {
                throw new XSBException();
            }
        } // end for (VsphereSnapshot version: versions)
        
        return buildVersionsResource(vClient, resources, vsphereId, objectId, objectType, queryOptions);
    }

    /**
     * Same three version fields as VmDetailVersionResource, over the snapshot detail resource.
     */
    public static class SnapshotDetailVersionResource extends SnapshotDetailResource {
        private String sessionId;
        private String protectionTime;
        private Map<String, Object> protectionInfo;
        public SnapshotDetailVersionResource() {
            super();
        }
        public String getSessionId() {
            return sessionId;
        }
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
        public String getProtectionTime() {
            return protectionTime;
        }
        public void setProtectionTime(String protectionTime) {
            this.protectionTime = protectionTime;
        }
        public Map<String, Object> getProtectionInfo() {
            return protectionInfo;
        }
        public void setProtectionInfo(Map<String, Object> protectionInfo) {
            this.protectionInfo = protectionInfo;
        }
    }
    
    /**
     * Folder versions pass siteId but no copyType to the catalog, and each is parsed into
     * FolderContentVersionResource.
     */
    private JsonNode buildFolderVersionsResource(VsphereClient vClient, String siteId, String vsphereId, 
        String objectId, String objectType, BaseQueryOptions queryOptions) {
        List<VsphereFolder> versions = vClient.getVsphereProviderCatalog().getFolderVersions(vClient, siteId, objectType, objectId);

        List<BaseResourceSupport> resources = new ArrayList<>();
        for (VsphereFolder version : versions) {
            String versionId = version.getId();
            JsonNode versionNode = versionResourceAssembler.toResource(vClient, version, vsphereId, versionId, queryOptions);
            try {
                FolderContentVersionResource folderContentResource = mapper.readValue(versionNode.traverse(), FolderContentVersionResource.class);
                if (folderContentResource.getProtectionInfo() != null && folderContentResource.getProtectionInfo().get("recoveryPoint") != null) {
                    resources.add(folderContentResource);
                }
            }
            catch (Exception e) {
                throw new XSBException();
            }
        } // end for (VsphereFolder version: versions)
        
        return buildVersionsResource(vClient, resources, vsphereId, objectId, objectType, queryOptions);
    }

    /**
     * Same three version fields as VmDetailVersionResource, over FolderContentResource; used for
     * folder versions, folder content items and vapp sub-entities.
     */
    public static class FolderContentVersionResource extends FolderContentResource {
        private String sessionId;
        private String protectionTime;
        private Map<String, Object> protectionInfo;
        public FolderContentVersionResource() {
            super();
        }
        public String getSessionId() {
            return sessionId;
        }
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
        public String getProtectionTime() {
            return protectionTime;
        }
        public void setProtectionTime(String protectionTime) {
            this.protectionTime = protectionTime;
        }
        public Map<String, Object> getProtectionInfo() {
            return protectionInfo;
        }
        public void setProtectionInfo(Map<String, Object> protectionInfo) {
            this.protectionInfo = protectionInfo;
        }
    }
    /**
     * Carries the same three version fields over FolderContentResource as
     * FolderContentVersionResource.
     */
    public static class FolderContentDetailVersionResource extends FolderContentResource {
        private String sessionId;
        private String protectionTime;
        private Map<String, Object> protectionInfo;
        public FolderContentDetailVersionResource() {
            super();
        }
        public String getSessionId() {
            return sessionId;
        }
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
        public String getProtectionTime() {
            return protectionTime;
        }
        public void setProtectionTime(String protectionTime) {
            this.protectionTime = protectionTime;
        }
        public Map<String, Object> getProtectionInfo() {
            return protectionInfo;
        }
        public void setProtectionInfo(Map<String, Object> protectionInfo) {
            this.protectionInfo = protectionInfo;
        }
    }
    
    /**
     * Vapp versions are fetched by object type and id only and parsed into
     * VappDetailVersionResource before the same recoveryPoint filter.
     */
    private JsonNode buildVappVersionsResource(VsphereClient vClient, String vsphereId, String objectId, 
        String objectType, BaseQueryOptions queryOptions) {
        List<VsphereVapp> versions = vClient.getVsphereProviderCatalog().getVappVersions(vClient, objectType, objectId);

        List<BaseResourceSupport> resources = new ArrayList<>();
        for (VsphereVapp version : versions) {
            String versionId = version.getId();
            JsonNode versionNode = versionResourceAssembler.toResource(vClient, version, vsphereId, versionId, queryOptions);
            try {
                VappDetailVersionResource vmVnicResource = mapper.readValue(versionNode.traverse(), VappDetailVersionResource.class);
                if (vmVnicResource.getProtectionInfo() != null && vmVnicResource.getProtectionInfo().get("recoveryPoint") != null) {
                    resources.add(vmVnicResource);
                }
            }
            catch (Exception e) {
                throw new XSBException();
            }
        } // end for (VsphereVapp version: versions)
        
        return buildVersionsResource(vClient, resources, vsphereId, objectId, objectType, queryOptions);
    }
    
    /**
     * Same three version fields as VmDetailVersionResource, over the vapp detail resource.
     */
    public static class VappDetailVersionResource extends VappDetailResource {
        private String sessionId;
        private String protectionTime;
        private Map<String, Object> protectionInfo;
        public VappDetailVersionResource() {
            super();
        }
        public String getSessionId() {
            return sessionId;
        }
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
        public String getProtectionTime() {
            return protectionTime;
        }
        public void setProtectionTime(String protectionTime) {
            this.protectionTime = protectionTime;
        }
        public Map<String, Object> getProtectionInfo() {
            return protectionInfo;
        }
        public void setProtectionInfo(Map<String, Object> protectionInfo) {
            this.protectionInfo = protectionInfo;
        }
    }

    /**
     * Wraps the filtered version resources with collection links built from the listed object's
     * vsphereId, objectId and objectType.
     */
    private JsonNode buildVersionsResource(VsphereClient vClient, List<BaseResourceSupport> resources, String vsphereId, String objectId, String objectType, BaseQueryOptions queryOptions) {
        VersionsResourceLinks links = new VersionsResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, objectId, objectType, queryOptions);
        CollectionResource<BaseResourceSupport> resource = 
                ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class);
        
        // Needs init to have run, since mapperForVersionsResource is null before it.
        return mapperForVersionsResource.valueToTree(resource);
    }
    /**
     * Wraps related objects with links from buildAssocLinks, built from the version id and
     * association type, and serializes them with the mapper registered for assocType in
     * initMappersForAssocResource.
     */
    private JsonNode buildVersionAssocResource(List<BaseResourceSupport> resources, String vsphereId, String versionId, String assocType,  BaseQueryOptions queryOptions) {
        VersionsResourceLinks links = new VersionsResourceLinks(vsphereId, queryOptions);
        links.buildAssocLinks(vsphereId, versionId, assocType, queryOptions);
        CollectionResource<BaseResourceSupport> resource = 
                ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class);
        
        ObjectMapper mapper = this.mappersForAssocResource.get(assocType);
        // Checked only after the collection and its links are built; any assocType not registered
        // in initMappersForAssocResource, including a differently cased one, ends here.
        if (mapper == null) {
            throw new XSBException("associated resource not implemented yet");
        }
        return mapper.valueToTree(resource);
    }
}
