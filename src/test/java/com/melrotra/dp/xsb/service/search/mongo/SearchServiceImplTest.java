/*
 * Stores file detail records through FileDetailDAO and searches them through the service from
 * SearchServiceFactory, using a name pattern and a node selection. criteria sets a chunk size of
 * 1, so each match is its own page and the page count equals the match count. The first test
 * covers case-insensitive prefix matching, paging and its bounds, a leading wildcard, and a file
 * stored after earlier searches. The second checks that a null criteria and an empty object type
 * are refused.
 */
package com.melrotra.dp.xsb.service.search.mongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.persistence.dao.FileDetailDAO;
import com.melrotra.dp.xsb.persistence.dto.FileDetailDTO;
import com.melrotra.dp.xsb.persistence.dto.FileSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.FileSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.Selection;
import com.melrotra.dp.xsb.service.search.SearchResultSet;
import com.melrotra.dp.xsb.service.search.SearchService;
import com.melrotra.dp.xsb.service.search.SearchServiceFactory;
import com.melrotra.dp.xsb.start.Program;

/** File search through the program's search service factory over the stored file details. */
public class SearchServiceImplTest {

    @ClassRule
    public static final Program program = new Program();

    /**
     * Every stored file shares the parent path /q1/docs; only the name, the node and the mtime
     * vary.
     */
    private static void store(String name, long nodeId, long mtime) {
        FileDetailDTO file = new FileDetailDTO();
        file.setFileName(name);
        file.setNodeId(nodeId);
        file.setParentPath("/q1/docs");
        file.setMtime(new Date(mtime));
        program.bean(FileDetailDAO.class).create(file);
    }

    private static FileSearchCriteria criteria(String pattern, long nodeId) {
        NodeDTO node = new NodeDTO();
        node.setId(nodeId);
        FileSearchCriteria criteria = new FileSearchCriteria();
        criteria.setMatchesPattern(pattern);
        // The selection limits matches to the given node id, which keeps report-other-node.txt on
        // node 42 out of the results.
        criteria.setSelectionList(Collections.singletonList(new Selection("nodeId", node)));
        criteria.setChunkSize(1);
        return criteria;
    }

    @Test
    public void searchPagesThroughStoredFilesAndSeesLaterOnes() {
        store("Report-2026.TXT", 41L, 1000L);
        store("report-old.txt", 41L, 2000L);
        store("report-other-node.txt", 42L, 3000L);
        store("notes.txt", 41L, 4000L);
        SearchService service = program.bean(SearchServiceFactory.class).getService();
        FileSearchCriteria criteria = criteria("report*", 41L);

        // report* on node 41 matches Report-2026.TXT and report-old.txt but not notes.txt: 2
        // matches with a chunk of 1 gives 2 pages.
        SearchResultSet results = service.executeSearch(criteria);
        assertEquals(2, results.calculatePages());
        assertEquals(2, results.getTotalPageCount());
        List<FileSearchDTO> first = results.nextPage();
        List<FileSearchDTO> second = results.nextPage();
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        // The expected order is also ascending mtime, 1000 before 2000.
        assertEquals(Arrays.asList("Report-2026.TXT", "report-old.txt"),
                Arrays.asList(first.get(0).getFileName(), second.get(0).getFileName()));
        // After two nextPage calls the current page is 1, so pages count from 0 and page 2 lies
        // past the last one.
        assertEquals(1, results.getCurrentPage());
        try {
            results.gotoPage(2);
            fail("page past the end");
        } catch (XSBException expected) {
        }
        results.close();

        // a leading wildcard searches the reversed name
        assertEquals(3, service.executeSearch(criteria("*.txt", 41L)).calculatePages());

        // report-new.txt joins the two earlier report files on node 41, so a fresh search with the
        // same criteria object now gives 3 pages.
        store("report-new.txt", 41L, 5000L);
        assertEquals(3, service.executeSearch(criteria).calculatePages());
    }

    @Test
    public void badRequestsAreRefused() {
        SearchService service = program.bean(SearchServiceFactory.class).getService();
        try {
            // A null criteria must be refused with an XSBException.
            service.executeSearch(null);
            fail("no criteria");
        } catch (XSBException expected) {
        }
        try {
            // An empty object type must raise the narrower XSBInvalidParameterException.
            service.getTotalObjectCount("");
            fail("no object type");
        } catch (XSBInvalidParameterException expected) {
        }
    }
}
