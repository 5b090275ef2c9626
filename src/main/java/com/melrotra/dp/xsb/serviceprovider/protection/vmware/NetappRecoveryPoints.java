/*
 * Collects the newest hourly storage snapshot of each requested volume for one job session and
 * packages them into a single RecoveryPoint. The constructor reads the job's first source
 * selection, derives the base server URL from it and at once fetches the controller list over
 * REST. Each createRecoveryPoint call resolves a controller by name, fetches its node and
 * credentials, and opens one storage session for all the given volumes, which a finally block
 * destroys. Matching snapshots build up in a shared list across calls, and getRecoveryPoint later
 * turns that list into the result.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.NetappNode;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class NetappRecoveryPoints {

	private static final Logger logger = LoggerFactory.getLogger(NetappRecoveryPoints.class);
	List<NetappSnapshot> snapshots;

	private AuthService authService;
	private NetappMisc netappMisc;
	private EnumMessageSource messageSource;
	private StorageControllers controllers;
	private NetappProvider netappProv;
	private String endeavourURL;
	/**
	 * Sent as the COMMUNICATION_TIMEOUT option of every storage session this class opens.
	 */
	private int connTimeout = 300;
	/**
	 * Set by createNetappSession and read by createRecoveryPoint and destroyNetappSession, so only
	 * one session is tracked at a time.
	 */
	private NetappSession session;
	private List<NetappSnapshot> recoveryPoints;
	private EndeavourPolicyDTO policy;
	private Long sessionId;
	private String vSphereURL;
	private UserContext runAsUser;

	/**
	 * The order matters here: messageSource must be assigned before getendeavourURL, because a
	 * malformed URI reports through it, and runAsUser must be set before getNetappControllers logs
	 * in with it.
	 */
	public NetappRecoveryPoints(TaskContext context, AuthService authService, NetappMisc netappMisc,
			EnumMessageSource messageSource, NetappProvider netappProv) {
		this.authService = authService;
		this.netappMisc = netappMisc;
		this.messageSource = messageSource;
		this.netappProv = netappProv;
		this.runAsUser = context.getJobsessionContext().getRunAsUserContext();
		// Uses only the first entry of SOURCE_SELECTIONS, so the job context must hold a non-empty
		// list.
		String uri = ((List<PolicySpec.SourceSelectionSpec>) context.getJobsessionContext().getProperty("SOURCE_SELECTIONS")).get(0).getSourceUri();
		this.endeavourURL = getendeavourURL(uri);
		this.controllers = getNetappControllers(endeavourURL + "/api/netapp");
		this.recoveryPoints = new ArrayList<NetappSnapshot>();
		this.policy = context.getJobsessionContext().getPolicySnapshot();
		this.sessionId = context.getJobsessionContext().getSessionId();
		List<PolicySpec.SourceSelectionSpec> selectedSources = (List<PolicySpec.SourceSelectionSpec>) context.getJobsessionContext().getProperty("SOURCE_SELECTIONS");
		// A vSphere source is its own vSphere URL; for any other resource type, the vSphere URI
		// recorded in the policy metadata is used.
		if (selectedSources.get(0).getResourceType().equalsIgnoreCase("vsphere")) {
			vSphereURL = selectedSources.get(0).getSourceUri();
		} else {
			vSphereURL = selectedSources.get(0).getVsphereUri();
		}
	}

	public String getendeavourURL() {
		return this.endeavourURL;
	}

	private String getendeavourURL(String url) {
		try {
			URL url1 = new URL(url);
			URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), "");
			return url2.toString();
		} catch (MalformedURLException mue) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_URL_CREATION);
			throw new URLCreationFailedException(message, mue);
		}
	}

	/**
	 * Logs in as the job's run-as user for this single request and deletes that login in finally,
	 * even when the GET or the credential lookup fails. The username and password come from
	 * netappMisc by node id, not from the REST response.
	 */
	private NetappNode getNetappNode(String uri) {
		SessionIdentifier sessionId = authService.loginAsUser(runAsUser);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uri = HttpUtil.replaceHttpsWithHttp(uri);
			ResponseEntity<NetappNode> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
					NetappNode.class);
			NetappNode netappNode = response.getBody();
			Credential credential = netappMisc.getCredential(netappNode.getId());
			netappNode.setUsername(credential.getUsername());
			netappNode.setPassword(credential.getPassword());
			return netappNode;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * Uses the same per-call login and finally-delete pattern as getNetappNode. The controller
	 * list is fetched once, at construction.
	 */
	private StorageControllers getNetappControllers(String uri) {
		SessionIdentifier sessionId = authService.loginAsUser(runAsUser);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uri = HttpUtil.replaceHttpsWithHttp(uri);
			ResponseEntity<StorageControllers> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET,
					request, StorageControllers.class);
			return response.getBody();
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	private void createNetappSession(NetappNode node) {
		NetappSessionReq sessionReq = new NetappSessionReq();
		sessionReq.setHost(node.getHostAddress());
		sessionReq.setUser(node.getUsername());
		sessionReq.setPassword(node.getPassword());
		sessionReq.setLogicalHost(node.getName());
		Map<String, String> opts = new HashMap<String, String>();
		// NO_SSL is the inverse of the node's SSL flag: a node with sslConnection true sends
		// "false".
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(connTimeout));
		sessionReq.setOptions(opts);
		session = netappProv.CreateSession(sessionReq);
	}

	/**
	 * The null check covers a failure before the first session is assigned.
	 */
	private void destroyNetappSession() {
		if (session != null)
			netappProv.DestroySession(session);
	}

	// newest hourly snapshot taken under this policy
	private NetappSnapshot getLatestSnapshot(NetappSnapshot[] snaps) {
		// Keeps only snapshots whose names start with the policy's adjusted name followed by
		// "-HOURLY_"; all other snapshots on the volume are ignored.
		List<NetappSnapshot> snapshots = new ArrayList<NetappSnapshot>();
		String adjustedPolicyName = ProtectionServiceProviderUtils.getAdjustedPolicyName(policy.getName(),
				policy.getId());
		for (int i = 0; i < snaps.length; i++)
			if (snaps[i].getName().startsWith(adjustedPolicyName + "-HOURLY_"))
				snapshots.add(snaps[i]);
		// Returns null when no snapshot matches.
		if (snapshots.isEmpty())
			return null;
		// The comparison is strict, so when two snapshots have equal createUTC, the one that
		// appears first in the list is kept.
		NetappSnapshot latest = snapshots.get(0);
		for (NetappSnapshot snap : snapshots)
			if (snap.getCreateUTC() > latest.getCreateUTC())
				latest = snap;
		return latest;
	}

	/**
	 * Looks up the controller by case-insensitive name. If none matches, hRef stays empty and is
	 * still passed to getNetappNode.
	 */
	public void createRecoveryPoint(String server, List<String> volumes) {
		String hRef = "";

		for (StorageControllers.Controller controller : controllers.getNetAppControllers())
			if (controller.getName().equalsIgnoreCase(server)) {
				hRef = controller.getHRef();
				// The first controller with a matching name wins.
				break;
			}
		NetappNode netappNode = getNetappNode(hRef);
		try {
			// Opening the session inside the try means the finally block releases it whether
			// volume processing succeeds or throws.
			createNetappSession(netappNode);
			for (String v : volumes) {
				// A fresh context is built per volume, but every context shares the one open
				// session.
				NetappProvCtx ctx = new NetappProvCtx(session);
				ctx.setInterMedInfo(true);
				ctx.setVolume(v);
				NetappSnapshot[] snaps = netappProv.getSnapshots(ctx, null);
				NetappSnapshot snap = getLatestSnapshot(snaps);
				if (snap == null)
					continue;
				// One entry per volume with a matching snapshot. Entries accumulate across calls and feed getRecoveryPoint.
				recoveryPoints.add(snap);
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.RECOVERY_POINT,
						new Object[] { snap.getHost(), snap.getVolume(), snap.getName() }));
			}
		} finally {
			destroyNetappSession();
		}
	}

	/**
	 * Builds the result from everything createRecoveryPoint has collected so far, so it should be
	 * called after those calls finish.
	 */
	public RecoveryPoint getRecoveryPoint() {
		RecoveryPoint rp = new RecoveryPoint();
		rp.setPolicyName(policy.getName());
		rp.setPolicyId(policy.getId());
		rp.setPolicyType(policy.getType());
		rp.setName(policy.getName());
		// The key depends only on policy name, id, type and sessionId, so repeated calls in the
		// same session yield the same key.
		rp.setPrimaryKey(GuidGenerator.generateGUID(policy.getName() + policy.getId(), policy.getType() + sessionId));
		rp.setNetappSnapshots(recoveryPoints.toArray(new NetappSnapshot[recoveryPoints.size()]));
		// Records the time this method runs, not the creation time of any snapshot.
		rp.setProtectionTime(System.currentTimeMillis());
		rp.setvSphereURL(vSphereURL);
		return rp;
	}
}
