/*
 * Feeds volumes into the catalog index through the CatalogIndexer bean and queries them over the
 * search API. Queries use JSON filters passed URL-encoded in the query string. store indexes maps
 * as volume documents of one provider. filter builds a filter array that always starts with a
 * clause for that provider. search asserts 200 and parses the page, and names reads each result's
 * summary name. Ids and names carry RUN, so hit counts see only the entries made in this run.
 */
package com.melrotra.dp.xsb.api.endeavour.search.controller;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.index.CatalogIndexer;
import com.melrotra.dp.xsb.start.Program;

/**
 * Search over the index through /api/endeavour/search: the hits pass the security filter of the
 * "netapp" catalog provider the search asks for.
 */
public class SearchControllerTest {

    @ClassRule
    public static final Program program = new Program();

    /**
     * location is /svm1/ followed by the id, which the delete test uses to pick out exactly one
     * entry.
     */
    private static Map<String, Object> volume(String id, String name) {
        Map<String, Object> volume = new HashMap<>();
        volume.put("id", id);
        volume.put("name", name);
        volume.put("location", "/svm1/" + id);
        volume.put("catalogTime", 7L);
        return volume;
    }

    /**
     * The varargs are copied into a mutable ArrayList<Object>, the list form passed to
     * indexCatalog.
     */
    private static void store(Map<String, Object>... volumes) {
        program.bean(CatalogIndexer.class).indexCatalog("netapp", "volume", new ArrayList<Object>(Arrays.asList(volumes)));
    }

    /**
     * Arguments come as property and value pairs, and an odd count reads past the end and throws
     * ArrayIndexOutOfBoundsException. Values go in without JSON escaping, so they must hold no
     * double quote. filter("name", "x") yields the provider clause followed by
     * {"property":"name","op":"=","value":"x"}.
     */
    private static String filter(String... propertyValues) throws Exception {
        StringBuilder json = new StringBuilder("[{\"property\":\"catalogProvider\",\"op\":\"=\",\"value\":\"netapp\"}");
        for (int i = 0; i < propertyValues.length; i += 2) {
            json.append(",{\"property\":\"").append(propertyValues[i]).append("\",\"op\":\"=\",\"value\":\"")
                    .append(propertyValues[i + 1]).append("\"}");
        }
        // Encoded so the brackets, quotes and spaces of the JSON survive as a query parameter.
        return URLEncoder.encode(json.append("]").toString(), StandardCharsets.UTF_8.name());
    }

    private static JsonNode search(String sessionId, String query) throws Exception {
        Program.Response found = program.request("GET", "/api/endeavour/search/?" + query, sessionId, null);
        assertEquals(found.toString(), 200, found.status);
        return new ObjectMapper().readTree(found.body);
    }

    private static List<String> names(JsonNode page) {
        List<String> names = new ArrayList<>();
        for (JsonNode result : page.get("results")) {
            names.add(result.get("summary").get("name").asText());
        }
        return names;
    }

    /** A word of this run only: the index folder outlives the program. */
    private static final String RUN = "r" + System.nanoTime();

    @Test
    public void storedVolumesAreFoundByTextPageByPage() throws Exception {
        store(volume(RUN + "v1", "Finance Q1 " + RUN), volume(RUN + "v2", RUN + " finance archive"),
                volume(RUN + "v3", "FINANCE Q2 " + RUN), volume(RUN + "v4", "Payroll " + RUN));
        String sessionId = program.signIn();

        // The name filter matches by words, ignoring case and order. "finance RUN" hits the three
        // finance names but not Payroll, and pageSize=2 splits those 3 hits into pages of 2 and 1.
        JsonNode first = search(sessionId, "filter=" + filter("documentType", "volume", "name", "finance " + RUN) + "&pageSize=2");
        assertEquals(first.toString(), 3, first.get("hits").asInt());
        List<String> names = names(first);
        assertEquals(first.toString(), 2, names.size());
        // The next page is read with its raw query, so the link's own encoding is sent back
        // unchanged.
        URI next = URI.create(first.get("links").get("nextPage").get("href").asText());
        JsonNode second = search(sessionId, next.getRawQuery());
        assertEquals(second.toString(), 1, second.get("results").size());
        names.addAll(names(second));
        // Natural String order puts uppercase before lowercase: "FINANCE..." < "Finance..." < the
        // name starting with RUN's lowercase r.
        names.sort(null);
        assertEquals(Arrays.asList("FINANCE Q2 " + RUN, "Finance Q1 " + RUN, RUN + " finance archive"), names);

        // both words must match
        assertEquals(1, search(sessionId, "filter=" + filter("name", "q2 finance " + RUN)).get("hits").asInt());
        // A filter that is not JSON is refused as a bad request with 400.
        assertEquals(400, program.request("GET", "/api/endeavour/search/?filter=not+json", sessionId, null).status);
    }

    @Test
    public void deletedEntriesAreGoneAndLaterStoredOnesFound() throws Exception {
        store(volume(RUN + "d1", "Legal docs " + RUN));
        String sessionId = program.signIn();
        // The words are given in the reverse of the stored order, and the entry is still found.
        assertEquals(1, search(sessionId, "filter=" + filter("name", RUN + " legal")).get("hits").asInt());

        // The delete takes the same kind of filter; matching on the location removes only the d1
        // entry.
        Program.Response deleted = program.request("DELETE", "/api/endeavour/search/?filter="
                + filter("location", "/svm1/" + RUN + "d1"), sessionId, null);
        assertEquals(deleted.toString(), 204, deleted.status);
        assertEquals(0, search(sessionId, "filter=" + filter("name", RUN + " legal")).get("hits").asInt());

        // An entry stored after a delete must still be indexed and found, alone, by the same
        // words.
        store(volume(RUN + "d2", "Legal contracts " + RUN));
        JsonNode found = search(sessionId, "filter=" + filter("name", RUN + " legal"));
        assertEquals(found.toString(), 1, found.get("hits").asInt());
        assertEquals(Arrays.asList("Legal contracts " + RUN), names(found));
    }

    @Test
    public void storedVolumeIsFoundWithoutProviderFilter() throws Exception {
        store(volume(RUN + "a1", "Audit " + RUN));
        // Written by hand because filter always adds the provider clause; this search has none.
        String any = URLEncoder.encode("[{\"property\":\"name\",\"op\":\"=\",\"value\":\"audit " + RUN + "\"}]",
                StandardCharsets.UTF_8.name());
        assertEquals(Arrays.asList("Audit " + RUN), names(search(program.signIn(), "filter=" + any)));
    }
}
