/*
 * Describes an initiator group as a provider DTO: its type, UUID and OS type, throttle settings,
 * ALUA, VSA and SCSI-name flags, the initiator names it holds, its port set, its vserver, and a
 * LUN path and LUN id. The accessors are plain get/set or is/set pairs with no validation.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class NetappIGroup extends DTOProviderBase {
	private String iGroupType;
	private String iGroupUUID;
	private String iGroupOsType;
	private String lunPath;
	private Integer iGroupThrottleReserve;
	/**
	 * A boxed Integer, so null means no LUN id has been set.
	 */
	private Integer lunId;
	/**
	 * The flag fields are boxed Booleans, and each is-prefixed getter returns the Boolean itself,
	 * so an unset flag yields null and unboxing it to a boolean throws NullPointerException.
	 */
	private Boolean iGroupThrottleBorrow;

	/**
	 * The annotation attaches prompt text to this property in the schema, and the ALUA flag below
	 * is annotated the same way.
	 */
	@ECSchemaProperty(promptText = "Initiator Group Volume Set Addressing(VSA) Enabled")
	private Boolean iGroupVsaEnabled;

	@ECSchemaProperty(promptText = "Initiator Group Asymmetric Logical Unit Access(ALUA) Enabled")
	private Boolean iGroupAluaEnabled;
	private Boolean iGroupReportScsiNameEnabled;
	/**
	 * The setter stores the caller's array and the getter returns it, so any change a caller makes
	 * to its elements is seen by this object.
	 */
	private String[] initiatorNameList;
	private String iGroupPortSetName;
	private String vserver;

	public Integer getLunId() {
		return lunId;
	}
	public void setLunId(Integer lunID) {
		this.lunId = lunID;
	}
	public String getiGroupType() {
		return iGroupType;
	}
	public void setiGroupType(String iGroupType) {
		this.iGroupType = iGroupType;
	}
	public String getiGroupUUID() {
		return iGroupUUID;
	}
	public void setiGroupUUID(String iGroupUUID) {
		this.iGroupUUID = iGroupUUID;
	}
	public String getiGroupOsType() {
		return iGroupOsType;
	}
	public void setiGroupOsType(String iGroupOsType) {
		this.iGroupOsType = iGroupOsType;
	}

	public Integer getiGroupThrottleReserve() {
		return iGroupThrottleReserve;
	}
	public void setiGroupThrottleReserve(Integer iGroupThrottleReserve) {
		this.iGroupThrottleReserve = iGroupThrottleReserve;
	}

	public Boolean isiGroupThrottleBorrow() {
		return iGroupThrottleBorrow;
	}

	public void setiGroupThrottleBorrow(Boolean iGroupThrottleBorrow) {
		this.iGroupThrottleBorrow = iGroupThrottleBorrow;
	}

	public Boolean isiGroupVsaEnabled() {
		return iGroupVsaEnabled;
	}
	public void setiGroupVsaEnabled(Boolean iGroupVsaEnabled) {
		this.iGroupVsaEnabled = iGroupVsaEnabled;
	}

	public Boolean isiGroupAluaEnabled() {
		return iGroupAluaEnabled;
	}
	public void setiGroupAluaEnabled(Boolean iGroupAluaEnabled) {
		this.iGroupAluaEnabled = iGroupAluaEnabled;
	}

	public Boolean isiGroupReportScsiNameEnabled() {
		return iGroupReportScsiNameEnabled;
	}
	public void setiGroupReportScsiNameEnabled(Boolean iGroupReportScsiNameEnabled) {
		this.iGroupReportScsiNameEnabled = iGroupReportScsiNameEnabled;
	}

	public String getLunPath() {
		return lunPath;
	}

	public void setLunPath(String lunPath) {
		this.lunPath = lunPath;
	}
	public String[] getInitiatorNameList() {
		return initiatorNameList;
	}
	public void setInitiatorNameList(String[] initiatorNameList) {
		this.initiatorNameList = initiatorNameList;
	}

	public String getiGroupPortSetName() {
		return iGroupPortSetName;
	}
	public void setiGroupPortSetName(String iGroupPortSetName) {
		this.iGroupPortSetName = iGroupPortSetName;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}
	
}
