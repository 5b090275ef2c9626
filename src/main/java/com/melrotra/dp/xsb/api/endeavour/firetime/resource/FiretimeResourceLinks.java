package com.melrotra.dp.xsb.api.endeavour.firetime.resource;

import com.melrotra.dp.xsb.api.endeavour.firetime.controller.FiretimeController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Holds the self, job and trigger links; both buildLinks overloads overwrite all three together.
 */
public class FiretimeResourceLinks {
    private Link job;
    private Link trigger;
    private Link self;
    
    private final static String SLASH = "/";
    private static final String FIRETIME = "firetime";
    private static final String JOB = "job";
    private static final String TRIGGER = "trigger";
    private static final String COLON = ":";

    
    /**
     * Builds hateoas links for a Firetime resource
     *
     * @param jobId the job id
     * @param triggerId the trigger id
     * @param datetime the datetime
     */
    public void buildLinks(String jobId, String triggerId, String datetime) {

        // Unlike the assembler's URL cut, this one also drops the slash, so every join below adds
        // SLASH back; an href with no '/' makes substring throw.
        String href = WebMvcLinkBuilder.linkTo(FiretimeController.class).toString();
        // find the base url - lop the last part off
        // Build a root url that will be reused for all of the related links
        String baseHref = href.substring(0, href.lastIndexOf('/'));

        // The base is derived anew on every call; callers holding a cached base href should use
        // the four-argument overload instead.
        buildLinks(jobId, triggerId, datetime, baseHref);

    }

    /**
     * Builds hateoas links for a Firetime resource
     *
     * @param jobId the job id
     * @param triggerId the trigger id
     * @param datetime the datetime
     * @param baseHref the base href to build the url on
     */
    public void buildLinks(String jobId, String triggerId, String datetime, String baseHref) {
        // The self link points to /firetime/<jobId>:<triggerId>:<datetime>
        this.setSelf(self(baseHref, jobId, triggerId, datetime));

        // The job link is a related link, /job/<id>
        this.setJob(job(baseHref, jobId));
        
        // The trigger link is a related link, /trigger/<id>
        this.setTrigger(trigger(baseHref, triggerId));
    }

    /**
     * Builds a self link - the link has the object id in it
     *
     * @param baseHref the base href of the host
     * @param JobId the job id
     * @param triggerId the trigger id
     * @param datetime the datetime
     *
     * @return a link
     */
    private static Link self(String baseHref, String JobId, String triggerId, String datetime) {
        StringBuffer sb = new StringBuffer();
        sb.append(baseHref).append(SLASH).append(FIRETIME).append(SLASH).append(JobId).append(COLON).append(triggerId).append(COLON).append(datetime);
        // The single-argument Link.of gives the self relation.
        return Link.of(sb.toString());
    }

    /**
     * Builds a job link
     *
     * @param baseHref the base href of the host
     * @param jobId the job id
     * 
     * @return a link
     */
    private static Link job(String baseHref, String jobId) {
        StringBuffer sb = new StringBuffer();
        sb.append(baseHref).append(SLASH).append(JOB).append(SLASH).append(jobId);
        // Uses the "related" relation, as the trigger link does.
        return Link.of(sb.toString(), "related");
    }
    
    /**
     * Builds a trigger link
     *
     * @param baseHref the base href of the host
     * @param triggerId the trigger id
     * 
     * @return a link
     */
    private static Link trigger(String baseHref, String triggerId) {
        StringBuffer sb = new StringBuffer();
        sb.append(baseHref).append(SLASH).append(TRIGGER).append(SLASH).append(triggerId);
        return Link.of(sb.toString(), "related");
    }

    /**
     * Get a self link
     *
     * @return link a link
     */
    public Link getSelf() {
        return this.self;
    }

    /**
     * Set the self rel to the given value
     *
     * @param self the value to set the self to
     */
    public void setSelf(Link self) {
        this.self = self;
    }

    /**
     * Gets the job link
     *
     * @return the job
     */
    public Link getJob() {
        return job;
    }

    /**
     * Sets the job link
     *
     * @param job the job
     */
    public void setJob(Link job) {
        this.job = job;
    }
    
    /**
     * Gets the trigger link
     *
     * @return the trigger
     */
    public Link getTrigger() {
        return trigger;
    }

    /**
     * Sets the trigger link
     *
     * @param trigger the trigger
     */
    public void setTrigger(Link trigger) {
        this.trigger = trigger;
    }
}
