package com.melrotra.dp.xsb.api.endeavour.search.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.api.endeavour.search.domain.SearchCriteriaParser;
import com.melrotra.dp.xsb.lucene.FieldSelector;
import com.melrotra.dp.xsb.lucene.LuceneTemplate;
import com.melrotra.dp.xsb.lucene.SearchCriteria;
import com.melrotra.dp.xsb.lucene.XSBLogicQuery;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.start.Program;

/** Search over the index through /api/endeavour/search. */
public class SearchControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static Map<String, Object> file(String id, String name) {
        Map<String, Object> file = new HashMap<>();
        file.put("id", id);
        file.put("name", name);
        return file;
    }

    private static Program.Response search(String sessionId, String filter) throws Exception {
        return program.request("GET", "/api/endeavour/search/?filter="
                + URLEncoder.encode(filter, StandardCharsets.UTF_8.name()), sessionId, null);
    }

    @Test
    public void searchKeepsFilesOfACatalogWithoutProviderHidden() throws Exception {
        FieldSelector name = new FieldSelector();
        name.setName("name");
        name.setType("STRING");
        name.setStore(true);
        List<Object> files = Arrays.asList(file("f1", "report.txt"), file("f2", "notes.txt"));
        program.bean(LuceneTemplate.class).index("filecatalog", "file", Collections.singletonList(name), files);
        String sessionId = program.signIn();

        Program.Response found = search(sessionId,
                "[{\"property\":\"catalogProvider\",\"op\":\"=\",\"value\":\"filecatalog\"},"
                        + "{\"property\":\"name\",\"op\":\"=\",\"value\":\"report.txt\"}]");
        assertEquals(found.toString(), 200, found.status);
        // the index holds the file, but no catalog provider serves "filecatalog" here, so its
        // security filter lets none through
        assertTrue(found.body, found.body.contains("\"hits\":0"));
        SearchCriteria criteria = new SearchCriteria();
        criteria.setQuery(program.bean(SearchCriteriaParser.class).toQuery(new FilterWithOp[] {
                new FilterWithOp("catalogProvider", "=", "filecatalog"), new FilterWithOp("name", "=", "report.txt") },
                XSBLogicQuery.LogicOperator.AND));
        criteria.setDocCount(10);
        assertEquals(1, program.bean(LuceneTemplate.class).searchFileIndex(criteria, 0).getHits());

        assertEquals(400, search(sessionId, "not json").status);
    }
}
