/*
 * Holds one snapmirror policy as it is read from or written to a snapmirror-policy-info XML
 * element through JAXB. Each scalar value maps to a child element named on its getter, and the
 * rules come as an array nested under a snapmirror-policy-rules wrapper. The setters let JAXB or
 * callers fill the fields; the vserver id sits beside the bound values but is never part of the
 * XML.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="snapmirror-policy-info")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappSnapmirrorPolicy {

	private String comment;
	private Boolean ignoreAtime;
	private String owner;
	private String name;
	private String restart;
	private Long totalKeep;
	private Long totalRules;
	private String transferPriority;
	private String tries;
	private String vserverName;
	private String vserverId;

	private NetappSnapmirrorPolicyRuleInfo[] snapmirrorPolicyRule;

	@XmlElement(name="comment")
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Boxed Boolean, so when the ignore-atime element is absent the value stays null rather than
	 * false.
	 */
	@XmlElement(name="ignore-atime")
	public Boolean isIgnoreAtime() {
		return ignoreAtime;
	}

	public void setIgnoreAtime(Boolean ignoreAtime) {
		this.ignoreAtime = ignoreAtime;
	}

	@XmlElement(name="owner")
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * The field is called name but the bound element is policy-name, so XML and Java names differ
	 * here.
	 */
	@XmlElement(name="policy-name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name="restart")
	public String getRestart() {
		return restart;
	}

	public void setRestart(String restart) {
		this.restart = restart;
	}

	@XmlElement(name="total-keep")
	public Long getTotalKeep() {
		return totalKeep;
	}

	public void setTotalKeep(Long totalKeep) {
		this.totalKeep = totalKeep;
	}

	@XmlElement(name="total-rules")
	public Long getTotalRules() {
		return totalRules;
	}

	public void setTotalRules(Long totalRules) {
		this.totalRules = totalRules;
	}

	@XmlElement(name="transfer-priority")
	public String getTransferPriority() {
		return transferPriority;
	}

	public void setTransferPriority(String transferPriority) {
		this.transferPriority = transferPriority;
	}

	@XmlElement(name="tries")
	public String getTries() {
		return tries;
	}

	public void setTries(String tries) {
		this.tries = tries;
	}

	@XmlElement(name="vserver-name")
	public String getVserverName() {
		return vserverName;
	}

	public void setVserverName(String vserverName) {
		this.vserverName = vserverName;
	}

	public String getVserverId() {
		return vserverId;
	}

	public void setVserverId(String vserverId) {
		this.vserverId = vserverId;
	}

	/**
	 * Rules arrive as a snapmirror-policy-rules element holding repeated
	 * snapmirror-policy-rule-info children, in document order; for example, two children give an
	 * array of length two.
	 */
	@XmlElementWrapper(name = "snapmirror-policy-rules")
	@XmlElement(name = "snapmirror-policy-rule-info")
	public NetappSnapmirrorPolicyRuleInfo[] getSnapmirrorPolicyRule() {
		return snapmirrorPolicyRule;
	}

	/**
	 * Keeps the given array itself, so later changes the caller makes to it show through this
	 * object.
	 */
	public void setSnapmirrorPolicyRule(NetappSnapmirrorPolicyRuleInfo[] snapmirrorPolicyRule) {
		this.snapmirrorPolicyRule = snapmirrorPolicyRule;
	}

}
