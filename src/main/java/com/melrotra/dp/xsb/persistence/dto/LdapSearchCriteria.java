/*
 * Carries search filters, paging values and sort options for LDAP records. Each list filter starts
 * as an immutable empty list, and setters replace whole lists by reference. duplicate makes a
 * shallow Object.clone copy, so the copy shares every list with the original; a list must be
 * replaced, not edited in place, if the two are to differ. Cloneable is implemented, so the
 * declared CloneNotSupportedException is not thrown by clone here.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

public class LdapSearchCriteria implements Cloneable {

	/**
	 * Numeric defaults: chunkSize, requestCount and startIndex start at 0, while maxSeqNo and
	 * resultCount start at -1.
	 */
	private int chunkSize = 0;
	private long maxSeqNo = -1;
	private long resultCount = -1;
	private int requestCount = 0;
	private int startIndex = 0;
	/**
	 * Collections.emptyList is immutable, so calling add on a list returned by a getter throws
	 * UnsupportedOperationException until a setter supplies a mutable list.
	 */
	private List<Long> tenantIds = Collections.emptyList();
	private List<String> types = Collections.emptyList();
	private List<String> ldapIds = Collections.emptyList();
	private List<String> names = Collections.emptyList();
	private List<String> uuidList = Collections.emptyList();
	private List<String> connectionList = Collections.emptyList();
	private List<String> hostList = Collections.emptyList();
	private List<String> portList = Collections.emptyList();
	private List<String> bindDnList = Collections.emptyList();
	private List<String> baseDnList = Collections.emptyList();
	private List<String> userRdnList = Collections.emptyList();
	private List<String> groupRdnList = Collections.emptyList();
	/**
	 * Single id read and written through setUUID and getUUID, separate from the uuidList filter
	 * read through getUuids.
	 */
	private String id;

	//Sortable fields
	public enum SortableField {
		name,
		connection,
		host,
		port,
		bindDn,
		baseDn,
		userRdn,
		groupRdn,
		tenantId
	}
	// Sort options, specifies scalar fields to sort by and their directions
		private List<SortCriteria> sortCriteriaList = Collections.emptyList();

		public void setUUID( String id ) {
		this.id = id;
	}

	public String getUUID() {
		return this.id;
	}

	
	public long getMaxSeqNo() {
		return maxSeqNo;
	}

	public void setMaxSeqNo(long maxSeqNo) {
		this.maxSeqNo = maxSeqNo;
	}

	public long getResultCount() {
		return resultCount;
	}

	public void setResultCount(long resultCount) {
		this.resultCount = resultCount;
	}

	public int getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setChunkSize( int size ) {
		this.chunkSize = size;
	}

	public int getChunkSize() {
		return this.chunkSize;
	}

	public List<Long> getTenantIds() {
		return tenantIds;
	}

	public void setTenantIds(List<Long> tenantIds){
		this.tenantIds = tenantIds;
	}

	public List<String> getTypes() {
		return types;
	}

	public void setTypes(List<String> types) {
		this.types = types;
	}

	public List<String> getLdapIds() {
		return ldapIds;
	}

	public void setLdapIds(List<String> ldapIds) {
		this.ldapIds = ldapIds;
	}

	public List<String> getNames() {
		return names;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public List<String> getUuids() {
		return uuidList;
	}

	public void setUuids(List<String> uuids) {
		this.uuidList = uuids;
	}

	public List<String> getConnections() {
		return connectionList;
	}

	public void setConnections(List<String> connections) {
		this.connectionList = connections;
	}

	public List<String> getHosts() {
		return hostList;
	}

	public void setHosts(List<String> hosts) {
		this.hostList = hosts;
	}

	public List<String> getPorts() {
		return portList;
	}

	public void setPorts(List<String> ports) {
		this.portList = ports;
	}

	public List<String> getBindDns() {
		return bindDnList;
	}

	public void setBindDns(List<String> bindDns) {
		this.bindDnList = bindDns;
	}

	public List<String> getBaseDns() {
		return baseDnList;
	}

	public void setBaseDns(List<String> baseDns) {
		this.baseDnList = baseDns;
	}

	public List<String> getUserRdns() {
		return userRdnList;
	}

	public void setUserRdns(List<String> userRdns) {
		this.userRdnList = userRdns;
	}

	public List<String> getGroupRdns() {
		return groupRdnList;
	}

	public void setGroupRdns(List<String> groupRdns) {
		this.groupRdnList = groupRdns;
	}

	/**
	 * Shallow copy: the lists and sort criteria are shared, not copied.
	 */
	public LdapSearchCriteria duplicate() throws CloneNotSupportedException {
		return (LdapSearchCriteria)clone();
	}

	public List<SortCriteria> getSortCriteria(){
		return sortCriteriaList;
	}

	public void setSortCriteria(List<SortCriteria> sortCriteria ){
		this.sortCriteriaList = sortCriteria;
	}
}
