/*
 * Turns a versioned vSphere object into a JSON resource for the version API. Each public
 * toResource call parses an id of the form type.objectId.sessionId. It then either fetches the
 * versioned object through the client's provider catalog or takes one already fetched, and hands
 * it to the matching injected detail assembler. The assembler's result becomes a Jackson tree
 * through the shared mapper, and its link hrefs are rewritten in a fixed order. Type-specific
 * links first gain the type prefix and session id, then each href has its type segment swapped for
 * /version/, then sessionId, protectionTime and protectionInfo are lifted out of properties, and
 * recoverypoint, copies and sites links are derived from the self link.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.folder.FolderContentResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.folder.FolderDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworkDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.snapshot.SnapshotDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vapp.VappDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdiskDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVnicDetailResourceAssembler;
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

import java.util.Iterator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

/**
 * Keeps no per-request state apart from the mapper; each build step changes the JsonNode it is
 * given in place and returns that same node, so every reassignment in toResource refers to one
 * tree.
 */
public class VersionResourceAssembler {

	/**
	 * The detail assemblers do the type-specific work of turning a provider object into a
	 * BaseResourceSupport; they are field-injected, so an instance created outside the Spring
	 * context has them null and any build call fails.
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
	@Autowired
	private FolderDetailResourceAssembler folderDetailResourceAssembler;
	@Autowired
	private FolderContentResourceAssembler folderContentResourceAssembler;
	@Autowired
	private VappDetailResourceAssembler vappDetailResourceAssembler;
	
	// Links a builder leaves unset are left out, as changeToVersionLinks reads an href from each one.
	private ObjectMapper mapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);
	
	/**
	 * Copies sessionId and protectionTime as text, and protectionInfo as a subtree, from
	 * properties to the top level of the node. properties must hold sessionId and
	 * protectionInfo.protectionTime; get returns null for an absent field, so a missing one throws
	 * NullPointerException. It must run before removePropertiesField, which drops the source, and
	 * before addVersionRecoverypointLink, which reads the copied protectionInfo.
	 */
	private JsonNode addVersionCommonFields(JsonNode jsonNode) {	
			
		String sessionId = jsonNode.path("properties").get("sessionId").asText();
		String protectionTime = jsonNode.path("properties").get("protectionInfo").get("protectionTime").asText();
		((ObjectNode) jsonNode).put("sessionId", sessionId);
		((ObjectNode) jsonNode).put("protectionTime", protectionTime);
		((ObjectNode) jsonNode).put("protectionInfo", jsonNode.path("properties").get("protectionInfo"));
		return jsonNode;	
	}
	
	/**
	 * Derives three related links from the self href, which changeToVersionLinks has already
	 * turned into a /version/ path, so this must run after that rewrite; the node needs
	 * links.self.href. Nothing is added when the top-level protectionInfo is absent.
	 */
	private JsonNode addVersionRecoverypointLink(JsonNode jsonNode) {
		
		
			if (jsonNode.get("protectionInfo")==null){
				return jsonNode;				
			}
			
			
			
			String recoveryPoint = jsonNode.path("protectionInfo").get("recoveryPoint").asText();
			String selfLinkHref = jsonNode.path("links").path("self").get("href").asText();
			
			
			// Example: self .../version/vm.abc.42?x=1 with recoveryPoint rp-9 becomes
			// .../recoverypoint/rp-9, because the greedy match also swallows the query string. A
			// self href with no /version/ segment is left as it was.
			String recoverypointLinkHref = selfLinkHref.replaceFirst("/version/.*$","/recoverypoint/"+recoveryPoint);
			Link recoverypointLink = Link.of(recoverypointLinkHref, "related");	
			((ObjectNode) jsonNode).with("links").put("recoverypoint", mapper.valueToTree(recoverypointLink));
			
			String copiesLinkHref = null;
			// The suffix must go before the query string: .../version/vm.abc.42?x=1 becomes
			// .../version/vm.abc.42/copy?x=1, while an href with no query just gains /copy.
			// replace acts on each question mark in the href.
			if (selfLinkHref.contains("?")){
				copiesLinkHref =selfLinkHref.replace("?", "/copy?");
			}
			else{
				copiesLinkHref= selfLinkHref+"/copy";
			}
			Link copiesLink = Link.of(copiesLinkHref , "related");	
			((ObjectNode) jsonNode).with("links").put("copies", mapper.valueToTree(copiesLink));		
			
			String sitesLinkHref = null;
			// Same placement rule as the copies link, with /site as the suffix.
			if (selfLinkHref.contains("?")){
				sitesLinkHref =selfLinkHref.replace("?", "/site?");
			}
			else{
				sitesLinkHref= selfLinkHref+"/site";
			}
			Link sitesLink = Link.of(sitesLinkHref , "related");	
			((ObjectNode) jsonNode).with("links").put("sites", mapper.valueToTree(sitesLink));		
			return jsonNode;	
	}
	
