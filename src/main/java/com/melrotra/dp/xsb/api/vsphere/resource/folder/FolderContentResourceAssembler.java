/*
 * Turns one vSphere inventory entry into a folder-content resource. toResource copies the domain
 * fields and maps the vSphere type name to a short resource type and to a collection or object
 * category. It then stores the path from buildPathMeta as metadata, picks the set of links by
 * type, and finally asks the injected VsphereRbac for the RBAC path. The rbac field is filled by
 * @Autowired only when Spring creates the instance, and toResource depends on it.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.folder;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class FolderContentResourceAssembler {

	@Autowired
	private VsphereRbac rbac;

	public FolderContentResourceAssembler () {

	}

	/* Metadata path: vsphere:<vsphereId>/<path to root>, without a trailing slash */
	public static String buildPathMeta(VsphereContent vsphereContent, String vsphereId) {

		String metadataPath = "vsphere:" + vsphereId + "/" + vsphereContent.getPathToRoot();
		// Removes one final slash, e.g. id vc1 and path to root dc1/vm/ give vsphere:vc1/dc1/vm/,
		// which becomes vsphere:vc1/dc1/vm.
		metadataPath = metadataPath.replaceAll("/$", "");
		return metadataPath;
	}

	public FolderContentResource toResource(VsphereContent vsphereContent, String vsphereId, String folderId, BaseQueryOptions queryOptions, VsphereClient vClient) {

		FolderContentResource resource = ResourceUtility.buildResourceFromDomainObject(vsphereContent, FolderContentResource.class);

		resource.setVsphereId(vsphereId);

		// The total arrives as a string: a null total leaves the count unset, and a non-numeric
		// one makes parseInt throw NumberFormatException.
		if  (vsphereContent.getChildEntityTotal() != null) {
			resource.setCount(Integer.parseInt(vsphereContent.getChildEntityTotal()));
		}

		/*Resource Type*/

		String vsphereFolderContentType = vsphereContent.getType();

		// By default the type is lower-cased, e.g. Datastore becomes datastore; the chain below
		// overrides names that don't map this way. A null type throws NullPointerException here.
		String resourceType = vsphereFolderContentType.toLowerCase();

		if(vsphereFolderContentType.equals("VirtualApp")) {
			resourceType = "vapp";
		} else if (vsphereFolderContentType.equals("VirtualMachine")) {
			resourceType = "vm";
		} else if (vsphereFolderContentType.equals("VirtualDisk")) {
			resourceType = "vdisk";
		} else if (vsphereFolderContentType.equals("ClusterComputeResource")) {
			resourceType = "cluster";
		} else if (vsphereFolderContentType.equals("HostSystem")) {
			resourceType = "host";
		} else if (vsphereFolderContentType.equals("ComputeResource")) {
			// ComputeResource gets the same host type as HostSystem, and both share the host links
			// below.
			resourceType = "host";
		} else if (vsphereFolderContentType.equals("StoragePod")) {
			resourceType = "datastorecluster";
		}
		resource.setResourceType(resourceType);

		// Every type not listed here, such as Datacenter, Datastore, HostSystem or VirtualDisk, is
		// an object.
		if(vsphereFolderContentType.equals("Folder") ||
				vsphereFolderContentType.equals("StoragePod") ||
				vsphereFolderContentType.equals("VirtualApp") ||
				vsphereFolderContentType.equals("VirtualMachine") ||
				vsphereFolderContentType.equals("ResourcePool") ||
				vsphereFolderContentType.equals("ClusterComputeResource")) {
			resource.setResourceCategory("collection");
		} else {
			resource.setResourceCategory("object");
		}

		Map<String, Object> metadata = new HashMap<String, Object>();

		String metadataPath = buildPathMeta(vsphereContent, vsphereId);

		metadata.put("path", metadataPath);

		resource.setMetadata(metadata);

		resource.setProperties(vsphereContent.getProperties());

		FolderContentResourceLinks links = new FolderContentResourceLinks(vsphereId, queryOptions);

		if(vsphereFolderContentType.equals("Folder")) {

			// A folder keeps the datacenter type when its child types are null or none of them
			// match.
			resource.setType("datacenter");

			/* The first recognised child type decides the folder type */
			if (vsphereContent.getChildTypes() != null) {
				for (String childType : vsphereContent.getChildTypes()) {
					// The tests use contains, so ClusterComputeResource matches ComputeResource
					// and gives host. Order counts: for child types Datastore then VirtualMachine,
					// the first element sets datastore.
					if (childType.contains("VirtualMachine")) {
						resource.setType("vm");
						break;
					} else if (childType.contains("ComputeResource")) {
						resource.setType("host");
						break;
					} else if (childType.contains("Datastore")) {
						resource.setType("datastore");
						break;
					} else if (childType.contains("Network")) {
						resource.setType("network");
						break;
					}
				}
			}

			// The links use the folder type just chosen, so this call must come after the
			// child-type loop.
			links.buildFolderLinks(vsphereId, resource.getId(), resource.getParentFolderId(), resource.getDatacenterId(), resource.getType(), queryOptions);

		} else if(vsphereFolderContentType.equals("Datacenter")) {

			// Datacenter links take the folder ids straight from the domain object.
			links.buildDatacenterLinks(vsphereId, resource.getId(), vsphereContent.getDatacenterFolderIds(), queryOptions);

		} else if(vsphereFolderContentType.equals("VirtualMachine")) {
			// The parent folder id here is read from the domain object, not from the resource.
			links.buildVmLinks(vsphereId, resource.getDatacenterId(), resource.getId(), vsphereContent.getParentFolderId(), queryOptions);
		} else if (vsphereFolderContentType.equals("VirtualApp")) {
			links.buildVappLinks(vsphereId, resource.getId(), resource.getParentFolderId(), queryOptions);
		} else if (vsphereFolderContentType.equals("VirtualDisk")) {
			links.buildVdiskLinks(vsphereId, resource.getId(), queryOptions);
		} else if (vsphereFolderContentType.equals("ResourcePool")) {
			links.buildRespoolLinks(vsphereId, resource.getId(), resource.getParentFolderId(), queryOptions);
		} else if (vsphereFolderContentType.equals("Datastore")) {
			links.buildDatastoreLinks(vsphereId, resource.getDatacenterId(), resource.getId(), resource.getParentFolderId(), queryOptions);
		} else if (vsphereFolderContentType.equals("ComputeResource") || vsphereFolderContentType.equals("HostSystem")) {
			links.buildHostLinks(vsphereId, resource.getId(), queryOptions);
		} else if (vsphereFolderContentType.equals("ClusterComputeResource")) {
			links.buildClusterLinks(vsphereId, resource.getId(), resource.getParentFolderId(), queryOptions);
		} else if (vsphereFolderContentType.equals("StoragePod")) {
			// Storage pods get type datastore, while their resource type stays datastorecluster.
			resource.setType("datastore");
			links.buildDatastoreClusterLinks(vsphereId, resource.getId(), resource.getParentFolderId(), resource.getDatacenterId(), queryOptions);
		} else {
			// Types without a branch, e.g. Network, are only logged and keep the links made by the
			// constructor.
			System.out.println("folder content type to be implemented: " + resource.getType());
		}

		// The RBAC path is computed from the domain object and client, not from the built
		// resource.
		resource.setRbacPath(rbac.toRbacPath(vsphereContent, vsphereId, vClient)); 

		resource.setLinks(links);

		return resource;
	}
}
