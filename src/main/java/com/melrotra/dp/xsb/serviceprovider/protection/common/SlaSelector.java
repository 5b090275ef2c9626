/*
 * Looks up the resources assigned to an SLA by calling local REST search endpoints with the user's
 * session and a filter of storageProfileName equal to the SLA name, and returns them as a map from
 * id to name. Both methods read the session identifier from the task's job session context and
 * build the request through HttpUtil. Each then URL-encodes the filter list into the query string
 * and reads the "vms" list from the response body. Failures are logged as a job error and
 * rethrown, and a response without a "vms" list gives an empty map.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class SlaSelector {

	private static final String JOBSESSION_URL = "http://localhost:8082/api/endeavour/jobsession";
	private static final String HYPERVISOR_URL = "http://localhost:8082/api/hypervisor";
	private static final String HYPERVISOR_SEARCH_URL = "http://localhost:8082/api/hypervisor/search";
	private static final String APPLICATION_URL = "http://localhost:8082/api/application";
	private static final String APPLICATION_SEARCH_URL = "http://localhost:8082/api/application/search";

	private static final Logger logger = LoggerFactory
			.getLogger(SlaSelector.class);

	/**
	 * Synchronized on the class, so only one hypervisor search runs at a time, while the
	 * application search below is not synchronized. It POSTs a body with the name "*" and the
	 * hypervisor type along with the filter.
	 */
	public synchronized static Map<String, String> getSelectedHypervisorVMsForSLA(String slaId,
																  String slaName, String hypervisorType, TaskContext taskContext) throws Exception {

		RestTemplate restTemplate = new RestTemplate();

		Map<String, String> vmsPkToName = new HashMap<String, String>();

		// If the userSessionId property is missing, the cast yields null and getID fails inside
		// the try below, where the error is logged and rethrown.
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
		List<Map<String, Object>> vms = null;
		try {
			Map<String, String> requestBody = new HashMap<String, String>();
			requestBody.put("name", "*");
			requestBody.put("hypervisorType", hypervisorType);

			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(requestBody,
					userSessionId.getID());

/* filter=[{"propertyName":"storageProfileName","operator":"=","propertyValue":"SLA1"}] */

			List<FilterWithOp> filter = new ArrayList<>();
			FilterWithOp jobFilter = new FilterWithOp("storageProfileName","=", slaName);
			filter.add(jobFilter);

			String hypervisorURL = HYPERVISOR_SEARCH_URL + "?resourceType=vm&from=hlo";
			// The string form of the filter list is URL-encoded as UTF-8 so that its brackets and
			// quotes survive in the query string.
			String filterStr =  "&filter=" + URLEncoder.encode(filter.toString(), "UTF-8");
			String hypervisorSearchUrl = hypervisorURL + filterStr;
			
			Map<String, Object> response = restTemplate.exchange(new URI(hypervisorSearchUrl),
					HttpMethod.POST, request, Map.class).getBody();
			vms = (List<Map<String,Object>>)response.get("vms");

		} catch (Exception e) {
			logger.info("unable to get SLA associated Vm reason " + e);
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_TO_GET_SELECTED_VMS_FOR_SLA.toString(), slaName);
			throw e;
		}
		
		// A body without a "vms" key gives an empty map rather than an error.
		if(vms == null){
			return vmsPkToName;
		}
		
		// Each vm needs both an id and a name; if two share an id, the later one in the list
		// overwrites the earlier.
		vms.forEach(vm -> {
			String vmPk = vm.get("id").toString();
			String vmName = vm.get("name").toString();
			vmsPkToName.put(vmPk, vmName);
		});
		
		return vmsPkToName;
	}

	public static Map<String, String> getSelectedApplicationVMsForSLA(String slaId,
																  String slaName, String applicationType, TaskContext taskContext) throws Exception {

		RestTemplate restTemplate = new RestTemplate();

		Map<String, String> vmsPkToName = new HashMap<String, String>();

		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
		List<Map<String, Object>> vms = null;
		try {
			// Only the session headers are sent, with no body, since this endpoint is called with
			// GET.
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(
					userSessionId.getID());


/* filter=[{"propertyName":"storageProfileName","operator":"=","propertyValue":"SLA1"}] */

			List<FilterWithOp> filter = new ArrayList<>();
			FilterWithOp jobFilter = new FilterWithOp("storageProfileName","=", slaName);
			filter.add(jobFilter);

			// applicationType goes into the query unencoded and becomes the resourceType parameter
			// as given.
			String applicationURL = APPLICATION_SEARCH_URL + "?resourceType="+applicationType+"&from=hlo";
			String filterStr =  "&filter=" + URLEncoder.encode(filter.toString(), "UTF-8");
			String applicationSearchURL = applicationURL + filterStr;
			
			Map<String, Object> response = restTemplate.exchange(new URI(applicationSearchURL),
					HttpMethod.GET, request, Map.class).getBody();

			vms = (List<Map<String,Object>>)response.get("vms");

		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_TO_GET_SELECTED_VMS_FOR_SLA.toString(), slaName);
			throw e;
		}
		if(vms == null){
			return vmsPkToName;
		}
		vms.forEach(vm -> {
			String vmPk = vm.get("id").toString();
			String vmName = vm.get("name").toString();
			vmsPkToName.put(vmPk, vmName);
		});
		return vmsPkToName;
	}

}
