/*
 * Spring prototype bean that serves one storage node through the injected NetappProvider and turns
 * its raw types into the NetApp* wrapper types. Every public operation follows one pattern: it
 * opens a session with createNetappProvCtx, makes provider calls on that context, converts the
 * result, and destroys the session in a finally block through closeNetappProvCtx. setNode must be
 * called before any session is opened, because the host, credentials, port and SSL flag come from
 * the node. XSBException from the provider is rewrapped in an exception specific to the operation
 * that carries this instance.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappJobStatus;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppAggregate;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppIGroup;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetAggregatesException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetIGroupException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetJobStatusException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetNetInterfacesException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVServersException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppVolumeNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("netAppImpl")
@Scope(value = "prototype")
public class NetAppImpl implements NetApp {

	/**
	 * Sent as the session's COMMUNICATION_TIMEOUT option, as the string "300".
	 */
	private static final int TIMEOUT = 300;

	/**
	 * Injected by Spring. setNetappProvider replaces it for all later calls, including those from
	 * wrappers that reach it through getProvider.
	 */
	@Autowired
	private NetappProvider netappProvider;

	/**
	 * Connection details for the storage node. While this is null, getName and getId return empty
	 * strings, but opening a session fails with a NullPointerException.
	 */
	private NetAppProviderNode node;

	public void setNode(NetAppProviderNode node) {
		this.node = node;
	}

	public void setNetappProvider(NetappProvider p) {
		netappProvider = p;
	}
	
	@Override
	public String getName() {
		return (node != null) ? node.getName() : "";
	}

	@Override
	public String getId() {
		return (node != null) ? node.getId() : "";
	}

	@Override
	public NetAppProviderNode getNode() {
		return node;
	}


	/**
	 * The not-found case is checked first so that callers can tell a missing volume from other
	 * lookup failures. Both are XSBExceptions and would otherwise both become
	 * NetAppGetVolumeException.
	 */
	@Override
	public NetAppVolume getVolume(final String volume, final String vserver)
			throws NetAppCreateSessionException, NetAppGetVolumeException, NetAppVolumeNotFoundException {
		NetappProvCtx ctx = null;
		try {
			ctx = createNetappProvCtx(vserver);
			return new NetAppVolumeImpl(this, vserver, netappProvider.getVolume(ctx, volume));
		} catch (XSBException e) {
			if (e instanceof NetappVolumeNotFoundException) {
				throw new NetAppVolumeNotFoundException(this, e);
			}
			throw new NetAppGetVolumeException(this, e);
		} finally {
			closeNetappProvCtx(ctx);
		}
	}
	
	/**
	 * The size is sent to the provider as a decimal string, and the string reply is parsed back
	 * into a long; for example, newSize 1073741824 is sent as "1073741824". A non-numeric reply
	 * raises NumberFormatException, which is not an XSBException and passes through unwrapped.
	 */
	@Override
	public long resizeVolume(final String volume, final String vserver, long newSize)
			throws NetAppCreateSessionException, NetAppVolumeNotFoundException, NetAppGetVolumeException {
		NetappProvCtx ctx = null;
		try {
			ctx = createNetappProvCtx(vserver);
			String result =  netappProvider.resizeVolume(ctx, volume, String.valueOf(newSize));
			return Long.parseLong(result);
		} catch (XSBException e) {
			if (e instanceof NetappVolumeNotFoundException) {
				throw new NetAppVolumeNotFoundException(this, e);
			}
			throw new NetAppGetVolumeException(this, e);
		} finally {
			closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Builds the create request with space reservation set to "none" and leaves out the language
	 * code when it is null. It then reads the new volume back by name on the same session, so the
	 * returned wrapper holds the provider's view of it. agg must be non-null.
	 */
	@Override
	public NetAppVolume createVolume(final String vserver,final NetAppAggregate agg, final String name,final long size, final String type, final String languageCode)
			throws NetAppCreateSessionException, NetAppCreateVolumeException {

		NetappProvCtx ctx = null;
		try {

			ctx = createNetappProvCtx(vserver);

			NetappVolumeCreate vol = new NetappVolumeCreate();
			vol.setName(name);
			vol.setAggregate(agg.getName());
			vol.setSize(size);
			vol.setVolumeType(type);
			vol.setSpaceReserve("none");
			if(languageCode!=null)
			vol.setLanguageCode(languageCode);
			
			netappProvider.createVolume(ctx, vol);
			
			return new NetAppVolumeImpl(this, vserver, netappProvider.getVolume(ctx, name));

		} catch (XSBException e) {
			throw new NetAppCreateVolumeException(this, e);
		} finally {
			closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Copies each field of the provider's job status into the service-layer NetAppJobStatus; the
	 * copy is returned after the finally block has destroyed the session.
	 */
	@Override
	public NetAppJobStatus getJobStatus(final String jobId, final String vserver)
			throws NetAppGetJobStatusException, NetAppCreateSessionException {
		
		NetAppJobStatus netAppJobStatus = null;
		
		NetappProvCtx ctx = null;
		try {

			ctx = createNetappProvCtx(vserver);
			NetappJobStatus netappJobStatus =  netappProvider.getJobStatus(ctx, jobId);
			
			netAppJobStatus = new NetAppJobStatus();
			netAppJobStatus.setId(netappJobStatus.getId());
			netAppJobStatus.setName(netappJobStatus.getName());
			netAppJobStatus.setNode(netappJobStatus.getNode());
			netAppJobStatus.setVserver(netappJobStatus.getVserver());
			netAppJobStatus.setState(netappJobStatus.getState());
			netAppJobStatus.setStatusCode(netappJobStatus.getStatusCode());
			netAppJobStatus.setCompletion(netappJobStatus.getCompletion());
			netAppJobStatus.setStartTime(netappJobStatus.getStartTime());
			netAppJobStatus.setEndTime(netappJobStatus.getEndTime());

		} catch (XSBException e) {
			throw new NetAppGetJobStatusException(this, e);
		} finally {
			closeNetappProvCtx(ctx);
		}
		
		return netAppJobStatus;
	
	}

	/**
	 * Create NetappProvCtx
	 * 
	 * @param vServer
	 * @return
	 * @throws NetAppCreateSessionException
	 */
	public NetappProvCtx createNetappProvCtx(String vServer) throws NetAppCreateSessionException {

		// Passing null for the vfiler leaves it unset on the session request.
		return createNetappProvCtx(vServer, null);
	}

	/**
	 * Create NetappProvCtx
	 * 
	 * @param vServer
	 * @param vFiler
	 * @return
	 * @throws NetAppCreateSessionException
	 */
	public NetappProvCtx createNetappProvCtx(String vServer, String vFiler) throws NetAppCreateSessionException {

		// Builds the request from the node's host, credentials and logical name, opens the session
		// through the provider, and tags the context with the vserver. A null or empty vFiler is
		// not sent. Every caller must pass the result to closeNetappProvCtx.
		try {
			NetappSessionReq sessionReq = new NetappSessionReq();
			sessionReq.setHost(node.getHostAddress());
			sessionReq.setUser(node.getUsername());
			sessionReq.setPassword(node.getPassword());
			sessionReq.setLogicalHost(node.getName());
			sessionReq.setVserver(vServer);

			// vFiler is optional
			if (vFiler != null && !vFiler.isEmpty()) {
				sessionReq.setvFiler(vFiler);
			}

			Map<String, String> opts = new HashMap<String, String>();
			// NO_SSL is the inverse of the node's SSL flag: a node with SSL enabled yields
			// "false".
			opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
			opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
			opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(TIMEOUT));
			sessionReq.setOptions(opts);

			NetappProvCtx ctx = new NetappProvCtx(netappProvider.CreateSession(sessionReq));
			ctx.setVserver(vServer);
			return ctx;
		} catch (XSBException e) {
			throw new NetAppCreateSessionException(this, e);
		}
	}

	/**
	 * Reuses the caller's context: extended info and the name are set only for this query and
	 * restored in finally, so later calls on ctx see the original values. Any exception gives
	 * null, which getNetInterfaces treats like an empty result.
	 */
	private NetappVfiler[] getVFilers(NetappProvCtx ctx, String vFilerName) {
		NetappVfiler[] vfilers = null;

		boolean isExtendedInfo = ctx.isExtendedInfo();
		String name = ctx.getName();
		try {
			ctx.setExtendedInfo(true);
			ctx.setName(vFilerName);
			vfilers = netappProvider.getVfilers(ctx);
		} catch (Exception e) {
		} finally {
			ctx.setExtendedInfo(isExtendedInfo);
			ctx.setName(name);
		}

		return vfilers;
	}

	/**
	 * If the vfiler lookup returns entries, one wrapper is made per vnet of each vfiler, carrying
	 * that vfiler's allowed protocols. If it returns null or nothing, the node's plain net
	 * interfaces are listed instead.
	 */
	@Override
	public NetAppNetInterface[] getNetInterfaces(String vFilerName)
			throws NetAppCreateSessionException, NetAppGetNetInterfacesException {

		NetappProvCtx ctx = null;
		try {
			ctx = createNetappProvCtx(null);
			List<NetAppNetInterface> list = new ArrayList<NetAppNetInterface>();

			NetappVfiler[] vfilers = getVFilers(ctx, vFilerName);
			if (vfilers != null && vfilers.length > 0) {
				for (NetappVfiler vfiler : vfilers) {
					for (NetappVfiler.NetappVfilerVnetInfo ni : vfiler.getVnets()) {
						list.add(new NetappNetInterfaceVFilerImpl(this, vfiler.getName(), ni, vfiler.getAllowedProtocols()));
					}
				}
			}
			else {

				NetappNetInterface[] nis = netappProvider.getNetInterfaces(ctx);
				for (NetappNetInterface ni : nis) {
					list.add(new NetappNetInterfaceImpl(this, ni));
				}
			}
			return list.toArray(new NetAppNetInterface[list.size()]);
		} catch (XSBException e) {
			throw new NetAppGetNetInterfacesException(this, e);
		} finally {
			closeNetappProvCtx(ctx);
		}
	}

	/**
	 * The session has no vserver even when one is given. A vserver name is resolved to its UUID
	 * and aggregates are fetched by that ID, while null lists every aggregate the session returns.
	 */
	@Override
	public NetAppAggregate[] getAggregates(String vserver)
			throws NetAppCreateSessionException, NetAppGetAggregatesException {

		NetappProvCtx ctx = null;
		try {

			ctx = createNetappProvCtx(null);

			NetappAggregate[] aggs;
			if (vserver == null) {
				aggs = netappProvider.getAggregates(ctx);
			} else {
				NetappVserver vs = netappProvider.getVserver(ctx, vserver);
				aggs = netappProvider.getAggregatesByVserverId(ctx, vs.getUuid());
			}

			/* 
			 * insert aggs to a map, sorted by space available.
			 * the map implementation is TreeMap - maps keys by natural order.
			 * Reason to use a TreeMap is to allow iterating over the values in a decreasing order.
			 */
			NavigableMap<Double, List<NetAppAggregate>>  map = new TreeMap<Double, List<NetAppAggregate>>();
			// Free space is the map key; aggregates with the same free space share one entry.
			for (NetappAggregate agg : aggs) {
				// Ties keep the provider's order: with free space A=10, B=50, C=10 the map holds
				// 10->[A, C] and 50->[B], and the result is B, A, C.
				List<NetAppAggregate> same = map.get(agg.getSizeAvailable());
				if (same == null) {
					same = new ArrayList<NetAppAggregate>();
					map.put(agg.getSizeAvailable(), same);
				}
				same.add(new NetAppAggregateImpl(this, vserver, agg));
			}
			
			// make final  List<NetAppAggregate> including them ordered by space available in decreasing order
			List<NetAppAggregate> list = new ArrayList<NetAppAggregate>(map.size());
			
			/*
			 *  using descendingMap() - generate map with order reversed, as we need in decreasing order 
			 */
			
			for (List<NetAppAggregate> same : map.descendingMap().values()) {
				list.addAll(same);
			}
			
			return list.toArray(new NetAppAggregate[list.size()]);

		} catch (XSBException e) {
			throw new NetAppGetAggregatesException(this, e);
		} finally {
			closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Each wrapper keeps the vserver and vfiler used here, so its mapLun opens a session in the
	 * same scope.
	 */
	@Override
	public NetAppIGroup[] getIGroups(final String vserver, final String vfiler)
			throws NetAppCreateSessionException, NetAppGetIGroupException {
		NetappProvCtx ctx = null;
		try {

			ctx = createNetappProvCtx(vserver, vfiler);
			NetappIGroup[] igroups = netappProvider.getIGroups(ctx);
			List<NetAppIGroup> list = new ArrayList<NetAppIGroup>(igroups.length);
			for (NetappIGroup igroup : igroups) {
				list.add(new NetAppIGroupImpl(this, vserver, vfiler, igroup));
			}
			return list.toArray(new NetAppIGroup[list.size()]);
		} catch (XSBException e) {
			throw new NetAppGetIGroupException(this, e);
		} finally {
			closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Sets the group name on the context, creates the group with the arguments "iscsi" and
	 * "default", adds the given initiator, then reads the groups back on the same context and
	 * wraps the first one. An empty reply is reported as NetAppGetIGroupException with no cause.
	 */
	@Override
	public NetAppIGroup createIGroup(final String vserver, final String vfiler, final String name, String iScsiInit)
			throws NetAppCreateSessionException, NetAppGetIGroupException {
		NetappProvCtx ctx = null;
		try {

			ctx = createNetappProvCtx(vserver, vfiler);
			ctx.setName(name);

			getProvider().createIGroup(ctx, "iscsi", "default");
			getProvider().addIGroup(ctx, iScsiInit, false);

			NetappIGroup[] igroups = getProvider().getIGroups(ctx);
			if (igroups == null || igroups.length == 0) {
				throw new NetAppGetIGroupException(this, null);
			}
			return new NetAppIGroupImpl(this, vserver, vfiler, igroups[0]);
		} catch (XSBException e) {
			throw new NetAppGetIGroupException(this, e);
		} finally {
			closeNetappProvCtx(ctx);
		}
	}

	/**
	 * Public so that wrappers such as NetAppIGroupImpl can make provider calls on contexts opened
	 * here.
	 */
	public NetappProvider getProvider() {
		return netappProvider;
	}


	/**
	 * Any provider failure, including one from the status query itself, surfaces as
	 * NetAppCreateSessionException.
	 */
	@Override
	public boolean isNfsServiceEnabled(final String vserver) throws NetAppCreateSessionException {
		
		NetappProvCtx ctx = null;
		try {

			ctx = createNetappProvCtx(vserver);
			return netappProvider.getNetappNfsStatus(ctx.getSession());

		} catch (XSBException e) {
			throw new NetAppCreateSessionException(this, e);
		} finally {
			closeNetappProvCtx(ctx);
		}
	
	}

	/**
	 * Uses the same pattern as isNfsServiceEnabled: the query runs on the raw session, and an
	 * XSBException becomes NetAppCreateSessionException.
	 */
	@Override
	public boolean isIscsiServiceEnabled(final String vserver) throws NetAppCreateSessionException {
		
		NetappProvCtx ctx = null;
		try {

			ctx = createNetappProvCtx(vserver);
			return netappProvider.getNetappIScsiServiceStatus(ctx.getSession());

		} catch (XSBException e) {
			throw new NetAppCreateSessionException(this, e);
		} finally {
			closeNetappProvCtx(ctx);
		}
	
	}

	/**
	 * Close and release resources
	 * @param ctx
	 */
	public void closeNetappProvCtx(NetappProvCtx ctx) {

		// Does nothing for a null context or one without a session, so finally blocks can call it
		// after session creation has failed. Errors while destroying the session are discarded, so
		// they never replace an exception that is already being thrown.
		try {
			if(ctx!=null && ctx.getSession()!=null){
				netappProvider.DestroySession(ctx.getSession());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns vserver names in provider order. An empty list is an error only when the session
	 * reports a cluster; otherwise an empty array is returned.
	 */
	@Override
	public String[] getVServers() throws NetAppCreateSessionException, NetAppGetVServersException{
		NetappProvCtx ctx = null;
		try{
			ctx = createNetappProvCtx(null);
			NetappVserver[] vservers = netappProvider.getVservers(ctx);
			if (vservers.length == 0 ) {
				
				if (ctx.getSession().isCluster() ) {
					throw new NetAppGetVServersException(this, null);
				}
			}
			
			String[] vserverNames = new String[vservers.length];
			for (int i=0; i < vservers.length; i++ ) {
				vserverNames[i] = vservers[i].getName();
			}
			return vserverNames;
		} catch (XSBException e){
			throw new NetAppGetVServersException(this, e);
		} finally {
			closeNetappProvCtx(ctx);
		}
	}
}
