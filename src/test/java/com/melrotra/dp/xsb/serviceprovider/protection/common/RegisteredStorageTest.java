package com.melrotra.dp.xsb.serviceprovider.protection.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;
import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.util.StorageCache;
import com.melrotra.dp.xsb.service.jobmanager.context.JobsessionContextImpl;
import com.melrotra.dp.xsb.service.jobmanager.context.TaskContextImpl;
import com.melrotra.dp.xsb.start.Program;

/**
 * The storage sessions that protection and cleanup open list the NetApp systems registered in the
 * program; a system that cannot be reached fails as a connection error, which the server loader
 * keeps for the lookups of that server.
 */
public class RegisteredStorageTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void sessionsListTheRegisteredNetappSystemsAndFailToReachAnUnreachableOne() {
        NetappDTO netapp = new NetappDTO();
        netapp.setNetappName("filer1");
        netapp.setHostAddress("127.0.0.1");
        netapp.setPortNumber(1);
        netapp.setSSLConnection(false);
        netapp.setUser(new ObjWithHref("http://localhost:8082/api/identity/user/1"));
        Long id = (Long) program.bean(NetappDAO.class).create(netapp);

        StorageSession session = program.bean(StorageSessionFactory.class).getStorageSession(null);
        try {
            List<Storage> netapps = session.getStorages(new StorageServerLoaderFilter(Collections.singletonList("netapp")));
            assertEquals(1, netapps.size());
            assertEquals(id.toString(), netapps.get(0).getStorageId());
            assertEquals("127.0.0.1", netapps.get(0).getHostAddress());
            assertTrue(session.getStorages(new StorageServerLoaderFilter(Collections.singletonList("vsnap"))).isEmpty());
            try {
                session.getStorageServer("4711", null);
                fail("an unregistered storage has no server");
            } catch (StorageNotFoundException e) {
                // expected
            }
            try {
                session.getStorageServer(id.toString(), null);
                fail("the registered system cannot be reached");
            } catch (StorageConnectionException e) {
                // expected
            }
        } finally {
            session.close();
        }
    }

    /**
     * A job's cleanup inits the job's loader, looks up servers, takes the job's cache twice and
     * closes once; the close releases the loader and its cache, so the next run starts afresh.
     */
    @Test
    public void closingAJobAfterItsLookupsReleasesItsLoaderAndCache() {
        JobsessionContextImpl jobsession = new JobsessionContextImpl();
        jobsession.setJobId("4713");
        jobsession.setSessionId(1L);
        TaskContextImpl task = new TaskContextImpl();
        task.setJobsessionContext(jobsession);
        JobStorageServerLoader loader = program.bean(JobStorageServerLoader.class);

        loader.init(task);
        loader.getAllStorageServerOfType(task, "netapp");
        StorageCache cache = loader.getJobStorageCache(task);
        loader.getJobStorageCache(task);
        loader.close(task);
        try {
            assertNotSame(cache, loader.getJobStorageCache(task));
        } finally {
            loader.close(task);
        }
    }

    /**
     * The cleanup of a service's policy takes, of its jobs' expired sessions without a catalog,
     * only those the service ran.
     */
    @Test
    public void expiredSessionsWithoutCatalogAreOnlyThoseOfTheGivenService() {
        String netapp = "com.melrotra.dp.xsb.serviceprovider.protection.netapp";
        Long own = addExpiredSession(4714001L, netapp);
        addExpiredSession(4714002L, "com.melrotra.dp.xsb.serviceprovider.protection.hypervisor");
        assertEquals(Collections.singletonList(own),
                program.bean(JobSessionUtility.class).getExpiredJobSession(netapp, Collections.singleton("4714")));
    }

    static Long addExpiredSession(Long sessionId, String serviceId) {
        JobsessionDTO session = new JobsessionDTO();
        session.setJobId("4714");
        session.setSessionId(sessionId);
        session.setTaskId(0L);
        session.setServiceId(serviceId);
        session.setExpirationTime(System.currentTimeMillis() - 60000L);
        return program.bean(JobsessionDAO.class).addJobsession(session).getSessionId();
    }

    /** A server loader whose load never ran (or failed) gives empty maps and closes without error. */
    @Test
    public void aLoaderThatNeverLoadedGivesEmptyMapsAndCloses() {
        StorageServerLoader loader = program.bean(StorageServerLoader.class);
        assertTrue(loader.getAllStorageServersForType(null, Collections.singletonList("netapp")).isEmpty());
        assertTrue(loader.getAllStorageServersOnSiteForTypes(null, "1", Collections.singletonList("netapp")).isEmpty());
        loader.closeStorageServerLoader(null);
    }
}
