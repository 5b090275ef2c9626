/*
 * Holds one node's persisted fields, with its id and name kept in the base class and its
 * credentials kept in a map that allows one credential per credential type. The user-name and
 * password accessors work on the PRIMARY entry of that map: the setters create that entry on
 * demand through initCredentialStore and raise credentialsUpdated, while the getters never create
 * anything. The properties string stays raw until retrievePropertiesAsObject parses it as JSON.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class NodeDTO extends DTOBase {
	
	

	private Long nodeGroupId;
	private Long proxyNodeId;
	private Long vmHostNodeId;
	/**
	 * The constraint takes effect only when a Bean Validation validator checks this object;
	 * setNodeAddress itself accepts null.
	 */
	@NotNull
	private String nodeAddress;
	private String hostId;
	private Date lastIndex;	
	private String properties;
	/**
	 * Only setUserName and setPassword set this to true. setCredentials does not, and nothing in
	 * this class clears it.
	 */
	private boolean credentialsUpdated = false;
	/**
	 * Stays null until setCredentials gets a non-empty list or a user name or password is set; an
	 * empty list sets it back to null.
	 */
	private Map<CredentialDTO.CredentialType, CredentialDTO> credMap;
	private boolean sslConnection = true;
	/**
	 * Bean Validation rejects negative values when it runs, but setPortNumber does not check the
	 * value.
	 */
	@Min(0)
	private int portNumber = 0;


	// -------------------------------------------------------------------------
	// ------------------private helper methods ------------------

	private void initCredentialStore(){
		// An existing PRIMARY entry, including one loaded through setCredentials, is kept, so the
		// setters update it and do not replace it.
		if (credMap != null && credMap.containsKey(CredentialDTO.CredentialType.PRIMARY)){
			return;
		}
		// The map can be null because nothing was loaded yet or because setCredentials cleared it.
		if (credMap == null){
			credMap = new HashMap<CredentialDTO.CredentialType, CredentialDTO>();
		}
		// A new PRIMARY credential is tagged with the NODE resource type so it can be traced back
		// to its owner.
		CredentialDTO x = new CredentialDTO();
		x.setCredentialType(CredentialDTO.CredentialType.PRIMARY);
		x.setResourceType(DTOType.NODE.name());
		credMap.put(CredentialDTO.CredentialType.PRIMARY, x);		
	}
	
	
	// -------------------------------------------------------------------------
	// ------------------getters/setters ------------------

	public Long getNodeId() {
		return super.getId();
	}

	public void setNodeId(Long id) {
		super.setId(id);
	}

	public String getNodeName() {
		return super.getName();
	}

	public void setNodeName(String name) {
		super.setName(name);
	}

	public Long getNodeGroupId() {
		return nodeGroupId;
	}

	public void setNodeGroupId(Long nodeGroupId) {
		this.nodeGroupId = nodeGroupId;
	}	

	public Long getProxyNodeId() {
		return proxyNodeId;
	}

	public void setProxyNodeId(Long proxyNodeId) {
		this.proxyNodeId = proxyNodeId;
	}

	public String getNodeAddress() {
		return nodeAddress;
	}

	public void setNodeAddress(String nodeAddress) {
		this.nodeAddress = nodeAddress;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getUserName() {
		// Returns null both when there is no map and when the map has no PRIMARY entry, for
		// example after setCredentials with only non-primary types.
		if (credMap == null){
			return null;
		}
		CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
		return x == null ? null : x.getUserName();
	}

	public void setUserName(String userName) {
		// After this call a PRIMARY entry exists, so the lookup below cannot return null.
		initCredentialStore();
		CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
		x.setUserName(userName);
		credentialsUpdated = true;
	}

	public String getPassword() {
		if (credMap == null){
			return null;
		}
		CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
		return x == null ? null : x.getUserPassword();
	}

	public void setPassword(String password) {
		initCredentialStore();
		CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
		x.setUserPassword(password);
		credentialsUpdated = true;
	}

	public Date getLastIndex() {
		return lastIndex;
	}

	public void setLastIndex(Date lastIndex) {
		this.lastIndex = lastIndex;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public boolean isCredentialsUpdated() {
		return credentialsUpdated;
	}

	@Override
	public String toString() {
		// Uses the base-class name, so an unnamed node prints as "Node (null)".
		return "Node (" + this.getNodeName() + ")";
	}

	public List<CredentialDTO> getCredentials(){
		// Each call builds a new list, so changing it leaves the map alone; the order follows
		// HashMap iteration order, not the input order.
		ArrayList<CredentialDTO> xList = new ArrayList<CredentialDTO>();
		if (credMap != null){
			xList.addAll(credMap.values());
		}
		return xList;
	}
	
	public void setCredentials(List<CredentialDTO> credentials){
		// A null list and an empty list give the same result: no credentials, so getUserName and
		// getPassword return null.
		int n = credentials == null ? 0 : credentials.size();
		if (n == 0){
			credMap = null;
			return;
		}
		credMap = new HashMap<CredentialDTO.CredentialType, CredentialDTO>(n);
		for(CredentialDTO x : credentials){
			// Entries are keyed by credential type, so if two entries share a type the later one
			// wins. For example, two PRIMARY credentials leave only the second. A null element
			// throws NullPointerException here.
			credMap.put(x.getCredentialType(), x);
		}
		
	}

	@Override
	public void setType(String type) {
		// Any string is stored as given; unlike the group, LUN and policy DTOs, no enum lookup is
		// done.
		this.type = type; 
	}
	
	public ResourceProperties retrievePropertiesAsObject() {
		// Null or empty text gives a fresh, empty ResourceProperties without parsing.
		if (this.properties == null || this.properties.length() == 0)
			return new ResourceProperties();		
		else
		return ResourceProperties.deserializeFromJSONString(properties);
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public boolean isSSLConnection() {
		return sslConnection;
	}

	public void setSSLConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public void setVmHostNodeId(Long id) {
		vmHostNodeId = id;
	
	}

	public Long getVmHostNodeId() {
		return vmHostNodeId;
	}

}
