/*
 * Holds the settings of one catalog task for a volume, as a mutable bean whose setters do no
 * validation. The incremental catalog reads the volume and vserver names to build paths and
 * listing contexts. It uses the timeout as the COMMUNICATION_TIMEOUT option of each session it
 * opens, the createSnapshot flag when mapping snapshot paths, and the session and task ids in
 * progress logs.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;

import java.util.List;

public class NetappTaskInfo {

    /**
     * The values are not referenced anywhere in this class.
     */
    public static enum CATALOGING_TASK_TYPE {LATEST_SNASHOST, OLDER_SNAPSHOTS}

    private Long policyId;

    /**
     * Job Session Id
     */
    private Long sessionId;

    /**
     * Specifies the source netapp node
     */
    private String sourceNodeURI;

    /**
     * Source netapp volume
     */
    private String volumeName;

    /**
     * Number of recent snapshot(s) to catalog.
     */
    private Integer diffSize = 0;

    /**
     * Policy specification
     */
    private PolicySpec policySpec;

    /**
     * Catalog snapshots ?
     */
    private Boolean catalogSnapshots = false;

    /**
     * Create snapshot before for this session for catalog, if it does not exist?
     */
    private Boolean createSnapshot = true;


    /**
     * Base snapshot exclusion list
     */
    private List<String> baseSnapshotExclusion;

    /**
     * Incr snapshot exclusion list
     */
    private List<String> incrSnapshotsExclusion;

    /**
     * List of alternate CIFS paths
     */
    private List<String> altCifsPath;

    /**
     * Timeout for the java API
     */
    private Long timeout = 300L;


    /**
     * Vserver name where the volume is contained.
     */
    private String vserverName;

    /**
     * Skip unsupported volume
     */
    private Boolean skipUnsupportedVolume = true;

    /**
     * Skip root volume
     */
    private Boolean skipRootVolume = false;

    /**
     * Policy name
     */
    private String policyName;

    /**
     * Task Id
     */
    private Long taskId;

    /**
     * Traversal Method
     */
    private String traversalMethod;

    /**
     * File Api Max Threads
     */
    private Integer fileApiMaxThreads = 0;
    
    /**
     * Summary Task Info
     */
    
    private SummaryTaskInfo summaryTaskInfo;
    
    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    /**
     * Logged together with the task id in catalog progress messages.
     */
    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public String getSourceNodeURI() {
        return sourceNodeURI;
    }

    public void setSourceNodeURI(String sourceNodeURI) {
        this.sourceNodeURI = sourceNodeURI;
    }

    /**
     * Used to build "/vol/<name>" prefixes, so it must be the bare volume name.
     */
    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    /**
     * Defaults to 0 when never set.
     */
    public Integer getDiffSize() {
        return diffSize;
    }

    public void setDiffSize(Integer diffSize) {
        this.diffSize = diffSize;
    }


    public PolicySpec getPolicySpec() {
        return policySpec;
    }

    /**
     * Defaults to false.
     */
    public Boolean getCatalogSnapshots() {
        return catalogSnapshots;
    }

    public void setCatalogSnapshots(Boolean catalogSnapshots) {
        this.catalogSnapshots = catalogSnapshots;
    }

    public void setPolicySpec(PolicySpec policySpec) {
        this.policySpec = policySpec;
    }

    /**
     * Defaults to true. Setting null makes callers that unbox it, such as the path mapping in the
     * incremental catalog, throw NullPointerException.
     */
    public Boolean getCreateSnapshot() {
        return createSnapshot;
    }

    public void setCreateSnapshot(Boolean createSnapshot) {
        this.createSnapshot = createSnapshot;
    }

    /**
     * Returns the stored list itself, not a copy, so callers share and can change it; it is null
     * when never set.
     */
    public List<String> getBaseSnapshotExclusion() {
        return baseSnapshotExclusion;
    }

    public void setBaseSnapshotExclusion(List<String> baseSnapshotExclusion) {
        this.baseSnapshotExclusion = baseSnapshotExclusion;
    }

    /**
     * Same sharing as the base exclusion list; null when never set.
     */
    public List<String> getIncrSnapshotsExclusion() {
        return incrSnapshotsExclusion;
    }

    public void setIncrSnapshotsExclusion(List<String> incrSnapshotsExclusion) {
        this.incrSnapshotsExclusion = incrSnapshotsExclusion;
    }

    /**
     * Defaults to 300 and is passed as a string in the COMMUNICATION_TIMEOUT option of every
     * session and file-listing context the incremental catalog builds.
     */
    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    /**
     * May be null; progress logs print an empty string in that case.
     */
    public String getVserverName() {
        return vserverName;
    }

    public void setVserverName(String vserverName) {
        this.vserverName = vserverName;
    }


    /**
     * Defaults to true.
     */
    public Boolean getSkipUnsupportedVolume() {
        return skipUnsupportedVolume;
    }

    public void setSkipUnsupportedVolume(Boolean skipUnsupportedVolume) {
        this.skipUnsupportedVolume = skipUnsupportedVolume;
    }


    /**
     * Defaults to false.
     */
    public Boolean getSkipRootVolume() {
        return skipRootVolume;
    }

    public void setSkipRootVolume(Boolean skipRootVolume) {
        this.skipRootVolume = skipRootVolume;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getTraversalMethod() {
        return traversalMethod;
    }

    public void setTraversalMethod(String traversalMethod) {
        this.traversalMethod = traversalMethod;
    }
    /**
     * Defaults to 0.
     */
    public Integer getFileApiMaxThreads() {
        return fileApiMaxThreads;
    }

    public void setFileApiMaxThreads(Integer fileApiMaxThreads) {
        this.fileApiMaxThreads = fileApiMaxThreads;
    }

	public SummaryTaskInfo getSummaryTaskInfo() {
		return summaryTaskInfo;
	}

	public void setSummaryTaskInfo(SummaryTaskInfo summaryTaskInfo) {
		this.summaryTaskInfo = summaryTaskInfo;
	}

	/**
	 * @return the altCifsPath
	 */
	public List<String> getAltCifsPath() {
		return altCifsPath;
	}

	/**
	 * @param altCifsPath the altCifsPath to set
	 */
	public void setAltCifsPath(List<String> altCifsPath) {
		this.altCifsPath = altCifsPath;
	}
}
