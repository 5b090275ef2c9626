/*
 * Holds one snapshot record for the persistence layer and keeps the inherited type string limited
 * to the names of the VsnapshotType constants, so the string and enum views of the type stay in
 * step.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;

public class VsnapshotDTO  extends DTOBase
{
	public enum  VsnapshotType 	{ 		UNKNOWN,
		GENERIC
	}
	
	private Long 	viNodeId;
	private String 	state;
	private Date 	createDate;
	private Date 	lastIndex;	
	
	private String 	properties;
	
	public VsnapshotDTO() {
		this.type = VsnapshotType.UNKNOWN.name();
	}
	

	@Override
    public void setType(String type) 
	{
    	if  (type == null) {
    		this.setVsnapshotType(VsnapshotType.UNKNOWN);
    	}
    	else
    	{
    		// valueOf is case-sensitive and throws IllegalArgumentException for any name other
    		// than UNKNOWN or GENERIC, so "generic" is rejected.
    		VsnapshotType x = VsnapshotType.valueOf(type);
    		this.setVsnapshotType(x);
    	}
	}
				

	public VsnapshotType getVsnapshotType ()
	{
		// The conversion back succeeds because the constructor and both setters here store only
		// enum names.
		return  VsnapshotType.valueOf(super.getType());
	}
	
	public void setVsnapshotType (VsnapshotType type)
	{
		this.type = type.name();
	}

	public Long getViNodeId() {
		return viNodeId;
	}

	public void setViNodeId(Long viNodeId) {
		this.viNodeId = viNodeId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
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
		

}
