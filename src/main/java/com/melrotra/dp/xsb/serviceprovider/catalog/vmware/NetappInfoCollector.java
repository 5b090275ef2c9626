/*
 * Gathers the NFS addresses of every storage controller reachable from the policy's source and
 * stores them on the job session. catalogProviderObject drives it: the controller list is fetched
 * over REST, then each controller's node record is fetched and given credentials, then a storage
 * session per node asks for its NFS protocol addresses. Nodes and addresses accumulate in instance
 * fields, and setTaskContext must be called before cataloging. Its output is the
 * NETAPP_NFS_SHARE_ADDRS session property, not cataloging statistics.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetaddr;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.NetappNode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class NetappInfoCollector implements VmwareObjects {

	private static final Logger logger = LoggerFactory.getLogger(NetappInfoCollector.class);
	private static final String PROVIDER_OBJECT_NAME = "NFS share Addresses";
	private String endeavourUrl;
	private TaskContext taskContext;

	/**
	 * Keyed by the controller's self URL, so a URL listed twice keeps only the last node fetched
	 * for it.
	 */
	private Map<String, NetappNode> netappNodes = new HashMap<String, NetappNode>();
	/**
	 * A set, so an address reported by several nodes, or several times, is stored once.
	 */
	private Set<String> netappNfsShareAddrs = new HashSet<>();

	/**
	 * Sent to each storage session as its communication timeout option.
	 */
	private int connTimeout = 300;

	@Autowired
	private AuthService authService;
	@Autowired
	private NetappMisc netappMisc;
	@Autowired
	private NetappProvider netappProvider;
	@Autowired
	private EnumMessageSource messageSource;

	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	@Override
	public List<CatalogingStats> catalogProviderObject() {
		try {
			// A failure while listing or fetching controllers skips both the address step and the
			// session property. It is logged as a job warning rather than thrown.
			getStorageControllers(taskContext.getJobsessionContext().getRunAsUserContext());
			getAllIpAddresses();
			// persist Netapp IpAddresses 
			taskContext.getJobsessionContext().setProperty("NETAPP_NFS_SHARE_ADDRS", netappNfsShareAddrs);
		} catch (Exception e) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_GET_NFS_INFO_ALLNODES, new Object[]{e.getMessage()});
			LogUtil.jobLogWarn(logger, msg);
		}
		
		// Always empty, whether or not collection succeeded.
		return Collections.emptyList();
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
	
	//Collects the NetappNode of every controller listed for the policy's source URL
	private void getStorageControllers(UserContext userCtx) {
		// The source URL comes from the job session and is turned into the all-controllers URL.
		String anySourceUrl = (String) taskContext.getJobsessionContext().getProperty("POLICY_SPEC_ANY_SOURCE_URL");
		String allControllersURL = ProtectionServiceProviderUtils.getURLForAllNetAppControllers(anySourceUrl);
		NetappControllers controllers = getNetappControllers(allControllersURL, userCtx);
		// Nodes are fetched one by one, and an exception for one controller stops the rest, since
		// nothing in this loop catches it.
		for (NetappControllers.Controller controller : controllers.getControllers()) {
			NetappNode node = getNetappNode(controller.getHRef(), userCtx);
			netappNodes.put(controller.getHRef(), node);
		}
	}
	
	//Gets the HTTP response from given URI String and parses to the NetappController list
	private NetappControllers getNetappControllers(String uriString, UserContext userCtx) {
		// Each request logs in as the run-as user to get a session ID for the request headers. The
		// finally block deletes that session even if the request or parsing fails.
		SessionIdentifier runAs = authService.loginAsUser(userCtx);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(runAs.getID());
			// The scheme is switched from https to http before the URI is built.
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<NetappControllers> responseNetappController = new CustomRestTemplate().exchange(uri,
					HttpMethod.GET, request, NetappControllers.class);
			return responseNetappController.getBody();
		} finally {
			authService.deleteSession(runAs);
		}
	}

	//Gets the HTTP response from given URI String and parses to the NetappNode
	private NetappNode getNetappNode(String uriString, UserContext userCtx) {
		SessionIdentifier runAs = authService.loginAsUser(userCtx);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(runAs.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<NetappNode> responseNetappController = new CustomRestTemplate().exchange(uri,
					HttpMethod.GET, request, NetappNode.class);
			NetappNode netappNode = responseNetappController.getBody();
			// Credentials are looked up by the node's ID and copied onto the node, where
			// createNetappSession reads them.
			Credential cred = netappMisc.getCredential(netappNode.getId());
			netappNode.setUsername(cred.getUsername());
			netappNode.setPassword(cred.getPassword());
			return netappNode;
		} finally {
			authService.deleteSession(runAs);
		}
	}

	//Gets URI from URI string
	private URI getUriFromUriString(String uriString) {
		java.net.URI uri = null;
		try {
			uri = new URI(uriString);
		} catch (URISyntaxException e) {
			// A malformed string is rethrown unchecked as URLCreationFailedException, with the
			// parse error as its cause.
			throw new URLCreationFailedException("URL creation failed", e);
		}
		return uri;
	}

	/**
	 * Each node is tried on its own: a failure is logged as a job warning naming the node and the
	 * loop moves on, so addresses from other nodes are still kept.
	 */
	private void getAllIpAddresses() {
		for (Map.Entry<String, NetappNode> nodeEntry : netappNodes.entrySet()) {
			NetappNode netappNode = nodeEntry.getValue();
			try {
				getNfsIpAddresses(netappNode);
			} catch (Exception e) {
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_GET_NFS_INFO_NODE, new Object[]{netappNode.getName(), e.getMessage()});
				LogUtil.jobLogWarn(logger, msg);
			}
		}
	}
	
	/**
	 * Builds a session request from the node's host address, credentials and name, plus the given
	 * vserver, which may be null.
	 */
	public  NetappSession createNetappSession(NetappNode node, String vServer) {
		NetappSessionReq sessionReq = new NetappSessionReq();
		sessionReq.setHost(node.getHostAddress());
		sessionReq.setUser(node.getUsername());
		sessionReq.setPassword(node.getPassword());
		sessionReq.setLogicalHost(node.getName());
		sessionReq.setVserver(vServer);

		Map<String, String> opts = new HashMap<String, String>();
		// NO_SSL is the inverse of the node's SSL flag, so an SSL node yields "false".
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(this.connTimeout));
		sessionReq.setOptions(opts);

		return this.netappProvider.CreateSession(sessionReq);
	}
	
	private void  getNfsIpAddresses(NetappNode netappNode) {
		// The session is destroyed in finally whether or not the address query succeeds. A null or
		// empty address array adds nothing.
		NetappSession netappSession = createNetappSession(netappNode, null);
		try {
			NetappProvCtx netappProvContext = new NetappProvCtx(netappSession);
			NetappNetaddr[] addrs = netappProvider.getProtocolAddresses(netappProvContext, "nfs");
			if (addrs != null && addrs.length > 0) {
				for (NetappNetaddr addr : addrs) {
					netappNfsShareAddrs.add(addr.getAddress());
				}
			}
		} finally {
			netappProvider.DestroySession(netappSession);
		}
	}
}
