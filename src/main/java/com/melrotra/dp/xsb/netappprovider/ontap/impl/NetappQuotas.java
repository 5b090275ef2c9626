/*
 * Fetches quota report records from a storage system through the session held by a provisioning
 * context and turns each record into a NetappQuota. getQuotas asks getQuotasFromServer for raw
 * result sets, then maps each one through getNaQuota, which builds a slash-joined name and a GUID
 * primary key for it. Paging state lives in the context: its tag carries the iterator position
 * between calls, and its count decides whether one page or every page is fetched. Cluster systems
 * page with a single iterator call and a next-tag, while other systems need an explicit start,
 * next and end sequence.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappQuota;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The implementation class for the Netapp quotas
 *
 */
public class NetappQuotas {

    private NetappSessionImpl session;
    private boolean isCluster;
    private NetappProvCtx ctx;
    private String name;
    private String volume;

    public NetappQuotas(NetappProvCtx ctx) {
        this.ctx = ctx;
        // The session must be a NetappSessionImpl, or this cast throws ClassCastException; name
        // and volume are read from the context once here, so later changes to the context do not
        // affect these filters.
        this.session = (NetappSessionImpl) ctx.getSession();
        this.isCluster = session.isCluster();
        this.name = ctx.getName();
        this.volume = ctx.getVolume();
    }

    /**
     * The array is sized from the raw list, so its length equals the number of records the server
     * returned.
     */
    public NetappQuota[] getQuotas() {
        List<NetappXMLResultSet> xList = getQuotasFromServer();
        NetappQuota[] resultArray = new NetappQuota[xList.size()];
        int i = 0;
        for (NetappXMLResultSet xmlResultObj : xList) {
            NetappQuota nv = getNaQuota(xmlResultObj);
            if (nv != null) {
                resultArray[i++] = nv;
            }
        }
        return resultArray;
    }

