/*
 * Converts a catalog site domain object into its API resource: a shared utility builds the
 * resource, the site's percent value becomes its score, and links are attached using the resulting
 * id and name.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopySite;

/**
 * Resource assembler for {@link VersionCopySiteResource}
 */
public class VersionCopySiteResourceAssembler {


	public VersionCopySiteResourceAssembler() {
	}

	/**
	 * Builds a {@link VersionCopySiteResource} from a {@link VersionCopySite}
	 * domain object.
	 * @param versionCopySite {@link VersionCopySite} domain object
	 * @return {@link VersionCopySiteResource}
	 */

	public VersionCopySiteResource toResource(VersionCopySite versionCopySite, String vsphereId, String versionId, BaseQueryOptions queryOptions) {
		return buildResource(versionCopySite, vsphereId, versionId, queryOptions);
	}
	
	private VersionCopySiteResource buildResource(VersionCopySite versionCopySite, String vsphereId, String versionId, BaseQueryOptions queryOptions ) {
		VersionCopySiteResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopySite, VersionCopySiteResource.class);
		// The score is set explicitly from the domain object's percent value after the generic
		// build.
		resource.setScore(versionCopySite.getPercentObjs());
	
		// Id and name are read back from the built resource, so the links use whatever values the
		// utility populated.
		String siteId = resource.getId();
		String siteName = resource.getName();
		VersionCopySiteResourceLinks links = new VersionCopySiteResourceLinks(vsphereId, queryOptions);
		// vsphereId goes to the links constructor, while buildLinks receives only the site's id
		// and name.
		links.buildLinks(siteId, siteName, queryOptions);
		resource.setLinks(links);

		return resource;
	}
}
