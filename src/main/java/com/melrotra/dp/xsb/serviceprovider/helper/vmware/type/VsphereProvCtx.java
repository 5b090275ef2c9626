/*
 * Context object passed along with a vSphere session. It carries flags, a name, a message source
 * and a counter alongside the session. The constructor requires the session, while every other
 * field starts at its Java default (false, null or 0) until its setter runs. The integer TYPE
 * constants are declared here, but no field or method of this class reads them.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;

public class VsphereProvCtx {
	/**
	 * Distinct codes 1 to 8; nothing in this class stores or checks one of them.
	 */
	public static final int TYPE_VSPHERE = 1;
	public static final int TYPE_DATASTORE = 2;
	public static final int TYPE_DATACENTER = 3;
	public static final int TYPE_VM = 4;
	public static final int TYPE_FOLDER = 5;
	public static final int TYPE_HOST = 6;
	public static final int TYPE_VAPP = 7;
	public static final int TYPE_VM_ONLY_STORAGE = 8;

	private VsphereSession session;
	private boolean extendedInfo;
	private boolean interMed;
	private String name;
	private EnumMessageSource messageSource;

	/**
	 * Package-private, so code in the same package can change it directly, bypassing setCount; it
	 * starts at 0.
	 */
	int count;

	public VsphereSession getSession() {
		return session;
	}

	public void setSession(VsphereSession session) {
		this.session = session;
	}

	public boolean isExtendedInfo() {
		return extendedInfo;
	}

	public void setExtendedInfo(boolean extendedInfo) {
		this.extendedInfo = extendedInfo;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * This is the only constructor, so a context always starts with a session reference, though a
	 * null is accepted and setSession can replace it.
	 */
	public VsphereProvCtx(VsphereSession session) {
		this.session = session;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EnumMessageSource getMessageSource() {
		return messageSource;
	}

	public void setMessageSource(EnumMessageSource messageSource) {
		this.messageSource = messageSource;
	}

	public boolean isInterMed() {
		return interMed;
	}

	public void setInterMed(boolean interMed) {
		this.interMed = interMed;
	}
}