	/**
	 * The five datastore link helpers each store a Link, serialized through the mapper, under one
	 * fixed key of the links object, creating that object if absent and replacing an entry with
	 * the same key. This one files the properties entry volumeLink under netappvolume.
	 */
	private JsonNode addDatastoreVersionNetappVolumeLink(JsonNode jsonNode, Link netappVolumeLink) {			
		((ObjectNode) jsonNode).with("links").set("netappvolume",mapper.valueToTree(netappVolumeLink));
		return jsonNode;	
	}
	
	private JsonNode addDatastoreVersionIbmVolumeLink(JsonNode jsonNode, Link ibmVolumeLink) {			
		((ObjectNode) jsonNode).with("links").set("ibmvolume",mapper.valueToTree(ibmVolumeLink));
		return jsonNode;	
	}
	
	
	private JsonNode addDatastoreVersionCloudVolumeLink(JsonNode jsonNode, Link cloudVolumeLink) {			
		((ObjectNode) jsonNode).with("links").set("cloudvolume",mapper.valueToTree(cloudVolumeLink));
		return jsonNode;	
	}
	
	private JsonNode addDatastoreVersionStorageVolumeLink(JsonNode jsonNode, Link storageVolumeLink) {			
		((ObjectNode) jsonNode).with("links").set("storagevolume",mapper.valueToTree(storageVolumeLink));
		return jsonNode;	
	}
	
	private JsonNode addDatastoreVersionClusterDatastoreLink(JsonNode jsonNode, Link clusterDatastoreLink) {			
		((ObjectNode) jsonNode).with("links").set("clusterdatastore",mapper.valueToTree(clusterDatastoreLink));
		return jsonNode;	
	}
	
	/**
	 * Rewrites each href in links, in place, so that the resource's own type segment becomes
	 * /version/. String.replace changes every occurrence: /vdisk/datastore.ds-1.42 becomes
	 * /version/datastore.ds-1.42, and a second /vdisk/ in the same href would change too. The node
	 * must have a links object whose entries each carry href, or this throws NullPointerException.
	 */
	private JsonNode changeToVersionLinks(JsonNode jsonNode, String resourceType) {
		
		JsonNode linksNode = jsonNode.get("links");
		Iterator<String> fieldIterator = linksNode.fieldNames();
		while(fieldIterator.hasNext()){
			String fieldName = fieldIterator.next();
			JsonNode linkNode = linksNode.get(fieldName);
			String href = linkNode.get("href").asText();
			
			//Hack fix for links like "/vm/vm.uuid/credential?" => "/vm/uuid/credential?"
			if (resourceType.equals("vm") && href.indexOf("/credential?")>=0) {
				// Trace for .../vm/vm.abc.42/credential?x: lindex finds the dot before 42, cutting
				// gives .../vm/vm.abc/credential?x, and the replace gives .../vm/abc/credential?x.
				// Credential links keep their /vm/ segment instead of moving to /version/, and a
				// credential href with no dot before that point makes substring throw.
				int rindex = href.indexOf("/credential?");
				int lindex = href.lastIndexOf('.', rindex);
				href=href.substring(0,lindex)+href.substring(rindex);
				href=href.replace("/vm/vm.", "/vm/");
			} else {					
				href = href.replace("/"+resourceType+"/", "/version/");
			}
			
			((ObjectNode) linkNode).put("href", href);
		}
		return jsonNode;	
	}
	
