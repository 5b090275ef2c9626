/*
 * Lists FlexClone volumes on the session's host by querying volume-list-info filtered by node
 * name. Each returned volume with at least one clone-parent child becomes a NetappFlexClone. The
 * clone takes the volume's name and containing aggregate, plus the parent volume and parent
 * snapshot of the first clone-parent entry. Volumes without clone-parent children are skipped, and
 * a null query result yields an empty array.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.type.NetappFlexClone;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetappFlexClones
{
    private NetappSessionImpl session = null;
    private NetappProvCtx ctx = null;
    
    public NetappFlexClones(final NetappProvCtx ctx) {
        this.ctx = ctx;
        // The session is taken from the context once. It must be a NetappSessionImpl or the cast
        // throws.
        this.session = (NetappSessionImpl)this.ctx.getSession();
    }
    
    public NetappFlexClone[] getFlexClones() {
        final List<NetappFlexClone> clones = new ArrayList<NetappFlexClone>();
        final String nodeName = this.session.getHostName();
        final List<NetappXMLResultSet> resultSet = this.getFlexCloneFromServer(nodeName);
        int i = 0;
        for (final NetappXMLResultSet result : resultSet) {
            final List<NetappXMLResultSet> children = result.getChildren("clone-parent");
            // A null or empty clone-parent list means the volume is not a clone. When there are
            // several entries, only the first is read.
            if (children != null) {
                if (children.size() <= 0) {
                    continue;
                }
                final NetappFlexClone clone = new NetappFlexClone();
                clone.setName(result.getValueAsString("name"));
                // The volume name fills both the name and the flex-clone name.
                clone.setFlexCloneName(result.getValueAsString("name"));
                clone.setContainAggr(result.getValueAsString("containing-aggregate"));
                clone.setParentVolume(children.get(0).getValueAsString("parent-volume-name"));
                clone.setParentSnapshot(children.get(0).getValueAsString("parent-snapshot-name"));
                clones.add(clone);
                
            }
        }
        return clones.toArray(new NetappFlexClone[clones.size()]);
    }
    
    /**
     * Returns the volumes child list of the reply, or an empty list when the query returns null,
     * so callers never see a null reply.
     */
    private List<NetappXMLResultSet> getFlexCloneFromServer(final String nodeName) {
        final Map<String, Object> mapObject = new HashMap<String, Object>();
        mapObject.put("node-name", nodeName);
        final NetappXMLResultSet resultSet = this.session.queryForXMLResult("volume-list-info", mapObject);
        if (resultSet != null) {
            return resultSet.getChildren("volumes");
        }
        return new ArrayList<NetappXMLResultSet>();
    }
}
