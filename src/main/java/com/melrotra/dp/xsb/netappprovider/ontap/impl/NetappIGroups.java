/*
 * Lists and changes initiator groups for the name and vserver held in the provisioning context.
 * Listing on a cluster pages through igroup-get-iter with an optional vserver and name query,
 * reading and writing the paging tag in the context. Other sessions make one igroup-list-info call
 * filtered by name. Each change makes a single igroup request keyed by the context name through
 * queryForXMLResultwithThrow and returns true once that call returns. Vserver and name are copied
 * at construction, while count and tag are read from the context on every listing.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetappIGroups
{
    private NetappSessionImpl session;
    private NetappProvCtx ctx;
    private String vserver;
    private String name;
    
    public NetappIGroups(final NetappProvCtx provCtx) {
        this.session = (NetappSessionImpl)provCtx.getSession();
        this.ctx = provCtx;
        // Copied once, so later changes to the context's vserver or name do not affect this
        // instance.
        this.vserver = this.ctx.getVserver();
        this.name = this.ctx.getName();
    }
    
    public NetappIGroup[] getIGroups() {
        if (this.session.isCluster()) {
            return this.getClusterIGroups();
        }
        final List<NetappXMLResultSet> xList = this.getIGroupsFromServer();
        // A null query reply yields an empty array rather than null.
        if (xList == null) {
            return new NetappIGroup[0];
        }
        final int iCnt = xList.size();
        final NetappIGroup[] resultArray = new NetappIGroup[iCnt];
        int i = 0;
        for (final NetappXMLResultSet xmlResultObj : xList) {
            resultArray[i++] = this.getNaStorageIGroup(xmlResultObj);
        }
        return resultArray;
    }
    
    public boolean createIGroup(final String groupType, final String osType) {
        final Map<String, Object> mapObject = new HashMap<String, Object>();
        mapObject.put("initiator-group-name", this.name);
        mapObject.put("initiator-group-type", groupType);
        // The os-type parameter is left out when osType is null.
        if (osType != null) {
            mapObject.put("os-type", osType);
        }
        this.session.queryForXMLResultwithThrow("igroup-create", mapObject);
        return true;
    }
    
    public boolean destroyIGroup(final boolean force) {
        final Map<String, Object> mapObject = new HashMap<String, Object>();
        mapObject.put("initiator-group-name", this.name);
        // The flag is sent as the text "true" or "false".
        mapObject.put("force", Boolean.toString(force));
        this.session.queryForXMLResultwithThrow("igroup-destroy", mapObject);
        return true;
    }
    
    public boolean updateIGroup(final String attribute, final String value, final boolean force) {
        final Map<String, Object> mapObject = new HashMap<String, Object>();
        mapObject.put("initiator-group-name", this.name);
        mapObject.put("attribute", attribute);
        mapObject.put("value", value);
        mapObject.put("force", Boolean.toString(force));
        this.session.queryForXMLResultwithThrow("igroup-set-attribute", mapObject);
        return true;
    }
    
    public boolean addIGroup(final String initiator, final boolean force) {
        final Map<String, Object> mapObject = new HashMap<String, Object>();
        mapObject.put("initiator-group-name", this.name);
        mapObject.put("initiator", initiator);
        mapObject.put("force", Boolean.toString(force));
        this.session.queryForXMLResultwithThrow("igroup-add", mapObject);
        return true;
    }
    
    public boolean removeIGroup(final String initiator, final boolean force) {
        final Map<String, Object> mapObject = new HashMap<String, Object>();
        mapObject.put("initiator-group-name", this.name);
        mapObject.put("initiator", initiator);
        mapObject.put("force", Boolean.toString(force));
        this.session.queryForXMLResultwithThrow("igroup-remove", mapObject);
        return true;
    }
    
    private NetappIGroup getNaStorageIGroup(final NetappXMLResultSet rs) {
        final NetappIGroup ig = new NetappIGroup();
        ig.setiGroupAluaEnabled(rs.getValueAsBoolean("initiator-group-alua-enabled"));
        ig.setName(rs.getValueAsString("initiator-group-name"));
        ig.setiGroupOsType(rs.getValueAsString("initiator-group-os-type"));
        ig.setiGroupReportScsiNameEnabled(rs.getValueAsBoolean("initiator-group-report-scsi-name-enabled"));
        ig.setiGroupThrottleBorrow(rs.getValueAsBoolean("initiator-group-throttle-borrow"));
        ig.setiGroupThrottleReserve(rs.getValueAsInt("initiator-group-throttle-reserve"));
        ig.setiGroupType(rs.getValueAsString("initiator-group-type"));
        ig.setiGroupUUID(rs.getValueAsString("initiator-group-uuid"));
        // The primary key is the group's UUID when the reply has one. Otherwise it is a GUID built
        // from the host name concatenated with the vserver, together with the group name.
        ig.setPrimaryKey((ig.getiGroupUUID() == null) ? GuidGenerator.generateGUID(this.session.getHostName() + this.session.getVserver(), ig.getName()) : ig.getiGroupUUID());
        ig.setiGroupVsaEnabled(rs.getValueAsBoolean("initiator-group-vsa-enabled"));
        final List<NetappXMLResultSet> child = rs.getChildren("initiators");
        int i = 0;
        // The array gets one slot per initiators child, filled in reply order with each
        // initiator-name.
        final String[] nameList = new String[child.size()];
        for (final NetappXMLResultSet c : child) {
            final String name = c.getValueAsString("initiator-name");
            nameList[i++] = name;
        }
        ig.setInitiatorNameList(nameList);
        return ig;
    }
    
    private List<NetappXMLResultSet> getIGroupsFromServer() {
        final Map<String, Object> mapObject = new HashMap<String, Object>();
        // With a null name no filter is sent, so every group is listed.
        if (this.name != null) {
            mapObject.put("initiator-group-name", this.name);
        }
        final NetappXMLResultSet resultSet = this.session.queryForXMLResult("igroup-list-info", mapObject);
        if (resultSet != null) {
            return resultSet.getChildren("initiator-groups");
        }
        return null;
    }
    
    private List<NetappXMLResultSet> getClusterIGroupsFromServer() {
        final ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>();
        final Map<String, Object> mapObject = new HashMap<String, Object>();
        // A query element is built only when a filter exists, and it holds just the vserver and
        // name that are non-null.
        if (this.name != null || this.vserver != null) {
            final NetappElementBuilder infoElement = new NetappElementBuilder("initiator-group-info");
            if (this.vserver != null) {
                infoElement.addChildElement("vserver", this.vserver);
            }
            if (this.name != null) {
                infoElement.addChildElement("initiator-group-name", this.name);
            }
            final NetappElementBuilder queryElement = new NetappElementBuilder("query").addNestedElement(infoElement);
            mapObject.put("query", queryElement);
        }
        // A context count of -1 requests pages of 100 records. Any other count is sent as is, for
        // example 25 becomes "25".
        mapObject.put("max-records", String.valueOf((this.ctx.getCount() == -1) ? 100 : this.ctx.getCount()));
        boolean done = false;
        // a count of -1 pages through all records; otherwise a single page is fetched
        while (!done) {
            // Paging starts from the context's tag, so a caller can resume from where a previous
            // page ended.
            String lastTag = this.ctx.getTag();
            if (lastTag != null) {
                mapObject.put("tag", lastTag);
            }
            final NetappXMLResultSet resultSet = this.session.queryForXMLResult("igroup-get-iter", mapObject);
            if (resultSet != null) {
                // The next-tag is written back to the context for the next page or the caller. A
                // null reply clears the tag, which ends the loop when the count is -1.
                this.ctx.setTag(resultSet.getValueAsString("next-tag"));
                xList.addAll(resultSet.getChildren("attributes-list"));
            }
            else {
                this.ctx.setTag(null);
            }
            if (this.ctx.getCount() == -1) {
                lastTag = this.ctx.getTag();
                if (lastTag == null) {
                    done = true;
                }
            }
            else {
                done = true;
            }
        }
        return xList;
    }
    
    /**
     * Builds each group with the shared field mapping, then adds the vserver and portset name that
     * only the cluster reply carries.
     */
    private NetappIGroup[] getClusterIGroups() {
        final List<NetappXMLResultSet> xList = this.getClusterIGroupsFromServer();
        final List<NetappIGroup> iGroups = new ArrayList<NetappIGroup>();
        for (final NetappXMLResultSet result : xList) {
            final NetappIGroup iGroup = this.getNaStorageIGroup(result);
            iGroup.setVserver(result.getValueAsString("vserver"));
            iGroup.setiGroupPortSetName(result.getValueAsString("initiator-group-portset-name"));
            iGroups.add(iGroup);
        }
        return iGroups.toArray(new NetappIGroup[iGroups.size()]);
    }
}