	/**
	 * Drops the properties object after its fields have been lifted out; toResource applies this
	 * only to folder versions and to folder content.
	 */
	private JsonNode removePropertiesField(JsonNode jsonNode) {
		
		JsonNode propertiesNode = jsonNode.path("properties");
		if (propertiesNode!=null) {					
			((ObjectNode)jsonNode).remove("properties");
		}	
		
		return jsonNode;	
	}
	
	/**
	 * Builds a version resource from its id alone, fetching the versioned object through the
	 * client's provider catalog. The dispatch on the type prefix ignores case, and an unknown
	 * prefix throws XSBException before anything is fetched.
	 */
	@SuppressWarnings("unchecked")
	public JsonNode toResource(VsphereClient vClient, String vsphereId, String versionId, BaseQueryOptions queryOptions) {
		
		JsonNode versionNode = null;
		
		// Example: vm.abc-123.42 gives type vm, objectId abc-123 and sessionId 42. The split uses
		// the first and last dots, so objectId may itself contain dots, and an id with fewer than
		// two dots makes substring throw StringIndexOutOfBoundsException.
		String objectType = versionId.substring(0, versionId.indexOf('.'));
		String objectId =versionId.substring(versionId.indexOf('.')+1,versionId.lastIndexOf('.'));
		String sessionId =versionId.substring(versionId.lastIndexOf('.')+1);
		
		if (objectType.equalsIgnoreCase("vm")){
			versionNode=buildVmVersionResource(vClient, vsphereId, versionId, objectId, objectType, sessionId, queryOptions);
		} else if (objectType.equalsIgnoreCase("datastore")){
			versionNode=buildDatastoreVersionResource(vClient, vsphereId, versionId, objectId, objectType,queryOptions);
		} else if (objectType.equalsIgnoreCase("vdisk")){
			versionNode=buildVdiskVersionResource(vClient, vsphereId, versionId, objectId, objectType, sessionId, queryOptions);
		} else if (objectType.equalsIgnoreCase("vnic")){
			versionNode=buildVnicVersionResource(vClient, vsphereId, versionId, objectId, objectType, sessionId, queryOptions);
		} else if (objectType.equalsIgnoreCase("network")){
			versionNode=buildNetworkVersionResource(vClient, vsphereId, versionId, objectId, objectType, sessionId, queryOptions);	
		} else if (objectType.equalsIgnoreCase("vsnapshot")){
			versionNode=buildSnapshotVersionResource(vClient, vsphereId, versionId, objectId, objectType, sessionId, queryOptions);
			// Snapshot ids use the prefix vsnapshot, but their rewritten links use the /snapshot/
			// segment that prepSnapshotNonStandardLinkHrefsForVersion writes, so the type is
			// renamed before the generic rewrite.
			objectType = "snapshot";
		} else if (objectType.equalsIgnoreCase("folder")){
			versionNode=buildFolderVersionResource(vClient, vsphereId, versionId, objectId, objectType, sessionId, queryOptions);
		} else if (objectType.equalsIgnoreCase("vapp")){
			versionNode=buildVappVersionResource(vClient, vsphereId, versionId, objectId, objectType, sessionId, queryOptions);
		} else {
			throw new XSBException("ERROR: no implementation for objectType "+objectType);
		}
		// Order matters: the type-specific prep inside each builder has already run, so its output
		// is rewritten here. The common fields must exist before the recoverypoint step reads
		// protectionInfo, and properties can only be dropped after those fields are copied out.
		versionNode = changeToVersionLinks(versionNode, objectType);
		
		versionNode = addVersionCommonFields(versionNode);
		versionNode = addVersionRecoverypointLink(versionNode);
		// Only folder versions lose properties here; every other type keeps it next to the lifted
		// fields.
		if (objectType.equalsIgnoreCase("folder")){
			versionNode = removePropertiesField(versionNode);
		}
		
		return versionNode;
	}
	
