/*
 * Builds a tree of resources keyed by type and id, where each node records whether pools include
 * or exclude it, then prunes redundant rules and lists the ones that remain. Callers grow the tree
 * with addNode, mark nodes with setResource, call collapse on the root, and then call
 * computeIncludeAndExcludeEntities. Only collapse sets the collapsed flags that the last step
 * reads. Nodes never given a resource stay ANCESTOR and only carry structure.
 */
package com.melrotra.dp.xsb.service.commons.security;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dto.PoolEntityDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceTreeNode {

    private final static Logger logger = LoggerFactory.getLogger(ResourceTreeNode.class);

    /**
     * ANCESTOR is the default for nodes that only hold children; setResource moves a node to
     * INCLUDED or EXCLUDED and never back to ANCESTOR.
     */
    private static enum NodeType {
        ANCESTOR, INCLUDED, EXCLUDED
    }

    private List<ResourceTreeNode> children = new ArrayList<>();

    private String resType;
    private String resId;
    private PoolEntityDTO resource = null;
    /**
     * Every pool that called setResource on this node, whatever type resulted; collapseNode
     * compares these sets between a parent and its children.
     */
    private Set<String> poolIds = new HashSet<>();

    private NodeType nodeType = NodeType.ANCESTOR;

    private boolean collapsed = false;

    public ResourceTreeNode(String resType, String resId) {
        this.resType = resType;
        this.resId = resId;
    }

    private boolean isTypeInclude() {
        return nodeType == NodeType.INCLUDED;
    }

    private boolean isTypeExclude() {
        return nodeType == NodeType.EXCLUDED;
    }

    /**
     * ANCESTOR nodes are never collapsed, so the output walk still passes through them to reach
     * their descendants.
     */
    public void markCollapsed() {
        if (nodeType != NodeType.ANCESTOR) {
            collapsed = true;
        }
    }

    public void setResource(PoolEntityDTO resource, String poolId) {
        // Include wins over exclude. If pool A excludes and pool B includes the same node, it ends
        // up INCLUDED and stays so. The stored resource is replaced by the latest one of the
        // resulting type.
        NodeType _nodeType = resource.isInclude() ? NodeType.INCLUDED : NodeType.EXCLUDED;
        switch (nodeType) {
        case ANCESTOR:
            nodeType = _nodeType;
            break;
        case EXCLUDED:
            if (_nodeType == NodeType.INCLUDED) {
                nodeType = _nodeType;
            }
            break;
        case INCLUDED:
            break;
        default:
            throw new XSBException("Unknown node type " + nodeType);
        }

        if (nodeType == _nodeType) {
            this.resource = resource;
        }
        // The pool is recorded even when its rule lost to an earlier include.
        poolIds.add(poolId);
    }

    public ResourceTreeNode getChildEntity(String type, String id) {
        for (ResourceTreeNode child : children) {
            if (child.resType.equals(type) && child.resId.equals(id)) {
                return child;
            }
        }

        return null;
    }

    /**
     * Only looks at this node and its direct children, so a deeper path is built by calling
     * addNode on each returned node in turn. An existing match is reused rather than duplicated.
     */
    public ResourceTreeNode addNode(String type, String id) {
        if (resType.equals(type) && resId.equals(id)) {
            return this;
        }

        ResourceTreeNode child = getChildEntity(type, id);

        if (child == null) {
            logger.debug("child is not present, creating...");
            child = new ResourceTreeNode(type, id);
            children.add(child);
        }

        return child;
    }

    private List<List<ResourceTreeNode>> getIncludeAndExcludeChildren() {
        List<ResourceTreeNode> includeChildren = new ArrayList<>();
        List<ResourceTreeNode> excludeChildren = new ArrayList<>();

        for (ResourceTreeNode child : children) {
            if (child.nodeType == NodeType.INCLUDED) {
                includeChildren.add(child);
                continue;
            }

            if (child.nodeType == NodeType.EXCLUDED) {
                excludeChildren.add(child);
            }
        }

        // Index 0 holds the included children and index 1 the excluded ones; ANCESTOR children are
        // in neither list.
        return Arrays.asList(includeChildren, excludeChildren);
    }

    /**
     * Post-order: children are collapsed before this node judges them, and a leaf returns at once.
     */
    public void collapse() {
        if (children.isEmpty()) {
            return;
        }

        for (ResourceTreeNode child : children) {
            child.collapse();
        }

        collapseNode();
    }

    private void collapseNode() {
        List<List<ResourceTreeNode>> includeAndExcludeChildren = getIncludeAndExcludeChildren();
        List<ResourceTreeNode> includeChildren = includeAndExcludeChildren.get(0);
        List<ResourceTreeNode> excludeChildren = includeAndExcludeChildren.get(1);

        // && binds before ||. When no child has the opposite rule, the children are redundant
        // under this node, for example an INCLUDED node whose children are INCLUDED or ANCESTOR.
        // An ANCESTOR node matches neither side.
        if (isTypeInclude() && excludeChildren.isEmpty() || isTypeExclude() && includeChildren.isEmpty()) {
            for (ResourceTreeNode child : children) {
                child.markCollapsed();
            }
            return;
        }

        // An excluded child whose pools are a strict subset of this included node's pools is
        // dropped. With parent pools {A,B} and child {A}, the child is collapsed; with child {A,B}
        // the sizes are equal and it stays.
        if (isTypeInclude() && poolIds.size() > 1) {
            for (ResourceTreeNode child : excludeChildren) {
                if (poolIds.containsAll(child.poolIds) && poolIds.size() > child.poolIds.size()) {
                    child.markCollapsed();
                }
            }
            return;
        }
    }

    @Override
    public String toString() {
        return resType + ":" + resId + ":" + nodeType;
    }

    /**
     * Pre-order, appending to the caller's list: a node's resource comes before its descendants',
     * and a collapsed node hides its whole subtree.
     */
    public void computeIncludeAndExcludeEntities(List<PoolEntityDTO> entities) {
        if (collapsed) {
            return;
        }

        if (nodeType != NodeType.ANCESTOR) {
            entities.add(resource);
        }

        for (ResourceTreeNode child : children) {
            child.computeIncludeAndExcludeEntities(entities);
        }
    }
}
