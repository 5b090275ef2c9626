/*
 * HTTP test of the system catalog with one program and session for the class. It lists the object
 * types, reads the schema type, and posts schemas with and without their required fields. It also
 * applies storage profiles through the applySLAPolicies action, reads back the profile names
 * stored on the catalog, and checks that other actions and malformed bodies are refused.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/**
 * The system catalog over HTTP: its object types, the storage profiles applied to it and their
 * refusals.
 */
public class CatalogControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/endeavour/catalog/system/";
    private static String session;

    @BeforeClass
    public static void signIn() {
        session = program.signIn();
    }

    /**
     * Prints every call with its response for diagnosis.
     */
    private static Response call(String method, String path, String json) throws Exception {
        Response r = program.request(method, BASE + path, session, json);
        System.out.println(method + " " + path + " -> " + r);
        return r;
    }

    @Test
    public void listsObjectTypesAndKeepsTheStorageProfilesAppliedToIt() throws Exception {
        Response types = call("GET", "?embed=(children)", null);
        assertEquals(types.toString(), 200, types.status);
        assertTrue(types.body, types.body.contains("/system/schema\""));
        assertEquals(200, call("GET", "schema", null).status);

        // Applies one profile with id "1" and name "Gold"; the request is answered 201.
        Response applied = call("POST", "?action=applySLAPolicies", "{\"storageProfiles\":[{\"id\":\"1\",\"name\":\"Gold\"}]}");
        assertEquals(applied.toString(), 201, applied.status);
        Response read = call("GET", "", null);
        // Reading the catalog shows the applied profiles as a list of names only, here ["Gold"].
        assertTrue(read.body, read.body.contains("\"storageProfiles\":[\"Gold\"]"));
    }

    @Test
    public void refusesASchemaMissingRequiredFieldsAndStoresACompleteOne() throws Exception {
        // This schema lacks version and jsonSchema; the test accepts any status of 400 or above.
        Response partial = call("POST", "schema", "{\"name\":\"partial\",\"catalogName\":\"system\",\"objectName\":\"o1\"}");
        assertTrue(partial.toString(), partial.status >= 400);
        assertEquals(201, call("POST", "schema", "{\"name\":\"complete\",\"catalogName\":\"system\",\"objectName\":\"o1\","
                + "\"version\":\"1\",\"jsonSchema\":\"{}\"}").status);
    }

    @Test
    public void refusesAnotherActionAndABodyThatIsNoProfileList() throws Exception {
        // An unknown apply action gets 501 even when its body is well formed.
        assertEquals(501, call("POST", "?action=applyOther", "{\"storageProfiles\":[]}").status);
        // A JSON array where an object with storageProfiles is expected gets 400.
        assertEquals(400, call("POST", "?action=applySLAPolicies", "[1,2]").status);
    }
}
