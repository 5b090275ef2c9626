/*
 * Holds, through plain getters and setters, the collaborators and settings that one NetApp file
 * catalog chunk needs, such as the session, provider, snapshots and sizing values. No setter
 * checks or copies its argument, so each getter hands back exactly the reference or value last
 * set. Anything never set stays null, zero or false, and nothing here enforces an order of calls.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFilesProvider;

import java.util.Map;

public class  NetappfileChunkReq {
	
	private NetappFilesProvider netappFileProvider;
	 
	private EnumMessageSource messageSource; 
	
	private NetappSession session;
	
	private CatalogStatusUpdater statusUpdater;
	
	private NetappTaskInfo netappTaskInfo;
	
	private String policyName;
	
	/**
	 * Boxed, so it can be null until set, unlike the primitive batch size further down.
	 */
	private Long sessionId;
	/* logical host value; may be different from node name */
	private String logicalHost;
	
	private NetappProvider netappProv;
	
	/* Base snapshot version; when user requested to catalog snapshots */
	private NetappSnapshot baseSnapshot;
	
	/* Intermediate snapshot versions when user requested to catalog snapshots */
	private NetappSnapshot incrSnapshots[];
	
	/**
	 * The caller's map object is stored as is, so later changes to that map show through the
	 * getter.
	 */
	private Map<String, String> altCifsPath;
	private NetAppProviderNode node;
	/* Catalog MT thread max size */
	private Integer numFileApiThreads;
	
	/**
	 * Primitive, so it reads 0 until it is set.
	 */
	private int apiBatchSize;
	
	/**
	 * Reads false when it was never set.
	 */
	private boolean mongoNop;
	
	private CatalogFactory catalogFactory;

	
	public EnumMessageSource getMessageSource() {
		return messageSource;
	}

	public void setMessageSource(EnumMessageSource messageSource) {
		this.messageSource = messageSource;
	}

	public NetappSession getSession() {
		return session;
	}

	public void setSession(NetappSession session) {
		this.session = session;
	}

	public CatalogStatusUpdater getStatusUpdater() {
		return statusUpdater;
	}

	public void setStatusUpdater(CatalogStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
	}

	public NetappTaskInfo getNetappTaskInfo() {
		return netappTaskInfo;
	}

	public void setNetappTaskInfo(NetappTaskInfo netappTaskInfo) {
		this.netappTaskInfo = netappTaskInfo;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}


	public String getLogicalHost() {
		return logicalHost;
	}

	public void setLogicalHost(String logicalHost) {
		this.logicalHost = logicalHost;
	}

	public NetappProvider getNetappProv() {
		return netappProv;
	}

	public void setNetappProv(NetappProvider netappProv) {
		this.netappProv = netappProv;
	}

	public NetappSnapshot getBaseSnapshot() {
		return baseSnapshot;
	}

	public void setBaseSnapshot(NetappSnapshot baseSnapshot) {
		this.baseSnapshot = baseSnapshot;
	}

	/**
	 * Returns the stored array itself, so changing an element through the result changes what this
	 * object holds.
	 */
	public NetappSnapshot[] getIncrSnapshots() {
		return incrSnapshots;
	}

	public void setIncrSnapshots(NetappSnapshot[] incrSnapshots) {
		this.incrSnapshots = incrSnapshots;
	}


	public NetAppProviderNode getNode() {
		return node;
	}

	public void setNode(NetAppProviderNode node) {
		this.node = node;
	}

	public NetappFilesProvider getNetappFileProvider() {
		return netappFileProvider;
	}

	public void setNetappFileProvider(NetappFilesProvider netappFileProvider) {
		this.netappFileProvider = netappFileProvider;
	}

	/**
	 * Can return null; unboxing the result into an int throws NullPointerException if it was never
	 * set.
	 */
	public Integer getNumFileApiThreads() {
		return numFileApiThreads;
	}

	public void setNumFileApiThreads(Integer numFileApiThreads) {
		this.numFileApiThreads = numFileApiThreads;
	}

	public int getApiBatchSize() {
		return apiBatchSize;
	}

	public void setApiBatchSize(int apiBatchSize) {
		this.apiBatchSize = apiBatchSize;
	}

	public boolean isMongoNop() {
		return mongoNop;
	}

	public void setMongoNop(boolean mongoNop) {
		this.mongoNop = mongoNop;
	}

	public CatalogFactory getCatalogFactory() {
		return catalogFactory;
	}

	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}

	public Map<String, String> getAltCifsPath() {
		return altCifsPath;
	}

	public void setAltCifsPath(Map<String, String> altCifsPath) {
		this.altCifsPath = altCifsPath;
	}

}
