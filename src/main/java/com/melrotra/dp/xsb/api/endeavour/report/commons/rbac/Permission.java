/*
 * Maps each report action to the permission string that the authorization library checks. toString
 * returns that string, and entityPermissions lists every constant except LIMITED.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.rbac;

public enum Permission {
	READ("report.view"),
	DELETE("report.delete"),
	CREATE("report.create"),
	UPDATE("report.edit"),
	LIMITED("system.limitedview");		
	
	private String permissionString;

	private Permission(String permissionString){
		this.permissionString = permissionString;
	}
	
	
	public static String[] entityPermissions(){
		return new String[]{READ.toString(), DELETE.toString(), UPDATE.toString(), CREATE.toString()};
	}
	
	@Override
	public String toString(){
		return permissionString;
	}
}
