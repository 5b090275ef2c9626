/*
 * Fetches catalog resources over REST on behalf of a user, fills node objects with stored
 * credentials, opens vSphere, NetApp and EMC VNX sessions, and runs pre- and post-snapshot scripts
 * both locally and inside guest VMs. Almost every getter follows one pattern: log in as the user,
 * build headers from that session ID, pass the href through HttpUtil.replaceHttpsWithHttp, parse
 * it, issue a GET with a fresh CustomRestTemplate, and delete the session in a finally block.
 * runSnapScript is the main caller chain: it uses getScriptMetaData, getRemoteExecutorCredentials
 * (which in turn calls getVSphereVm and getVsphereNode), copyScriptToTmpDir and a remote executor,
 * in that order. The one piece of mutable shared state is vmwareCommunicationTimeout, which
 * connectVcenter may raise and keep raised.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.emcvnxprovider.EMCVNXProvider;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClient;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClientParam;
import com.melrotra.dp.xsb.remoteexecutor.RemoteExecutor;
import com.melrotra.dp.xsb.remoteexecutor.RemoteExecutorFactory;
import com.melrotra.dp.xsb.remoteexecutor.type.RemoteExecutorType;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.persistence.dao.BlobDAO;
import com.melrotra.dp.xsb.persistence.dto.BlobDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.EMCMisc;
import com.melrotra.dp.xsb.resourceprovider.misc.IBMMisc;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappMisc;
import com.melrotra.dp.xsb.resourceprovider.misc.VsphereMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderMdiskGroup;
import com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderVolumeGroup;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.ScriptUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereSessionImpl;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.NetappNode;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.VsphereNode;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point or bean lookup its own instance. Because of that, the
 * timeout that connectVcenter writes back into vmwareCommunicationTimeout only affects the
 * instance that raised it.
 */
@Component
@Scope("prototype")
public class VmwareNetappProtectionProviderUtils {
	private static final Logger logger = LoggerFactory.getLogger(VmwareNetappProtectionProviderUtils.class);
	/**
	 * Marker key that getRemoteExecutorCredentials puts into the executor option map for Windows
	 * guests. runSnapScript reads it to pick the WinRM executor and removes it before
	 * createSession, so the executor never receives it.
	 */
	private static final String IS_GUEST_WIN = "GUEST_IS_WIN";
	/**
	 * Seconds passed as the NetApp session COMMUNICATION_TIMEOUT option by createNetappSession.
	 * This class only reads it.
	 */
	private int connTimeout = 300;

	@Autowired
	private AuthService authService;
	@Autowired
	private VsphereMisc vsphereMisc;
	/**
	 * Comes from the protection.vmware.communication.timeout.seconds property. connectVcenter
	 * raises any value below 300 to 300 and stores the raised value back here.
	 */
	@Autowired
	@Value("${protection.vmware.communication.timeout.seconds}")
	private int vmwareCommunicationTimeout;
	@Autowired
	private NetappMisc netappMisc;
	@Autowired
	private EMCMisc emcVnxMisc;
	@Autowired
    private EnumMessageSource messageSource;
	@Autowired
	private VsphereClient vsphereClient;
	@Autowired
	private NetappProvider netappProvider;
	@Autowired
	private EMCVNXProvider emcVnxProvider;
	@Autowired
	private Association association;
	@Autowired
	private IBMMisc ibmMisc;
	@Autowired
	private IdentityUserMisc identityUserMisc;
	@Autowired
    private IdentityKeyMisc identityKeyMisc;
	@Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    @Autowired
    private BlobDAO blobDAO;
	
