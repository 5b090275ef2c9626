/*
 * Drives a VADP backup proxy over its REST API: it starts VMDK backup tasks, polls them, cancels,
 * stops or aborts them, sends a test status update and reads system info. It also reads proxy
 * attributes from a json-lib JSONObject "candidate" and grants the proxy's IPs NFS access through
 * a VsphereBackupVmUpdater. Every HTTP request goes through callRestWithHref, which turns each
 * outcome into an exception type that callers branch on; NotFoundRestException means "task not
 * running". The stop, cancel and abort methods always call isTaskRunning before acting. The only
 * shared mutable state is the static ObjectMapper, whose configuration some methods change.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import static com.melrotra.dp.xsb.commons.LogUtil.getLogMessage;
import static com.melrotra.dp.xsb.commons.LogUtil.getMessage;
import static com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages.FAILED_ABORT_VMDKBACKUP_TASK;
import static com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages.FAILED_INITIATE_CANCEL_VMDKBACKUP_TASK;
import static com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages.FAILED_STOP_VMDKBACKUP_TASK_DELETE;
import static com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages.START_TASK_INTERNAL;
import static com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages.VADP_PROXY_CANDIDATE_MISSING_APITOKEN_PROPERTY;
import static com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages.VADP_PROXY_CANDIDATE_MISSING_IPADDR_PROPERTY;
import static com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages.VADP_PROXY_CANDIDATE_MISSING_URL_PROPERTY;
import static com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages.VADP_PROXY_UNAVAILABLE;
import static com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages.VMDKBACKUP_TASK_JOBSESSIONID_VMID;
import static org.springframework.http.MediaType.APPLICATION_JSON;

import com.melrotra.dp.xsb.restclient.Call;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.restclient.RestClientFactory;
import com.melrotra.dp.xsb.restclient.exception.InvalidUrlRestException;
import com.melrotra.dp.xsb.restclient.exception.NotFoundRestException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.LogUtil.LogType;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.melrotra.dp.xsb.vsphereprovider.exception.VadpProxyUnavailableException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVMDKBackupLaunchException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVMDKBackupServiceNotFoundException;
import com.melrotra.dp.xsb.vsphereprovider.proxy.Candidate;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Proxy methods take the candidate as a JSONObject and read url, apiToken and ipAddr from it on
 * every call rather than caching them.
 */
public class VsphereProviderMicroService {

    /**
     * A new RestClient is requested from this factory for every proxy request made in
     * callRestWithHref.
     */
    @Autowired
    private RestClientFactory restClientFactory;

    @Value("${api.vadp.schema}")
    private String vadpSchema;
    @Value("${api.vadp.server}")
    private String vadpServer;
    @Value("${api.vadp.port}")
    private String vadpPort;
    @Value("${api.vadp.endpoint}")
    private String vadpEndpoint;

    @Value("${api.site.schema}")
    private String siteSchema;
    @Value("${api.site.server}")
    private String siteServer;
    @Value("${api.site.port}")
    private String sitePort;
    @Value("${api.site.endpoint}")
    private String siteEndpoint;

    @Value("${vsphere.vmbackup.proxywaittime}")
    private String waitTimeInMinutes;

    @PostConstruct
    public void init() {
    }

