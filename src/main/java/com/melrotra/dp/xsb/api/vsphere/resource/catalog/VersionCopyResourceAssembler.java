package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopy;

/**
 * Resource assembler for {@link VersionCopyResource}
 */
public class VersionCopyResourceAssembler {


	public VersionCopyResourceAssembler() {
	}

	/**
	 * Builds a {@link VersionCopyResource} from a {@link VersionCopy}
	 * domain object.
	 * @param versionCopy {@link VersionCopy} domain object
	 * @return {@link VersionCopyResource}
	 */

	public VersionCopyResource toResource(VersionCopy versionCopy, String vsphereId, String versionId, BaseQueryOptions queryOptions) {
		// versionId is the parent version and is used only in the links.
		return buildResource(versionCopy, vsphereId, versionId, queryOptions);
	}

	/**
	 * Builds a {@link VersionCopyResource} from a {@link VsphereClient} vClient.
	 * @param vClient vClient {@link VsphereClient}
	 * @param vsphereId String
	 * @param versionId String
	 * @param copyId String
	 * @return {@link VersionCopyResource}
	 */
	public VersionCopyResource toResource(VsphereClient vClient, String vsphereId, String versionId, String copyId, BaseQueryOptions queryOptions) {
		// The copy is looked up by copyId alone; versionId is taken as given.
		VersionCopy copy = vClient.getVsphereProviderCatalog().getVersionCopy(vClient,copyId);
		return buildResource(copy, vsphereId, versionId, queryOptions);
	}
	
	private VersionCopyResource buildResource(VersionCopy versionCopy, String vsphereId, String versionId, BaseQueryOptions queryOptions ) {
		VersionCopyResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopy, VersionCopyResource.class);
		resource.setVsphereId(vsphereId);
		resource.setId(versionCopy.getId());
		// With protection info, the name is policy name, a dot, then copy time. Policy "Gold" with
		// copy time 1500 gives "Gold.1500". Without protection info, the domain object's own name
		// is kept.
		if(versionCopy.getProtectionInfo() != null){
			resource.setCopyTime(versionCopy.getProtectionInfo().getCopyTime());
			// String concatenation turns a null part into "null", so a null policy name gives
			// "null.1500".
			resource.setName(versionCopy.getProtectionInfo().getPolicyName()+"."+versionCopy.getProtectionInfo().getCopyTime());
		} else {
			resource.setName(versionCopy.getName());	
		}
		
		// Read back from the resource so the links use the id it exposes.
		String id = resource.getId();
	
		VersionCopyResourceLinks links = new VersionCopyResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, versionId, id, queryOptions);
		resource.setLinks(links);

		return resource;
	}
}