	/**
	 * Fetches the controller list with the shared getter pattern. The session is deleted in
	 * finally, so it is removed even when URI parsing or the exchange throws. The result is
	 * whatever the response body holds, which can be null if the body is empty.
	 */
	public StorageControllers getNetappControllers(final String uriString, final UserContext userId) {
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<StorageControllers> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, StorageControllers.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	public VSphereVms getVSphereVmsAll(final String vCenterURLStr, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String vCenterURL = HttpUtil.replaceHttpsWithHttp(vCenterURLStr);
			final String vCenterVmsURL = vCenterURL.trim() + "/vm";
			final URI uri = getUriFromUriString(vCenterVmsURL);
			final ResponseEntity<VSphereVms> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, VSphereVms.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Same as getVSphereVmsAll, but the caller supplies the full collection href, so no path
	 * segment is appended.
	 */
	public VSphereVms getVSphereVms(final String uriString, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<VSphereVms> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, VSphereVms.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Fetches a single VM by its href. getRemoteExecutorCredentials relies on it for the guest OS
	 * type, host name and UUIDs.
	 */
	public VSphereVms.VSphereVm getVSphereVm(final String uriString, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<VSphereVms.VSphereVm> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, VSphereVms.VSphereVm.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Fetches the credentials resource at the given href using the shared session-per-call
	 * pattern.
	 */
	public Credentials getVmCredentials(final String uriString, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<Credentials> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, Credentials.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Resolves a selected-source href into a SourceSelection using the same login, GET and
	 * delete-session sequence.
	 */
	public SourceSelection getSelectedSource(final String selectedSourceHref, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(selectedSourceHref);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<SourceSelection> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, SourceSelection.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Passes the rewritten string straight to the String overload of exchange instead of going
	 * through getUriFromUriString. A malformed URL therefore does not surface as
	 * URLCreationFailedException here.
	 */
	public IBMProviderMdiskGroup getIBMProviderMdiskGroupFromController(final String url, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUrl = HttpUtil.replaceHttpsWithHttp(url);
			final ResponseEntity<IBMProviderMdiskGroup> response =  (new CustomRestTemplate()).exchange(actuallUrl, HttpMethod.GET, request, IBMProviderMdiskGroup.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Same string-based exchange as getIBMProviderMdiskGroupFromController, but it deserializes
	 * into IBMProviderVolumeGroup.
	 */
	public IBMProviderVolumeGroup getIBMProviderVolumeGroupFromController(final String url, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUrl = HttpUtil.replaceHttpsWithHttp(url);
			final ResponseEntity<IBMProviderVolumeGroup> response =  (new CustomRestTemplate()).exchange(actuallUrl, HttpMethod.GET, request, IBMProviderVolumeGroup.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Lists all datastores of a vCenter entry by appending "/datastore" to the trimmed, rewritten
	 * URL, mirroring getVSphereVmsAll.
	 */
	public VsphereDatastores getDatastoresAll(final String vCenterURLStr, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String vCenterURL = HttpUtil.replaceHttpsWithHttp(vCenterURLStr);
			final String vCenterDatastoresURL = vCenterURL.trim() + "/datastore";
			final URI uri = getUriFromUriString(vCenterDatastoresURL);
			final ResponseEntity<VsphereDatastores> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, VsphereDatastores.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}

	/**
	 * Fetches a datastore collection from a full href; nothing is appended to the path.
	 */
	public VsphereDatastores getDatastores(final String uriString, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<VsphereDatastores> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, VsphereDatastores.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Fetches a single datastore from its href.
	 */
	public VsphereDatastores.Datastore getDatastore(final String uriString, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<VsphereDatastores.Datastore> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, VsphereDatastores.Datastore.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/** 
	 * Will return netapp node for a given ID in catalog
	 * 
	 * Warning : Catalog URL is localhost, WILL NOT WORK across networks.
	 * 
	 * @param nodeId
	 * @param userId
	 * @return
	 */
	public NetappNode getNetappNodeById(final String nodeId, final UserContext userId){
		// Builds the catalog href from the raw ID, so nodeId "7" gives ".../api/netapp/7". The ID
		// is concatenated unencoded, and getNetappNode then rewrites and parses the result.
		final String nodeURL = "http://localhost:8082/api/netapp/" + nodeId;
		return getNetappNode(nodeURL, userId);
	}
	
	/**
	 * Fetches the node and then overwrites its username and password with the stored credential.
	 * The caller always receives the credentials kept by netappMisc, not anything in the REST
	 * body.
	 */
	public NetappNode getNetappNode(final String uriString, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<NetappNode> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, NetappNode.class);
			final NetappNode netappNode = response.getBody();
			// The credential lookup is keyed by the catalog ID taken from the response body, so it
			// can only happen after the GET succeeds.
			final com.melrotra.dp.xsb.resourceprovider.misc.Credential credential = this.netappMisc.getCredential(netappNode.getId());
			netappNode.setUsername(credential.getUsername());
			netappNode.setPassword(credential.getPassword());
			return netappNode;
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}

	/**
	 * Fetches a NetApp vServer resource with the shared session-per-call pattern. No credentials
	 * are attached.
	 */
	public NetappVServer getNetappVServer(final String uriString, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<NetappVServer> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, NetappVServer.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Same flow as getNetappNode, but it deserializes into NetAppProviderNode. Credentials still
	 * come from netappMisc, keyed by the node ID.
	 */
	public NetAppProviderNode getNetappProviderNode(final String uriString, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<NetAppProviderNode> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, NetAppProviderNode.class);
			final NetAppProviderNode netappNode = response.getBody();
			final Credential credential = this.netappMisc.getCredential(netappNode.getId());
			netappNode.setUsername(credential.getUsername());
			netappNode.setPassword(credential.getPassword());
			return netappNode;
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Fetches a vCenter node and attaches the credential stored in vsphereMisc under its catalog
	 * ID. The result can be fed directly to connectVcenter, and getRemoteExecutorCredentials uses
	 * it to build the vCenter SDK URL.
	 */
	public VsphereNode getVsphereNode(final String uriString, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<VsphereNode> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, VsphereNode.class);
			final VsphereNode vsphereNode = response.getBody();
			final Credential cred = this.vsphereMisc.getCredential(vsphereNode.getId());
			vsphereNode.setUsername(cred.getUsername());
			vsphereNode.setPassword(cred.getPassword());
			return vsphereNode;
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Copies host, credentials, port (as a string), display name, SSL flag and catalog ID from the
	 * node into a session request. It then sets the communication timeout and asks VsphereClient
	 * for a session. The node must already carry credentials, as getVsphereNode provides.
	 */
	public VsphereSession connectVcenter(final VsphereNode vSphereNode) {
		final VsphereSessionReq sessionReq = new VsphereSessionReq();
		sessionReq.setHost(vSphereNode.getHostAddress());
		sessionReq.setUser(vSphereNode.getUsername());
		sessionReq.setPassword(vSphereNode.getPassword());
		sessionReq.setPort(Integer.toString(vSphereNode.getPortNumber()));
		sessionReq.setLogicalHost(vSphereNode.getName());
		sessionReq.setSSL(vSphereNode.getSslConnection());
		sessionReq.setHostIdInCatalog(vSphereNode.getId());
		// Enforces a 300-second floor. A configured value of 120 logs a warning with arguments
		// (120, 300), then 300 is stored in the field, so later calls on this instance neither
		// warn nor use 120. Values of 300 or more pass through unchanged.
		if(vmwareCommunicationTimeout < 300) {
			final String message = messageSource.getMessage(
                    XSBEnv.getLogLocale(), 
                    LogMessages.WARN_LOW_CONNECTION_TIMEOUT, new Object[] {vmwareCommunicationTimeout, 300});
			LogUtil.jobLogWarn(logger, message);
			vmwareCommunicationTimeout = 300;
		}
		final Map<String, String> options = new HashMap<>();
		// The option key is the enum constant's name, and the value is the timeout in seconds as a
		// decimal string.
		options.put(VsphereSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(vmwareCommunicationTimeout));
		sessionReq.setOptions(options);
		// The returned session is cast to VsphereSessionImpl so the association can be attached.
		// If CreateSession returned any other implementation, the cast would throw
		// ClassCastException.
		final VsphereSession sess = vsphereClient.CreateSession(sessionReq);
		// Set the RBAC instance for authorization
		((VsphereSessionImpl)sess).setRbacProcObj(this.association);
		return sess;
	}

	/**
	 * Convenience overload that passes a null vServer to the two-argument form.
	 */
	public NetappSession createNetappSession(final NetappNode node){
		return createNetappSession(node, null);
	}
	
	/**
	 * Unlike connectVcenter, port, SSL and timeout go into the option map rather than into request
	 * fields. The timeout is the fixed connTimeout, with no floor check.
	 */
	public NetappSession createNetappSession(final NetappNode node, final String vServer) {
		final NetappSessionReq sessionReq = new NetappSessionReq();
		sessionReq.setHost(node.getHostAddress());
		sessionReq.setUser(node.getUsername());
		sessionReq.setPassword(node.getPassword());
		sessionReq.setLogicalHost(node.getName());
		sessionReq.setVserver(vServer);
		final Map<String, String> opts = new HashMap<String, String>();
		// Stores the inverse of the node's SSL flag, so a node with sslConnection true yields
		// NO_SSL "false".
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(connTimeout));
		sessionReq.setOptions(opts);
		return netappProvider.CreateSession(sessionReq);
	}
	
	/**
	 * Fetches an EMC VNX node and replaces its username and password with the credential that
	 * emcVnxMisc holds for the node's catalog ID.
	 */
	public EMCVNXProviderNode getEmcVnxNode(final String uriString, final UserContext userId){
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<EMCVNXProviderNode> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, EMCVNXProviderNode.class);
			final EMCVNXProviderNode emcVnxNode = response.getBody();
			final com.melrotra.dp.xsb.resourceprovider.misc.Credential credential = this.emcVnxMisc.getCredential(emcVnxNode.getId());
			emcVnxNode.setUsername(credential.getUsername());
			emcVnxNode.setPassword(credential.getPassword());
			return emcVnxNode;
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Create emvvnx connection and returns connection
	 * 
	 * @param node
	 * @return connected emvvnx client
	 */
	public EMCVNXClient createEmcVnxProviderConnection(final EMCVNXProviderNode node) {
		// Only host address, username and password are copied into the client parameters. Port,
		// SSL flag and timeout are not passed to the EMC provider.
		final EMCVNXClientParam clientParam = new EMCVNXClientParam();
		clientParam.setHostAddress(node.getHostAddress());
		clientParam.setUsername(node.getUsername());
		clientParam.setPassword(node.getPassword());
		
		return this.emcVnxProvider.createConnection(clientParam);
	}
	
	/**
	 * Unlike the other credentialed getters, this parses nodeURL as given, with no https rewrite,
	 * and does so before building headers. Credentials are taken from ibmMisc.
	 */
	public IBMProviderNode getIBMProviderNode(final String nodeURL, final UserContext userId) {
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
		final URI uri = getUriFromUriString(nodeURL);
		final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
		final ResponseEntity<IBMProviderNode> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, IBMProviderNode.class);
		final IBMProviderNode nodeInfo = response.getBody();
		final Credential credential = ibmMisc.getCredential(nodeInfo.getId());
		nodeInfo.setUsername(credential.getUsername());
		nodeInfo.setPassword(credential.getPassword());
		return nodeInfo;
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Resolves every address of the host and returns them as text. Resolution failure is logged
	 * and yields an empty list rather than an exception, so callers must treat an empty list as
	 * "unresolved".
	 */
	public List<String> getIpAddressesForHost(final String host)
	{ 
		final List<String> ipAddresses = new ArrayList<String>();
		try {
			final InetAddress[] ips = InetAddress.getAllByName(host);
			// Routes an empty result through the same catch block, so logging and the empty return
			// happen in one place.
			if (ips == null || ips.length == 0) {
				throw new UnknownHostException();
			}
			for (InetAddress ip : ips) {
				ipAddresses.add(ip.getHostAddress());
			}
		} catch (UnknownHostException e) {
			final String message = this.messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.ERROR_GET_IP_ADDRESS, new Object[] {host});
			logger.error(message);
		}
		return ipAddresses;
	}

	/**
	 * Returns user friendly name of storag provider.
	 * 
	 * @param vendorName
	 * @return
	 */
	public static String getStorageNameFromVendorName(final String vendorName) {
		// The map is rebuilt on each call, and the lookup is exact and case-sensitive. "DGC"
		// returns "EMC VNX", while an unknown or differently cased vendor such as "netapp" is
		// returned unchanged. A null vendor returns null.
		final Map<String, String> vendorToStorageMap = new HashMap<>();
		vendorToStorageMap.put("NETAPP", "NetApp");
		vendorToStorageMap.put("IBM",    "IBM");
		vendorToStorageMap.put("DGC",    "EMC VNX");
		String storageName = vendorToStorageMap.get(vendorName);
		storageName = storageName == null ? vendorName : storageName;
		return storageName;
	}
	
	/**
	 * Runs the specified pre or post snapshot script.
	 * 
	 * @param vm
	 * @param isPreSnap
	 * @param jc
	 */
	public void runSnapScript(final SourceVmInfo vm, final boolean isPreSnap, final JobsessionContext jc) {
        // Runs in two independent phases. First a local command runs under a fresh session that is
        // deleted right after. Then, if a guest script href is set, the script is copied into the
        // VM and executed there. The guest phase runs even when the local command failed; its
        // helpers open their own sessions.
        final com.melrotra.dp.xsb.commons.UserContext userContext = jc.getRunAsUserContext();
        final SessionIdentifier session = this.authService.loginAsUser(userContext);
        final String sessionId = session.getID();
        String cmd = isPreSnap ? vm.getPreSnap() : vm.getPostSnap();
        try {
        if (cmd != null && !cmd.trim().isEmpty()) {
            // The VM name is appended as the last argument, so a configured "quiesce.sh" becomes
            // "quiesce.sh db01" for VM db01.
            cmd = cmd.concat(" " + vm.getName());
            // A non-zero exit code does not throw. It only records SKIP_JOB_POSTSCRIPT on the job
            // context for later steps to read.
            if (ScriptUtils.runCmd(cmd,sessionId).exitValue() != 0) {
	        jc.setProperty("SKIP_JOB_POSTSCRIPT", true);
            }
        }
        } finally {
            this.authService.deleteSession(session);
        }
        final String scriptHref = isPreSnap ? vm.getPreGuestSnapScriptHref() : vm.getPostGuestSnapScriptHref();
        if (scriptHref != null && !scriptHref.trim().isEmpty()) {
    		// The metadata map must provide "name" (the file name used in the temp directory) and
    		// "storeId" (the blob ID parsed as a long in copyScriptToTmpDir).
    		final Map<String, String> smd = getScriptMetaData(scriptHref, userContext);
    		final Map<String, String> xOpts = getRemoteExecutorCredentials(vm, userContext, isPreSnap);
    		// A guest user plus either a password or a private key is required, otherwise the
    		// method returns with only a warning. A non-64-bit Windows VM always ends up here,
    		// because getRemoteExecutorCredentials returns before adding GUEST_USER.
    		if (xOpts.get("GUEST_USER") == null 
    				|| (xOpts.get("GUEST_PASSWORD") == null
    				&& xOpts.get("GUEST_PRV_KEY") == null)) {
    			logger.warn("Execution of guest script will not be performed for vm: " + vm.getName() +
    					" since credential was not found.");
    			return;
    		}
    		// Tags the options for the executor. It is added after the credential check, so it
    		// never affects whether the script runs.
    		xOpts.put("GUEST_USERTYPE", "SCRIPT");
    		RemoteExecutor re = null;
    		Path script = null;
    		try {
	    		// obtain and copy script to temp dir, then run it
	    		script = copyScriptToTmpDir(smd.get("name"), smd.get("storeId"));
	    		final String scriptName = script.getFileName().toString();
	    		LogUtil.jobLog(logger, "Running " + scriptName +  " on vm " + vm.getName());
	    		// The marker selects WinRM for Windows guests and SSH for all others. It is
	    		// removed so that createSession receives only real options.
	    		if(xOpts.containsKey(IS_GUEST_WIN)) {
	    			re = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.VMWARE_WINRM_WIN_X64);
	    			xOpts.remove(IS_GUEST_WIN);
	    		} else {
	    			re = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
	    		}
                // The session has to exist before deliverFile. The file is delivered from the temp
                // directory that copyScriptToTmpDir created, under the same name that is executed
                // next.
                re.createSession(xOpts);
	    		re.deliverFile(script.getParent().toString(), scriptName);
	    		// Builds the arguments as the VM name followed by the configured list joined with
	    		// spaces. For example "db01" with ["-m","full"] gives "db01 -m full", and an empty
	    		// list gives "db01 " with a trailing space.
	    		final String args = vm.getName() + " " + 
	    		    StringUtils.join((isPreSnap ? vm.getPreGuestSnapArgs() : vm.getPostGuestSnapArgs()).iterator(), " ");
	    		LogUtil.jobLog(logger, "Script arguments " + args);
	    		// Output goes to the job log. A non-zero return code becomes an XSBException after
	    		// the finally block has cleaned up, so the job sees the failure.
	    		final long rc = re.execOutputToJobLog(scriptName, args);
	    		if (rc != 0) {
	    			throw new XSBException("Guest script failed. rc=" + rc);
	    		} 
	    		LogUtil.jobLog(logger, "Guest script sucessfully completed.");
    		} finally {
    			// The file is deleted before its directory because deleteIfExists cannot remove a
    			// non-empty directory. Cleanup errors are caught so they cannot replace an
    			// exception thrown from the try block.
    			try {
            		if (script != null) {
            			Files.deleteIfExists(script);
            			Files.deleteIfExists(script.getParent());
            		}
            		if (re != null) {
            			re.removeSession();
            		}
    			} catch (final Exception e) {
    				final String eMsg = "Guest script cleanup failed. e=" + e;
    				logger.warn(eMsg); // log here to preserve the original exception if thrown
    				logger.info(eMsg, e);
    			}
    		}
        }
	}
	
	/**
	 * Each call creates a new temp directory with the prefix "ecx" and writes the blob into a file
	 * named scriptName inside it. runSnapScript deletes both afterwards. Every failure, including
	 * a scriptId that is not numeric, is wrapped in XSBException.
	 */
	private Path copyScriptToTmpDir(final String scriptName, final String scriptId) {
		Path tmpFname = null;			
		try {
			tmpFname = Files.createTempDirectory("ecx");
		} catch (final IOException e) {
			throw new XSBException("Failed to create temp directory. e=" + e, e);
		}
		tmpFname = tmpFname.resolve(scriptName);
		// Try-with-resources closes the output stream even when the blob read or the copy fails.
		try (OutputStream os = Files.newOutputStream(tmpFname)) {
			final BlobDTO blobDto = blobDAO.read(Long.parseLong(scriptId));
			IOUtils.copy(blobDAO.getInputStream(blobDto), os);
		} catch (final Exception e) {
			throw new XSBException("Failed to create guest script. e=" + e, e);
		}
		return tmpFname;
	}
	
	/**
	 * The body is deserialized as a raw Map and returned unchecked as Map<String, String>.
	 * runSnapScript reads the "name" and "storeId" values from it.
	 */
	private Map<String, String> getScriptMetaData(final String uriString, final UserContext userId) {
		final SessionIdentifier sessionId = this.authService.loginAsUser(userId);
		try {
			final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			final String actuallUriString = HttpUtil.replaceHttpsWithHttp(uriString);
			final URI uri = getUriFromUriString(actuallUriString);
			final ResponseEntity<Map> response =  (new CustomRestTemplate()).exchange(uri, HttpMethod.GET, request, Map.class);
			return response.getBody();
		}
		finally {
			this.authService.deleteSession(sessionId);
		}
	}

	/**
	 * Builds the option map handed to the remote executor: the Windows marker, guest host, VM
	 * UUIDs, vCenter SDK URL and credentials, credential type, and the guest identity. It makes
	 * two catalog calls, one for the VM and one for its registration.
	 */
	private Map<String, String> getRemoteExecutorCredentials(final SourceVmInfo vm, 
			final UserContext userContext, final boolean isPreSnap) {
		final Map<String, String> rec = new HashMap<>();
		final VSphereVms.VSphereVm vsphereVm = getVSphereVm(vm.getUrl(), userContext);
		final String guestFullName = vsphereVm.getGuestFullName();
		final String guestId = vsphereVm.getGuestId();
		// guestId takes precedence when present. "windows9_64Guest" starts with "win" and ends
		// with "64Guest", so the method continues. With guestId null, a full name of "Microsoft
		// Windows Server (32-bit)" contains "WIN" but not "64-BIT", so the method returns early.
		if (guestId != null ? guestId.startsWith("win") : guestFullName.toUpperCase().contains("WIN")) {
			rec.put(IS_GUEST_WIN, "true");
			// The early return leaves only the Windows marker in the map, which makes
			// runSnapScript skip the guest script.
			if (guestId != null ? !guestId.endsWith("64Guest") : !guestFullName.toUpperCase().contains("64-BIT")) {
				logger.warn("VM (" + vsphereVm.getName() + ") : " + "Unsupported Windows OS type (non 64 bit)");
				return rec;
			}
		}
		// Defaults to the VM name and uses the guest-reported host name only when guest info and
		// its host name are both present.
		String hostNameFQ = vm.getName();
		if (vsphereVm.getGuestInfo() == null || vsphereVm.getGuestInfo().getHostName() == null) {
			logger.warn("Full qualified DNS domain host not found, defaulting to " + hostNameFQ);	
		} else {
			hostNameFQ = vsphereVm.getGuestInfo().getHostName();
		}
		rec.put("GUEST_HOST", hostNameFQ);
    	rec.put("uuid", vsphereVm.getUuid());
    	rec.put("instanceUuid", vsphereVm.getInstanceUuid());
		// The registration URL leads to the vCenter node, and getVsphereNode attaches the stored
		// vCenter credentials to it.
		final VsphereNode vsphereNode = getVsphereNode(vm.getRegistrationUrl(), userContext);
        final String scheme = vsphereNode.getSslConnection() ? "https" : "http";
        // Converts the port to binary and parses it back in base 2, which yields the same decimal
        // value for any non-negative port. For example 443 becomes "110111011" and then 443 again.
        final String port = String.valueOf(Integer.parseInt(Integer.toBinaryString(vsphereNode.getPortNumber()), 2));
        final String url = new StringBuilder().append(scheme).append("://").append(vsphereNode.getHostAddress())
        		.append(":").append(port).append("/").append("sdk").toString();
        rec.put("vCenterURL", url);
		rec.put("vCenterUsername", vsphereNode.getUsername());
		rec.put("vCenterPassword", vsphereNode.getPassword());
		rec.put("CREDENTIAL_TYPE", "SYSTEM");
		// The identity href is chosen by phase and only its last path segment is used as the ID,
		// so ".../identities/2001" yields "2001". An href without "/" adds no guest credentials.
		final String identityHref = isPreSnap ? vm.getPreGuestSnapIdentityHref() : vm.getPostGuestSnapIdentityHref();
		if (identityHref != null && !identityHref.trim().isEmpty()) {
			if (identityHref.contains("/")) {
				final String id = identityHref.substring(identityHref.lastIndexOf('/') + 1);
				final String username = isPreSnap ? vm.getPreGuestSnapIdentityUsername() : 
					vm.getPostGuestSnapIdentityUsername();
				// When no username is configured for the phase, user name and password come from
				// identityUserMisc. Otherwise the configured username is paired with the private
				// key from identityKeyMisc.
				if (username == null) {
            	    final com.melrotra.dp.xsb.resourceprovider.misc.Credential c = identityUserMisc.getCredential(id);
					rec.put("GUEST_USER", c.getUsername());
					rec.put("GUEST_PASSWORD", c.getPassword());		
				} else {
					LogUtil.jobLog(logger, "Using key credential");
					rec.put("GUEST_USER", username);
					rec.put("GUEST_PRV_KEY", identityKeyMisc.getPrivateKey(id));
				}
            }
		}
		return rec;
	}
	
	private URI getUriFromUriString(final String uriString) {
		URI uri = null;
		try {
			uri = new URI(uriString);
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException("URL creation failed", e);
		}
		return uri;
	}
	
	/**
	 * Package-private setters let code in the same package replace autowired collaborators without
	 * Spring. These cover the session service, the identity lookups, the vSphere credential lookup
	 * and the blob store used by runSnapScript's chain.
	 */
	void setAuthService(final AuthService authService) {
		this.authService = authService;
	}
	
	void setIdentityUserMisc(final IdentityUserMisc identityUserMisc) {
		this.identityUserMisc = identityUserMisc;
	}
	
	void setIdentityKeyMisc(final IdentityKeyMisc identityKeyMisc) {
		this.identityKeyMisc = identityKeyMisc;
	}
	
	void setVsphereMisc(final VsphereMisc vsphereMisc) {
		this.vsphereMisc = vsphereMisc;
	}
	
    void setBlobDAO(final BlobDAO blobDAO) {
        this.blobDAO = blobDAO;
    }
}
