/*
 * Binds each policy permission to the dotted permission string that toString returns.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.rbac;

public enum Permission{
	READ ("policy.view"),
	DELETE ("policy.delete"), 
	CREATE ("policy.create"), 
	EXECUTE ("policy.run"),
	UPDATE ("policy.edit"),
	LIMITEDVIEW("system.limitedview");

	private String permissionString;

	private Permission (String permissionString) {
		this.permissionString = permissionString;
	}

	/**
	 * Returns the strings for READ, DELETE, EXECUTE and UPDATE, leaving out CREATE and
	 * LIMITEDVIEW.
	 */
	public static String[] newPolicyPermissions() {
		return new String[]{READ.toString(), DELETE.toString(), EXECUTE.toString(), UPDATE.toString()};
	}

	/**
	 * Overrides the enum default, so READ prints as policy.view.
	 */
	public String toString(){
		return permissionString;
	}
}
