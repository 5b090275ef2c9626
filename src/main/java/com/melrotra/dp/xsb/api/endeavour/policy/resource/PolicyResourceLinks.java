package com.melrotra.dp.xsb.api.endeavour.policy.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.policy.controller.PolicyController;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.service.policy.domain.Policy;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponents;

/**
 * Links for a policy resource. Delete and update links depend on the caller's permissions.
 */
public class PolicyResourceLinks extends BaseResourceLinks {
    private Link jobs;
    private Link types;

    private static final String JOB_ENDPOINT = "/api/endeavour/job";

    /**
     * Helpers for building links, kept out of the serialized JSON.
     */
    @JsonIgnore
    private Authorize authorize;

    @JsonIgnore
    private String    serviceId;
    
    public PolicyResourceLinks(Policy policy, Authorize authorize) {
        this.authorize = authorize;
        serviceId = policy.getServiceId();
    }

    /**
     * Leaves authorize and serviceId null, so buildLinks here is only usable with noDelete set,
     * which skips the permission checks.
     */
    public PolicyResourceLinks() {
    }

    public Link getJobs() {
        return jobs;
    }

    public void setJobs(Link jobs) {
        this.jobs = jobs;
    }

    public Link getTypes() {
        return types;
    }

    public void setTypes(Link types) {
        this.types = types;
    }

    void buildLinks(final String id, final Translator translator) {
        buildLinks(id, false, translator);
    }

    /**
     * noDelete suppresses the update link as well as delete. Otherwise the id must parse as a
     * long. The types link is never set here.
     */
    void buildLinks(final String id, final boolean noDelete, final Translator translator) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(PolicyController.class);
        Link self = controllerLink.slash(id).withSelfRel();
        Link up = controllerLink.withRel("up");
        Link edit = controllerLink.slash(id).withRel("update");
        // The delete link is only added if deletion is not suppressed
        // and the user is allowed to delete the policy
        if (!noDelete && authorize.byPolicy(serviceId, Long.parseLong(id), Permission.DELETE)) {
            Link delete = controllerLink.slash(id).withRel("delete");
            setDelete(delete);
        }
        Link jobs = Link.of(buildJobQueryHref(PolicyController.class, id), "related");
        setSelf(self);
        setUp(up);
        if (!noDelete && authorize.byPolicy(serviceId, Long.parseLong(id), Permission.UPDATE)) {
            setEdit(edit);
        }
        setJobs(jobs);
    }

    /**
     * Utility method to build a link for querying for jobs filtered by policy
     * ID. The link is rooted at the scheme, host and port of the link built by
     * linkTo(controllerClass).
     * 
     * @param controllerClass
     *            the controller class to which the link is built
     * @param policyId
     *            ID of the policy
     * @return the link
     */
    private String buildJobQueryHref(Class<?> controllerClass, String policyId) {

        WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(controllerClass);
        UriComponents uriComps = controllerLinkBuilder.toUriComponentsBuilder().build();
        // The job link shares the controller link's scheme, host and port, but uses its own path.
        String rootHref = uriComps.getScheme() + "://" + uriComps.getHost();
        // An unset port is reported as -1, so the port is appended only when explicitly present.
        if (uriComps.getPort() > 0) {
            rootHref += ":" + uriComps.getPort();
        }
        String rootUrl = rootHref;

        // For policy 1001 this gives [{"property":"policyId","value":"1001"}]. It is URL-encoded
        // and sent to /api/endeavour/job?filter=.
        String queryStr = "[{\"property\":\"policyId\",\"value\":\"" + policyId + "\"}]";
        queryStr = "?filter=" + StringUtils.encodeURL(queryStr);

        return rootUrl + JOB_ENDPOINT + queryStr;
    }
}
