/*
 * Mutable holder for a single RBAC path, set and read through bean accessors.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

public class VsphereRbacQueryParams
{
	private String rbacPath;

	public String getRbacPath()
	{
		return rbacPath;
	}

	public void setRbacPath(String rbacPath)
	{
		this.rbacPath = rbacPath;
	}
}
