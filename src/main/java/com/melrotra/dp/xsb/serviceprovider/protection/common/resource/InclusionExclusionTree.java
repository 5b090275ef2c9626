/*
 * Stores one node of a resource tree: a map of DTOs keyed by string, plus an exclusion flag. It
 * also parses slash-separated "type:id" paths into one node per segment. Each node carries the
 * cumulative path up to that segment.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common.resource;

import com.melrotra.dp.xsb.resource.association.AssociableResourceInfo;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InclusionExclusionTree {
	protected Map<String,DTOProviderBase> dtoObjects;
	/**
	 * Holds null until setExclusion is called. isExcluded unboxes it, so the flag must be set to a
	 * non-null value before it is read.
	 */
	private Boolean exclusion;
	
	
	
	public InclusionExclusionTree() {
		super();
		dtoObjects = new HashMap<String, DTOProviderBase>();
	}
	
	public Map<String, DTOProviderBase> getDtoObjects() {
		return dtoObjects;
	}
	public void setDtoObjects(Map<String, DTOProviderBase> dtoObjects) {
		this.dtoObjects = dtoObjects;
	}
	
	
	
	public boolean isExcluded() {
		return exclusion;
	}



	public void setExclusion(Boolean excluded) {
		this.exclusion = excluded;
	}
	
	



	/**
	 * Drops the first character, which is expected to be a leading slash, then splits on "/" and
	 * splits each segment on ":". For example, "/vm:1/disk:2" yields ("/vm:1", "vm", "1") and
	 * ("/vm:1/disk:2", "disk", "2"). A segment with no ":" makes elements[1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	protected  List<AssociableResourceInfo> parseLocation(String path) {
		// Parse the metadatapath string into a list of nodes, one per "type:id" segment
		List<AssociableResourceInfo> nodes = new ArrayList<AssociableResourceInfo>();
		final String[] metadataPathSegments = path.substring(1).split("/");
		String currentMetadataPath = "";
		for ( final String segment : metadataPathSegments) {
		   currentMetadataPath+= "/" + segment;
		   final String[] elements = segment.split(":");
		   final AssociableResourceInfo node = new AssociableResourceInfo( currentMetadataPath, elements[0], elements[1] );
		   nodes.add( node );
		}
		return nodes;
	}
	
}