    private List<NetappXMLResultSet> getQuotasFromServer() {
        ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);
        Map<String, Object> mapObject = new HashMap<String, Object>();
        String lastTag = null;
        // On clusters the vserver and volume filters go into a nested query/quota element; with
        // neither set, no query is sent and every quota is reported.
        if (isCluster) {
            if (name != null || volume != null) {
                NetappElementBuilder f_id = new NetappElementBuilder("quota");
                if (name != null) {
                    f_id.addChildElement("vserver", name);
                }
                if (volume != null) {
                    f_id.addChildElement("volume", volume);
                }
                NetappElementBuilder q = new NetappElementBuilder("query").addNestedElement(f_id);
                mapObject.put("query", q);
            }
        } else if (ctx.getTag() == null) {
            if (volume != null) {
                mapObject.put("volume", volume);
            }
            NetappXMLResultSet rs = session.queryForXMLResult("quota-report-iter-start", mapObject);
            // A missing record count means the start call gave nothing usable, so an empty list is
            // returned and the tag is left unset.
            if (rs == null || rs.getValueAsInt("records") == null) {
                return new ArrayList<NetappXMLResultSet>(0);
            }
            // Clearing drops the volume parameter, which belongs only to the start call and must
            // not be sent with the following calls.
            mapObject.clear();
            ctx.setTag(rs.getValueAsString("tag"));
            // With zero records the iterator is ended at once so it is not left open, and the tag
            // is cleared.
            if (rs.getValueAsInt("records") == 0) {
                if (ctx.getTag() != null) {
                    mapObject.put("tag", ctx.getTag());
                    session.queryForXMLResult("quota-report-iter-end", mapObject);
                }
                ctx.setTag(null);
                return new ArrayList<NetappXMLResultSet>(0);
            }
        }
        // A count of -1 fetches every page at 100 records each; any other count sets the page size
        // and fetches one page only. For example, count 50 sends one request for 50 records and
        // leaves the tag in the context so the next call resumes after them.
        int count = ctx.getCount();
        if (count == -1) {
            count = 100;
        }
        mapObject.put(isCluster ? "max-records" : "maximum", String.valueOf(count));
        boolean done = false;
        while (!done) {
            lastTag = ctx.getTag();
            if (lastTag != null) {
                mapObject.put("tag", lastTag);
            }
            NetappXMLResultSet resultSet = session.queryForXMLResult(isCluster ? "quota-report-iter" : "quota-report-iter-next",
                    mapObject);
            if (resultSet != null) {
                if (isCluster) {
                    // On clusters each page returns the tag for the next page; a missing next-tag
                    // marks the last page.
                    ctx.setTag(resultSet.getValueAsString("next-tag"));
                } else {
                    // Non-cluster paging keeps the tag from the start call; a missing count drops
                    // the tag, and a zero count ends the iterator and clears the tag.
                    if (resultSet.getValueAsInt("records") == null) {
                        ctx.setTag(null);
                    } else if (resultSet.getValueAsInt("records") == 0) {
                        if (ctx.getTag() != null) {
                            mapObject.clear();
                            mapObject.put("tag", ctx.getTag());
                            session.queryForXMLResult("quota-report-iter-end", mapObject);
                        }
                        ctx.setTag(null);
                    }
                }
                xList.addAll(resultSet.getChildren(isCluster ? "attributes-list" : "quotas"));
            } else {
                // A failed call is treated as the end of the iteration.
                ctx.setTag(null);
            }
            // When fetching all pages, the loop runs until the tag is cleared; otherwise it makes
            // exactly one pass.
            if (ctx.getCount() == -1) {
                lastTag = ctx.getTag();
                if (lastTag == null) {
                    done = true;
                }
            } else {
                done = true;
            }
        }
        return xList;
    }

    /**
     * Cluster records report the qtree under "tree". The name joins host, vserver (cluster) or
     * vfiler, volume, qtree, quota type and user ids, skipping blank parts: host h1, vserver vs1,
     * volume v1, empty qtree, type user, users 100 and 200 give "h1/vs1/v1/user/100:200:". The
     * primary key is a GUID generated from the host name and this name.
     */
    private NetappQuota getNaQuota(NetappXMLResultSet rs) {
        if (rs == null) {
            return null;
        }
        NetappQuota q = new NetappQuota();
        q.setHost(session.getHostName());
        q.setQtree(isCluster ? rs.getValueAsString("tree") : rs.getValueAsString("qtree"));
        q.setVfiler(rs.getValueAsString("vfiler"));
        q.setVserver(rs.getValueAsString("vserver"));
        q.setQuotaType(rs.getValueAsString("quota-type"));
        q.setQuotaTarget(rs.getValueAsString("quota-target"));
        q.setVolume(rs.getValueAsString("volume"));
        q.setDiskUsed(rs.getValueAsString("disk-used"));
        q.setDiskLimit(rs.getValueAsString("disk-limit"));
        q.setSoftDiskLimit(rs.getValueAsString("soft-disk-limit"));
        q.setThreshold(rs.getValueAsString("threshold"));
        q.setFilesUsed(rs.getValueAsString("files-used"));
        q.setFileLimit(rs.getValueAsString("file-limit"));
        q.setSoftFileLimit(rs.getValueAsString("soft-file-limit"));
        // Each non-null user id is appended with a trailing colon, so the last part always ends in
        // ":".
        String userIDs = "";
        List<NetappXMLResultSet> rss = rs.getChildren("quota-users");
        if (rss != null && !rss.isEmpty()) {
            NetappQuota.NetappQuotaUser[] ps = new NetappQuota.NetappQuotaUser[rss.size()];
            int i = 0;
            for (NetappXMLResultSet r : rss) {
                // NetappQuotaUser is an inner class and needs an enclosing instance; a separate
                // NetappQuota is created for that, not q.
                NetappQuota.NetappQuotaUser p = new NetappQuota().new NetappQuotaUser();
                p.setQuotaUserType(r.getValueAsString("quota-user-type"));
                p.setQuotaUserId(r.getValueAsString("quota-user-id"));
                p.setQuotaUserName(r.getValueAsString("quota-user-name"));
                ps[i++] = p;
                if (p.getQuotaUserId() != null) {
                    userIDs += p.getQuotaUserId() + ":";
                }
            }
            q.setQuotaUsers(ps);
        }
        String quotaName = session.getHostName() + addSlash(isCluster ? q.getVserver() : q.getVfiler()) + addSlash(q.getVolume())
                + addSlash(q.getQtree()) + addSlash(q.getQuotaType()) + addSlash(userIDs);
        q.setName(quotaName);
        q.setPrimaryKey(GuidGenerator.generateGUID(session.getHostName(), quotaName));
        return q;
    }

    /**
     * Null or blank parts become "", so they add no empty path segment to the name.
     */
    private String addSlash(String s) {
        if (s == null || s.trim().length() == 0) {
            return "";
        }
        return "/" + s;
    }

}
