/*
 * Builds a FiretimeResource from a composite id. The datetime is parsed to a Long, and the job and
 * trigger bodies are fetched over HTTP from sibling endpoints with the caller's session id. The
 * HATEOAS links are built from a cached base href, or computed from the current request when none
 * is cached. Until init runs, baseHref stays null, so each call derives the links afresh.
 */
package com.melrotra.dp.xsb.api.endeavour.firetime.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.endeavour.firetime.controller.FiretimeController;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class FiretimeResourceAssembler extends BaseResourceSupport {

    @Autowired
    private SecurityHelper securityHelper;
    @Autowired
    private RestTemplate restTemplate;
    /**
     * A null value here makes toResource use the three-argument buildLinks, which works out its
     * own base href.
     */
    private String baseHref = null;

    public void init() {
        baseHref = FiretimeUtility.getBaseHref();
    }

    /**
     * toResource method
     *
     * @param firetimeId {@link FiretimeResourceId}
     * @return {@link FiretimeResource}
     */
    public FiretimeResource toResource(FiretimeResourceId firetimeId) {
        FiretimeResource resource = new FiretimeResource();
        // Long.valueOf throws NumberFormatException if the datetime string is not a decimal
        // number.
        resource.setDatetime(Long.valueOf(firetimeId.getDateTime()));
        resource.setJob(getJobResource(firetimeId.getJobId()));
        resource.setTrigger(getTriggerResource(firetimeId.getTriggerId()));
        
        FiretimeResourceLinks links = new FiretimeResourceLinks();
        if (null == baseHref) {
            links.buildLinks(firetimeId.getJobId(), firetimeId.getTriggerId(), firetimeId.getDateTime());
        }
        else {
            links.buildLinks(firetimeId.getJobId(), firetimeId.getTriggerId(), firetimeId.getDateTime(), baseHref);
        }
        
        resource.setLinks(links);
        return resource;
    }
    /**
     * Get the job resource data.
     *
     * @param jobId the job id for the resource to be retrieved
     *
     * @return the job resource
     */
    private Object getJobResource(String jobId) {
        String up = WebMvcLinkBuilder.linkTo(FiretimeController.class).withRel("up").getHref();
        up = HttpUtil.replaceHttpsWithHttp(up);
        String url = up.substring(0, up.lastIndexOf('/') + 1) + "job/" + jobId + "?embed=(policy)";
        // The request headers are built from the current session id, so the job lookup runs under
        // the same session as the incoming call.
        HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(securityHelper.getSessionId());
        ResponseEntity<Object> result = restTemplate.exchange(url, HttpMethod.GET, request, Object.class);
        return result.getBody();
    }

    /**
     * Get the trigger resource data.
     *
     * @param triggerId the trigger id for the resource to be retrieved
     *
     * @return the trigger resource
     */
    private Object getTriggerResource(String triggerId) {
        String up = WebMvcLinkBuilder.linkTo(FiretimeController.class).withRel("up").getHref();
        up = HttpUtil.replaceHttpsWithHttp(up);
        // Same base derivation as the job lookup, but the trigger URL has no embed query.
        String url = up.substring(0, up.lastIndexOf('/') + 1) + "trigger/" + triggerId;
        HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(securityHelper.getSessionId());
        
        ResponseEntity<Object> result = restTemplate.exchange(url, HttpMethod.GET, request, Object.class);
        return result.getBody();
    }

}