	/**
	 * Same pipeline for an object the caller has already fetched, so no catalog call is made. A
	 * VsphereContent is checked first and always treated as folder content, whatever the prefix
	 * says. Other objects are cast to the class their prefix names, so a mismatch throws
	 * ClassCastException, and this overload has no vsnapshot branch, so that prefix reaches the
	 * XSBException.
	 */
	@SuppressWarnings("unchecked")
	public JsonNode toResource(VsphereClient vClient, Object vsphereObj, String vsphereId, String versionId, BaseQueryOptions queryOptions) {
		
		JsonNode versionNode = null;
		
		String objectType = versionId.substring(0, versionId.indexOf('.'));
		String objectId =versionId.substring(versionId.indexOf('.')+1,versionId.lastIndexOf('.'));
		String sessionId =versionId.substring(versionId.lastIndexOf('.')+1);
		
		
		if(vsphereObj instanceof VsphereContent) {
			versionNode=buildFolderVersionContentResource((VsphereContent)vsphereObj, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);
			
			versionNode = changeToVersionLinks(versionNode, objectType);
					
			versionNode = addVersionCommonFields(versionNode);
			versionNode = addVersionRecoverypointLink(versionNode);
			// Content resources always lose properties, unlike the main branch, where only folders
			// do.
			versionNode = removePropertiesField(versionNode);
					
			return versionNode;
		}
		else if (objectType.equalsIgnoreCase("vm")){
			versionNode=buildVmVersionResource((VsphereVm)vsphereObj, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);
		} else if (objectType.equalsIgnoreCase("datastore")){
			versionNode=buildDatastoreVersionResource((VsphereDatastore)vsphereObj, vsphereId, objectId, objectType,queryOptions, vClient);
		} else if (objectType.equalsIgnoreCase("vdisk")){
			versionNode=buildVdiskVersionResource((VsphereVdisk)vsphereObj, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);
		} else if (objectType.equalsIgnoreCase("vnic")){
			versionNode=buildVnicVersionResource((VsphereVnic)vsphereObj, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);
		} else if (objectType.equalsIgnoreCase("network")){
			versionNode=buildNetworkVersionResource((VsphereNetwork)vsphereObj, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);	
		} else if (objectType.equalsIgnoreCase("folder")){
			versionNode=buildFolderVersionResource((VsphereFolder)vsphereObj, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);	
		} else if (objectType.equalsIgnoreCase("vapp")){
			versionNode=buildVappVersionResource((VsphereVapp)vsphereObj, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);	
		} else {
			throw new XSBException("ERROR: no implementation for objectType "+objectType);
		}
		versionNode = changeToVersionLinks(versionNode, objectType);
				
		versionNode = addVersionCommonFields(versionNode);
		versionNode = addVersionRecoverypointLink(versionNode);
		if (objectType.equalsIgnoreCase("folder")){
			versionNode = removePropertiesField(versionNode);
		}
				
		return versionNode;
	}
	
	/**
	 * Uses the object's own id as the version id, so the caller must have set it to the full
	 * versioned id, as the catalog-fetching overload below does.
	 */
	private JsonNode buildVmVersionResource(VsphereVm version, String vsphereId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions, VsphereClient vClient){
		String versionId= version.getId();
		version.setId(version.getId());
		BaseResourceSupport resource = vmDetailResourceAssembler.buildVmResource(version, versionId, vsphereId, null, queryOptions, vClient);
		JsonNode versionNode = mapper.valueToTree(resource);
		// Only the folder link needs the type prefix and session id; the generic rewrite in
		// toResource handles the rest.
		versionNode = prepVmNonStandardLinkHrefsForVersion(versionNode, sessionId, "vm");
		return versionNode;						
	}
	
