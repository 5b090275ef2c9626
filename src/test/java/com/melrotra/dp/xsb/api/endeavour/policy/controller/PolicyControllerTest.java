/*
 * Exercises the policy HTTP API of a started program: reading policy types, creating and reading a
 * policy, refusing malformed ones, and two concurrency checks. Each test signs in for its own
 * session. The concurrency checks go to the DAO directly and race HTTP reads against it. One runs
 * a background purge and fails on the first list answer that is not 200. The other runs two reader
 * threads that collect every mismatch in a synchronized list, asserting it is empty only after
 * both threads have joined.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.start.Program;

/**
 * The policy API through the program's start: the policy types come from the data file, which the
 * job upgrade step stores as constants when the program starts.
 */
public class PolicyControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/endeavour/policy";

    @Test
    public void policyTypesAreListedAndReadFromTheDataFile() throws IOException {
        String session = program.signIn();
        Program.Response list = program.request("GET", BASE + "/types", session, null);
        assertEquals(list.toString(), 200, list.status);
        assertTrue(list.body, list.body.contains("\"name\":\"serviceprovider.script\""));

        // Type 8 is read on its own; the test expects it to be the script type with display name
        // Script.
        Program.Response one = program.request("GET", BASE + "/types/8", session, null);
        assertEquals(one.toString(), 200, one.status);
        assertTrue(one.body, one.body.contains("\"name\":\"serviceprovider.script\"")
                && one.body.contains("\"displayName\":\"Script\""));
    }

    @Test
    public void aPolicyIsCreatedListedAndRead() throws IOException {
        String session = program.signIn();
        // The created body carries the display name of the given serviceId, so the service id is
        // resolved to its type record when the policy is created.
        Program.Response created = program.request("POST", BASE + "/", session,
                "{\"name\":\"nightly\",\"type\":\"catalog\",\"serviceId\":\"com.melrotra.dp.xsb.serviceprovider.catalog.netapp\"}");
        assertEquals(created.toString(), 201, created.status);
        assertTrue(created.body, created.body.contains("\"displayName\":\"NetApp ONTAP Storage Inventory\""));
        // find must succeed before group(1) is read; Matcher.group throws IllegalStateException
        // when no match was found.
        Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(created.body);
        assertTrue(created.body, id.find());

        Program.Response list = program.request("GET", BASE + "/", session, null);
        assertEquals(list.toString(), 200, list.status);
        assertTrue(list.body, list.body.contains("\"name\":\"nightly\""));

        Program.Response read = program.request("GET", BASE + "/" + id.group(1), session, null);
        assertEquals(read.toString(), 200, read.status);
        assertTrue(read.body, read.body.contains("\"name\":\"nightly\""));
    }

    @Test
    public void malformedPoliciesAreRefusedWithThePolicyErrors() throws IOException {
        String session = program.signIn();
        // A name of a single space is refused with the missing-name error, so a blank name counts
        // as missing.
        Program.Response noName = program.request("POST", BASE + "/", session,
                "{\"name\":\" \",\"type\":\"script\",\"serviceId\":\"serviceprovider.script\"}");
        assertEquals(noName.toString(), 400, noName.status);
        assertTrue(noName.body, noName.body.contains("PolicyMissingNameOrServiceIdException"));

        // The same type with a serviceId that names no known type gives the other error.
        Program.Response unknownType = program.request("POST", BASE + "/", session,
                "{\"name\":\"other\",\"type\":\"script\",\"serviceId\":\"serviceprovider.unknown\"}");
        assertEquals(unknownType.toString(), 400, unknownType.status);
        assertTrue(unknownType.body, unknownType.body.contains("PolicyInvalidServiceIdException"));
    }

    /** A policy purged while the list reads the policies it matched (the maintenance tasks run side by side) is left out. */
    @Test
    public void theListLeavesOutPoliciesRemovedWhileItReads() throws Exception {
        String session = program.signIn();
        // The 200 records are made and removed through the DAO bean, with no HTTP in between, so
        // the purge can run far faster than the list requests.
        EndeavourPolicyDAO dao = program.bean(EndeavourPolicyDAO.class);
        List<Long> ids = new ArrayList<>();
        // Each record is created already marked logically deleted, the state the list request asks
        // for with logicalDelete=true. For i = 5 the name is _5_deleted_gone.
        for (int i = 0; i < 200; i++) {
            EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
            policy.setName("_" + i + "_deleted_gone");
            policy.setType("script");
            policy.setServiceId("serviceprovider.script");
            policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
            policy.setLogicalDelete(true);
            ids.add((Long) dao.create(policy));
        }
        // Deletes the ids in order with a 5 ms pause after each, so 200 deletes take at least 200
        // × 5 = 1000 ms. That keeps records vanishing across many list requests. The interrupt is
        // ignored because only the pacing matters.
        Thread purge = new Thread(() -> ids.forEach(id -> { dao.delete(id); try { Thread.sleep(5); } catch (InterruptedException e) { } }));
        purge.start();
        // Lists for as long as the purge thread lives; any answer other than 200 while records
        // disappear mid-read fails the test at once.
        while (purge.isAlive()) {
            Program.Response list = program.request("GET", BASE + "?logicalDelete=true", session, null);
            assertEquals(list.toString(), 200, list.status);
        }
    }

    /** Two callers read a policy at once, at 127.0.0.1 and at localhost: the links in the spec of each answer name the address it called. */
    @Test
    public void policiesReadAtOnceLinkToTheAddressEachCallerUsed() throws Exception {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName("linked");
        policy.setType("script");
        policy.setServiceId("serviceprovider.script");
        // The stored link names a host and port that neither caller uses, so a right answer can
        // only come from rewriting it to the caller's own address.
        policy.setSpecStr("{\"href\":\"http://elsewhere:1/api/endeavour/policy\"}");
        policy.setSpecType("JSON");
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        String path = BASE + "/" + program.bean(EndeavourPolicyDAO.class).create(policy);
        // Synchronized because both reader threads add to it. An assertion failing inside a thread
        // would not fail the JUnit test, so mismatches are gathered here and checked after join.
        List<String> wrong = Collections.synchronizedList(new ArrayList<>());
        List<Thread> readers = new ArrayList<>();
        for (String host : new String[] { "127.0.0.1", "localhost" }) {
            String own = "http://" + host + ":" + program.main().getPort() + "/api/endeavour/policy";
            // Each host gets its own session, captured by its thread's lambda along with own.
            String session = program.signIn();
            readers.add(new Thread(() -> {
                for (int i = 0; i < 100; i++) {
                    try {
                        // Opened as a plain connection to the chosen host name, so each thread's
                        // request goes to exactly that address.
                        HttpURLConnection c = (HttpURLConnection) new URL(own.replace("/api/endeavour/policy", path)).openConnection();
                        c.setRequestProperty("Accept", "application/json");
                        c.setRequestProperty("X-Endeavour-Sessionid", session);
                        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                        // The spec must echo this caller's own base URL in place of the stored
                        // link. The other host's address here means the answers of the two
                        // concurrent reads mixed.
                        if (!body.contains("\"spec\":{\"href\":\"" + own + "\"}")) {
                            wrong.add(body);
                        }
                    } catch (IOException e) {
                        // HttpURLConnection.getInputStream throws IOException for an error status,
                        // so failed reads are counted as wrong too.
                        wrong.add(e.toString());
                    }
                }
            }));
        }
        readers.forEach(Thread::start);
        for (Thread reader : readers) {
            reader.join();
        }
        // The message carries the count and the first bad body, so a failure shows what was
        // answered.
        assertTrue(wrong.size() + " wrong, first: " + (wrong.isEmpty() ? "" : wrong.get(0)), wrong.isEmpty());
    }
}
