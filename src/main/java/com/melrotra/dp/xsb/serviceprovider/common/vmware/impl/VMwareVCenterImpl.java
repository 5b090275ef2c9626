/*
 * Wraps a VsphereClient for one vSphere node and exposes lookups of datacenters, hosts, VMs,
 * disks, datastores, resource pools and vApps. Each query method opens a fresh session from the
 * node's connection details and the current timeout, calls the client once or several times, wraps
 * any result in an implementation object bound to this instance, and closes the session in
 * finally. Client failures are rethrown as method-specific exceptions, with not-found cases mapped
 * to VMwareObjectNotFoundException. setNode must be called before any query, because session
 * creation and getName read the node.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVDiskException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareResourcePool;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatacenterException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetHostException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetResourcePoolException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVAppException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereVAppNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereVMNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.VirtualApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each bean lookup its own instance, so node, timeout and the cached version
 * are never shared between callers.
 */
@Component("vcenterImpl")
@Scope("prototype")
public class VMwareVCenterImpl implements VMwareVCenter {

	@Autowired
	private VsphereClient vsphereClient;

	/**
	 * Null until setNode is called; createVsphereProvCtx and getName dereference it without a
	 * check.
	 */
	private VSphereNode node;
	/**
	 * The cached API version of the node; both stay null until isVersionGreaterOrEqual parses a
	 * version string.
	 */
	private Integer major;
	private Integer minor;

	/**
	 * Sent as the COMMUNICATION_TIMEOUT session option unless setTimeout replaces it.
	 */
	private static final int DEFAULT_TIMEOUT = 300;

	/**
	 * Read each time a session is created, so a new value affects only sessions opened after
	 * setTimeout.
	 */
	private int timeout = DEFAULT_TIMEOUT;

	/* Helper method */
	public VsphereProvCtx createVsphereProvCtx() throws VMwareCreateSessionException {
		// Copies every connection detail from the node into the request; the port number becomes a
		// string, for example 443 becomes "443".
		try {

			VsphereSessionReq sessionReq = new VsphereSessionReq();
			sessionReq.setHost(node.getHostAddress());
			sessionReq.setUser(node.getUsername());
			sessionReq.setPassword(node.getPassword());
			sessionReq.setPort(Integer.toString(node.getPortNumber()));
			sessionReq.setLogicalHost(node.getName());
			sessionReq.setSSL(node.getSslConnection());
			sessionReq.setHostIdInCatalog(node.getId());
			// The options map carries only the timeout, keyed by the enum constant's name.
			Map<String, String> options = new HashMap<String, String>();
			options.put(VsphereSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(timeout));
			sessionReq.setOptions(options);

			// The caller owns the returned context and must pass it to closeVsphereProvCtx; a
			// client failure here surfaces as VMwareCreateSessionException.
			return new VsphereProvCtx(vsphereClient.CreateSession(sessionReq));

		} catch (XSBException e) {
			throw new VMwareCreateSessionException(this, e);
		}
	}

	public void closeVsphereProvCtx(VsphereProvCtx ctx) {
		// The null checks let finally blocks call this when session creation failed and ctx is
		// still null, and the empty catch keeps a close failure from replacing the query's own
		// result or exception.
		try {
			if (ctx != null && ctx.getSession() != null)
				vsphereClient.DestroySession(ctx.getSession());
		} catch (Exception e) {

		}
	}

	public VsphereClient getClient() {
		return vsphereClient;
	}

	@Override
	public VSphereNode getVSphereNode() {
		return node;
	}

	public void setNode(VSphereNode node) {
		this.node = node;
	}

