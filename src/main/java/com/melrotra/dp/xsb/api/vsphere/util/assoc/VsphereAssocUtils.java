/*
 * Records and removes "USES" links between a vSphere ID and an identity credential ID through a
 * caller-supplied AssocLib, and pulls the numeric identity ID out of an identity href.
 * createAssociation creates both vertices before the edge that joins them, while removeAssociation
 * deletes an edge using the same type names and label.
 */
package com.melrotra.dp.xsb.api.vsphere.util.assoc;

import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.association.Edge;
import com.melrotra.dp.xsb.api.commons.association.Vertex;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VsphereAssocUtils {

	public static final String ASSOCIATION_VERTEX_NAME="NOTSET";
	public static final String ASSOCIATION_VSPHERE = "vsphere";
	public static final String ASSOCIATION_IDENTITYCREDENTIAL = "identitycredential";
	public static final String ASSOCIATION_LABEL = "USES";	
	/**
	 * Matches an href ending in /api/identity/user/<digits> or /api/identity/key/<digits>, with an
	 * optional trailing slash; group 2 captures the digits.
	 */
	public static final Pattern IDENTITY_RESOURCE_PATTERN = Pattern.compile("/api/identity/(user|key)/(\\d+)/?$");
	
	private VsphereAssocUtils(){}
	
	public static void removeAssociation(String vSphereId, String associatedIdentityId, AssocLib assocLib) {
		assocLib.deleteEdge(ASSOCIATION_VSPHERE, vSphereId, ASSOCIATION_IDENTITYCREDENTIAL, associatedIdentityId, ASSOCIATION_LABEL);
	}
	
	public static Edge createAssociation(String vSphereId , String associatedIdentityId, AssocLib assocLib) {
		Vertex identityVertex = assocLib.createVertex(VsphereAssocUtils.ASSOCIATION_IDENTITYCREDENTIAL, associatedIdentityId, VsphereAssocUtils.ASSOCIATION_VERTEX_NAME);
		
		Vertex vSphereVertex = assocLib.createVertex(VsphereAssocUtils.ASSOCIATION_VSPHERE, vSphereId,VsphereAssocUtils.ASSOCIATION_VERTEX_NAME);
		
		// The edge runs from the identity vertex to the vSphere vertex, and the caller receives
		// whatever createEdge returns, not this local instance.
		Edge edge =new Edge(identityVertex, vSphereVertex, VsphereAssocUtils.ASSOCIATION_LABEL);
		
		edge = assocLib.createEdge(edge);		
		return  edge;
	}
	
	public static String getIdentityId(String hrefIdentity){
		Matcher matcher;
		matcher = IDENTITY_RESOURCE_PATTERN.matcher(hrefIdentity);
		if (matcher.find()) {			
			String stringIdentityId = matcher.group(2);
			if (stringIdentityId !=null) {
				return stringIdentityId;
			}
		}
		throw new XSBException("Could not find the identity ID from href: " + hrefIdentity);		
	}
}
