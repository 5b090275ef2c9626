package com.melrotra.dp.xsb.serviceprovider.protection.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;
import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;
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
}
