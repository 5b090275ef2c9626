package com.melrotra.dp.xsb.autoupdate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The job API's answer as the auto-update steps read it: the "jobs" list, each job with its
 * "links" (e.g. "start" with its "href").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobsObject {

    private List<Job> jobs = new ArrayList<Job>();

    public List<Job> getJobs() {
        return jobs;
    }

    public void setJobs(List<Job> jobs) {
        this.jobs = jobs;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Job {

        private Map<String, Object> links;

        public Map<String, Object> getLinks() {
            return links;
        }

        public void setLinks(Map<String, Object> links) {
            this.links = links;
        }
    }
}