	private JsonNode buildVmVersionResource(VsphereClient vClient, String vsphereId, String versionId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions){
		VsphereVm version = vClient.getVsphereProviderCatalog().getVmVersionById(vClient, versionId);	
		// The object-based builder reads the version id back from the object, so it is set to the
		// requested versionId before delegating.
		version.setId(versionId);
		return buildVmVersionResource(version, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);				
	}
	
	private JsonNode buildDatastoreVersionResource(VsphereDatastore version, String vsphereId, String objectId, String objectType,  BaseQueryOptions queryOptions, VsphereClient vClient){
		String versionId=version.getId();
		// The destination datastore id is widened into the same versioned form as the resource id;
		// see setTypeSession.
		version.setDestDatastoreId(setTypeSession(version.getDestDatastoreId(), versionId));
		BaseResourceSupport resource = datastoreDetailResourceAssembler.buildDatastoreResource(version, versionId,  vsphereId, null, queryOptions, vClient);
		// Storage links arrive as Link objects in the properties map, and a value of any other
		// type there throws ClassCastException. Each non-null one is added to links after the
		// resource becomes a tree, so the generic rewrite in toResource also reaches its href.
		Link volumeLink = (Link)version.getProperties().get("volumeLink");
		Link ibmVolumeLink = (Link)version.getProperties().get("ibmVolumeLink");
		Link cloudVolumeLink = (Link)version.getProperties().get("cloudVolumeLink");
		Link storageDatastoreLink = (Link)version.getProperties().get("storageVolumeLink");
		Link clusterDatastoreLink = (Link)version.getProperties().get("clusterDatastoreLink");
		JsonNode datastoreVersionNode = mapper.valueToTree(resource);
		if(volumeLink != null) {
			datastoreVersionNode = addDatastoreVersionNetappVolumeLink(datastoreVersionNode, volumeLink);
		}
		if(ibmVolumeLink != null) {
			datastoreVersionNode = addDatastoreVersionIbmVolumeLink(datastoreVersionNode, ibmVolumeLink);
		}
		if(cloudVolumeLink != null) {
			datastoreVersionNode = addDatastoreVersionCloudVolumeLink(datastoreVersionNode, cloudVolumeLink);
		}
		if(storageDatastoreLink != null) {
			datastoreVersionNode = addDatastoreVersionStorageVolumeLink(datastoreVersionNode, storageDatastoreLink);
		}
		if(clusterDatastoreLink != null) {
			datastoreVersionNode = addDatastoreVersionClusterDatastoreLink(datastoreVersionNode, clusterDatastoreLink);
		}
		return datastoreVersionNode;						
	}	
	
	private JsonNode buildDatastoreVersionResource(VsphereClient vClient, String vsphereId, String versionId, String objectId, String objectType,  BaseQueryOptions queryOptions){
		// As with vm versions, the id is set to the requested versionId; the datastore builder
		// reads it back both as the resource's version id and to derive the destination datastore
		// id.
		VsphereDatastore version = vClient.getVsphereProviderCatalog().getDatastoreVersionById(vClient, versionId);			
		version.setId(versionId);
		return buildDatastoreVersionResource(version, vsphereId, objectId, objectType, queryOptions, vClient);				
	}	
	
	/**
	 * Wraps a bare id in the type prefix and session suffix of fullId, keeping the dots. Example:
	 * id ds-7 with fullId datastore.ds-1.42 takes datastore. and .42 and gives datastore.ds-7.42.
	 * A null id stays null, and a fullId with no dot makes substring throw.
	 */
	private String setTypeSession(String id, String fullId) {
		if(id == null) {
			return null;
		}
		String objType = fullId.substring(0, fullId.indexOf('.')+1);
		String sessionId = fullId.substring(fullId.lastIndexOf('.'));
		return objType+id+sessionId;
	}
	
