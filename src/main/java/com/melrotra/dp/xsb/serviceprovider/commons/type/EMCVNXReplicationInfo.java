package com.melrotra.dp.xsb.serviceprovider.commons.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;

/**
 * Replication details paired with the node, volume and provider identifiers of the primary source.
 * Fields are package-private and the accessors do no checking, so null simply means the value was
 * never set.
 */
public class EMCVNXReplicationInfo extends DTOProviderBase
{
	ReplicationInfo replicationInfo;
	String primarySourceNode;
	String primarySourceVolumeName;
	String primarySourceVolumePk;
	String primarySourceNodeProviderId;
	/**
	 * Boxed Long, so it stays null until set. Unboxing an unset value into a long throws
	 * NullPointerException.
	 */
	Long primarySourceReplicatedTimeStamp;

	/**
	 * @return the replicationInfo
	 */
	public ReplicationInfo getReplicationInfo()
	{
		return replicationInfo;
	}

	/**
	 * @param replicationInfo
	 *            the replicationInfo to set
	 */
	public void setReplicationInfo(ReplicationInfo replicationInfo)
	{
		this.replicationInfo = replicationInfo;
	}

	/**
	 * @return the primarySourceNode
	 */
	public String getPrimarySourceNode()
	{
		return primarySourceNode;
	}

	/**
	 * @param primarySourceNode
	 *            the primarySourceNode to set
	 */
	public void setPrimarySourceNode(String primarySourceNode)
	{
		this.primarySourceNode = primarySourceNode;
	}

	/**
	 * @return the primarySourceVolumeName
	 */
	public String getPrimarySourceVolumeName()
	{
		return primarySourceVolumeName;
	}

	/**
	 * @param primarySourceVolumeName
	 *            the primarySourceVolumeName to set
	 */
	public void setPrimarySourceVolumeName(String primarySourceVolumeName)
	{
		this.primarySourceVolumeName = primarySourceVolumeName;
	}

	/**
	 * @return the primarySourceVolumePk
	 */
	public String getPrimarySourceVolumePk()
	{
		return primarySourceVolumePk;
	}

	/**
	 * @param primarySourceVolumePk
	 *            the primarySourceVolumePk to set
	 */
	public void setPrimarySourceVolumePk(String primarySourceVolumePk)
	{
		this.primarySourceVolumePk = primarySourceVolumePk;
	}

	/**
	 * @return the primarySourceReplicatedTimeStamp
	 */
	public Long getPrimarySourceReplicatedTimeStamp()
	{
		return primarySourceReplicatedTimeStamp;
	}

	/**
	 * @param primarySourceReplicatedTimeStamp
	 *            the primarySourceReplicatedTimeStamp to set
	 */
	public void setPrimarySourceReplicatedTimeStamp(Long primarySourceReplicatedTimeStamp)
	{
		this.primarySourceReplicatedTimeStamp = primarySourceReplicatedTimeStamp;
	}

	/**
	 * Set independently of primarySourceNode; nothing here keeps the node and its provider id
	 * consistent.
	 */
	public String getPrimarySourceNodeProviderId()
	{
		return primarySourceNodeProviderId;
	}

	public void setPrimarySourceNodeProviderId(String primarySourceNodeProviderId)
	{
		this.primarySourceNodeProviderId = primarySourceNodeProviderId;
	}

}
