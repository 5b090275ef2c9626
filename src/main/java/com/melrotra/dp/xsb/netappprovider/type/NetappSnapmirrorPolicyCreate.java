/*
 * Carries the settings a caller supplies to create a snapmirror policy: a subset of the policy
 * record's values with no XML binding. It also has a notValid check that callers can run before
 * using it.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappSnapmirrorPolicyCreate {
	
	private String comment;	
	private Boolean ignoreAtime;	
	private String name;
	private String restart;
	private String transferPriority;
	private String tries;
	/**
	 * Reuses the rule type of the policy record, so a rule built for a create request has the same
	 * keep, preserve, label and warn values.
	 */
	private NetappSnapmirrorPolicyRuleInfo[] snapmirrorPolicyRule;
	
	/**
	 * Returns true only when name is null; an empty name, or a request with only name set and
	 * every other field null, still counts as valid.
	 */
	public boolean notValid() {
		if(this.name == null)
			return true;
		return false;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Boolean isIgnoreAtime() {
		return ignoreAtime;
	}

	public void setIgnoreAtime(Boolean ignoreAtime) {
		this.ignoreAtime = ignoreAtime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRestart() {
		return restart;
	}

	public void setRestart(String restart) {
		this.restart = restart;
	}	

	public String getTransferPriority() {
		return transferPriority;
	}

	public void setTransferPriority(String transferPriority) {
		this.transferPriority = transferPriority;
	}

	public String getTries() {
		return tries;
	}

	public void setTries(String tries) {
		this.tries = tries;
	}

	public NetappSnapmirrorPolicyRuleInfo[] getSnapmirrorPolicyRule() {
		return snapmirrorPolicyRule;
	}

	public void setSnapmirrorPolicyRule(NetappSnapmirrorPolicyRuleInfo[] snapmirrorPolicyRule) {
		this.snapmirrorPolicyRule = snapmirrorPolicyRule;
	}	
}
