/*
 * Exception for policy spec failures. The three-argument constructor also stores a
 * ResourceBundleMessageSource, which callers read back through getMessageResource.
 */
package com.melrotra.dp.xsb.api.endeavour.policy;

import com.melrotra.dp.xsb.commons.XSBException;

import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Exception thrown by PolicySpec
 *
 */
public class PolicySpecException extends XSBException {
	private static final long serialVersionUID = 6947234037022237889L;
	private ResourceBundleMessageSource messageResource;
	
	/**
	 * Leaves messageResource null, so getMessageResource returns null for exceptions built this
	 * way.
	 */
	public PolicySpecException(String reason) {
		super(reason);
	}
	
	public PolicySpecException(String reason, ResourceBundleMessageSource source, Throwable cause) {
		super(reason, cause);
		this.messageResource = source;
	} 

	public ResourceBundleMessageSource getMessageResource() {
		return this.messageResource;
	}

}
