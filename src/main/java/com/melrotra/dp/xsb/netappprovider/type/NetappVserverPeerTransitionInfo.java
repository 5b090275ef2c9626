/*
 * Maps the vserver-peer-transition-info XML element to a bean via JAXB, binding only the annotated
 * getters to local-vserver, multi-path-address and src-filer-name because the accessor type is
 * NONE.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "vserver-peer-transition-info")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappVserverPeerTransitionInfo {
	private String localVserver;
	private String multiPathAddress;
	private String srcFilerName;
	private String id;
	
	@XmlElement(name = "local-vserver")
	public String getLocalVserver() {
		return localVserver;
	}
	
	public void setLocalVserver(final String localVserver) {
		this.localVserver = localVserver;
	}
	
	@XmlElement(name = "multi-path-address")
	public String getMultiPathAddress() {
		return multiPathAddress;
	}
	
	public void setMultiPathAddress(final String multiPathAddress) {
		this.multiPathAddress = multiPathAddress;
	}
	
	@XmlElement(name = "src-filer-name")
	public String getSrcFilerName() {
		return srcFilerName;
	}
	
	public void setSrcFilerName(final String srcFilerName) {
		this.srcFilerName = srcFilerName;
	}
	
	/**
	 * Unannotated, so with accessor type NONE JAXB ignores the id; it stays null unless code sets
	 * it.
	 */
	public String getId() {
		return id;
	}
	
	public void setId(final String id) {
		this.id = id;
	}
}
