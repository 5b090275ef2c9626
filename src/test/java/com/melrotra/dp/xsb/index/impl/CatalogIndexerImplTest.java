/*
 * Indexes NetApp volume maps through CatalogIndexer and finds them with LuceneTemplate searches
 * that AND field-equality terms for provider netapp and return at most ten documents. Job sessions
 * added through JobsessionDAO go through indexAll, and the index status written back shows whether
 * a session was skipped or indexed. The last test shows index rejecting a uri outside the catalog.
 */
package com.melrotra.dp.xsb.index.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.index.CatalogIndexer;
import com.melrotra.dp.xsb.lucene.FieldType;
import com.melrotra.dp.xsb.lucene.LuceneTemplate;
import com.melrotra.dp.xsb.lucene.MatchedDocument;
import com.melrotra.dp.xsb.lucene.SearchCriteria;
import com.melrotra.dp.xsb.lucene.XSBFieldQuery;
import com.melrotra.dp.xsb.lucene.XSBLogicQuery;
import com.melrotra.dp.xsb.lucene.XSBQuery;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.start.Program;

/** The search index of catalog objects, built with the mapping of the index config file. */
public class CatalogIndexerImplTest {

    @ClassRule
    public static final Program program = new Program();

    /**
     * One equality term on a field, with the field type deciding how the value is compared.
     */
    private static XSBFieldQuery field(String name, FieldType type, Object value) {
        XSBFieldQuery q = new XSBFieldQuery();
        q.setField(name);
        q.setType(type);
        q.setOp(XSBFieldQuery.FieldOperator.EQUAL);
        q.setValue(value);
        return q;
    }

    /**
     * All terms must match, and the result holds at most ten documents.
     */
    private static List<MatchedDocument> search(XSBQuery... terms) {
        XSBLogicQuery and = new XSBLogicQuery();
        and.setOp(XSBLogicQuery.LogicOperator.AND);
        and.setTerms(Arrays.asList(terms));
        SearchCriteria criteria = new SearchCriteria();
        criteria.setProvider("netapp");
        criteria.setQuery(and);
        criteria.setDocCount(10);
        return program.bean(LuceneTemplate.class).search(criteria).getResultSet();
    }

    /**
     * Object maps in the form the indexer is given; name and location are built from the id, so
     * each id gives distinct values.
     */
    private static Map<String, Object> volume(String id, long catalogTime) {
        Map<String, Object> volume = new HashMap<String, Object>();
        volume.put("id", id);
        volume.put("name", "Finance " + id);
        volume.put("location", "/svm1/" + id);
        volume.put("catalogTime", catalogTime);
        return volume;
    }

    @Test
    public void indexedObjectsAreFoundReplacedAndDeleted() {
        // nanoTime gives an id that differs between runs; the counts below rely on no other
        // document having this location.
        String id = "vol" + System.nanoTime();
        CatalogIndexer indexer = program.bean(CatalogIndexer.class);
        indexer.indexCatalog("netapp", "volume", new ArrayList<Object>(Collections.singletonList(volume(id, 5L))));

        // The name is a TEXT field searched in another case than the stored "Finance vol…", and
        // the match shows the comparison ignores case; location is a STRING field searched exactly
        // as stored.
        List<MatchedDocument> found = search(field("name", FieldType.TEXT, "finance " + id.toUpperCase()),
                field("location", FieldType.STRING, "/svm1/" + id));
        assertEquals(1, found.size());
        assertEquals("Finance " + id, found.get(0).getData().get("name"));
        // documentType comes from the type passed to indexCatalog.
        assertEquals("volume", found.get(0).getData().get("documentType"));

        // Indexing the same id again with catalogTime 6 replaces the document: the location search
        // still finds one, now carrying 6.
        indexer.indexCatalog("netapp", "volume", new ArrayList<Object>(Collections.singletonList(volume(id, 6L))));
        found = search(field("location", FieldType.STRING, "/svm1/" + id));
        assertEquals(1, found.size());
        assertEquals(6L, ((Number) found.get(0).getData().get("catalogTime")).longValue());
        assertEquals(1, search(field("location", FieldType.STRING, "/svm1/" + id),
                field("catalogTime", FieldType.LONG, 6L)).size());

        // No provider is set on the delete criteria; only the location term picks the document.
        SearchCriteria delete = new SearchCriteria();
        delete.setQuery(field("location", FieldType.STRING, "/svm1/" + id));
        program.bean(LuceneTemplate.class).delete(delete);
        assertEquals(0, search(field("location", FieldType.STRING, "/svm1/" + id)).size());
    }

    @Test
    public void finishedSessionWithoutCatalogPolicyIsSkipped() {
        JobsessionDAO sessions = program.bean(JobsessionDAO.class);
        JobsessionDTO session = new JobsessionDTO();
        // Session id and start both come from the clock; the +1 in the next test keeps the ids
        // apart if both run in the same millisecond.
        long sessionId = System.currentTimeMillis();
        session.setSessionId(sessionId);
        session.setTaskId(0L);
        session.setJobId("1");
        session.setStart(sessionId);
        session.setStatus(XSBStatus.COMPLETED.name());
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        // A finished session whose policy snapshot has the report service id must be marked
        // SKIPPED by indexAll.
        policy.setServiceId("serviceprovider.report");
        session.setPolicySnapshot(policy);
        sessions.addJobsession(session);

        program.bean(CatalogIndexer.class).indexAll();
        assertEquals(XSBStatus.SKIPPED.name(), sessions.getJobsession(sessionId).getIndexStatus());
    }

    @Test
    public void abortedSessionKeepsItsEndWhenIndexed() {
        JobsessionDAO sessions = program.bean(JobsessionDAO.class);
        JobsessionDTO session = new JobsessionDTO();
        long sessionId = System.currentTimeMillis() + 1;
        session.setSessionId(sessionId);
        session.setTaskId(0L);
        session.setJobId("1");
        session.setStart(sessionId);
        session.setEnd(sessionId + 1000);
        // An ABORTED session with a catalog service id must still be indexed (status COMPLETED)
        // and keep its end time, 1000 ms after its start here.
        session.setStatus(XSBStatus.ABORTED.name());
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setServiceId("serviceprovider.catalog.storage");
        session.setPolicySnapshot(policy);
        sessions.addJobsession(session);

        program.bean(CatalogIndexer.class).indexAll();
        JobsessionDTO indexed = sessions.getJobsession(sessionId);
        assertEquals(XSBStatus.COMPLETED.name(), indexed.getIndexStatus());
        assertEquals(Long.valueOf(sessionId + 1000), indexed.getEnd());
    }

    @Test
    public void onlyCatalogUrisAreIndexed() {
        try {
            // A job uri is not a catalog uri, so index must throw IllegalArgumentException;
            // reaching fail means it did not.
            program.bean(LuceneTemplate.class).index("api/endeavour/job/1", Collections.emptyList());
            fail("not a catalog uri");
        } catch (IllegalArgumentException expected) {
        }
    }
}
