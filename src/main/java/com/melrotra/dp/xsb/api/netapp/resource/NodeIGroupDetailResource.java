/*
 * Data holder for one initiator group (igroup) on a netapp, written out as JSON with its links.
 * NodeIGroupDetailResourceAssembler fills it.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class NodeIGroupDetailResource extends BaseResourceSupport {

	/**
	 * Holds the igroup's primary key. The assembler also uses this key, URL-encoded, as the igroup
	 * path segment in the links.
	 */
	private String pk;
	private String name;
	/**
	 * The assembler fills both this field and vserverId from the same igroup vserver value.
	 */
	private String owningVfiler;
	private String netappId;
	private String vserverId;
	private String groupType;
	private String osType;

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwningVfiler() {
		return owningVfiler;
	}

	public void setOwningVfiler(String owningVfiler) {
		this.owningVfiler = owningVfiler;
	}

	public String getNetappId() {
		return netappId;
	}

	public void setNetappId(String netappId) {
		this.netappId = netappId;
	}

	public String getVserverId() {
		return vserverId;
	}

	public void setVserverId(String vserverId) {
		this.vserverId = vserverId;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}
}
