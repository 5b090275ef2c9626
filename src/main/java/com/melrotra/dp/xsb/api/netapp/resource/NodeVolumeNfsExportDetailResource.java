/*
 * Holds the JSON fields of one NFS export, plus the links kept by BaseResourceSupport.
 * NodeVolumeNfsExportDetailResourceAssembler fills it: pk and id both get the export's primary
 * key, and name and pathname both get its path. netappId, volumeId and vserverId record where the
 * export sits.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class NodeVolumeNfsExportDetailResource extends BaseResourceSupport
{
	private static final String NFSEXPORT = "nfsexport";
	/**
	 * Has a getter but no setter, so every instance reports nfsexport.
	 */
	private String resourceType = NFSEXPORT;
	
	/**
	 * id and name mirror pk and pathname as the assembler fills them; setting one of a pair does
	 * not change the other.
	 */
	private String id;
	private String name;
	
	private String pk;
	private String pathname;
	private String owningVfiler;
	
	private String netappId;
	private String vserverId;
	private String volumeId;
	
	public NodeVolumeNfsExportDetailResource()
	{
		
	}
	
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getOwningVfiler()
	{
		return owningVfiler;
	}

	public void setOwningVfiler(String owningVfiler)
	{
		this.owningVfiler = owningVfiler;
	}

	public String getNetappId()
	{
		return netappId;
	}

	public void setNetappId(String netappId)
	{
		this.netappId = netappId;
	}

	public String getVserverId()
	{
		return vserverId;
	}

	public void setVserverId(String vserverId)
	{
		this.vserverId = vserverId;
	}

	public String getVolumeId()
	{
		return volumeId;
	}

	public void setVolumeId(String volumeId)
	{
		this.volumeId = volumeId;
	}

	public String getPk()
	{
		return pk;
	}

	public void setPk(String pk)
	{
		this.pk = pk;
	}

	public String getPathname()
	{
		return pathname;
	}

	public void setPathname(String pathname)
	{
		this.pathname = pathname;
	}

	public String getResourceType() {
		return resourceType;
	}
}