    /**
     * Result contract: a 2xx response is returned. A 404, whether returned or thrown, becomes
     * NotFoundRestException. Any other HttpClientErrorException becomes an XSBException with the
     * original as its cause, which stopTask reads to detect 405. Other failures, such as
     * connection errors or timeouts, become VadpProxyUnavailableException naming the host.
     */
    private ResponseEntity<String> callRestWithHref(String url, HttpMethod method, String apiToken, String requestBody) {
        String host = null;
        try {
            // Seconds to milliseconds: 60 becomes 60000 ms for connecting and 300 becomes 300000
            // ms for reading.
            int connectTimeout = PROXY_API_CONNECT_TIMEOUT_SECONDS * 1000;
            int readTimeout = PROXY_API_READ_TIMEOUT_SECONDS * 1000;
            RestClient client = restClientFactory
                    .createRestClientFromUrl(url)
                    .ignoreCert(true)
                    .connectionTimeout(connectTimeout)
                    .readTimeout(readTimeout)
                    .create();
            host = client.getHost();
            Call restClientCall = client
                    .callWithUrl(url);
            // The token header is omitted when apiToken is null, as for getSystem or a candidate
            // with no apiToken.
            if (apiToken != null)
                restClientCall.header("x-vadpproxy-apitoken", apiToken);
            // Only POST carries a body; a body passed with GET or DELETE is ignored.
            if (method.equals(HttpMethod.POST) && requestBody != null) {
                restClientCall.requestBody(requestBody);
            }
            logger.info("calling " + method.name() + " " + restClientCall.getUrl());
            ResponseEntity<String> result = restClientCall.execute(method, String.class);
            HttpStatus statusCode = result.getStatusCode();
            if (statusCode.is2xxSuccessful())
                return result;
            // A 404 can surface here as a returned status or below as an HttpClientErrorException;
            // both paths produce NotFoundRestException.
            if (statusCode.equals(HttpStatus.NOT_FOUND)) {
                throw new NotFoundRestException(statusCode);
            } else {
                // This exception is raised inside the try, so it goes through the catch clauses
                // below rather than leaving directly.
                throw new XSBException(statusCode.toString());
            }
        } catch (NotFoundRestException|InvalidUrlRestException e) {
            // Rethrown unchanged so callers such as isTaskRunning and stopTask can tell "not
            // found" apart from other failures.
            throw e;
        } catch (HttpClientErrorException hce) {
            if (hce.getStatusCode().equals(HttpStatus.NOT_FOUND))
                throw new NotFoundRestException(hce.getStatusCode());
            logger.info("calling " + method.name() + " " + url + " got error: " + hce.getMessage());
            // The HttpClientErrorException is kept as the cause; stopTask inspects it for
            // METHOD_NOT_ALLOWED.
            throw new XSBException("", hce);
        } catch (Exception e) {
            logger.info("Unable to get resposne from: " + url, e);
            // host is still null here if building the client failed, so the message then carries
            // no host.
            throw new VadpProxyUnavailableException(getMessage(null, VADP_PROXY_UNAVAILABLE, host, e.getMessage()));
        }
    }

