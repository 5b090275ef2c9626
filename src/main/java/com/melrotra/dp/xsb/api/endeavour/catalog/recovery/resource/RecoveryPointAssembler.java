/*
 * Turns a CatalogAssociation into a RecoveryPointResource. toResource sets a "self" link from the
 * association's location, copies its name, and uses its primary key as the id. It then copies the
 * extension info into a JSON properties object. The class keeps no state between calls.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;

import net.sf.json.JSONObject;

public class RecoveryPointAssembler {

	public RecoveryPointAssembler(){
		
	}

	/**
	 * Convert a {@link CatalogAssociation} to an {@link RecoveryPointResource}.
	 * @param catalogAssociation A catalog Association describing a given recovery point 
	 * @return An RecoveryPointResource 
	 */
	public RecoveryPointResource toResource(final CatalogAssociation catalogAssociation) {

		RecoveryPointResource resource = new RecoveryPointResource();
		
		resource.setLinks(createLinks(catalogAssociation));
		resource.setName(catalogAssociation.getName());
		resource.setId(catalogAssociation.getPrimaryKey());
		processMetadata(resource,catalogAssociation);

		return resource;
	}

	/**
	 * @param resource
	 * @param catalogAssociation
	 */
	private void processMetadata(
			RecoveryPointResource resource,
			CatalogAssociation catalogAssociation) {
		
		// With no extension info, properties are set to null rather than to an empty JSON object.
		if (null != catalogAssociation.getExtInfo()) {
			// A new JSONObject receives the entries, so keys added later to the resource's
			// properties don't reach the association's map.
			JSONObject jsonObject = new JSONObject();
			jsonObject.putAll(catalogAssociation.getExtInfo());
			resource.setProperties(jsonObject);
			
		} else {
			resource.setProperties(null );
		}
	}
	
	/**
	 * @param catalogAssociation
	 * @return LinkHash
	 */
	private LinkHash createLinks(CatalogAssociation catalogAssociation) {
		LinkHash links = new LinkHash();
		// The only link added is "self", which points at the association's location.
		links.add("self", LinkUtility.createLink(catalogAssociation.getLocation(),"self"));
		return links;
	}
}
