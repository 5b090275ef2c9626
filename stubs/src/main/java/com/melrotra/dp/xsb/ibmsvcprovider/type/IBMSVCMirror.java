package com.melrotra.dp.xsb.ibmsvcprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: a remote copy (mirror) relationship between a master and an aux
 * volume.
 */
public class IBMSVCMirror extends DTOProviderBase {

	private String ibmSvcMirrorId;
	private String masterVdiskId;
	private String masterVdiskName;
	private String masterChangeVdiskName;
	private String auxVdiskId;
	private String auxVdiskName;
	private String auxChangeVdiskName;
	private String auxClusterId;
	private String auxClusterName;
	private String consistencyGroupId;
	private String freezeTime;
	private String state;
	private String status;
	private Integer progress;

	public String getIbmSvcMirrorId() {
		return ibmSvcMirrorId;
	}

	public String getMasterVdiskId() {
		return masterVdiskId;
	}

	public String getMasterVdiskName() {
		return masterVdiskName;
	}

	public String getMasterChangeVdiskName() {
		return masterChangeVdiskName;
	}

	public String getAuxVdiskId() {
		return auxVdiskId;
	}

	public String getAuxVdiskName() {
		return auxVdiskName;
	}

	public String getAuxChangeVdiskName() {
		return auxChangeVdiskName;
	}

	public String getAuxClusterId() {
		return auxClusterId;
	}

	public String getAuxClusterName() {
		return auxClusterName;
	}

	public String getConsistencyGroupId() {
		return consistencyGroupId;
	}

	public String getFreezeTime() {
		return freezeTime;
	}

	public String getState() {
		return state;
	}

	public String getStatus() {
		return status;
	}

	public Integer getProgress() {
		return progress;
	}
}
