/*
 * Pairs one file entry with a start and end time and the snapshots it can be restored from, plus a
 * list of replicated snapshots kept alongside. Both lists start as empty ArrayLists.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileVersion
{
	private Date startTime;
	private Date endTime;
	private FileDetailDTO fileDetailDTO;
	private List<SnapshotDetailDTO> snapshots; // List of snapshots where file or its versions can be restored from.
	private List<SnapshotDetailDTO> replicatedSnapshots; // List of replicated snapshots that correspond to snapshots attribute.

	public FileVersion(){
		snapshots = new ArrayList<SnapshotDetailDTO>();
		replicatedSnapshots = new ArrayList<SnapshotDetailDTO>();
	}

	public FileDetailDTO getFileDetailDTO()
	{
		return fileDetailDTO;
	}
	public void setFileDetailDTO(FileDetailDTO fileDetailDTO)
	{
		this.fileDetailDTO = fileDetailDTO;
	}

	public List<SnapshotDetailDTO> getSnapshots()
	{
		return snapshots;
	}

	/**
	 * Replaces the list with the caller's own, so later addSnapshot calls append to it and need it
	 * to be mutable.
	 */
	public void setSnapshots(List<SnapshotDetailDTO> snapshots)
	{
		this.snapshots = snapshots;
	}

	/**
	 * Appends only to snapshots; replicatedSnapshots must be updated separately to stay aligned.
	 */
	public void addSnapshot(SnapshotDetailDTO snapshot){
		snapshots.add(snapshot);
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}

	public List<SnapshotDetailDTO> getReplicatedSnapshots()
	{
		return replicatedSnapshots;
	}

	public void setReplicatedSnapshots(List<SnapshotDetailDTO> replicatedSnapshots)
	{
		this.replicatedSnapshots = replicatedSnapshots;
	}

}
