/*
 * Builds the triggers view of a job. It asks the DAO for the job's trigger ids, then fetches each
 * trigger's details over HTTP from a sibling trigger endpoint, forwarding the caller's session id.
 * The response bodies are collected unchanged into a set. Self and up links are attached in
 * toResource.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.job.controller.JobController;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestOperations;

@Component
public class TriggersResourceAssembler {

    private static final String TRIGGER_ENDPOINT = "trigger";

    @Autowired
    private EndeavourTriggerJobDAO triggerDAO;

    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private RestOperations restTemplate;

    public TriggersResource toResource(String jobId) {
        TriggersResource triggersResource = new TriggersResource();

        triggersResource.setTriggers(toSetResource(jobId));

        BaseResourceLinks linkCollection = new BaseResourceLinks();

        // Self points to the job URI plus "/trigger"; up points back to the job itself.
        Link selfLink = linkTo(JobController.class).slash(jobId).slash(TRIGGER_ENDPOINT).withSelfRel();
        linkCollection.setSelf(selfLink);

        Link upLink = linkTo(JobController.class).slash(jobId).withRel("up");
        linkCollection.setUp(upLink);

        triggersResource.setLinks(linkCollection);

        return triggersResource;
    }

    public Set<Object> toSetResource(String jobId) {

        // A HashSet drops response bodies that compare equal, and a null id list from the DAO
        // yields an empty set.
        Set<Object> triggersList = new HashSet<>();
        List<String> triggersIdsList = triggerDAO.getTriggersForJob(jobId);

        if (triggersIdsList != null) {
            for (String triggerId : triggersIdsList) {
                // Each id costs one blocking GET request, made one after another in list order.
                triggersList.add(getJobTriggerResource(jobId, triggerId));
            }
        }
        return triggersList;
    }

    /**
     * Retrieves the trigger details from the job trigger endpoint.
     */
    private Object getJobTriggerResource(String jobId, String triggerId) {
        // Only the href is used here; the "up" rel has no effect on the URI.
        Link jobBaseUri = linkTo(JobController.class).withRel("up");
        String targetUri = createJobTriggerUri(jobBaseUri.getHref(), TRIGGER_ENDPOINT, jobId, triggerId);
        // The current session id goes in the request headers so the downstream call runs in the
        // caller's session.
        MultiValueMap<String, String> headers = HttpUtil.getHeadersWithSessionId(securityHelper.getSessionId());
        HttpEntity<Object> request = new HttpEntity<>(headers);
        ResponseEntity<Object> response = restTemplate.exchange(targetUri, HttpMethod.GET, request, Object.class);
        return response.getBody();
    }

    private String createJobTriggerUri(String thisLink, String endpoint, String jobId, String id) {
        String baseUri = HttpUtil.replaceHttpsWithHttp(thisLink);
        return baseUri.substring(0, baseUri.lastIndexOf('/') + 1) + endpoint + "/" + id + "/jobid/" + jobId;
    }
}
