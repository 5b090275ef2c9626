/*
 * Holds one snapmirror policy rule, bound by JAXB to a snapmirror-policy-rule-info element. This
 * is the same element name that the policy record uses for each entry in its rule array, so the
 * type serves both as a nested item and as a standalone root element.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Access type NONE means only the four getters annotated below are bound, each to the element
 * named on it.
 */
@XmlRootElement(name="snapmirror-policy-rule-info")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappSnapmirrorPolicyRuleInfo {

	private String keep;
	private Boolean preserve;
	private String snapmirrorLabel;
	private Long warn;

	@XmlElement(name="keep")
	public String getKeep() {
		return keep;
	}

	public void setKeep(String keep) {
		this.keep = keep;
	}

	@XmlElement(name="preserve")
	public Boolean isPreserve() {
		return preserve;
	}

	public void setPreserve(Boolean preserve) {
		this.preserve = preserve;
	}

	@XmlElement(name="snapmirror-label")
	public String getSnapmirrorLabel() {
		return snapmirrorLabel;
	}

	public void setSnapmirrorLabel(String snapmirrorLabel) {
		this.snapmirrorLabel = snapmirrorLabel;
	}

	@XmlElement(name="warn")
	public Long getWarn() {
		return warn;
	}

	public void setWarn(Long warn) {
		this.warn = warn;
	}

}
