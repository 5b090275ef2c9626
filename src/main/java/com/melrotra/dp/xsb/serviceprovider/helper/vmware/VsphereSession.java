package com.melrotra.dp.xsb.serviceprovider.helper.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.vmware.vim25.mo.ServiceInstance;

/**
 * A session with a vCenter or ESX server, as the VMware helpers use it: opened from a session
 * request, it gives the server's ServiceInstance and what identifies the server.
 */
public interface VsphereSession {

	/** Options of a session request. */
	enum Options {
		COMMUNICATION_TIMEOUT
	}

	void CreateSession(VsphereSessionReq session);

	boolean isConnected();

	void DestroySession();

	String getHostName();

	String getHostAddress();

	void setMsgRes(EnumMessageSource msgRes);

	ServiceInstance getServiceInstance();

	String getHostId();

	void setHostId(String hostId);

	Object getCatProvId();

	void setCatProvId(Object catProvId);

	String getHostIdInCatalog();

	void setHostIdInCatalog(String hostIdInCatalog);

	Object getRbacProcObj();

	void setRbacProcObj(Object rbacProcObj);

	boolean isVersionOrGreater(int major, int minor);

	String getUrl();

	String getUsername();

	String getPassword();
}
