/*
 * Extends a file entry with the display names that go with its IDs, such as nodeName beside nodeId
 * and volumeName beside volumeId. It also carries the snapshot's name, date and state, and the
 * qtree, virtual server, VM, data center, data store and vmdk names. Every field has a plain
 * getter and setter that store values as given.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;

public class FileSearchDTO extends FileDetailDTO
{

	private String nodeName;
	private String volumeName;
 	private String snapshotName;
 	private Date snapshotDate;
 	private SnapshotState snapshotState;
 	/**
 	 * qtree starts as an empty string, while the other names start as null.
 	 */
 	private String qtree = "";
    private String virtualServer;
    private String vmName;
    private String dataCenter;
    private String dataStore;
    private String vmdkName;
 	
 	/**
 	 * The implicit super() call runs FileDetailDTO's constructor, so each instance starts with
 	 * type UNKNOWN and an empty updates map.
 	 */
 	public FileSearchDTO() {
	
	}
	
	public String getNodeName()
	{
		return nodeName;
	}
	
	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}
	
	public String getQtree()
	{
		return qtree;
	}
	
	public void setQtree(String qtree)
	{
		this.qtree = qtree;
	}
	
	public String getVolumeName()
	{
		return volumeName;
	}
	
	public void setVolumeName(String volumeName)
	{
		this.volumeName = volumeName;
	}
	
	public String getSnapshotName()
	{
		return snapshotName;
	}
	
	public void setSnapshotName(String snapshotName)
	{
		this.snapshotName = snapshotName;
	}
	
	public Date getSnapshotDate()
	{
		return snapshotDate;
	}
	
	public void setSnapshotDate(Date createDate)
	{
		this.snapshotDate = createDate;
	}
	
	public SnapshotState getSnapshotState()
	{
		return snapshotState;
	}
	
	public void setSnapshotState(SnapshotState state)
	{
		this.snapshotState = state;
	}

    public String getVirtualServer()
    {
        return virtualServer;
    }

    public void setVirtualServer(String virtualServer)
    {
        this.virtualServer = virtualServer;
    }

    public String getVmName()
    {
        return vmName;
    }

    public void setVmName(String vmName)
    {
        this.vmName = vmName;
    }

    public String getDataCenter()
    {
        return dataCenter;
    }

    public void setDataCenter(String dataCenter)
    {
        this.dataCenter = dataCenter;
    }

    public String getDataStore()
    {
        return dataStore;
    }

    public void setDataStore(String dataStore)
    {
        this.dataStore = dataStore;
    }

    public String getVmdkName()
    {
        return vmdkName;
    }

    public void setVmdkName(String vmdkName)
    {
        this.vmdkName = vmdkName;
    }
}