	private JsonNode buildVdiskVersionResource(VsphereVdisk version, String vsphereId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions, VsphereClient vClient){
		version.setId(version.getId());
		// The vdisk assembler gets the parent VM id from the object and objectId parsed from the
		// version id; sessionId is used only by the link prep that follows.
		BaseResourceSupport resource = vmVdiskDetailResourceAssembler.buildVmVdiskResource(version, vsphereId, version.getVmId(), objectId, queryOptions, vClient);
		JsonNode versionNode = mapper.valueToTree(resource);
		// Example with session 42: the datastore link .../datastore/ds-1 becomes
		// .../vdisk/datastore.ds-1.42, which changeToVersionLinks later turns into
		// .../version/datastore.ds-1.42.
		versionNode = prepVdiskNonStandardLinkHrefsForVersion(versionNode, sessionId, "vdisk");
		return versionNode;		
	}
	
	private JsonNode buildVdiskVersionResource(VsphereClient vClient, String vsphereId, String versionId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions){
		VsphereVdisk version = vClient.getVsphereProviderCatalog().getVdiskVersionById(vClient, versionId);	
		version.setId(versionId);
		return buildVdiskVersionResource(version, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);			
	}
	
	private JsonNode buildVnicVersionResource(VsphereVnic version, String vsphereId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions, VsphereClient vClient){
		version.setId(version.getId());
		BaseResourceSupport resource = vmVnicDetailResourceAssembler.buildVmVnicResource(version, vsphereId, version.getVmId(), objectId, queryOptions, vClient);
		JsonNode versionNode = mapper.valueToTree(resource);
		// Network and vm links get the same treatment as a vdisk's datastore and vm links, under
		// the vnic segment.
		versionNode = prepVnicNonStandardLinkHrefsForVersion(versionNode, sessionId, "vnic");
		return versionNode;		
	}
	
	private JsonNode buildVnicVersionResource(VsphereClient vClient, String vsphereId, String versionId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions){
		VsphereVnic version = vClient.getVsphereProviderCatalog().getVnicVersionById(vClient, versionId);	
		version.setId(versionId);
		return buildVnicVersionResource(version, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);			
	}
	
	private JsonNode buildNetworkVersionResource(VsphereNetwork version, String vsphereId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions, VsphereClient vClient){
		version.setId(version.getId());
		// Network versions get no link prep; only the generic rewrite in toResource touches their
		// hrefs.
		BaseResourceSupport resource =  networkDetailResourceAssembler.buildNetworkResource(version, vsphereId, version.getId(), queryOptions, vClient);
		return mapper.valueToTree(resource);
	}	
	
	private JsonNode buildNetworkVersionResource(VsphereClient vClient, String vsphereId, String versionId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions){
		VsphereNetwork version = vClient.getVsphereProviderCatalog().getNetworkVersionById(vClient, versionId);	
		version.setId(versionId);
		return buildNetworkVersionResource(version, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);			
	}
	
	private JsonNode buildSnapshotVersionResource(VsphereSnapshot version, String vsphereId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions, VsphereClient vClient){
		version.setId(version.getId());
		BaseResourceSupport resource =  snapshotDetailResourceAssembler.buildSnapshotResource(version, vsphereId, objectId, queryOptions, vClient);			
		JsonNode versionNode = mapper.valueToTree(resource);
		// Writes the snapshot segment, which matches the objectType that toResource switches to
		// for vsnapshot ids.
		versionNode = prepSnapshotNonStandardLinkHrefsForVersion(versionNode, sessionId, "snapshot");
		return versionNode;		
	}	
	