    /**
     * POSTs the task spec to {url}/task?verbose=true and returns normally only when the proxy
     * accepts the task. Every rejection becomes a VsphereVMDKBackupLaunchException. Communication
     * failures from callRestWithHref propagate unchanged.
     */
    private void startTaskInternal(String url, String apiToken, String taskSpec, String dnsServers) {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Arrays.asList(APPLICATION_JSON));
        HttpEntity<String> entity = new HttpEntity<>(taskSpec, headers);
        String fullUrl = url + "/task?verbose=true";
        // With dnsServers set, the URL becomes {url}/task?verbose=true&dnsservers=<encoded list>;
        // a null or empty value adds nothing.
        if (dnsServers != null && !dnsServers.isEmpty())
            fullUrl += "&dnsservers=" + StringUtils.encodeURL(dnsServers);
        String requestBody = entity.getBody();
        ResponseEntity<String> result = callRestWithHref(fullUrl, HttpMethod.POST, apiToken, requestBody);
        String resultBody = result.getBody();
        // An empty or missing response body is treated as success.
        if (resultBody == null || resultBody.isEmpty()) {
        	return;
        }
        try {
        	JsonNode resultJson = mapper.readTree(resultBody);
        	// A restCommError field means the proxy could not reach its own peer; its text goes
        	// into the launch error.
        	JsonNode restErr = resultJson.get("restCommError");
        	if (restErr != null) {
        		String errMsg = restErr.asText();
        		String msg = getLogMessage(null, "VADP_PROXY_COMMUNICATION_ERROR", errMsg);
        		throw new VsphereVMDKBackupLaunchException(msg);
        	}
        	
        	// Success needs both id and description present, with description empty. For example,
        	// {"id":"5","description":""} returns, while {"id":"5","description":"disk busy"}
        	// throws with "disk busy".
        	JsonNode idNode = resultJson.get("id");
        	if (idNode == null) {
        		throw new VsphereVMDKBackupLaunchException(resultBody);
        	}
        		
        	JsonNode descriptionNode = resultJson.get("description");
        	if (descriptionNode == null) {
        		throw new VsphereVMDKBackupLaunchException(resultBody);
        	}
	        // textValue gives null for non-text nodes such as a number, and that case also counts
	        // as success.
	        String description = descriptionNode.textValue();
	        if (description != null && !description.isEmpty()) {
	        	throw new VsphereVMDKBackupLaunchException(description);
	        }
        	
        	return;
        	
        } catch (IOException e) {
        	LogUtil.jobLog(logger, LogType.ERROR, null, START_TASK_INTERNAL, e.getMessage());
        	throw new VsphereVMDKBackupLaunchException(resultBody);
        }
    }

    /**
     * Joins the two ids with an underscore, for example "vc1" and "vm-42" give "vc1_vm-42".
     */
    public String getVmId(String vsphereId, String vmMoId) {
        return String.format("%s_%s", vsphereId, vmMoId);
    }

    /**
     * Inverse of getVmId that keeps everything after the first underscore: "vc1_vm-42" gives
     * "vm-42". With no underscore, indexOf returns -1, so the whole string is returned. If
     * vsphereId itself holds an underscore, "a_b_vm-1" gives "b_vm-1".
     */
    String getVmMoIdFromVmId(String vmId) {
        return vmId.substring(vmId.indexOf('_') + 1);
    }

    /**
     * If serializing the spec fails, an empty string is still posted. Errors from
     * startTaskInternal propagate, so the log line below is written only after the proxy accepted
     * the task. The same candidate object is returned.
     */
    public JSONObject startTask(JSONObject candidate, VMDKBackupSpec taskSpec, String sessionId, VsphereBackupVmUpdater updater, String dnsServers) {
        String taskSpecString = "";
        try {
            taskSpecString = mapper.writeValueAsString(taskSpec);
        } catch (JsonProcessingException e) {
            logger.info(String.format("Unable to convert taskSpec for vm %s", taskSpec.getSource().getVmName()));
        }
        startTaskInternal(getUrl(candidate), getApiToken(candidate), taskSpecString, dnsServers);
        logger.info(String.format("Sent startTask request to proxy %s for vm %s", getHostName(candidate), taskSpec.getSource().getVmName()));
        return candidate;
    }

    /**
     * Asks GET {url}/task/{jobSessionId}/{vmId}. Only a 404 means "not running". Any other
     * failure, including an unreachable proxy, leaves the default true, so callers keep treating
     * the task as running.
     */
    public boolean isTaskRunning(JSONObject candidate, long jobSessionId, String vmId) {
        String url = getUrl(candidate);
        String apiToken = getApiToken(candidate);
        boolean isRunning = true;
        String fullUrl = url + "/task/" + jobSessionId + "/" + vmId;
        try {
            ResponseEntity<String> result = callRestWithHref(fullUrl, HttpMethod.GET, apiToken, null);
            HttpStatus resultStatus = result.getStatusCode();
            if (HttpStatus.NOT_FOUND.equals(resultStatus)) {
                isRunning = false;
            }
        } catch (NotFoundRestException nfe) {
            isRunning = false;   // NOT_FOUND is expected for a not running task
        } catch (Exception e) {
            logger.info(String.format("failed to get backup process status on proxy for vmId %s", vmId), e);
        }
        return isRunning;
    }

    /**
     * Polls about once per second and forces stopTask when the budget runs out. A null candidate
     * does nothing.
     */
    public void stopTaskWithWait(JSONObject candidate, long jobSessionId, String vmId, int waitInSecond) {
        if (candidate != null) {
            boolean isRunning = true;
            int waitTime = 0;

            String ipAddr = getIpAddr(candidate);

            logger.info(String.format("Waiting vmdkbackup task %d vmId %s on proxy %s finish in %d seconds", jobSessionId, vmId, ipAddr, waitInSecond));
            do {
                try {
                    isRunning = isTaskRunning(candidate, jobSessionId, vmId);
                    if (isRunning == false) {
                        logger.info(String.format("Vmdkbackup task %d vmId %s on proxy %s stopped", jobSessionId, vmId, ipAddr));
                        return;
                    } 

                    // The sleep comes after the check, so a task that is already stopped returns
                    // without waiting.
                    Thread.sleep(1000);
                    // Trace with waitInSecond = 2: the counter reaches 1, then 2, and only after
                    // the third poll does 3 > 2 hold. That gives waitInSecond + 1 polls before
                    // stopTask is called.
                    if (++waitTime > waitInSecond) {
                        stopTask(candidate, jobSessionId, vmId);
                        isRunning = false;
                    }
                } catch (InterruptedException ignoreException) {
                }
            } while (isRunning);
        }
    }

    /**
     * Stop sequence: return if not running; try POST ?action=cancel; on 405 only, fall back to
     * DELETE; then block three minutes and check again. A successful cancel returns at once
     * without that final check.
     */
    public void stopTask(JSONObject candidate, long jobSessionId, String vmId) {
        String url = getUrl(candidate);
        String ipAddr = getIpAddr(candidate);
        String apiToken = getApiToken(candidate);
        String fullUrl;

        logger.info(String.format("Stopping vmdkbackup task %d vmId %s on proxy %s ", jobSessionId, vmId, ipAddr));

        // check if the task is running
        boolean isRunning = isTaskRunning(candidate, jobSessionId, vmId);

        if (!isRunning) {
            LogUtil.jobLog(logger, LogType.WARN, null, VMDKBACKUP_TASK_JOBSESSIONID_VMID, jobSessionId, getVmMoIdFromVmId(vmId));
            return;
        }

        // first try to cancel the task with POST
        boolean methodNotFound = false;
        try {
            fullUrl = url + "/task/" + jobSessionId + "/" + vmId + "?action=cancel";
            callRestWithHref(fullUrl, HttpMethod.POST, apiToken, null);
            logger.info(String.format("Stopping vmdkbackup task %d vmId %s on proxy %s", jobSessionId, vmId, ipAddr));
            return;
        } catch (NotFoundRestException nfe) {
            logger.info(String.format("Stopping vmdkbackup task %d vmId %s on proxy %s ... already stopped", jobSessionId, vmId, ipAddr));
        } catch (Exception e) {
            // A 405 arrives wrapped, as the cause of the XSBException built in callRestWithHref,
            // so the cause is examined when e itself is not the client error.
            Throwable cause = (e instanceof HttpClientErrorException) ? e : e.getCause();
            if (cause instanceof HttpClientErrorException) {
                HttpStatus statusCode = ((HttpClientErrorException) cause).getStatusCode();
                if (statusCode != null && statusCode == HttpStatus.METHOD_NOT_ALLOWED)
                    methodNotFound = true;
            }
            if (!methodNotFound) {
                logger.info(String.format("Failed to stop vmdkbackup task %d vmId %s on proxy %s", jobSessionId, vmId, ipAddr));
                return;
            }
        }

        // fall back to DELETE if the cancel action is not allowed
        if (methodNotFound) {
            try {
                fullUrl = url + "/task/" + jobSessionId + "/" + vmId;
                callRestWithHref(fullUrl, HttpMethod.DELETE, apiToken, null);
                logger.info(String.format("Stopping vmdkbackup task %d vmId %s on proxy %s with DELETE", jobSessionId, vmId, ipAddr));
            } catch (NotFoundRestException nfe) {
                logger.info(String.format("Stopping vmdkbackup task %d vmId %s on proxy %s with DELETE ... already stopped", jobSessionId, vmId, ipAddr));
            } catch (Exception e) {
                LogUtil.jobLog(logger,LogType.ERROR, null,  FAILED_STOP_VMDKBACKUP_TASK_DELETE, jobSessionId, getVmMoIdFromVmId(vmId), ipAddr, e.getMessage());
                return;
            }
        }

        // finally, wait and check whether the task has stopped
        try {
            // Blocks the calling thread for 3 × 60 × 1000 = 180000 ms.
            Thread.sleep(3 * 60 * 1000); // wait 3 minutes
        } catch (InterruptedException e) {
            // Restores the interrupt flag, then checks the task status at once.
            Thread.currentThread().interrupt();
        }
        // Since isTaskRunning reports true when the proxy cannot be reached, "failed to stop" is
        // also logged in that case.
        if (!isTaskRunning(candidate, jobSessionId, vmId))
            logger.info(String.format("Stopped vmdkbackup task %d vmId %s on proxy %s", jobSessionId, vmId, ipAddr));
        else {
            logger.info(String.format("Failed to stop vmdkbackup task %d vmId %s on proxy %s", jobSessionId, vmId, ipAddr));
        }
    }

    /**
     * Sends POST ?action=cancel only, with no DELETE fallback and no wait for the task to end;
     * failures are logged, not thrown.
     */
    public void cancelTask(JSONObject candidate, long jobSessionId, String vmId) {
        String url = getUrl(candidate);
        String ipAddr = getIpAddr(candidate);
        final String apiToken = getApiToken(candidate);
        String fullUrl;
        logger.info(String.format("Cancelling vmdkbackup task %d vmId %s on proxy %s ", jobSessionId, vmId, ipAddr));

        boolean isRunning = isTaskRunning(candidate, jobSessionId, vmId);

        if (!isRunning) {
            LogUtil.jobLog(logger, LogType.WARN, null, VMDKBACKUP_TASK_JOBSESSIONID_VMID, jobSessionId, getVmMoIdFromVmId(vmId));
            return;
        }

        try {
            fullUrl = url + "/task/" + jobSessionId + "/" + vmId + "?action=cancel";
            callRestWithHref(fullUrl, HttpMethod.POST, apiToken, null);
            logger.info(String.format("Initiated cancelling vmdkbackup task %d vmId %s on proxy %s", jobSessionId, vmId, ipAddr));
        } catch (NotFoundRestException nfe) {
            logger.info(String.format("Cancelling vmdkbackup task %d vmId %s on proxy %s ... already stopped", jobSessionId, vmId, ipAddr));
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogType.ERROR, null, FAILED_INITIATE_CANCEL_VMDKBACKUP_TASK, jobSessionId, getVmMoIdFromVmId(vmId), ipAddr, e.getMessage());
            return;
        }
    }

    /**
     * Deletes the task directly, without trying cancel first or waiting. The failure log receives
     * the exception object itself rather than its message.
     */
    public void abortTask(JSONObject candidate, long jobSessionId, String vmId) {
        String url = getUrl(candidate);
        String ipAddr = getIpAddr(candidate);
        final String apiToken = getApiToken(candidate);
        String fullUrl;
        logger.info(String.format("Aborting vmdkbackup task %d vmId %s on proxy %s ", jobSessionId, vmId, ipAddr));
        boolean isRunning = isTaskRunning(candidate, jobSessionId, vmId);
        if (!isRunning) {
            LogUtil.jobLog(logger, LogType.WARN, null, VMDKBACKUP_TASK_JOBSESSIONID_VMID, jobSessionId, getVmMoIdFromVmId(vmId));
            return;
        }
        try {
            fullUrl = url + "/task/" + jobSessionId + "/" + vmId;
            callRestWithHref(fullUrl, HttpMethod.DELETE, apiToken, null);
            logger.info(String.format("Initiated aborting vmdkbackup task %d vmId %s on proxy %s", jobSessionId, vmId, ipAddr));
        } catch (NotFoundRestException nfe) {
            logger.info(String.format("Aborted vmdkbackup task %d vmId %s on proxy %s ... already stopped", jobSessionId, vmId, ipAddr));
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogType.ERROR, null, FAILED_ABORT_VMDKBACKUP_TASK, jobSessionId, getVmMoIdFromVmId(vmId), ipAddr, e);
        }
    }

    /**
     * Jackson bean for the proxy's checkconfig reply. readValue needs the no-argument constructor
     * and setters to fill the package-private fields.
     */
    public static class StatusUpdateResult {
        public StatusUpdateResult() {
        }

        public StatusUpdateResult(String sppHost, String uuid, String sppUrl, String result) {
            this.sppHost = sppHost;
            this.uuid = uuid;
            this.sppUrl = sppUrl;
            this.result = result;
        }

        String sppHost = null;
        String uuid = null;
        String sppUrl = null;
        String result = null;

        public String getSppHost() {
            return sppHost;
        }

        public void setSppHost(String sppHost) {
            this.sppHost = sppHost;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getSppUrl() {
            return sppUrl;
        }

        public void setSppUrl(String sppUrl) {
            this.sppUrl = sppUrl;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

    /**
     * Asks the proxy to send a trial status update for the VM's sessions. Every failure returns
     * null rather than throwing: serializing the request, the HTTP call, an empty body or an
     * unparseable reply.
     */
    public StatusUpdateResult sendTestStatusUpdate(JSONObject candidate, VMDKBackupSpec taskSpec) {
        String proxyUrl = getUrl(candidate);
        String apiToken = getApiToken(candidate);
        final String userSessionId = taskSpec.getUserSessionId();
        final String vmSessionId = taskSpec.getVmSessionId();
        String proxyHost = getHostName(candidate);
        final String vmName = taskSpec.getSource().getVmName();
        String requestStr = "";
        // The request body is {"userSessionId":...,"vmSessionId":...}, taken from taskSpec.
        Map<String, String> request = new HashMap<>();
        request.put("userSessionId", userSessionId);
        request.put("vmSessionId", vmSessionId);
        try {
            requestStr = mapper.writeValueAsString(request);
        } catch (JsonProcessingException e) {
            logger.info(String.format("invalid test status update request for vm %s, userSessionId: %s, vmSessionId: %s", vmName, userSessionId, vmSessionId));
            return null;
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Arrays.asList(APPLICATION_JSON));
        HttpEntity<String> entity = new HttpEntity<>(requestStr, headers);

        String fullUrl;
        fullUrl = String.format("%s/vmbackupstatus?action=checkconfig", proxyUrl);
        String requestBody = entity.getBody();
        String responseBody = null;
        try {
            ResponseEntity<String> result = callRestWithHref(fullUrl, HttpMethod.POST, apiToken, requestBody);
            responseBody = result.getBody();
        } catch (Exception e) {
            logger.info("failed to send test status update", e);
            return null;
        }
        if (responseBody == null || responseBody.isEmpty()) {
           logger.info(String.format("failed to send test status update via proxy %s for vm %s, userSessionId: %s, vmSessionId: %s", proxyHost, vmName, userSessionId, vmSessionId));
            return null;
        }
        // A local mapper that ignores extra reply fields; it shadows the static one, so the shared
        // configuration is not touched here.
        final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        StatusUpdateResult response;
        try {
            response = mapper.readValue(responseBody, StatusUpdateResult.class);
            logger.info(String.format("proxy %s sent test status update for vm %s. sppHost: %s, uuid: %s, url: %s. result: %s",
                    proxyHost, vmName, response.getSppHost(), response.getUuid(), response.getSppUrl(), response.getResult()));
            return response;
        } catch (IOException e) {
            logger.info("failed to send test status update", e);
            return null;
        }
    }

    /**
     * Falls back to ipAddr, so a candidate with neither key throws
     * VsphereVMDKBackupServiceNotFoundException.
     */
    public String getHostName(JSONObject candidate) {
        if (candidate.containsKey("hostName")) {
            return candidate.getString("hostName");
        } else {
            return getIpAddr(candidate);
        }
    }

    /**
     * ipAddr is required; its absence is logged as an error and thrown.
     */
    public String getIpAddr(JSONObject candidate) {
        if (candidate.containsKey("ipAddr")) {
            return candidate.getString("ipAddr");
        } else {
            LogUtil.jobLog(logger, LogType.ERROR, null, VADP_PROXY_CANDIDATE_MISSING_IPADDR_PROPERTY);
            throw new VsphereVMDKBackupServiceNotFoundException();
        }
    }

    /**
     * A key holding a json-lib null object yields null instead of its string form. Any other value
     * is returned via getString, and a missing key also yields null.
     */
    public String getTransportModesToUse(JSONObject candidate) {
        if (candidate.containsKey("transportModesToUse")) {
        	if (candidate.optJSONObject("transportModesToUse") != null && candidate.getJSONObject("transportModesToUse").isNullObject()) {
        		return null;
        	}
        	return candidate.getString("transportModesToUse");
        } else {
            return null;
        }
    }

    public String getSelectedTransportModes(JSONObject candidate) {
        if (candidate.containsKey("selectedTransportModes")) {
        	if (candidate.optJSONObject("selectedTransportModes") != null && candidate.getJSONObject("selectedTransportModes").isNullObject()) {
        		return null;
        	}
            return candidate.getString("selectedTransportModes");
        } else {
            return null;
        }
    }

    /**
     * siteId is optional; its absence is logged at INFO and gives null.
     */
    public String getSiteId(JSONObject candidate) {
        if (candidate.containsKey("siteId")) {
            return String.valueOf(candidate.getString("siteId"));
        } else {
            LogUtil.jobLog(logger, LogType.INFO, null, VADP_PROXY_CANDIDATE_MISSING_IPADDR_PROPERTY);
            return null;
        }
    }

    /**
     * url is required. Every proxy call builds its URL from here, so a candidate without url fails
     * before any request is sent.
     */
    public String getUrl(JSONObject candidate) {
        if (candidate.containsKey("url")) {
            return candidate.getString("url");
        } else {
            LogUtil.jobLog(logger, LogType.ERROR, null, VADP_PROXY_CANDIDATE_MISSING_URL_PROPERTY);
            throw new VsphereVMDKBackupServiceNotFoundException();
        }
    }

    public String getWebSocketUrl(JSONObject candidate) {
        String url = getUrl(candidate) + "/ws";
        return url.replace("https", "wss");
    }

    /**
     * apiToken is optional; null makes callRestWithHref send no token header.
     */
    public String getApiToken(JSONObject candidate) {
        if (candidate.containsKey("apiToken")) {
            return candidate.getString("apiToken");
        } else {
            LogUtil.jobLog(logger, LogType.ERROR, null, VADP_PROXY_CANDIDATE_MISSING_APITOKEN_PROPERTY);
            return null;
        }
    }

    /**
     * Fetches {url}/system without a token and parses it into a map. Any failure, or a JSON body
     * of null, yields an empty map, so callers never get null.
     */
    public Map<String, Object> getSystem(String url, String displayName) {
        Map<String, Object> system = null;
        String href = String.format("%s/%s", url, VADP_PROXY_API_URI_SYSTEM);
        try {
            ResponseEntity<String> result = callRestWithHref(href, HttpMethod.GET, null, null);
            String systemStr = result.getBody();
            system = mapper.readValue(systemStr, new TypeReference<Map<String, Object>>() { });
        } catch (Exception e) {
            // do not fail, an empty map is returned below
            logger.info("Unable to retrieve info from proxy: " + displayName + ", href: " + href, e);
        }
        if (system == null) {
            system = new HashMap<String, Object>();
        }

        return system;
    }

    /**
     * Round-trips the JSONObject through its JSON text into a HashMap, giving an empty map on
     * failure. The configure call changes the shared static mapper for every later use in this
     * class.
     */
    public Map<String, Object> proxyInfoToMap (JSONObject jsonObj) {
        Map<String, Object> ret = null;
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            ret = mapper.readValue(jsonObj.toString(), new TypeReference<HashMap<String, Object>>() {});
        } catch (Exception e) {
            logger.info(String.format("unable to map JSONObject to Map<String, Object>: %s, error: %s", jsonObj.toString(), e.getMessage()));
            ret = new HashMap<String, Object>();
        }
        return ret;
    }

    /**
     * Converts the JSONObject to a Candidate, which also reconfigures the shared mapper, then
     * delegates. A conversion failure returns null.
     */
    public Map<String, Object> getProxyInfoForCandidate(JSONObject candidate, List<Map<String, Object>> vadpProxies) {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Candidate candidateTmp = null;
        try {
            candidateTmp = mapper.readValue(candidate.toString(), new TypeReference<Candidate>() {});
        } catch (Exception e) {
            logger.info(String.format("unable to map JSONObject to Candidate: %s, error: %s", candidate.toString(), e.getMessage()));
            return null;
        }
        return  getProxyInfoForCandidate(candidateTmp, vadpProxies);
    }

    /**
     * Linear search that returns the first proxy map whose "id" equals the candidate's id, or
     * null. Because equals is used, the id types must agree as well as the values.
     */
    public Map<String, Object> getProxyInfoForCandidate(Candidate candidate, List<Map<String, Object>> vadpProxies) {
        if (candidate == null) {
            return null;
        }
        Map<String, Object> proxyInfo = null;
        for (Map<String, Object> vadpProxy : vadpProxies) {
            Object proxyInfoId = vadpProxy.get("id");
            if (candidate.getId().equals(proxyInfoId)) {
                proxyInfo = vadpProxy;
                break;
            }
        }
        return proxyInfo;
    }

    /**
     * For a local proxy, returns this host's usable IPv4 addresses, falling back to ipAddr when
     * none are found. A remote proxy gets a mutable single-entry list holding its ipAddr.
     */
    private List<String> getIps(JSONObject candidate) {
        if (getIsLocal(candidate)) {
            List<String> ips = getAllNonLoopIps();
            if (ips.isEmpty())
                ips.add(getIpAddr(candidate));
            return ips;
        } else {
            return new ArrayList<String>(
                    Arrays.asList(getIpAddr(candidate)));
        }
    }

    /**
     * Local only when the "local" key exists and reads as boolean true; a missing key means
     * remote.
     */
    private boolean getIsLocal(JSONObject candidate) {
        //Determine if the proxy is local
        if (candidate.containsKey("local") && candidate.getBoolean("local")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collects IPv4 addresses of interfaces that are up and not loopback.
     */
    private List<String> getAllNonLoopIps() {
        List<String> ips = new ArrayList<String>();
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface nic = nis.nextElement();
                if (nic.isLoopback() || !nic.isUp())
                    continue;

                Enumeration<InetAddress> ias = nic.getInetAddresses();
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    if (ia instanceof Inet4Address) {
                        String ip = ia.getHostAddress();
                        //skip ip address in 169.254.x.x range
                        if(ip.startsWith("169.254")){
                            continue;
                        }
                        else {
                            ips.add(ip);
						} 
                    }
                }
            }
        }
        catch (SocketException e) {
        }
        return ips;
    }

    /**
     * Grants NFS share access to the proxy's IPs through updater. On any failure it releases the
     * proxy, or, when use1016proxyselection is set, removes the VM from the proxy, and then
     * rethrows.
     */
    public void updateVsnapShares(JSONObject candidate, VsphereBackupVmUpdater updater, String jobSessionId, String vmName, String vmMorVal, boolean use1016proxyselection) {
        ArrayList<String> ipv4AddressesList = new ArrayList<>();
        // ipv4Addresses is optional; without it the list stays empty and the fallback below is
        // used.
        if (candidate.get("ipv4Addresses") != null) {
            JSONArray ipv4Addresses = candidate.getJSONArray("ipv4Addresses");
            for (int i = 0; i < ipv4Addresses.size(); i++) {
                ipv4AddressesList.add(ipv4Addresses.getString(i));
            }
        }

	    try {
	        boolean updatedAccess = false;
	        String lastErrorMessage = "";
            try {
                if (updater != null) {
                    // Removes duplicates but keeps the first-seen order: [a, a, b] becomes [a, b].
                    List<String> ipList = new ArrayList<String>();
                    for (String ip : ipv4AddressesList) {
                        if (!ipList.contains(ip)) {
                            ipList.add(ip);
                        }
                    }

                    if (ipList.size() > 0) {
                        logger.info(String.format("Got proxy ipList %s, VM: %s",  ipList, vmName));
                    } else {
                        // If getIps throws, the error is logged and ipList stays empty, so no
                        // access is granted.
                        try {
                            logger.info(LogUtil.getMessage(null, LogMessages.GETTING_IP_SELECTED, candidate.toString()));
                            ipList = getIps(candidate);
                        } catch (Exception e) {
                            LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.UNABLE_GET_IP_SELECTED_PROXY);
                        }
                    }
                    if (ipList != null && ipList.size() > 0) {
                        logger.info(String.format("Update nfs access for proxy %s, IPs: %s, VM: %s", candidate.get("displayName"), ipList, vmName));
                        updater.updateAccess(ipList);
                        updatedAccess = true;
                    } else {
                        logger.info(String.format("unable to update nfs access. no IPs found for proxy %s, VM: %s", candidate.get("displayName"), vmName));
                    }
                }
            } catch (XSBException e) {
                lastErrorMessage = e.getMessage();
                LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.ERROR_UPDATING_VSNAP_SHARES, e.getMessage());
            }
	        // Reached without a grant when there were no IPs or updateAccess threw an
	        // XSBException. The message is then the last error, or empty when there were no IPs.
	        if (!updatedAccess) {
                throw new XSBException(lastErrorMessage);
            }
        } catch (Exception e) {
            if (!use1016proxyselection) {
                updater.releaseProxy(candidate.getString("requesterId"));
            } else {
                updater.removeVMfromProxy(String.valueOf(jobSessionId), vmName, vmMorVal);
            }
	        throw e;
        }        
    }

    /**
     * Timeouts applied to every proxy request in callRestWithHref.
     */
    private static final int PROXY_API_CONNECT_TIMEOUT_SECONDS = 60;
    private static final int PROXY_API_READ_TIMEOUT_SECONDS = 300;
    private static final String VADP_PROXY_API_URI_SYSTEM = "system";
    private static final Logger logger = LoggerFactory.getLogger(VsphereProviderMicroService.class);
    /**
     * One mapper shared by all instances and threads. proxyInfoToMap and getProxyInfoForCandidate
     * turn off FAIL_ON_UNKNOWN_PROPERTIES on it, and that holds for every later call.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    Map<String, Boolean> isUpdateToDate = new HashMap<String, Boolean>();
}
