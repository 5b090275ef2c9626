package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import static org.junit.Assert.assertTrue;


import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.start.Program;

/** The NetApp file catalog job, run by the jobs part from a file catalog policy. */
public class NetappfileJobTest {

    @ClassRule
    public static final Program program = new Program();

    /** Stored as PolicyStore.create stores it (see JobControllerTest). */
    private static Long catalogPolicy(String name, String spec) {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName(name);
        policy.setType("catalog");
        policy.setServiceId(NetappfileServiceProviderConstants.POLICY_TYPE);
        policy.setSpecStr(spec);
        policy.setSpecType("JSON");
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        return (Long) program.bean(EndeavourPolicyDAO.class).create(policy);
    }

    /**
     * The job starts from HTTP, its Resolve task looks its source volume up in the NetApp API, which does not
     * know it, so the volume is skipped, no volume is catalogued, and the session ends completed.
     */
    @Test
    public void aFileCatalogJobResolvesItsSourcesAndSkipsAVolumeTheNetappApiDoesNotKnow() throws Exception {
        String session = program.signIn();
        String netapp = "http://127.0.0.1:" + program.main().getPort() + "/api/netapp/";
        Long policy = catalogPolicy("filecat", "{\"source\":[{\"href\":\"" + netapp + "1/volume/vol9\",\"id\":\"vol9\","
                + "\"resourceType\":\"volume\",\"include\":true}],\"option\":{\"retention\":\"3\"}}");
        String ran = program.runJob(session, "filecat", policy, "COMPLETED|PARTIAL|FAILED");
        assertTrue(ran, ran.contains("\"serviceId\":\"" + NetappfileServiceProviderConstants.POLICY_TYPE + "\""));
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\"") && ran.contains("\"numTasks\":1"));
        assertTrue(ran, ran.contains("\"type\":\"Resolve\",\"status\":\"COMPLETED\""));
    }
}