	private JsonNode buildSnapshotVersionResource(VsphereClient vClient, String vsphereId, String versionId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions){
		VsphereSnapshot version = vClient.getVsphereProviderCatalog().getSnapshotVersionById(vClient, versionId);	
		version.setId(versionId);
		return buildSnapshotVersionResource(version, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);			
	}
	
	private JsonNode buildFolderVersionResource(VsphereFolder version, String vsphereId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions, VsphereClient vClient){
		version.setId(version.getId());
		// The folder assembler receives objectId, not the full versioned id.
		BaseResourceSupport resource = folderDetailResourceAssembler.buildResource(version, objectId, vsphereId, queryOptions, vClient);
		JsonNode versionNode = mapper.valueToTree(resource);
		versionNode = prepFolderNonStandardLinkHrefsForVersion(versionNode, sessionId, "folder");
		return versionNode;		
	}
	
	private JsonNode buildFolderVersionResource(VsphereClient vClient, String vsphereId, String versionId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions){
		VsphereFolder version = vClient.getVsphereProviderCatalog().getFolderVersionById(vClient, versionId);	
		version.setId(versionId);
		return buildFolderVersionResource(version, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);			
	}
	
	private JsonNode buildFolderVersionContentResource(VsphereContent version, String vsphereId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions, VsphereClient vClient){
		version.setId(version.getId());
		BaseResourceSupport resource = folderContentResourceAssembler.toResource(version, vsphereId, objectId, queryOptions, vClient);
		JsonNode versionNode = mapper.valueToTree(resource);
		// Content resources take the same folder link prep as folder detail resources, with folder
		// as the segment.
		versionNode = prepFolderNonStandardLinkHrefsForVersion(versionNode, sessionId, "folder");
		return versionNode;		
	}
	
	private JsonNode buildVappVersionResource(VsphereVapp version, String vsphereId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions, VsphereClient vClient){
		version.setId(version.getId());
		BaseResourceSupport resource = vappDetailResourceAssembler.buildVappResource(version, vsphereId, objectId, queryOptions, vClient);
		// Vapp versions, like networks, get no link prep of their own.
		return mapper.valueToTree(resource);
	}	
	
	private JsonNode buildVappVersionResource(VsphereClient vClient, String vsphereId, String versionId, String objectId, String objectType, String sessionId, BaseQueryOptions queryOptions){
		VsphereVapp version = vClient.getVsphereProviderCatalog().getVappVersionById(vClient, versionId);	
		version.setId(versionId);
		return buildVappVersionResource(version, vsphereId, objectId, objectType, sessionId, queryOptions, vClient);				
	}
	
	/**
	 * Rewrites only the datastore and vm links, in place, and leaves every other link to
	 * changeToVersionLinks. Each regex wraps the matched id as type.id.session under the
	 * resourceType segment; the character class stops the capture at the next slash or question
	 * mark, and replaceAll applies it to every match in the href.
	 */
	private JsonNode prepVdiskNonStandardLinkHrefsForVersion(JsonNode jsonNode, String sessionId, String resourceType){
		
		JsonNode linksNode = jsonNode.get("links");
		Iterator<String> fieldIterator = linksNode.fieldNames();
		while(fieldIterator.hasNext()){
			String fieldName = fieldIterator.next();
			
			if (fieldName.equals("datastore") || fieldName.equals("vm")) {
				JsonNode linkNode = linksNode.get(fieldName);
				String href = linkNode.get("href").asText();
				
				if (fieldName.equals("datastore")){			
					href = href.replaceAll("/datastore/([^/?]+)", "/"+resourceType+"/datastore.$1."+sessionId);
				} else if (fieldName.equals("vm")) {
					href = href.replaceAll("/vm/([^/?]+)", "/"+resourceType+"/vm.$1."+sessionId);
				} 
				((ObjectNode) linkNode).put("href", href);
			}
		}
		return jsonNode;
	}
	
