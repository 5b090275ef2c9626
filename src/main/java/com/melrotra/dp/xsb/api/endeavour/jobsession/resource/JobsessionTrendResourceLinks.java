package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;

import java.net.URLEncoder;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class JobsessionTrendResourceLinks extends BaseResourceLinks {

    /**
     * FILTER opens the query string and is appended straight to the controller href.
     */
    public static final String FILTER = "?filter=";
    /**
     * Link name for the job sessions ended within the period.
     * <p>
     * Example: <br/>
     * [{"property":"endTimeRange","op":"=","value":[start,end]}]
     */
    public static final String JOBS = "jobs";

    /**
     * Link name for the job sessions ended within the period with status COMPLETED.
     */
    public static final String SUCCESSFUL_JOBS = "successfuljobs";

    /**
     * Link name for the job sessions ended within the period with status FAILED.
     */
    public static final String FAILED_JOBS = "failedjobs";

    /**
     * Link name for the job sessions ended within the period with any status other than
     * COMPLETED, FAILED or in progress, such as ABORTED, PARTIAL, CANCELLED, STOPPED or WAITING.
     */
    public static final String WARNING_JOBS = "warningjobs";

    /**
     * Charset name for the String overload of URLEncoder.encode, which declares
     * UnsupportedEncodingException.
     */
    public static final String UTF8 = "UTF-8";

    /**
     * Builds the jobs, successfuljobs, failedjobs and warningjobs links, each filtering sessions
     * by end time in [start, end].
     */
    public LinkHash buildLinks(Long start, Long end) {

        // Each %s takes a Long, and String.format writes a null argument as "null".
        final String PERIOD_JOB_FILTER = "[{\"property\":\"endTimeRange\",\"op\":\"=\",\"value\":[%s,%s]}]";

        final String SUCCESSFUL_JOB_FILTER = "[{\"property\":\"endTimeRange\",\"op\":\"=\",\"value\":[%s,%s]},{\"property\":\"status\",\"op\":\"=\",\"value\":[\"COMPLETED\"]}]";

        final String FAILED_JOB_FILTER = "[{\"property\":\"endTimeRange\",\"op\":\"=\",\"value\":[%s,%s]},{\"property\":\"status\",\"op\":\"=\",\"value\":[\"FAILED\"]}]";

        // Statuses other than COMPLETED, FAILED, RUNNING and PENDING, with both CANCELLED and
        // CANCELED spellings listed.
        final String WARNING_JOB_FILTER = "[{\"property\":\"endTimeRange\",\"op\":\"=\",\"value\":[%s,%s]},{\"property\":\"status\",\"op\":\"=\",\"value\":[\"ABORTED\", \"ABORTING\", \"PARTIAL\", \"CANCELLED\", \"CANCELED\", \"CANCELLING\", \"CANCELING\", \"STOPPING\", \"STOPPED\", \"WAITING\", \"PAUSED\", \"PAUSING\", \"RESUMING\", \"SUSPENDED\", \"SUSPENDING\", \"RESTARTED\", \"RESTARTING\", \"SKIPPED\", \"UNKNOWN\"]}]";

        LinkHash linkHash = new LinkHash();

        // The base href is the controller's mapping. The encoded filter becomes its only query
        // parameter.
        Link self = WebMvcLinkBuilder.linkTo(JobsessionController.class).withSelfRel();

        String href = self.getHref();

        String filterString;
        String uri;

        Link href2;

        // Each link is built in its own try block, so a failure drops only that entry and the
        // LinkHash may lack its key.
        try {
            filterString = String.format(PERIOD_JOB_FILTER, start, end);
            // Form encoding turns '[' into %5B, '"' into %22, ':' into %3A and spaces into '+'.
            uri = href + FILTER + URLEncoder.encode(filterString, UTF8);
            href2 = Link.of(uri, "related");
            linkHash.add(JOBS, href2);
        } catch (Exception e) {
            // Try next one
        }

        try {
            filterString = String.format(SUCCESSFUL_JOB_FILTER, start, end);
            uri = href + FILTER + URLEncoder.encode(filterString, UTF8);
            href2 = Link.of(uri, "related");
            linkHash.add(SUCCESSFUL_JOBS, href2);
        } catch (Exception e) {
            // Try next one
        }

        try {
            filterString = String.format(FAILED_JOB_FILTER, start, end);
            uri = href + FILTER + URLEncoder.encode(filterString, UTF8);
            href2 = Link.of(uri, "related");
            linkHash.add(FAILED_JOBS, href2);
        } catch (Exception e) {
            // Try next one
        }

        try {
            // The list's ", " separators end up as ",+" in the encoded URI.
            filterString = String.format(WARNING_JOB_FILTER, start, end);
            uri = href + FILTER + URLEncoder.encode(filterString, UTF8);
            href2 = Link.of(uri, "related");
            linkHash.add(WARNING_JOBS, href2);
        } catch (Exception e) {
            // Swallow exceptions
        }

        return linkHash;

    }

}
