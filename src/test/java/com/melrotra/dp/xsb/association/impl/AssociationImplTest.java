/*
 * Exercises the Association and ResourceRelationship beans taken directly from a shared Program,
 * with no HTTP in between. Nodes, relationship names and the links between nodes all go through
 * one add method keyed by ASSOCIATIONOBJECT, and links are removed by a FilterCriteria. RBAC paths
 * are mapped to ids, invalid input is refused with XSB exceptions, and resource relationships are
 * added and removed from either side. The beans keep their data for the whole class, so each test
 * uses its own names and ids.
 */
package com.melrotra.dp.xsb.association.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.association.Association.ASSOCIATIONOBJECT;
import com.melrotra.dp.xsb.association.Node;
import com.melrotra.dp.xsb.association.PathToID;
import com.melrotra.dp.xsb.association.Relationship;
import com.melrotra.dp.xsb.association.RelationshipData;
import com.melrotra.dp.xsb.association.ResourceRelationship;
import com.melrotra.dp.xsb.association.ResourceRelationship.ResourceType;
import com.melrotra.dp.xsb.association.ResourceRelationshipData;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.start.Program;

/** Associations kept in the "Association" catalog and the in-memory resource relationships. */
public class AssociationImplTest {

    @ClassRule
    public static final Program program = new Program();

    private static Node node(String name, String type, String uniqueId) {
        Node node = new Node();
        node.setName(name);
        node.setType(type);
        node.setUniqueid(uniqueId);
        return node;
    }

    @Test
    public void nodesAndTheirRelationshipsAreRecordedReadAndRemoved() {
        Association association = program.bean(Association.class);
        Node vm = (Node) association.add(ASSOCIATIONOBJECT.NODE, node("vm1", "vm", "501"));
        Node ds = (Node) association.add(ASSOCIATIONOBJECT.NODE, node("ds1", "datastore", "77"));
        // add returns the stored node with a primary key built as name-type-uniqueid, so vm1, vm
        // and 501 give vm1-vm-501; links refer to nodes by this key.
        assertEquals("vm1-vm-501", vm.getPrimaryKey());
        Relationship uses = new Relationship();
        uses.setName("USES");
        // The USES relationship name is added before the link that names it in rName.
        association.add(ASSOCIATIONOBJECT.RELATIONSHIP, uses);

        RelationshipData link = new RelationshipData();
        link.setInNode(vm.getPrimaryKey());
        link.setrName("USES");
        link.setRelatedNode(ds.getPrimaryKey());
        association.add(ASSOCIATIONOBJECT.NODERELATIONSHIP, link);
        assertEquals(Collections.singletonList("USES"), association.getRelationshipforNode(vm.getPrimaryKey()));

        FilterCriteria ofVm = new FilterCriteria();
        // The filter matches every link whose inNode is vm1's key, so removing by it leaves the
        // nodes and the USES name in place and only empties vm1's relationship list.
        ofVm.add("inNode", FilterCriteria.FilterOp.EQUAL, new Object[] { vm.getPrimaryKey() });
        association.remove(ASSOCIATIONOBJECT.NODERELATIONSHIP, ofVm);
        assertTrue(association.getRelationshipforNode(vm.getPrimaryKey()).isEmpty());
    }

    @Test
    public void rbacPathsGetOneIdEach() {
        Association association = program.bean(Association.class);
        PathToID first = (PathToID) association.addRBACPathToId("node9", "vol3", "/node9/vol3");
        // Adding the same node and path again returns the same id rather than a new one, while a
        // different path gets its own id.
        PathToID again = (PathToID) association.addRBACPathToId("node9", "vol3", "/node9/vol3");
        PathToID other = (PathToID) association.addRBACPathToId("node9", "vol4", "/node9/vol4");
        assertNotNull(first.getPathID());
        assertEquals(first.getPathID(), again.getPathID());
        assertTrue(!first.getPathID().equals(other.getPathID()));
        try {
            // A path of only whitespace counts as blank and is refused.
            association.addRBACPathToId("node9", "vol5", " ");
            fail("blank path");
        } catch (XSBInvalidParameterException expected) {
        }
    }

    @Test
    public void invalidObjectsAreRefused() {
        Association association = program.bean(Association.class);
        try {
            association.add(ASSOCIATIONOBJECT.NODE, node(" ", "vm", "1"));
            fail("blank name");
        } catch (XSBInvalidParameterException expected) {
        }
        try {
            // Passing a Relationship where a node is expected fails with the broader XSBException
            // rather than the invalid-parameter one.
            association.add(ASSOCIATIONOBJECT.NODE, new Relationship());
            fail("wrong object for a node");
        } catch (XSBException expected) {
        }
    }

    @Test
    public void storageRelationshipsFollowTheirJobSessions() {
        ResourceRelationship relationships = program.bean(ResourceRelationship.class);
        relationships.addRelationship("901", ResourceType.STORAGE_VSNAP, "31", ResourceType.JOB_SESSION);
        relationships.addRelationship("901", ResourceType.STORAGE_VSNAP, "32", ResourceType.JOB_SESSION);
        // The reverse link from session 32 back to 901 is not counted among 901's relationships,
        // which stay at two, both of type JOB_SESSION.
        relationships.addRelationship("32", ResourceType.JOB_SESSION, "901", ResourceType.STORAGE_VSNAP);
        List<ResourceRelationshipData> related = relationships.getRelationship("901", ResourceType.STORAGE_VSNAP);
        assertEquals(2, related.size());
        assertEquals(ResourceType.JOB_SESSION.name(), related.get(0).getResourceType());

        // Removing by related id 31 drops only the 901 to 31 link, leaving 32.
        relationships.removeRelatedRelationship("31", ResourceType.JOB_SESSION);
        related = relationships.getRelationship("901", ResourceType.STORAGE_VSNAP);
        assertEquals(1, related.size());
        assertEquals("32", related.get(0).getResourceId());

        // Removing 901 as a source also clears the reverse link held under session 32, as the next
        // two checks show; an unknown id still gives a non-null list.
        relationships.removeSourceRelationship("901", ResourceType.STORAGE_VSNAP);
        assertTrue(relationships.getRelationship("901", ResourceType.STORAGE_VSNAP).isEmpty());
        assertTrue(relationships.getRelationship("32", ResourceType.JOB_SESSION).isEmpty());
        assertNotNull(relationships.getRelationship("unknown", ResourceType.STORAGE_COS));
    }
}
