/*
 * Reads vSphere registrations, which are "vsphere" catalog objects, through the catalog REST
 * client and turns them into VsphereVsphere records. Each record's unique id is the catalog
 * primary key. getVsphere and getVsphereFromCatalog look up one record by id, and the getVspheres
 * overloads build filtered, sorted catalog queries. The addVsphereIdToProperties overloads use the
 * resulting list to write a "vsphereId" entry into another object's property map when its
 * providerUniqueId matches. openSession, closeSession and getAboutInfo do not call the catalog
 * client, and isSessionOpen only checks whether a session id is set.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereDoesNotCatalogException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereDoesNotExistException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAboutInfo;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class VsphereProviderSession {
	
	@Autowired
	private VsphereCatalogRestClient catalogRestClient;
	
	
    public VsphereClient openSession(String hostname, String username, String password, boolean isSsl, String port) {
        return new VsphereClient(null);
    }
    
    public void closeSession(VsphereClient vClient) {
    }
    
    public boolean isSessionOpen(VsphereClient vClient) {
    	if (vClient.getSessionId() == null) {
    		return false;
    	}
        return true;
    }
    
    public VsphereAboutInfo getAboutInfo(VsphereClient vClient) {
        return new VsphereAboutInfo();
    }
    
    /**
     * Loads every catalog vsphere without an id filter and returns the first whose id matches
     * ignoring case, with about info attached. If none matches, it throws
     * VsphereDoesNotCatalogException.
     */
    public VsphereVsphere getVsphereFromCatalog(VsphereClient vClient, String vsphereId) {
    	VsphereVsphere vsphereVsphere = null;
    	List<VsphereVsphere> vspheres = getVspheresFromCatalog(vClient, null);
    	for (VsphereVsphere vsphere : vspheres) {
			if (vsphereId.equalsIgnoreCase(vsphere.getId())) {
				vsphereVsphere = vsphere;
				VsphereAboutInfo vsphereAboutInfo = getAboutInfo(vClient);
				vsphereVsphere.setVsphereAboutInfo(vsphereAboutInfo);
				break;
			}
		}
    	if (vsphereVsphere == null) {
    		throw new VsphereDoesNotCatalogException("");
    	}
        return vsphereVsphere;
    }
    
    /**
     * Tries two queries for the single id: first without the sessionId > "0" filter, then with it.
     * The first record whose id matches ignoring case is returned with its about info. It throws
     * VsphereDoesNotExistException when the id is null or when neither query finds a match.
     */
    public VsphereVsphere getVsphere(VsphereClient vClient, String vsphereId) {
    	VsphereVsphere vsphereVsphere = null;
    	if (vsphereId == null) {
    		throw new VsphereDoesNotExistException("");
    	}
    	List<String> vsphereIds = new ArrayList<String>();
    	vsphereIds.add(vsphereId);
    	List<VsphereVsphere> vspheres = getVspheres(vClient, vsphereIds, false);
    	for (VsphereVsphere vsphere : vspheres) {
			if (vsphereId.equalsIgnoreCase(vsphere.getId())) {
				vsphereVsphere = vsphere;
				VsphereAboutInfo vsphereAboutInfo = getAboutInfo(vClient);
				vsphereVsphere.setVsphereAboutInfo(vsphereAboutInfo);
				return vsphereVsphere;
			}
		}
    	vspheres = getVspheres(vClient, vsphereIds, true);
    	for (VsphereVsphere vsphere : vspheres) {
			if (vsphereId.equalsIgnoreCase(vsphere.getId())) {
				vsphereVsphere = vsphere;
				VsphereAboutInfo vsphereAboutInfo = getAboutInfo(vClient);
				vsphereVsphere.setVsphereAboutInfo(vsphereAboutInfo);
				return vsphereVsphere;
			}
		}
    	
    	throw new VsphereDoesNotExistException("");
    }
    
    /**
     * Wraps the session id in a temporary client, so callers holding only a session string can
     * reach the filtered query.
     */
    public List<VsphereVsphere> getVspheres(String clientSessionId) {
    	VsphereClient vClient = new VsphereClient();
    	vClient.setSessionId(clientSessionId);
        return getVspheres(vClient, null, true);
    }
    
    /**
     * Reads the "children" of one catalog listing. A child is kept only when its providerNodeId is
     * non-empty, is in providerNodeIds (or providerNodeIds is null), and its primaryKey has not
     * been seen already.
     */
    public List<VsphereVsphere> getVspheresFromCatalog(VsphereClient vClient, List<String> providerNodeIds) {
    	
    	String sessionId = vClient.getSessionId();
    	JsonNode jsonNode = catalogRestClient.getVspheresJsonNodeFromCatalog(sessionId, "vsphere");
    	
    	List<VsphereVsphere> vspheres = new ArrayList<VsphereVsphere>();
    	// Holds the primary keys already added, so a key that appears twice is kept only at its
    	// first occurrence.
    	Set<String> pkSet = new HashSet<String>();
    	
    	for (JsonNode node : jsonNode.path("children")) {
			
			JsonNode propertiesNode =  node.get("properties");
			VsphereVsphere vsphere = ResourceUtility.buildResourceFromDomainObject(propertiesNode, VsphereVsphere.class);
			String vsphereId = propertiesNode.get("providerNodeId").isNull() ? propertiesNode.get("registrationId").asText() : propertiesNode.get("providerNodeId").asText();
			String providerNodeId = propertiesNode.get("providerNodeId").isNull() ? null : propertiesNode.get("providerNodeId").asText();
			// A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
			String pk = propertiesNode.get("primaryKey").asText();
			if ((providerNodeId != null && !providerNodeId.isEmpty()) &&
					(providerNodeIds == null || providerNodeIds.indexOf(providerNodeId) != -1) &&
					!pkSet.contains(pk)) {
				vsphere.setId(vsphereId);
	            vsphere.setUniqueId(pk);
				vspheres.add(vsphere);
				pkSet.add(pk);
			}
		}    	
    	return vspheres;
    }
    
    /**
     * With ids, it sends one query per id filtered on providerNodeId, plus sessionId > "0" when
     * isFromVersion is true. Without ids, it sends a single query over all vsphere objects.
     * Results are sorted by sessionId in descending order, so within one response the first child
     * for a primary key has the highest session, and that is the one the pkSet check keeps.
     */
    List<VsphereVsphere> getVspheres(VsphereClient vClient, List<String> providerNodeIds, boolean isFromVersion) {
    	
    	String sessionId = vClient.getSessionId();
    	
    	String sort = "[{\"property\":\"sessionId\",\"direction\":\"DESC\"}]";
    	List<JsonNode> jsonNodes = new ArrayList<JsonNode>();
    	List<VsphereVsphere> vspheres = new ArrayList<VsphereVsphere>();
    	Set<String> pkSet = new HashSet<String>();
        if (providerNodeIds != null && !providerNodeIds.isEmpty()) {
        	for (String providerNode : providerNodeIds) {
        		// The trailing comma lets this clause sit in front of the providerNodeId clause
        		// inside the same JSON array.
        		String versionString = isFromVersion ? "{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"}," : "";
        		// escape the id so it cannot break out of the JSON string value
        		String escapedNode = providerNode == null ? null : providerNode.replace("\\", "\\\\").replace("\"", "\\\"");
        		// For id "vc1" with isFromVersion true, this gives
        		// [{"property":"sessionId","op":">","value":"0"},{"property":"providerNodeId","op":"=","value":"vc1"}].
        		String filterStr = "[" + versionString + "{\"property\":\"providerNodeId\",\"op\":\"=\",\"value\":\""+escapedNode+"\"}]";
        		JsonNode jsonNode = catalogRestClient.getObjectJsonNodeWithFiltersAndSorts(sessionId, "vsphere", filterStr, sort);
            	// Ids whose query returns null add nothing to the result.
            	if (jsonNode != null) {
            		jsonNodes.add(jsonNode);
            	}
			}
		}else {
			// Here the filter is a whole JSON array on its own, and null is passed when
			// isFromVersion is false.
			String versionString = isFromVersion ? "[{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"}]" : null;
        	JsonNode jsonNode = catalogRestClient.getObjectsJsonNodeWithFiltersAndSorts(sessionId, "vsphere", versionString, sort);
        	if (jsonNode != null) {
        		jsonNodes.add(jsonNode);
        	}
		}
    	
    	
    	for (JsonNode jsonNode : jsonNodes) {
    		for (JsonNode node : jsonNode.path("children")) {
    			
    			JsonNode propertiesNode =  node.get("properties");
    			VsphereVsphere vsphere = ResourceUtility.buildResourceFromDomainObject(propertiesNode, VsphereVsphere.class);
    			String vsphereId = propertiesNode.get("providerNodeId").isNull() ? propertiesNode.get("registrationId").asText() : propertiesNode.get("providerNodeId").asText();
    			String providerNodeId = propertiesNode.get("providerNodeId").isNull() ? null : propertiesNode.get("providerNodeId").asText();
    			// A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
    			String pk = propertiesNode.get("primaryKey").asText();
    			if ((providerNodeId != null && !providerNodeId.isEmpty()) &&
    					(providerNodeIds == null || providerNodeIds.indexOf(providerNodeId) != -1) &&
    					!pkSet.contains(pk)) {
    				vsphere.setId(vsphereId);
    	            vsphere.setUniqueId(pk);
    				vspheres.add(vsphere);
    				pkSet.add(pk);
    			}
    		}  
    	}
    	return vspheres;
    }
    
    void addVsphereIdToProperties(String clientSessionId, Map<String, Object> properties) {
        VsphereClient vClient = new VsphereClient();
        vClient.setSessionId(clientSessionId);
        addVsphereIdToProperties(vClient, properties);
    }

    /**
     * Runs a fresh filtered vsphere query on every call. When tagging many maps, callers fetch the
     * list once and use the list overload instead.
     */
    void addVsphereIdToProperties(VsphereClient vClient, Map<String, Object> properties) {
        List<VsphereVsphere> vspheres = getVspheres(vClient, null, true);
        addVsphereIdToProperties(vspheres, properties);
    }

    /**
     * Puts "vsphereId" from the first vsphere whose unique id equals the map's providerUniqueId. A
     * map with no providerUniqueId, or with no match, is left unchanged.
     */
    void addVsphereIdToProperties(List<VsphereVsphere> vspheres, Map<String, Object> properties) {
        String providerUniqueId = (String)properties.get("providerUniqueId");
        if (providerUniqueId == null)
            return;
            
        for (VsphereVsphere vsphere : vspheres) {
            if (providerUniqueId.equals(vsphere.getUniqueId())) {
                properties.put("vsphereId", vsphere.getId());
                return;
            }
        }
    }

}