	private JsonNode prepVnicNonStandardLinkHrefsForVersion(JsonNode jsonNode, String sessionId, String resourceType){
	
		JsonNode linksNode = jsonNode.get("links");
		Iterator<String> fieldIterator = linksNode.fieldNames();
		while(fieldIterator.hasNext()){
			String fieldName = fieldIterator.next();
			
			if (fieldName.equals("network") || fieldName.equals("vm")) {
				JsonNode linkNode = linksNode.get(fieldName);
				String href = linkNode.get("href").asText();
				
				if (fieldName.equals("network")){			
					href = href.replaceAll("/network/([^/?]+)", "/"+resourceType+"/network.$1."+sessionId);
				} else if (fieldName.equals("vm")) {
					href = href.replaceAll("/vm/([^/?]+)", "/"+resourceType+"/vm.$1."+sessionId);
				} 
				((ObjectNode) linkNode).put("href", href);
			}
		}
		return jsonNode;
	}
	
	/**
	 * Only a snapshot's vm link is rewritten: with session 42, .../vm/abc becomes
	 * .../snapshot/vm.abc.42.
	 */
	private JsonNode prepSnapshotNonStandardLinkHrefsForVersion(JsonNode jsonNode, String sessionId, String resourceType){	
		JsonNode linksNode = jsonNode.get("links");
		Iterator<String> fieldIterator = linksNode.fieldNames();
		while(fieldIterator.hasNext()){
			String fieldName = fieldIterator.next();
			
			if (fieldName.equals("vm")) {
				JsonNode linkNode = linksNode.get(fieldName);
				String href = linkNode.get("href").asText();
				
				if (fieldName.equals("vm")) {
					href = href.replaceAll("/vm/([^/?]+)", "/"+resourceType+"/vm.$1."+sessionId);
				} 
				((ObjectNode) linkNode).put("href", href);
			}
		}
		return jsonNode;
	}
	
	/**
	 * Only a vm's folder link is rewritten: with resourceType vm and session 42, .../folder/f-1
	 * becomes .../vm/folder.f-1.42, which the later pass turns into .../version/folder.f-1.42.
	 */
	private JsonNode prepVmNonStandardLinkHrefsForVersion(JsonNode jsonNode, String sessionId, String resourceType){	
		JsonNode linksNode = jsonNode.get("links");
		Iterator<String> fieldIterator = linksNode.fieldNames();
		while(fieldIterator.hasNext()){
			String fieldName = fieldIterator.next();
			
			if (fieldName.equals("folder")) {
				JsonNode linkNode = linksNode.get(fieldName);
				String href = linkNode.get("href").asText();
				
				if (fieldName.equals("folder")) {
					href = href.replaceAll("/folder/([^/?]+)", "/"+resourceType+"/folder.$1."+sessionId);
				} 
				((ObjectNode) linkNode).put("href", href);
			}
		}
		return jsonNode;
	}
	
	/**
	 * Rewrites the folder link into folder.id.session form under the folder segment; the
	 * datacenter link is matched but written back unchanged.
	 */
	private JsonNode prepFolderNonStandardLinkHrefsForVersion(JsonNode jsonNode, String sessionId, String resourceType){
		
		JsonNode linksNode = jsonNode.get("links");
		Iterator<String> fieldIterator = linksNode.fieldNames();
		while(fieldIterator.hasNext()){
			String fieldName = fieldIterator.next();
			
			if (fieldName.equals("datacenter") || fieldName.equals("folder")) {
				JsonNode linkNode = linksNode.get(fieldName);
				String href = linkNode.get("href").asText();
				
				if (fieldName.equals("datacenter")){			
					// datacenter links keep their href unchanged
				} else if (fieldName.equals("folder")) {
					href = href.replaceAll("/folder/([^/?]+)", "/"+resourceType+"/folder.$1."+sessionId);
				} 
				((ObjectNode) linkNode).put("href", href);
			}
		}
		return jsonNode;
	}
}
