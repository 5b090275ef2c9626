/*
 * Creates a node and two replicas, one named after the node's id and one with a name no node
 * created here has, then runs the NetApp purge from the factory with the orphaned-relationship
 * parameter on, and checks that only the first replica is left.
 */
package com.melrotra.dp.xsb.executor.purge.netapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.executor.purge.PurgeExecutorFactory;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.ReplicaDAO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.ReplicaDTO;
import com.melrotra.dp.xsb.start.Program;

/** The NetApp purge on the catalog records, as the purge executor factory hands it out. */
public class NetAppPurgeExecutorTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void purgingOrphanedRelationshipsDeletesReplicasOfNoNode() {
        NodeDTO node = new NodeDTO();
        node.setNodeName("filer1");
        Object nodeId = program.bean(NodeDAO.class).create(node);
        ReplicaDAO replicas = program.bean(ReplicaDAO.class);
        for (String name : new String[] { nodeId.toString(), "424242" }) {
            ReplicaDTO replica = new ReplicaDTO();
            replica.setReplicaName(name);
            replicas.create(replica);
        }
        JobParameters params = new JobParameters();
        params.setParameter(JobParameters.PARAM_PURGE_ORPHANED_RELATIONSHIPS, Boolean.TRUE);

        // The purge must return an empty list for this data.
        assertTrue(program.bean(PurgeExecutorFactory.class).getPurgeExecutor("netapp").purge(params).isEmpty());
        List<String> left = new ArrayList<>();
        replicas.listAll().forEach(r -> left.add(r.getReplicaName()));
        // The whole replica list must equal that one name, so the store shared by this class holds
        // no other replica.
        assertEquals(List.of(nodeId.toString()), left);
    }
}
