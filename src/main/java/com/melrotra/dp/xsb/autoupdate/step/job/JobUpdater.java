/*
 * Sends a PUT to the local job API that replaces a job's trigger id list. The body also carries
 * the job's id, policy id, name and service id taken from the DTO. Failures are logged and not
 * rethrown, so callers cannot tell a failed update from a successful one.
 */
package com.melrotra.dp.xsb.autoupdate.step.job;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Component
public class JobUpdater {
    private static final Logger logger = LoggerFactory.getLogger(JobUpdater.class);

    private static final String JOB_URL = "http://localhost:8082/api/endeavour/job";

    @Autowired
    private RestTemplate restTemplate;

    /**
     * The triggers list is written in the given order; the response body is ignored.
     */
    public void update(String sessionId, EndeavourJobDTO job, ObjectMapper om, List<String> triggers) {
        try {
            // The job update request takes the trigger ids as an array.
            ArrayNode schedNode = om.createArrayNode();
            for (String trigger : triggers) {
                schedNode.add(trigger);
            }
            logger.debug("New triggers for job " + job.getName() + ": " + schedNode.toString());

            // id and policyId are sent as strings via String.valueOf, and triggerIds replaces the
            // job's whole trigger list.
            JsonNode jobNode = om.createObjectNode()
                    .put("id", String.valueOf(job.getId()))
                    .put("policyId", String.valueOf(job.getPolicyId()))
                    .put("name", job.getName())
                    .put("serviceId", job.getServiceId())
                    .set("triggerIds", schedNode);

            // Only update the props related to triggers.
            restTemplate.exchange(JOB_URL + "/" + job.getId(), HttpMethod.PUT,
                    HttpUtil.getHttpRequestWithHeaders(jobNode.toString(), sessionId), Map.class);
        } catch (RestClientException e) {
            // Only RestClientException is caught; the update is not retried, and the job keeps its
            // old triggers on the server.
            logger.error("Failed to update job " + job.getName() + ": " + e.getMessage(), e);
        }
    }
}
