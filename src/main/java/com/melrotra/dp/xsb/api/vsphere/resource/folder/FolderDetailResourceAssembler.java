/*
 * Builds the detail resource for one vSphere folder from a VsphereFolder, which is fetched by id
 * through the client's provider unless the caller supplies it. buildResource copies the domain
 * fields onto the resource. It then derives the child count, a folder type, a metadata map holding
 * the path and a first-level flag, the RBAC path from VsphereRbac, and the links from
 * FolderResourceLinks.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.folder;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereFolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class FolderDetailResourceAssembler {

	@Autowired
	private VsphereRbac rbac;

	public FolderDetailResource toResource(VsphereClient vClient, String folderId, String vsphereId,
											   BaseQueryOptions queryOptions, VsphereFolder folder) {
		return this.buildResource(folder, folderId, vsphereId, queryOptions, vClient);
	}

	public FolderDetailResource toResource(VsphereClient vClient, String folderId, String vsphereId,
			  BaseQueryOptions queryOptions) {
		VsphereFolder folder = vClient.getVsphereProvider().getFolderById(vClient, folderId);
		return this.buildResource(folder, folderId, vsphereId, queryOptions, vClient);
	}

	public FolderDetailResource buildResource(VsphereFolder vsphereFolder, String folderId, String vsphereId,
													BaseQueryOptions queryOptions, VsphereClient vClient) {
		FolderDetailResource resource = ResourceUtility.buildResourceFromDomainObject(vsphereFolder, FolderDetailResource.class);

		resource.setVsphereId(vsphereId);

		// The total arrives as a string. A non-numeric value makes parseInt throw
		// NumberFormatException, and a null total leaves the count as copied.
		if (null != vsphereFolder.getChildEntityTotal()) {
			resource.setCount(Integer.parseInt(vsphereFolder.getChildEntityTotal()));
		}

		// This value is the default when no child type matches. The loop checks child types in
		// list order, and the first one containing any of the four substrings decides. For
		// example, ["Folder", "Datastore", "VirtualMachine"] gives "datastore", because "Folder"
		// matches nothing.
		resource.setType("datacenter");
		List<String> childTypes = vsphereFolder.getChildTypes();
		if (null != childTypes) {
			for (String childType : childTypes) {
				if (childType.contains("VirtualMachine")) {
					resource.setType("vm");
					break;
				} else if (childType.contains("ComputeResource")) {
					resource.setType("host");
					break;
				} else if (childType.contains("Datastore")) {
					resource.setType("datastore");
					break;
				}else if (childType.contains("Network")) {
					resource.setType("network");
					break;
				}
			}
		}

		Map<String, Object> metadata = new HashMap<>();
		String metadataPath = null;
		String pathToRoot = vsphereFolder.getPathToRoot();
		String parentFolderId = vsphereFolder.getParentFolderId();
		boolean firstLevelFolder = false;
		// The path and first-level flag are computed only when both the path to root and the
		// parent id are present. Otherwise the path is stored as null and the flag as false.
		if (null != pathToRoot && null != parentFolderId) {
			metadataPath = VsphereRbac.buildMetadataPath(vsphereFolder, vsphereId);
			// Takes the text between the last '/' and the last ':' of the path, so
			// "a/datacenter:x" yields "datacenter" and marks the folder as sitting directly under
			// a datacenter. The path must have a ':' after its last '/', or substring throws.
			String lastResourceType = metadataPath.substring(metadataPath.lastIndexOf('/')+1, metadataPath.lastIndexOf(':'));
			if(lastResourceType.equals("datacenter")) {
				firstLevelFolder = true;
			}
		}

		metadata.put("path", metadataPath);
		metadata.put("parentFolderId", parentFolderId);
		metadata.put("firstLevelFolder", firstLevelFolder);
		resource.setMetadata(metadata);
		resource.setProperties(vsphereFolder.getProperties());
		resource.setRbacPath(rbac.toRbacPath(vsphereFolder, vsphereId, vClient));

		FolderResourceLinks links = new FolderResourceLinks(vsphereId, queryOptions);
		// Links use the id copied onto the resource from the domain object, not the folderId
		// argument.
		links.buildLinks(resource.getId(), vsphereId, vsphereFolder.getDatacenterId(), vsphereFolder.getParentFolderId(), queryOptions);
		resource.setLinks(links);
		return resource;

	}

}
