package com.melrotra.dp.xsb.api.endeavour.job.controller;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;

public class HjtScratchTest {
    @ClassRule
    public static final Program program = new Program();

    void p(String m, String path, String s, String json) throws Exception {
        System.out.println("JS " + m + " " + path + " -> " + program.request(m, path, s, json));
    }

    @Test
    public void explore() throws Exception {
        String s = program.signIn();
        p("POST", "/api/endeavour/jobsession/424242?action=cancel", s, null);
        p("GET", "/api/endeavour/jobsession/stats", s, null);
        p("GET", "/api/endeavour/jobsession/history", s, null);
        p("GET", "/api/endeavour/jobsession/424242/task", s, null);
        String job = JobControllerTest.scriptJob(program, "sched");
        p("GET", "/api/endeavour/jobsession/activejob/" + job, s, null);
        p("GET", "/api/endeavour/job/" + job + "/schema?actionname=start", s, null);
    }
}
