package com.melrotra.dp.xsb.serviceprovider.commons.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;

/**
 * Replication details plus the primary source's node, vserver, volume and snapshot identifiers.
 * Fields are package-private and the accessors do no checking, so null means never set.
 */
public class NetappReplicationInfo extends DTOProviderBase
{
	ReplicationInfo replicationInfo;
	String primarySourceNode;
	String primarySourceVolumeName;
	/**
	 * Only the NetApp variant carries a vserver and a snapshot name and pk. The EMC and IBM
	 * variants stop at the volume.
	 */
	String primarySourceVserver;
	String primarySourceVolumePk;
	String primarySourceSnapshotName;
	String primarySourceSnapshotPk;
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
	 * @return the primarySourceVserver
	 */
	public String getPrimarySourceVserver()
	{
		return primarySourceVserver;
	}

	/**
	 * @param primarySourceVserver
	 *            the primarySourceVserver to set
	 */
	public void setPrimarySourceVserver(String primarySourceVserver)
	{
		this.primarySourceVserver = primarySourceVserver;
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
	 * @return the primarySourceSnapshotName
	 */
	public String getPrimarySourceSnapshotName()
	{
		return primarySourceSnapshotName;
	}

	/**
	 * @param primarySourceSnapshotName
	 *            the primarySourceSnapshotName to set
	 */
	public void setPrimarySourceSnapshotName(String primarySourceSnapshotName)
	{
		this.primarySourceSnapshotName = primarySourceSnapshotName;
	}

	/**
	 * @return the primarySourceSnapshotPk
	 */
	public String getPrimarySourceSnapshotPk()
	{
		return primarySourceSnapshotPk;
	}

	/**
	 * @param primarySourceSnapshotPk
	 *            the primarySourceSnapshotPk to set
	 */
	public void setPrimarySourceSnapshotPk(String primarySourceSnapshotPk)
	{
		this.primarySourceSnapshotPk = primarySourceSnapshotPk;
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

	public String getPrimarySourceNodeProviderId()
	{
		return primarySourceNodeProviderId;
	}

	/**
	 * Set independently of primarySourceNode; nothing here ties the two together.
	 */
	public void setPrimarySourceNodeProviderId(String primarySourceNodeProviderId)
	{
		this.primarySourceNodeProviderId = primarySourceNodeProviderId;
	}

}
