/*
 * Runs NetApp catalog cleanup as a chunked job task. It loads the policies of the NetApp HLO
 * catalog, hands them out one at a time, cleans each against both the NetApp and the application
 * catalog, and rolls per-policy failures into the task's cleanup status. The calls must come in
 * order: beforeExecution first, then next and process for each item, then afterExecution. The
 * policy list, the failure map and the task context are instance state shared across those calls.
 * Before the first policy is handed out, a one-time pass refreshes the OS version stored for every
 * registered filer by asking each filer directly.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceChunkHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/*
 * Chunk executor for NetApp policy cleanup
 */
@Component("spNetappMaintenanceChunk")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private MaintenanceChunkHelper maintenanceChunkHelper;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private AuthService authService;
	@Autowired
	private NetappMisc netappMisc;
	@Autowired
	private NetappProvider netappProvider;
	@Autowired
	private RestTemplate restTemplate;
	@Autowired
	private Association association;

	// Netapp catalog provider context, used for deleting instances and
	// persistence of
	// inventory objects
	private MaintenanceProviderContext HLOCatCtx;
	/**
	 * Application catalog context, passed to cleanup together with the NetApp context for every
	 * policy.
	 */
	private MaintenanceProviderContext appCatCtx;
	/**
	 * Maps a policy name to its failure reason. A non-completed cleanup status records an empty
	 * reason, and an exception records its message.
	 */
	private final Map<String, String> failedPolicies = new HashMap<>();
	/**
	 * Number of policies loaded in beforeExecution; it stays 0 when none were found.
	 */
	private int totalPolicies = 0;
	/**
	 * Lets the filer version refresh run only on the first call to next, even if that pass fails
	 * or stops early.
	 */
	private boolean filerVersionUpdated = false;

	/**
	 * Work queue that next consumes from the front.
	 */
	private List<Policies.Policy> policies;
	private TaskContext taskContext;

	@Override
	public void beforeExecution(TaskContext context) {
		// Stored before the empty check so that next can still test for cancellation when no
		// policies were found.
		taskContext = context;
		JobsessionContext jobSession = taskContext.getJobsessionContext();

		policies = maintenanceChunkHelper.getPolicies("com.melrotra.dp.xsb.serviceprovider.catalog.netapp",
				"NetApp HLO Catalog", jobSession.getRunAsUserContext());

		// With no policies, both catalog contexts stay null and totalPolicies stays 0. next still
		// runs the filer refresh once and then returns null.
		if (policies.size() == 0) {
			// Nothing to do
			return;
		}

		// Both catalogs are connected here, once per task, and reused for every policy.
		HLOCatCtx = new NetappCatalogProviderContext(
				(NetappCatalogProvider) catalogFactory.getCatalog("netapp", null).connect(null), jobSession,
				messageSource, association);
		appCatCtx = new AppCatalogProviderContext(
				(ApplicationCatalogProvider) catalogFactory.getCatalog("application", null).connect(null), jobSession,
				messageSource);

		totalPolicies = policies.size();

	}

	// Get the next policy to cleanup
	@Override
	public Object next() {
		// Cancellation is checked before anything else, so a cancelled job skips both the filer
		// refresh and any remaining policies.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_CLEANUP_STOP_REQUESTED));
			return null;
		}

		if (!filerVersionUpdated) {
			updateAllFilerVersion();
			filerVersionUpdated = true;
		}

		Policies.Policy policy = null;
		if (policies.size() != 0) {
			// Taking index 0 hands out policies in the order getPolicies returned them; once the
			// list is empty this returns null.
			policy = policies.remove(0);
		}
		return policy;
	}

	// Cleanup a policy
	@Override
	public Object process(Object item) {
		final Policies.Policy policy = (Policies.Policy) item;

		try {
			// Cleanup may report its outcome under CLEANUP_TASK_STATUS in the task context rather
			// than by throwing.
			maintenanceChunkHelper.cleanup(policy, Arrays.asList(HLOCatCtx, appCatCtx), taskContext);

			XSBStatus status = (XSBStatus) taskContext.getProperty("CLEANUP_TASK_STATUS");
			// A missing status counts as success. Any value other than COMPLETED marks this policy
			// failed with an empty reason.
			if (status != null && !status.equals(XSBStatus.COMPLETED)) {
				failedPolicies.put(policy.getName(), "");
			}
		} catch (Exception e) {
			// Exceptions are logged and recorded per policy, so the remaining policies still get
			// processed.
			final String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED,
					new Object[] { policy.getName(), e.getMessage() });
			logger.error(message);
			// The first call logs only the message at error level; this second call adds the stack
			// trace at info level.
			logger.info(message, e);
			failedPolicies.put(policy.getName(), e.getMessage());
		}

		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		// Cleanup produces no follow-up task parameters.
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// Only failures change the status. With 3 policies, 3 failures give FAILED and 1 failure
		// gives PARTIAL; with no failures, the property is left as cleanup set it. The status
		// argument is not consulted.
		if (failedPolicies.size() != 0) {
			if (failedPolicies.size() == totalPolicies) {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			} else {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}
	}

	/**
	 * Walks all registered NetApp filers page by page and re-saves, under the
	 * same name, each one whose stored OS version differs from the version
	 * reported by the filer itself.
	 */
	private void updateAllFilerVersion() {
		// Declared outside the try so that the finally block can end the login session however the
		// walk exits.
		String sessionId = null;
		try {
			final String HREF = "href";
			final String LINKS = "links";
			final String NAME = "name";
			final String NETAPPURL = "http://localhost:8082/api/netapp";

			String url = NETAPPURL;
			// Logs in as the job's run-as user; the session id authenticates every list, read and
			// update request below.
			sessionId = authService.loginAsUser(taskContext.getJobsessionContext().getRunAsUserContext())
					.getID();

			// Each page lists filers under netapps and, while more remain, a links.nextPage href.
			// The loop ends when that link is absent.
			while (true) {

				final JsonNode node = restTemplate.exchange(url, HttpMethod.GET,
						HttpUtil.getHttpRequestWithHeaders(sessionId), JsonNode.class).getBody();

				for (final JsonNode netapp : node.path("netapps")) {

					// Checked per filer because each filer needs its own live connection to read
					// its version.
					if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
						logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
								LogMessages.TASK_CLEANUP_STOP_REQUESTED));
						return;
					}

					// getFilerVersion returns an empty string when the filer can't be read. That
					// differs from any non-empty stored version, so the filer is also re-saved.
					final String ver = getFilerVersion(HttpUtil.replaceHttpsWithHttp(
							netapp.path(LINKS).path("self").path(HREF).asText()), sessionId);
					// Example: a stored 9.8 and a live 9.10 differ, so the filer is PUT back with
					// a body that holds only its name.
					if (!netapp.path("properties").path("sysinfoOsversion").path("value").asText().equals(ver)) {
						final String filerName = netapp.path(NAME).asText();
						final ObjectNode updateWithSameName = new ObjectMapper().createObjectNode();
						updateWithSameName.put(NAME, filerName);
						LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
								LogMessages.FILER_VERSION_UPDATE, new Object[] { filerName }));

						// A failed update is only logged, so the remaining filers are still
						// checked.
						try {
							restTemplate.exchange(NETAPPURL + "/" + netapp.path("id").asText(), HttpMethod.PUT,
									HttpUtil.getHttpRequestWithHeaders(updateWithSameName, sessionId), JsonNode.class);
						} catch (Exception e) {
							logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(),
									LogMessages.FILER_VERSION_UPDATE_FAILED,
									new Object[] { filerName, e.getMessage() }));
						}
					}
				}

				JsonNode np = node.path(LINKS).path("nextPage");
				if (np.isMissingNode()) {
					break;
				}

				// The next page is fetched over plain HTTP, the same as the self links.
				url = HttpUtil.replaceHttpsWithHttp(np.path(HREF).asText());
			}

		} catch (Exception e) {
			// Any other failure, such as a failed page request, ends the whole refresh with a
			// warning and does not fail the task.
			logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.UPDATE_ALL_FILER_VERSION_FAILED,
					new Object[] { e.getMessage() }));
		} finally {
			if (sessionId != null) {
				authService.deleteSession(sessionId);
			}
		}
	}

	/**
	 * Reads a filer's OS version from the device itself. It fetches the filer record from its self
	 * link, fills in the stored credential for that filer id, opens a provider session with those
	 * settings and reads the version from it. Any failure is logged at info level and yields an
	 * empty string.
	 */
	private String getFilerVersion(String uri, String sessionId) {
		// Passed as the session's communication timeout option.
		int STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT = 300; // TBD externalize
															// timeout setting
		NetappSessionImpl ns = null;
		NetAppProviderNode node;

		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId);

			uri = HttpUtil.replaceHttpsWithHttp(uri);
			ResponseEntity<NetAppProviderNode> response = (new CustomRestTemplate()).exchange(uri, HttpMethod.GET,
					request, NetAppProviderNode.class);

			node = response.getBody();

			// Setup credential from stored secure data bag
			Credential credential = netappMisc.getCredential(node.getId());
			// The credential comes from netappMisc by filer id, not from the fetched record.
			node.setUsername(credential.getUsername());
			node.setPassword(credential.getPassword());

			// Connect to the cluster
			NetappSessionReq sessionReq = new NetappSessionReq();

			sessionReq.setHost(node.getHostAddress());
			sessionReq.setUser(node.getUsername());
			sessionReq.setPassword(node.getPassword());
			sessionReq.setLogicalHost(node.getName());

			// Set the options
			final Map<String, String> opts = new HashMap<>();
			// NO_SSL is the inverse of the record's SSL flag; for example, sslConnection true
			// gives NO_SSL false.
			opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
			opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
			opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(),
					String.valueOf(STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT));
			sessionReq.setOptions(opts);

			// Cast to the implementation so that getOsVersion and DestroySession can be called.
			ns = (NetappSessionImpl) netappProvider.CreateSession(sessionReq);

			return ns.getOsVersion();
		} catch (Exception e) {
			logger.info("failed to get session for " + uri + " rc =" + e.getMessage());
		} finally {
			// Destroyed in finally, so an opened session is closed both after the version is
			// returned and when reading it fails.
			if (ns != null) {
				ns.DestroySession();
			}
		}

		return "";
	}

}
