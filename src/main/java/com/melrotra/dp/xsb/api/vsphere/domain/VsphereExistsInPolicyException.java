package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception signifying that the given vSphere already exists in a policy
 */
public class VsphereExistsInPolicyException extends XSBException {

	private static final long serialVersionUID = 3842970461404116633L;
	
	public VsphereExistsInPolicyException() {
	}
	
	public VsphereExistsInPolicyException(String msg, Throwable e) {
		super(msg, e);
		super.setParams(new Object[]{e});
	}
	
	public VsphereExistsInPolicyException(String msg) {
		super(msg);
	}
}
