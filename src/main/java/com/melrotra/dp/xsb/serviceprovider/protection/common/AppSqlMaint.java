/*
 * Switches SQL log backup on or off for an application server by building vCenter connection
 * details and guest credentials and handing them to the SQL application integration provider. For
 * a virtual server, the vCenter details come from a local vSphere REST endpoint, queried with a
 * session logged in as the job's run-as user, and the credentials come from VsphereMisc. For a
 * physical server the vCenter map is null. Guest info joins per-node credentials from the commons
 * utilities with the VM's UUIDs. Callers get an AppCallback from getNewAppCallBack and pass it to
 * enableLog or disableLog, so the provider can poll the shared task context for job cancellation.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.helper.application.AppIntegrationProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.application.ApplicationCallBack;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ApplicationStatus;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.LogBackupStateSwitchInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.LogBackupStateSwitchResult;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VSphereVms;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.VsphereMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class AppSqlMaint {

	private static final Logger logger = LoggerFactory.getLogger(AppSqlMaint.class);

	/**
	 * The vSphere id is added as a path segment; for example, id "5" gives ".../api/vsphere/5".
	 */
	public static final String ECX_VSPHERE_URL = "http://localhost:8082/api/vsphere";
	/**
	 * Supplies the run-as user for sessions and node lookups, and is polled by AppCallback for
	 * cancel requests.
	 */
	private TaskContext taskContext;
	private AppIntegrationProvider appProviderSql;
	private CommonsFactory commonsFactory;
	private VsphereMisc vsphereMisc;
	private AuthService authService;
	
	/**
	 * Set by field injection, so it can be null; displayTaskCancellingMessage then falls back to
	 * fixed English text.
	 */
	@Autowired
	private EnumMessageSource messageSource;

	public AppSqlMaint(TaskContext taskContext, AuthService authService, AppIntegrationProvider appProviderSql, CommonsFactory commonsFactory, VsphereMisc vsphereMisc) {
		this.taskContext = taskContext;
		this.appProviderSql = appProviderSql;
		this.commonsFactory = commonsFactory;
		this.vsphereMisc = vsphereMisc;
		this.authService = authService;
	}

	/**
	 * An inner, non-static class, so it reads the enclosing instance's taskContext; status updates
	 * from the provider are ignored.
	 */
	private class AppCallback implements ApplicationCallBack {

		@Override
		public boolean isCancelled() {
			// Every poll that sees a cancel request logs the stopping message again, so repeated
			// polls log repeatedly.
			if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				displayTaskCancellingMessage();
				return true;
			}
			return false; 		

		}

		@Override
		public void statusUpdate(ApplicationStatus status) {
			// Do Nothing
		}

	}

	/**
	 * Uses the message translated for the configured log locale when messageSource is available.
	 */
	private void displayTaskCancellingMessage() {
		String message = "Stopping task";
		if(messageSource != null){
			message =  messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STOPPING_TASK);
		}
		LogUtil.jobLog(logger, message);
	}

	/**
	 * Each call returns a new callback bound to this instance's task context.
	 */
	public AppCallback getNewAppCallBack() {
		return new AppCallback();
	}

	/**
	 * Logs in as the run-as user and GETs the node with that session id in the request headers. It
	 * then fills in the username and password from VsphereMisc by node id. It returns null when
	 * the URL is null or the response has no body or no id.
	 */
	private VSphereNode getVSphereNode(String uriVSphereNode) {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		SessionIdentifier session = authService.loginAsUser(userContext);
		VSphereNode node = null;

		if(null != uriVSphereNode) {
			try {
				HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(session.getID());
				// The scheme is rewritten so that the request goes over plain HTTP.
				uriVSphereNode = HttpUtil.replaceHttpsWithHttp(uriVSphereNode);
				ResponseEntity<VSphereNode> response =  new CustomRestTemplate().exchange(uriVSphereNode, HttpMethod.GET, request, VSphereNode.class);
				node = response.getBody();
				if (node != null && null != node.getId()) {
					Credential cred = vsphereMisc.getCredential(node.getId());
					node.setUsername(cred.getUsername());
					node.setPassword(cred.getPassword());
				} else {
					String url = null != uriVSphereNode ? uriVSphereNode : "null";
					logger.warn("Could not acquire vSphere node credentials from URL: {}", url);
				}

			} finally {
				// Runs in finally, so the session is released even if the exchange or the
				// credential lookup throws.
				authService.deleteSession(session);
			}
		} else {
			logger.warn("Could not acquire vSphere node credentials because URL is null");
		}

		return node;
	}

	/**
	 * Returns VCENTERHOST, VCENTERUSER, VCENTERPASSWD, VCENTERPORT and SSL only for a virtual
	 * server whose node is found; every other case returns null.
	 */
	private Map<String, String> getVCenterInfo(AppServer appServer) {
		Map<String, String> vcenterInfo = null;

		if (appServer != null) {

			// Case-insensitive, so "Virtual" or "VIRTUAL" also counts as virtual.
			if (appServer.getServerType().equalsIgnoreCase("virtual")) {
				String vcenterId = appServer.getVsphereId();
				String uriVSphereNode = String.format("%s/%s", ECX_VSPHERE_URL, vcenterId);
				VSphereNode vsphereNode = getVSphereNode(uriVSphereNode);
				if (null != vsphereNode) {
					vcenterInfo = new HashMap<>();
					vcenterInfo.put("VCENTERHOST", vsphereNode.getHostAddress());
					vcenterInfo.put("VCENTERUSER", vsphereNode.getUsername());
					vcenterInfo.put("VCENTERPASSWD", vsphereNode.getPassword());
					// Numbers become strings for the provider; for example, port 443 becomes "443"
					// and SSL true becomes "true".
					vcenterInfo.put("VCENTERPORT", Integer.toString(vsphereNode.getPortNumber()));
					vcenterInfo.put("SSL", Boolean.toString(vsphereNode.getSslConnection()));

				} else {
					String errMsg = String.format("Could not get App Server (%s) vSphere Node information.", appServer.getName());
					logger.warn(errMsg);
				}
			} else {
				String infoMsg = String.format("App Server (%s) is physical.", appServer.getName());
				logger.info(infoMsg);
			}

		} else {
			logger.error("Could not get App Server vSphere Node information because App Server is null.");
		}
		
		return vcenterInfo;
	}

	/**
	 * Builds one guest parameter map. CREDENTIAL_TYPE is always SYSTEM and USE_SYSTEM_FOR_ALL_APPS
	 * is always "true". Host and credentials are copied from the node info, and GUESTHOST is
	 * stored as null when the node info is null. The UUID keys are added only when a VM is
	 * present.
	 */
	private Map<String,String> getGuestInfo(VSphereVms.VSphereVm vm, Map<String, String> appNodeInfo) {
		Map<String,String> guestInfo = new HashMap<>();
		guestInfo.put("CREDENTIAL_TYPE", "SYSTEM");
		guestInfo.put("GUESTHOST", appNodeInfo != null ? appNodeInfo.get("GUESTHOST") : null);
		if (vm != null) {
			guestInfo.put("GUESTUUID", vm.getUuid());
			guestInfo.put("GUESTINSTANCEUID", vm.getInstanceUuid());
		}
		if(appNodeInfo != null) {
			guestInfo.put("GUESTUSER", appNodeInfo.get("GUESTUSER"));
			guestInfo.put("GUESTPASSWD", appNodeInfo.get("GUESTPASSWD"));
			guestInfo.put("GUESTDBCREDS", appNodeInfo.get("GUESTDBCREDS"));
		}
		guestInfo.put("USE_SYSTEM_FOR_ALL_APPS", Boolean.TRUE.toString());

		return guestInfo;
	}

	/**
	 * Always returns a list holding exactly one map. A virtual server without VM info only
	 * triggers a warning and is still sent, without the UUID keys.
	 */
	private List<Map<String,String>> getGuestInfo( AppServer appServer) {
		List<Map<String,String>> list = new ArrayList<>(1);
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
		Map<String, String> nodeInfo = commonsFactory.getUtils().getAppNodeInfo(appServer, userId);
		VSphereVms.VSphereVm vm = appServer.getvSphereVm();
		if (null == vm && appServer.getServerType().equalsIgnoreCase("virtual") ) {
			String warnMsg = String.format("App Server (%s) has no VM information.", appServer.getName());
			logger.warn(warnMsg);
		}

		Map<String,String> params = getGuestInfo(vm, nodeInfo );
		list.add(params);
		return list;

	}

	public void enableLog( AppServer appServer, LogBackupStateSwitchInfo input, AppCallback callBack) throws Exception {
		// No extra options are passed to the provider.
		Map<String, Object> options = new HashMap<>();
		appProviderSql.enableLog(getVCenterInfo(appServer), getGuestInfo(appServer), input, options, callBack);
	}

	/**
	 * Returns the enabled state reported by the first result detail, parsed with
	 * Boolean.parseBoolean. Anything other than a case-insensitive "true", including null, gives
	 * false. It also gives false when there is no result or the result list is empty.
	 */
	public boolean disableLog( AppServer appServer, LogBackupStateSwitchInfo input, AppCallback callBack) throws Exception {
		Map<String, Object> options = new HashMap<>();
		LogBackupStateSwitchResult result = appProviderSql.disableLog(getVCenterInfo(appServer), getGuestInfo(appServer), input, options, callBack);
		boolean previouslyEnabled = false;

		if(result != null && result.getResults() != null && !result.getResults().isEmpty()) {
			@SuppressWarnings("static-access")
			LogBackupStateSwitchResult.LogBackupStateSwitchResultDetail detail = result.getResults().get(0);
			previouslyEnabled = Boolean.parseBoolean(detail.getIsLogBackupEnabled());
		}
		return previouslyEnabled;
	}
}
