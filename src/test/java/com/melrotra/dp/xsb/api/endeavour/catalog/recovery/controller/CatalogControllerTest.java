/*
 * HTTP test of the recovery catalog. Records are written straight through the "recovery" catalog
 * provider and then read over the REST API. The record helper gives each record a primary key, a
 * name, and a session id equal to its protection time, then stores it. Storing the same key twice
 * yields two versions of one object. Tests check the versions, the per-key links, update, delete
 * and refusals. The catalog-backup test stores backups of several policies and expects the newest
 * protection time among them.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.CatalogBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/**
 * The recovery catalog over HTTP: what the protection jobs record in it (here written through the
 * "recovery" catalog as they write it), read, changed and deleted, and the time of the newest
 * catalog backup.
 */
public class CatalogControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/endeavour/catalog/recovery/";
    private static String session;
    /**
     * Connected once in setup and then used by the record helpers to write records directly,
     * bypassing the HTTP API.
     */
    private static DTOCatalogProvider recovery;

    @BeforeClass
    public static void signIn() {
        session = program.signIn();
        // Obtains the catalog named "recovery" from the factory and connects to it. Both arguments
        // are passed as null.
        recovery = program.bean(CatalogFactory.class).getCatalog("recovery", null).connect(null);
    }

    /**
     * Every call is printed with its response to help diagnose failures.
     */
    private static Response call(String method, String path, String json) throws Exception {
        Response r = program.request(method, BASE + path, session, json);
        System.out.println(method + " " + path + " -> " + r);
        return r;
    }

    /**
     * Generic so that callers get back the same subtype they passed in. The protection time also
     * serves as the session id, so two calls with the same key but different times make two
     * distinct versions.
     */
    private static <T extends DTOProviderBase> T record(T dto, String pk, String name, long protectionTime) {
        dto.setPrimaryKey(pk);
        dto.setName(name);
        dto.setSessionId(protectionTime);
        ProtectionInfo protection = new ProtectionInfo();
        protection.setProtectionTime(protectionTime);
        dto.setProtectionInfo(protection);
        recovery.create(dto);
        return dto;
    }

    private static CatalogBackupInfo catalogBackup(String jobId, String policyName) {
        CatalogBackupInfo backup = new CatalogBackupInfo();
        backup.setJobId(jobId);
        backup.setPolicyName(policyName);
        return backup;
    }

    @Test
    public void theLatestCatalogProtectionTimeIsThatOfTheNewestCatalogBackupOfAnyPolicy() throws Exception {
        // Job 41 has two versions, at 1_700_000_000_000 and 1_700_000_900_000, and job 42 has one
        // at 1_700_000_500_000. The newest across all policies is therefore 1_700_000_900_000.
        record(catalogBackup("41", "Catalog-Gold"), "SystemCatalog_41", "catalog", 1_700_000_000_000L);
        record(catalogBackup("41", "Catalog-Gold"), "SystemCatalog_41", "catalog", 1_700_000_900_000L);
        record(catalogBackup("42", "Catalog-Silver"), "SystemCatalog_42", "catalog", 1_700_000_500_000L);
        // This backup is stored without protection info, so it has no time; the expected answer
        // still comes from the timed backups.
        CatalogBackupInfo unfinished = catalogBackup("43", "Catalog-Bronze");
        unfinished.setPrimaryKey("SystemCatalog_43");
        recovery.create(unfinished);

        Response latest = call("GET", "latestcatalogprotectiontime", null);
        assertEquals(latest.toString(), 200, latest.status);
        assertTrue(latest.body, latest.body.contains("\"latestCatalogProtectionTime\":1700000900000"));
        // The response links to itself under the recovery catalog path.
        assertTrue(latest.body, latest.body.contains("/api/endeavour/catalog/recovery/latestcatalogprotectiontime\""));
    }

    @Test
    public void readsAnObjectThroughItsListingLinkAndItsKeyThenUpdatesAndDeletesIt() throws Exception {
        record(new ProtectionTaskInfo(), "task-9", "task 9", 1_600_000_000_000L);
        record(new ProtectionTaskInfo(), "task-9", "task 9", 1_600_000_100_000L);
        Response types = call("GET", "?embed=(children)", null);
        assertTrue(types.body, types.body.contains("/recovery/taskinfo\""));

        Response list = call("GET", "taskinfo?embed=(children(properties))", null);
        // The two versions of task-9 are listed as a single object, so the total is 1.
        assertTrue(list.body, list.body.contains("\"total\":1"));
        // In (?s) mode "." also matches newlines, and the lazy ".*?" takes the first id after
        // "children". If nothing matches, replaceAll returns the whole body and the following
        // assertions fail.
        String id = list.body.replaceAll("(?s).*\"children\":\\[.*?\"id\":\"([0-9a-f]{24})\".*", "$1");
        // The listing's links use the loopback address and the port of the running program.
        assertTrue(list.body, list.body.contains("\"href\":\"http://127.0.0.1:" + program.main().getPort() + BASE + "taskinfo/" + id + "\""));
        Response read = call("GET", "taskinfo/" + id, null);
        assertEquals(read.toString(), 200, read.status);
        // The read returns the newer of the two versions, the one stored at 1_600_000_100_000.
        assertTrue(read.body, read.body.contains("\"catalogTime\":1600000100000"));
        assertEquals(200, call("GET", "taskinfo/pk.task-9", null).status);
        Response versions = call("GET", "taskinfo/pk.task-9/versions", null);
        // Splitting on the key and subtracting one counts its occurrences. Two versions give three
        // pieces, hence 2.
        assertEquals(2, versions.body.split("\"catalogTime\":").length - 1);
        assertEquals(200, call("GET", "taskinfo/pk.task-9/recoverypoint", null).status);

        Response updated = call("PUT", "taskinfo/" + id, "{\"jobName\":\"renamed\"}");
        assertEquals(updated.toString(), 200, updated.status);
        assertTrue(updated.body, updated.body.contains("\"jobName\":\"renamed\""));
        // After a successful delete (204), reading the same id gives 404.
        assertEquals(204, call("DELETE", "taskinfo/" + id, null).status);
        assertEquals(404, call("GET", "taskinfo/" + id, null).status);
    }

    @Test
    public void refusesUnknownTypesKeysAndIdsAndCreatingObjects() throws Exception {
        assertEquals(404, call("GET", "nosuchtype", null).status);
        assertEquals(404, call("GET", "taskinfo/pk.nothing", null).status);
        assertEquals(404, call("PUT", "taskinfo/0123456789abcdef01234567", "{\"jobName\":\"x\"}").status);
        // Creating objects through the create action is not implemented, so the request gets 501.
        assertEquals(501, call("POST", "taskinfo?action=create", "{}").status);
    }
}
