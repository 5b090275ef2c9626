/*
 * Declares the contract for storing, reading and removing association records, all passed as
 * DTOBase subtypes. Association payloads are processed either as a JSON string or as an
 * AssociationRequest, and response links come from the builder that getAssociationResponseBuilder
 * returns.
 */
package com.melrotra.dp.xsb.association;

import com.melrotra.dp.xsb.api.commons.association.AssociationRequest;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;

import java.util.List;
import java.util.Map;

public interface Association {
	/**
	 * Callers pass this to add, both get overloads, both remove overloads and getIterator to say
	 * which kind of record the call acts on.
	 */
	public enum ASSOCIATIONOBJECT{NODE, RELATIONSHIP, NODERELATIONSHIP, RBACPATHTOID};
	
	static final String DB_DATE_KEY = "sessionId";
	
	DTOBase add(ASSOCIATIONOBJECT objectType, DTOBase node);
	void update(DTOBase obj, String jsonFilterData, Map<String, Object> valueToSet);
	List<? extends DTOBase> get(ASSOCIATIONOBJECT objectType, String key, String collectionName, int startIndex, int pageSize);
	DTOBase get(ASSOCIATIONOBJECT objectType, String key);
	void remove(ASSOCIATIONOBJECT objectType, String key); 
	void remove(ASSOCIATIONOBJECT objectType, FilterCriteria filterCriteria); 
	List<String> getRelationshipforNode(String nodeId);
	NodeRelationship getNodeRelationship(String nodeId, String relationshipId, int startIndex, int pageSize);
	String processAssociation(String jsonPayload);
	String processAssociation(AssociationRequest associationRequest);
	AssociationResponseBuilder getAssociationResponseBuilder();
	DTOBase addRBACPathToId(String parentPk, String childPk, String rbacHash);
	QueryIterator getIterator(ASSOCIATIONOBJECT objectType, String key, String collectionName);
}