	@Override
	public String getName() {
		return node.getName();
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public VMwareDatacenter[] getDatacenters() throws VMwareCreateSessionException, VMwareGetDatacenterException {
		// ctx is declared outside try so the finally block can see it and close whatever session
		// was opened.
		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			VsphereDatacenter[] vsphereDatacenters = vsphereClient.getDataCenters(ctx);
			// Each client datacenter becomes one wrapper, in the same order.
			List<VMwareDatacenter> datacenters = new ArrayList<VMwareDatacenter>(vsphereDatacenters.length);
			for (VsphereDatacenter vsphereDatacenter : vsphereDatacenters) {
				datacenters.add(new VMwareDatacenterImpl(this, vsphereDatacenter));
			}
			return datacenters.toArray(new VMwareDatacenter[datacenters.size()]);
		} catch (XSBException e) {
			throw new VMwareGetDatacenterException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public VMwareHost getHostByName(String name) throws VMwareCreateSessionException, VMwareGetHostException {
		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			HostSystem hostSystem = vsphereClient.getHostSystem(ctx, name);
			// A missing host is reported as VMwareGetHostException with a RuntimeException cause
			// naming the host; the session is still closed by finally.
			if (hostSystem == null)
				throw new VMwareGetHostException(this, new RuntimeException("Could not find ESX host: " + name));
			return new VMwareHostImpl(this, hostSystem);
		} catch (XSBException e) {
			throw new VMwareGetHostException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public VsphereVM[] getvSphereVMsByDatastoreName(String datastoreName) throws VMwareCreateSessionException,
			VMwareGetVMException, VMwareObjectNotFoundException {
		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			// The datastore's VM uuids are fetched first, and each VM is then looked up in the
			// same session.
			String[] uuids = vsphereClient.getDatastoreByName(ctx, datastoreName).getVmUuids();
			List<VsphereVM> vms = new ArrayList<VsphereVM>();
			// A null uuid array is treated as empty, so the method returns an empty array.
			for (String uuid : uuids == null ? new String[0] : uuids) {
				// The cast selects the three-argument overload. A single missing VM aborts the
				// whole call with VMwareObjectNotFoundException.
				vms.add(vsphereClient.getVM(ctx, (String) null, uuid));
			}
			return vms.toArray(new VsphereVM[vms.size()]);
		} catch (VsphereVMNotFoundException e) {
			throw new VMwareObjectNotFoundException(this, e);
		} catch (XSBException e) {
			throw new VMwareGetVMException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public VsphereVDisk[] getvSphereVDiskByVMUUId(String uuid) throws VMwareCreateSessionException,
			VMwareGetVDiskException, VMwareObjectNotFoundException {
		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			// The client's disk array is returned as it is, without wrapping.
			return vsphereClient.getVDisks(ctx, uuid);
		} catch (VsphereVMNotFoundException e) {
			throw new VMwareObjectNotFoundException(this, e);
		} catch (XSBException e) {
			throw new VMwareGetVDiskException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public VMwareVM getVMByUUId(String uuid, String instanceUuid) throws VMwareCreateSessionException,
			VMwareObjectNotFoundException,
			VMwareGetVMException {
		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			// A typed null variable selects the four-argument getVM overload, so the VM is
			// requested by uuid and instanceUuid with no name.
			String name = null;
			return new VMwareVMImpl(this, vsphereClient.getVM(ctx, name, uuid, instanceUuid));
		} catch (VsphereVMNotFoundException e) {
			throw new VMwareObjectNotFoundException(this, e);
		} catch (XSBException e) {
			throw new VMwareGetVMException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public VMwareDatastore getDatastoreByMor(String mor) throws VMwareCreateSessionException,
			VMwareGetDatastoreException {
		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			return new VMwareDatastoreImpl(this, vsphereClient.getDatastore(ctx, mor));
		} catch (XSBException e) {
			throw new VMwareGetDatastoreException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public VMwareDatastore getDatastoreByName(String name) throws VMwareCreateSessionException,
			VMwareGetDatastoreException {
		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			return new VMwareDatastoreImpl(this, vsphereClient.getDatastoreByName(ctx, name));
		} catch (XSBException e) {
			throw new VMwareGetDatastoreException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public VMwareResourcePool getResourcePoolByName(String hostName, String rpName)
			throws VMwareCreateSessionException, VMwareObjectNotFoundException, VMwareGetResourcePoolException {

		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			ResourcePool rp = vsphereClient.getResourcePoolByName(ctx, hostName, rpName);
			// The client may return a VirtualApp, a ResourcePool subtype; it is then wrapped as
			// VMwareVAppImpl so callers receive the vApp wrapper through the resource-pool return
			// type.
			if (rp instanceof VirtualApp) {
				return new VMwareVAppImpl(this, (VirtualApp) rp);
			} else {
				return new VMwareResourcePoolImpl(this, rp);
			}
		} catch (VsphereObjectNotFoundException e) {
			throw new VMwareObjectNotFoundException(this, e);
		} catch (XSBException e) {
			throw new VMwareGetResourcePoolException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public VMwareVApp getVAppByInstanceUUID(String instanceUuid) throws VMwareCreateSessionException,
			VMwareObjectNotFoundException, VMwareGetVAppException {
		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			// A missing vApp arrives as VsphereVAppNotFoundException and is mapped to
			// VMwareObjectNotFoundException below.
			return new VMwareVAppImpl(this, vsphereClient.getVappByInstanceUuid(ctx, instanceUuid));
		} catch (VsphereVAppNotFoundException e) {
			throw new VMwareObjectNotFoundException(this, e);
		} catch (XSBException e) {
			throw new VMwareGetVAppException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public String[] getAllVMNames() throws VMwareCreateSessionException, VMwareGetVMException {
		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			// The name array comes straight from the client.
			return vsphereClient.getAllVMNames(ctx);
		} catch (XSBException e) {
			throw new VMwareGetVMException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public String[] getAllVAppNames() throws VMwareCreateSessionException, VMwareGetVAppException {
		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			return vsphereClient.getAllVAppNames(ctx);
		} catch (XSBException e) {
			throw new VMwareGetVAppException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public Map<String, Set<String>> getDatastoreMountedHosts() throws VMwareCreateSessionException,
			VMwareGetDatastoreException {
		VsphereProvCtx ctx = null;
		try {
			ctx = createVsphereProvCtx();
			// The client's map is returned as it is.
			return vsphereClient.getDatastoreMountedHosts(ctx);
		} catch (XSBException e) {
			throw new VMwareGetDatastoreException(this, e);
		} finally {
			closeVsphereProvCtx(ctx);
		}
	}

	/* The API version of the node is read once and cached in major/minor. */
	public boolean isVersionGreaterOrEqual(VsphereProvCtx ctx, int major, int minor) {
		// Uses the caller's session and neither opens nor closes one. The version is fetched only
		// while either cached part is null, so a failed parse is retried on the next call.
		if (this.major == null || this.minor == null) {
			VsphereNodeInfo info = vsphereClient.getVsphereNodeInfo(ctx);
			String version = info.getInfo().getApiVersion();
			if (version != null) {
				// Example: "6.7.3" splits into 6, 7 and 3, caching major 6 and minor 7; a string
				// with no dot leaves both fields null.
				String[] versions = version.split("\\.");
				if (versions.length >= 2)
					try {
						// If the minor part is not numeric, major stays set while minor stays
						// null, so the next call fetches and parses again.
						this.major = Integer.parseInt(versions[0]);
						this.minor = Integer.parseInt(versions[1]);
					} catch (NumberFormatException e) {
					}
			}
		}

		// With 6.7 cached, a request for 5.9 passes on major, 6.5 passes on minor 7 >= 5, and 7.0
		// fails both tests.
		if (this.major != null && this.minor != null) {
			if (this.major > major)
				return true;
			// Reached only when the cached major is not greater, so this branch holds only for an
			// equal major together with a minor at least as large.
			if (this.major >= major && this.minor >= minor)
				return true;
		}
		// Also returned while the version is unknown or could not be parsed.
		return false;
	}

}
