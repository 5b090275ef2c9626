package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Qtree object class.
 *
 */
public class NetappQTree extends DTOProviderBase
{
	private String volume;
	private String securityStyle;
	private String status;
	private String vserver;
	/**
	 * Boxed Integer: null until set, and unboxing a null id into an int throws
	 * NullPointerException.
	 */
	private Integer qtreeId;
	private String oplocks;

	/**
	 * Gets the volume
	 * @return volume string
	 */
	public String getVolume() {
		return volume;
	}
	/**
	 * Sets the volume
	 * @param volume volume string
	 */
	public void setVolume(String volume) {
		this.volume = volume;
	}
	/**
	 * Gets the security style
	 * @return security style
	 */
	public String getSecurityStyle() {
		return securityStyle;
	}
	/**
	 * Sets the security style
	 * @param securityStyle security style string
	 */
	public void setSecurityStyle(String securityStyle) {
		this.securityStyle = securityStyle;
	}
	/**
	 * Gets the status
	 * @return status string
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * Sets the status
	 * @param status status string
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * May return null when no id was assigned.
	 */
	public Integer getQtreeId() {
		return qtreeId;
	}
	public void setQtreeId(Integer qtreeId) {
		this.qtreeId = qtreeId;
	}

	/**
	 * Kept as the raw string; no parsing or validation happens here.
	 */
	public String getOplocks() {
		return oplocks;
	}
	public void setOplocks(String oplocks) {
		this.oplocks = oplocks;
	}
	public String getVserver() {
		return vserver;
	}
	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

}
