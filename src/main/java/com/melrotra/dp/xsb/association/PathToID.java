package com.melrotra.dp.xsb.association;

import com.melrotra.dp.xsb.persistence.dto.DTOBase;

/**
 * Entity for the association of a parent to a child in the hierarchy
 */
public class PathToID extends DTOBase {

	/**
	 * String forms of the parentPk and childPk field names; keep them in step if a field is
	 * renamed.
	 */
	public static final String PARENTPK = "parentPk";
	public static final String CHILDPK = "childPk";
	/**
	 * Boxed Long, so it stays null until a value is assigned.
	 */
	private Long pathID; // primary key for path object
	private String parentPk; // area, Org, Folder, DomainProfile
	private String childPk; // object that has been placed within the parent

	/**
	 * @return the pathID
	 */
	public Long getPathID() {
		return pathID;
	}

	/**
	 * @param pathID
	 *            the pathID to set
	 */
	public void setPathID(Long pathID) {
		this.pathID = pathID;
	}

	/**
	 * @return the parentPk
	 */
	public String getParentPk() {
		return parentPk;
	}

	/**
	 * @param parentPk
	 *            the parentPk to set
	 */
	public void setParentPk(String parentPk) {
		this.parentPk = parentPk;
	}

	/**
	 * @return the childPk
	 */
	public String getChildPk() {
		return childPk;
	}

	/**
	 * @param childPk
	 *            the childPk to set
	 */
	public void setChildPk(String childPk) {
		this.childPk = childPk;
	}

	 
	/**
	 * Empty body means the inherited type is never set through this class and keeps whatever
	 * DTOBase gives it.
	 */
	@Override
	public void setType(String type) {
		// Ignore - so that we make sure that this type does not get set
		
	}

}
