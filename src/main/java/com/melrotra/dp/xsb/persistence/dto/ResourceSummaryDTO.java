/*
 * Holds the per-resource summary of a job for JSON exchange: resource and job identifiers, proxy
 * and vSnap details, vmdk id and name lists and counts, transfer totals and throughput, queue and
 * backup times, phase progress, status, message and error code. Most fields are public and also
 * have getters and setters, and unknown JSON properties are ignored when reading. The host comes
 * from the inherited getHost and is written under the host key. The name is kept in this class's
 * own Name field instead of going through the inherited accessors.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.List;
import java.util.Map;

/**
 * Lets JSON that has extra properties deserialize instead of failing on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceSummaryDTO extends DTOProviderBase {
    
	@ECJsonIgnoreNullValue public String jobPK; 
    @ECJsonIgnoreNullValue public String resourceName;
    public String resourcePk;
    @ECJsonIgnoreNullValue public String proxyUsed;
    @ECJsonIgnoreNullValue public String proxyUsedId;
    /**
     * Primitive fields such as this one read as false or 0 when never set, so an unset value
     * cannot be told apart from a real false or 0.
     */
    @ECJsonIgnoreNullValue public boolean isBase;
    @ECJsonIgnoreNullValue public List<String> vmdkIds;
    @ECJsonIgnoreNullValue public List<String> vmdkName;
    @ECJsonIgnoreNullValue public String transportMethod;
    @ECJsonIgnoreNullValue public int vmdkCount;
    @ECJsonIgnoreNullValue public int protectedVmdkCount;
    /**
     * Data transferred and throughput are kept as text, so this class does no arithmetic on them.
     */
    @ECJsonIgnoreNullValue public String totalDataTransferred;
    @ECJsonIgnoreNullValue public long total;
    @ECJsonIgnoreNullValue public String  throughput;
    @ECJsonIgnoreNullValue public long queueTimeStart;
    @ECJsonIgnoreNullValue public long    queueTimeEnd;  
    @ECJsonIgnoreNullValue public boolean isSuccess;
    @ECJsonIgnoreNullValue public String summaryStatus;
    @ECJsonIgnoreNullValue public String vSnapUsed;
    @ECJsonIgnoreNullValue public String vSnapUsedId;
    /**
     * Boxed, unlike the other progress fields, so null tells "never set" apart from zero percent.
     */
    @ECJsonIgnoreNullValue public Integer percentageCompleted;
    @ECJsonIgnoreNullValue public Map<String, String> vsnapVolumes;
    
    @ECJsonIgnoreNullValue public String groupParentPk;
	@ECJsonIgnoreNullValue public long groupPercentageCompleted;
	@ECJsonIgnoreNullValue public String resourcePhaseName;
	@ECJsonIgnoreNullValue public long resourcePhaseProgressPercentage;
	@ECJsonIgnoreNullValue public long phaseNumber;
	@ECJsonIgnoreNullValue public long totalPhases;
	@ECJsonIgnoreNullValue public String    Name;
	@ECJsonIgnoreNullValue public String partitionId;
	@ECJsonIgnoreNullValue public String message;
	
	@ECJsonIgnoreNullValue public long backupStartTime ; 
	@ECJsonIgnoreNullValue public long backupEndTime ;
	@ECJsonIgnoreNullValue public long errorCode ;
	public long elapsedTime ;
	
	/**
	 * Publishes the inherited host value under the JSON key host through the base class getter.
	 */
	@JsonGetter("host")
	public String getResourceHost(){
		return this.getHost();
	}
	
	public String getJobPK() {
		return this.jobPK;
	}
	public void setJobPK(String jobPK) {
		this.jobPK = jobPK;
	}
	public String getResourceName() {
		return resourceName;
	}
    public String getResourcePk(){
        return resourcePk;
    }
	public String getProxyUsed() {
		return proxyUsed;
	}
	public String getProxyUsedId() {
		return proxyUsedId;
	}
	/**
	 * By bean naming, this getter and setBase form a property called base, while the public field
	 * itself is named isBase.
	 */
	public boolean isBase() {
		return isBase;
	}
	/**
	 * Returns the live list, so changes the caller makes alter this object.
	 */
	public List<String> getVmdkIds() {
		return vmdkIds;
	}
	public List<String> getVmdkName() {
		return vmdkName;
	}
	public String getTransportMethod() {
		return transportMethod;
	}
	public int getVmdkCount() {
		return vmdkCount;
	}
	public int getProtectedVmdkCount() {
		return protectedVmdkCount;
	}
	public String getTotalDataTransferred() {
		return totalDataTransferred;
	}
	public String getThroughput() {
		return throughput;
	}
	public long getQueueTimeStart() {
		return queueTimeStart;
	}
	public long getQueueTimeEnd() {
		return queueTimeEnd;
	}
	/**
	 * Like isBase, this getter and setSuccess form a property named success.
	 */
	public boolean isSuccess() {
		return isSuccess;
	}
	public String getSummaryStatus() {
		return summaryStatus;
	}
	/**
	 * The lower-case v after get keeps the derived property name equal to the field name
	 * vSnapUsed.
	 */
	public String getvSnapUsed() {
		return vSnapUsed;
	}
	public String getvSnapUsedId() {
		return vSnapUsedId;
	}
	public void setResourceName(String vmName) {
        this.resourceName = vmName;
    }
	public void setResourcePk(String vmPk) {
	    resourcePk = vmPk;
	}
    public void setProxyUsed(String proxyUsed) {
        this.proxyUsed = proxyUsed;
    }
    public void setProxyUsedId(String proxyUsedId) {
        this.proxyUsedId = proxyUsedId;
    }
    public void setBase(boolean isBase) {
        this.isBase = isBase;
    }
    public void setVmdkIds(List<String> vmdkIds) {
        this.vmdkIds = vmdkIds;
    }
    public void setVmdkName(List<String> vmdkName) {
        this.vmdkName = vmdkName;
    }
    public void setTransportMethod(String transportMethod) {
        this.transportMethod = transportMethod;
    }
    public void setVmdkCount(int vmdkCount) {
        this.vmdkCount = vmdkCount;
    }
    public void setProtectedVmdkCount(int protectedVmdkCount) {
        this.protectedVmdkCount = protectedVmdkCount;
    }
    public void setTotalDataTransferred(String totalDataTransferred) {
        this.totalDataTransferred = totalDataTransferred;
    }
    public void setThroughput(String throughPut) {
        this.throughput = throughPut;
    }
    /**
     * Queue and backup start and end times are stored independently; nothing here checks that an
     * end comes after its start.
     */
    public void setQueueTimeStart(long queueTimeStart) {
        this.queueTimeStart = queueTimeStart;
    }
    public void setQueueTimeEnd(long queueTimeEnd) {
        this.queueTimeEnd = queueTimeEnd;
    }
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
    public void setSummaryStatus(String summaryStatus) {
        this.summaryStatus = summaryStatus;
    }
    public void setvSnapUsed(String vSnapUsed) {
        this.vSnapUsed = vSnapUsed;
    }
    public void setvSnapUsedId(String vSnapUsedId) {
        this.vSnapUsedId = vSnapUsedId;
    }
    public Integer getPercentageCompleted() {
        return percentageCompleted;
    }
    public void setPercentageCompleted(Integer percentageCompleted) {
        this.percentageCompleted = percentageCompleted;
    }
    /**
     * Returns the live map, so changes the caller makes show up in this object.
     */
    public Map<String, String> getVsnapVolumes() {
        return vsnapVolumes;
    }
    public void setVsnapVolumes(Map<String, String> vsnapVolumes) {
        this.vsnapVolumes = vsnapVolumes;
    }
	public String getGroupParentPk() {
		return groupParentPk;
	}
	public long getGroupPercentageCompleted() {
		return groupPercentageCompleted;
	}
	public String getResourcePhaseName() {
		return resourcePhaseName;
	}
	public long getResourcePhaseProgressPercentage() {
		return resourcePhaseProgressPercentage;
	}
	public long getPhaseNumber() {
		return phaseNumber;
	}
	public long getTotalPhases() {
		return totalPhases;
	}
	public void setGroupParentPk(String groupParentPk) {
		this.groupParentPk = groupParentPk;
	}
	/**
	 * Stored as a primitive long, so it reads 0 until set, unlike the boxed percentageCompleted.
	 */
	public void setGroupPercentageCompleted(long groupPercentageCompleted) {
		this.groupPercentageCompleted = groupPercentageCompleted;
	}
	public void setResourcePhaseName(String resourcePhaseName) {
		this.resourcePhaseName = resourcePhaseName;
	}
	/**
	 * No range check is made, so values outside 0 to 100 are stored as given.
	 */
	public void setResourcePhaseProgressPercentage(
			long resourcePhaseProgressPercentage) {
		this.resourcePhaseProgressPercentage = resourcePhaseProgressPercentage;
	}
	/**
	 * phaseNumber and totalPhases are set independently; nothing here keeps phaseNumber at or
	 * below totalPhases.
	 */
	public void setPhaseNumber(long phaseNumber) {
		this.phaseNumber = phaseNumber;
	}
	public void setTotalPhases(long totalPhases) {
		this.totalPhases = totalPhases;
	}
    public long getTotal() {
        return total;
    }
    public void setTotal(long total) {
        this.total = total;
    }
    /**
     * Reads the capitalized Name field of this class, so the inherited getName is not used for
     * this type.
     */
    @Override
    public String getName() {
        return this.Name;
    }
	/**
	 * Writes only the capitalized field; the inherited setter is not called.
	 */
	@Override
	public void setName(String name) {
		this.Name = name;
	}
	public String getPartitionId() {
		return partitionId;
	}
	public void setPartitionId(String partitionId) {
		this.partitionId = partitionId;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public long getBackupStartTime() {
		return backupStartTime;
	}
	public void setBackupStartTime(long backupStartTime) {
		this.backupStartTime = backupStartTime;
	}
	public long getBackupEndTime() {
		return backupEndTime;
	}
	public void setBackupEndTime(long backupEndTime) {
		this.backupEndTime = backupEndTime;
	}
	public long getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}
	/**
	 * Not derived from the start and end times; it holds whatever value the caller sets.
	 */
	public long getElapsedTime() {
		return elapsedTime;
	}
	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	
	
}
