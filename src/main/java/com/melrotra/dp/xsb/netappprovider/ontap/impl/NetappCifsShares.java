/*
 * Lists, reads, creates, changes and deletes CIFS shares, their access control entries and active
 * CIFS sessions, using the clustered get-iter call family when the session reports cluster mode
 * and the 7-mode iter-start / iter-next / iter-end triples otherwise. Every call goes through the
 * NetappSessionImpl taken from the provisioning context, and the paging tag and count for share
 * listing live in that context: a 7-mode pass opens with a start call, reads with next, and closes
 * with an end call that clears the tag and zeroes the count. The ACL and session iterators keep
 * their tags in fields of this object, so a second iteration started before the first ends would
 * overwrite them. For 7-mode, shares are also gathered from every non-system vFiler by switching
 * session tunneling and building a fresh context, and the vfilerName field carries the current
 * vFiler into each share's vFiler attribute and primary key.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPILicenseException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInternalException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappObjectNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSvcNotAvailException;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsAccessControlCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsAccessControlInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsSession.NetappCifsVolumeListInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare.NetappCifsAccessRightInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShareCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netapp.manage.NaElement;

public class NetappCifsShares {

    /**
     * Used for every device call, and also asked for the host name, cluster mode and version
     * checks; getCifsShareList switches its vFiler tunneling while walking vFilers.
     */
    private NetappSessionImpl session;
    /**
     * Read once at construction and used by the public methods to pick the call family, while the
     * share builders ask session.isCluster() directly.
     */
    private boolean isCluster;
    /**
     * Holds the share-listing paging tag, the page count and the extended-info flag;
     * getCifsShareList swaps it out for each vFiler and restores it afterwards.
     */
    private NetappProvCtx ctx;
    /**
     * Tag of the 7-mode share ACL iterator most recently opened by getCifsShareAclListStart, read
     * by the matching next and end calls; every ACL lookup shares it.
     */
    private String localAclTag;

    /**
     * Record count from the last 7-mode session iter-start, used as the page size of the next
     * call; 0 means unknown and becomes 100 in getCifsSessionNext.
     */
    private Integer sessionCount = 0;
    /**
     * Tag of the open 7-mode session iterator, or null when start failed, found no license or
     * service, or got no response.
     */
    private String sessionTag;

    //vFiler currently being queried; null for the physical filer.
    private String vfilerName;

    /**
     * The context's session must be a NetappSessionImpl or the cast fails; cluster mode is
     * captured here and not re-read later.
     */
    public NetappCifsShares(NetappProvCtx ctx) {
        session = (NetappSessionImpl) ctx.getSession();
        isCluster = session.isCluster();
        this.ctx = ctx;
    }

    /**
     * Get a list of CIF shares in the system.
     *
     * @return Array of CIF share information
     */
    public NetappCifsShare[] getCifsShareList() {
        // The result is an empty array rather than null when nothing is found in either mode.
        NetappCifsShare[] cifsShareList = new NetappCifsShare[0];

        if (isCluster) {
            // No share or volume filter, so every share the cluster returns is listed; how many
            // pages are read depends on ctx's count (see getClusterCifssFromServer).
            List<NetappXMLResultSet> resultSet = getClusterCifssFromServer(null, null);
            if (resultSet != null && resultSet.size() > 0) {
                cifsShareList = new NetappCifsShare[resultSet.size()];
                int i = 0;
                for (NetappXMLResultSet result : resultSet)
                    cifsShareList[i++] = getClusterCifsShare(result);
            }
        } else {
            // 7-mode results from the physical filer come first, followed by each vFiler's shares
            // in the order getVfilers returns them.
            List<NetappCifsShare> filerAndVfilerCifs = new ArrayList<NetappCifsShare>(0);
            filerAndVfilerCifs.addAll(getC7CifsShareList());

            //get CIFS shares for all vFilers and closed it.
            final String SYSTEM_VFILER_NAME = "vfiler0";
            // The caller's context is kept so the extended-info flag and paging state seen by the
            // caller come back unchanged, even if a vFiler query throws.
            NetappProvCtx originalCtx = ctx;
            try {
                // vFilers are listed with the caller's context, before any tunneling is switched
                // on.
                NetappVhosts vhosts = new NetappVhosts(ctx);
                for (NetappVfiler vf : vhosts.getVfilers()) {
                    // A null name is treated as the system vFiler and skipped; other names are
                    // trimmed so surrounding blanks do not stop the match against "vfiler0" or the
                    // empty check.
                    vfilerName = (vf.getName()==null) ? SYSTEM_VFILER_NAME : vf.getName().trim();
                    //System filer already included in above "getC7CifsShareList()" call.
                    if (!vfilerName.isEmpty() && !vfilerName.equals(SYSTEM_VFILER_NAME)) {
                        // Tunneling is set on the shared session first, and a new context is then
                        // built on that session so the vFiler pass does not reuse the caller's
                        // paging tag and count.
                        session.setVfilerTunneling(vfilerName);
                        ctx = new NetappProvCtx(session);
                        // Only the extended-info flag is carried over, so each vFiler's shares get
                        // access rights exactly when the caller asked for them.
                        ctx.setExtendedInfo(originalCtx.isExtendedInfo());
                        filerAndVfilerCifs.addAll(getC7CifsShareList());
                    }
                }
            } finally {
                //restore the original context.
                ctx = originalCtx;
                // vfilerName is cleared first so shares built later are not tagged with the last
                // vFiler, and the same null is then handed to setVfilerTunneling.
                vfilerName = null;
                session.setVfilerTunneling(vfilerName);
            }

            // The combined list is copied into an array sized exactly to the number of shares
            // gathered.
            cifsShareList = filerAndVfilerCifs.toArray(new NetappCifsShare[filerAndVfilerCifs.size()]);
        }

        return cifsShareList;
    }

    /**
     * Get CIF share summary information
     *
     * @return list of cifs shares
     */
    private List<NetappCifsShare> getC7CifsShareList() {
        // The mode of the listing pass depends on ctx: count -1 fetches everything, a null tag
        // starts a new paged pass, and an existing tag continues one; shares are then matched to
        // active sessions by volume.
        List<NetappCifsShare> cifsShareList = new ArrayList<NetappCifsShare>(0);

        // Count -1 means everything: start replaces it with the record total, one next call asks
        // for that many (for example 12 records gives maximum 12), and the iterator is closed at
        // once.
        if (ctx.getCount() == -1) {
            ctx.setCount(getCifsShareStart(null));
            cifsShareList = getCifsShareNext();
            getCifsShareEnd();
            return cifsShareList;
        }
        // No open iterator yet; a count of 0 here means the caller asked for nothing, so no device
        // call is made.
        if (ctx.getTag() == null) {
            if (ctx.getCount() == 0)
                return cifsShareList;

            // Start overwrites the caller's count with the device's record total, so the following
            // next call uses that total as its maximum.
            ctx.setCount(getCifsShareStart(null));
            cifsShareList = getCifsShareNext();
            // A full page leaves the iterator open with its tag in ctx so the caller can continue
            // later; a short page means the end was reached, so it is closed and ctx is reset.
            if (cifsShareList.size() >= ctx.getCount()) {
                // possibly more shares in the case
                //      just return the tag
                } else {
                getCifsShareEnd();
            }
        } else {
            // An iterator is already open from an earlier call; count 0 is the caller's signal to
            // stop, so it is closed and nothing is returned.
            if (ctx.getCount() == 0) {
                getCifsShareEnd();
                return cifsShareList;
            }
            // Continues the open iterator with the caller's count as the page size.
            cifsShareList = getCifsShareNext();
            if (cifsShareList.size() >= ctx.getCount()) {
                // possibly more shares in the case
                //      just return the tag
                } else {
                getCifsShareEnd();
            }

        }

        // TODO: The following code is terrible. We should be doing extended query to look
        //       for shares-volume/path
        // For now, just perform this lookup inside the C7 discovery as we need to determine shares
        // for a volume.

        NetappCifsSession[] sessionList = getCifsSessionList();
        // Each share's volume is taken as the text after the last '/' of its mount point, for
        // example "/vol/vol1" gives "vol1" and "/vol/vol1/dir" gives "dir", and every active
        // session whose volume list has that name is attached to the share.
        if (sessionList.length > 0) {
            for (NetappCifsShare share : cifsShareList) {
                int index = share.getActualPathname().lastIndexOf("/");
                String shareVol = share.getActualPathname().substring(index + 1);

                List<NetappCifsSession> cifsSessions = new ArrayList<NetappCifsSession>();
                for (NetappCifsSession session : sessionList)  {
                    NetappCifsVolumeListInfo[] volList = session.getVolumeList();
                    for (NetappCifsVolumeListInfo vol : volList) {
                        // Volume names are compared exactly, case included; the share's volume is
                        // set only when some session lists it.
                        if (vol.getVolume().equals(shareVol)) {
                            cifsSessions.add(session);
                            share.setVolume(vol.getVolume());
                            // Leaving the volume loop at the first match adds a session at most
                            // once to each share.
                            break;
                        }
                    }
                }
                // A share that no session touches gets an empty session array, not null.
                share.setSession(cifsSessions.toArray(new NetappCifsSession[cifsSessions.size()]));
            }
        }

        return cifsShareList;
    }

    /**
     * Opens a 7-mode share iterator, optionally limited to one share name, stores its tag in ctx
     * and returns the record count; a null response returns 0 and leaves ctx's tag as it was.
     */
    private int getCifsShareStart(String shareName) {
        // "cifs-share-list-iter-start"
        Map<String, Object> mapObject = new HashMap<String, Object>();
        if (shareName != null)
            mapObject.put("share-name", shareName);

        NetappXMLResultSet resultSet = session.queryForXMLResultAndLogAsInfo("cifs-share-list-iter-start", mapObject);
        if (resultSet == null)
            return 0;

        // This tag is what getCifsShareNext and getCifsShareEnd later send, so it must be set
        // before either runs.
        ctx.setTag(resultSet.getValueAsString("tag"));
        return resultSet.getValueAsInt("records");
    }

    /**
     * Converts each cifs-shares child into a share; with extended info on, every share costs one
     * more start/next/end ACL round on the device.
     */
    private List<NetappCifsShare> getCifsSharesInfoList(NetappXMLResultSet resultSet) {
        List<NetappCifsShare> cifsList = new ArrayList<NetappCifsShare>(0);
        if (resultSet == null) {
            return cifsList;
        }
        List<NetappXMLResultSet> set = resultSet.getChildren("cifs-shares");
        for (NetappXMLResultSet result : set) {
            NetappCifsShare cifs = getCifsShare(result);
            if (ctx.isExtendedInfo()) {
                NetappCifsAccessRightInfo[] accessRights = getCifsAccessRights(cifs.getShareName());
                cifs.setAccessRights(accessRights);
            }
            cifsList.add(cifs);
        }

        return cifsList;
    }

    private List<NetappCifsShare> getCifsShareNext() {
        // maximum
        // "cifs-share-list-iter-next"
        Map<String, Object> mapObject = new HashMap<String, Object>();
        // Without a tag there is no open iterator, so an empty list is returned and no device call
        // is made.
        if (ctx.getTag() == null)
            return new ArrayList<NetappCifsShare>(0);

        mapObject.put("tag", ctx.getTag());
        // The page size is ctx's count; after a -1 start this equals the record total, so one call
        // returns everything.
        mapObject.put("maximum", Integer.toString(ctx.getCount()));

        NetappXMLResultSet result = session.queryForXMLResult("cifs-share-list-iter-next", mapObject);

        return getCifsSharesInfoList(result);
    }

    /**
     * Closes the open iterator when there is one, then resets the tag to null and the count to 0,
     * the state getC7CifsShareList treats as nothing requested.
     */
    private void getCifsShareEnd() {
        // "cifs-share-list-iter-end"
        if (ctx.getTag() != null) {
            Map<String, Object> mapObject = new HashMap<String, Object>();
            mapObject.put("tag", ctx.getTag());
            session.queryForXMLResult("cifs-share-list-iter-end", mapObject);

            ctx.setTag(null);
        }
        ctx.setCount(0);
    }

    /**
     * Returns an empty array when start reports no records or gets no response; the ACL iterator
     * is closed only when it was opened with records.
     */
    private NetappCifsAccessRightInfo[] getCifsAccessRights(String shareName) {
        NetappCifsAccessRightInfo[] cifsList = new NetappCifsAccessRightInfo[0];

        int count = getCifsShareAclListStart(shareName);
        if (count > 0) {
            cifsList = getCifsShareAclListNext(count);
            getCifsShareAclListEnd();
        }
        return cifsList;
    }

    private int getCifsShareAclListStart(String shareName) {
        // "cifs-share-acl-list-iter-start"
        Map<String, Object> mapObject = new HashMap<String, Object>();
        // The share name is always sent; the returned tag is stored in localAclTag, replacing any
        // earlier tag.
        mapObject.put("share-name", shareName);
        NetappXMLResultSet resultSet = session.queryForXMLResult("cifs-share-acl-list-iter-start", mapObject, false);
        int count = 0;

        if (resultSet != null) {
            localAclTag = resultSet.getValueAsString("tag");
            count = resultSet.getValueAsInt("records");
        }
        return count;
    }

    private NetappCifsAccessRightInfo[] getCifsShareAclListNext(int count) {
        // maximum
        // "cifs-share-acl-list-iter-next"
        Map<String, Object> mapObject = new HashMap<String, Object>();
        // Asks for exactly the record count reported by start, so one call is expected to return
        // the whole ACL.
        mapObject.put("tag", localAclTag);
        mapObject.put("maximum", Integer.toString(count));

        NetappXMLResultSet resultSet = session.queryForXMLResult("cifs-share-acl-list-iter-next", mapObject);

        if (resultSet == null) {
            return new NetappCifsAccessRightInfo[0];
        }

        List<NetappXMLResultSet> resultList = resultSet.getChildren("cifs-share-acls");
        if (resultList == null || resultList.size() == 0) {
            return new NetappCifsAccessRightInfo[0];
        }

        // Only the first cifs-share-acls entry is read; each of its user-acl-info children becomes
        // one access right with its user name and rights text.
        NetappXMLResultSet result = resultList.get(0);
        List<NetappXMLResultSet> children = result.getChildren("user-acl-info");
        int j = 0;
        NetappCifsAccessRightInfo[] accessRightList = new NetappCifsAccessRightInfo[children.size()];
        for (NetappXMLResultSet child : children) {
            // The inner class needs an enclosing NetappCifsShare, so a new empty one is created
            // for each entry and then discarded.
            NetappCifsAccessRightInfo accessRight = new NetappCifsShare().new NetappCifsAccessRightInfo();
            accessRight.setAccessRights(child.getValueAsString("access-rights"));
            accessRight.setUserName(child.getValueAsString("user-name"));
            accessRightList[j++] = accessRight;
        }

        return accessRightList;
    }

    private void getCifsShareAclListEnd() {
        // "cifs-share-acl-list-iter-end"
        Map<String, Object> mapObject = new HashMap<String, Object>();
        // Closes whichever ACL iterator localAclTag currently names.
        mapObject.put("tag", localAclTag);
        session.queryForXMLResult("cifs-share-acl-list-iter-end", mapObject);
    }

    //for filtering out share for a discovery path / volume within a vserver.
    private NetappCifsShare getCifsShareForPath(NetappXMLResultSet result, String junctionPath) {
        NetappCifsShare share = new NetappCifsShare();
        share.setShareName(result.getValueAsString("share-name"));
        share.setDirUmask(result.getValueAsInt("dir-umask"));
        share.setFileUmask(result.getValueAsInt("file-umask"));
        share.setComment(result.getValueAsString("comment"));

        // The UNC access path built next is two backslashes, the server, one backslash, the share,
        // for example "\\cs1\data" for server cs1 and share data.
        share.setCifsServer(result.getValueAsString("cifs-server"));
        share.setVserver(result.getValueAsString("vserver"));

        //Path format of the share; TODO: need to do proper name resolution (FQDN or IP?)
        share.setAccessPath("\\\\" + share.getCifsServer() + "\\" + share.getShareName());

        share.setHost(session.getHostName());
        if (session.isCluster()) {
            // For CDOT we need the volume and JUNCTION path from volume
            share.setVolume(result.getValueAsString("volume"));
            // A share at the junction root "/" is given "/vol/" plus its volume; any other path is
            // just prefixed, for example "/proj/a" becomes "/vol/proj/a".
            String p = result.getValueAsString("path");
            if (p != null && p.equals("/"))
                share.setActualPathname("/vol/" + share.getVolume());
            else
                share.setActualPathname("/vol"+p);

            // Both sides end with a separator so the prefix test matches whole path segments:
            // junction "/vol1" gives "/vol/vol1/", which accepts "/vol/vol1/" and "/vol/vol1/x/"
            // but rejects "/vol/vol10/".
            String sharePathName = share.getActualPathname() + File.separator;
            String subPath = "/vol" + junctionPath + File.separator;
            if (!sharePathName.startsWith(subPath)) {
                //ignore shares outside this scope of volume (and/or inside a junction path).
                return null;
            }
        } else {
            // For C7ms set CIFS properties
            share.setCaching(result.getValueAsString("caching"));
            // 7-mode records carry share options that cluster records lack; no path filtering is
            // done in this branch.
            share.setForceGroup(result.getValueAsString("forcegroup"));

            // set to false as there may not be an attribute if false
            if (result.getValueAsBoolean("is-access-based-enum") != null && result.getValueAsBoolean("is-access-based-enum"))
                share.setIsABE(true);
            // The remaining flags are copied as returned, including null when an element is
            // missing.
            share.setIsNameSpaceCachingAllowed(result.getValueAsBoolean("is-name-space-caching-allowed"));
            share.setIsBrowse(result.getValueAsBoolean("is-browse"));
            share.setIsSymlinkStrictSecurity(result.getValueAsBoolean("is-symlink-strict-security"));
            share.setIsVolOffline(result.getValueAsBoolean("is-vol-offline"));
            share.setIsVScan(result.getValueAsBoolean("is-vscan"));
            share.setIsVScanRead(result.getValueAsBoolean("is-vscanread"));
            share.setIsWideLink(result.getValueAsBoolean("is-widelink"));
            share.setUmask(result.getValueAsInt("umask"));
            share.setMaxUsers(result.getValueAsInt("maxusers"));
            // The 7-mode description replaces the comment read earlier from the comment element.
            share.setComment(result.getValueAsString("description"));
            // Hmmm, should we write to actualPathname for vfiler? And then how to distinguish from
            // a filer mount point? - Is there some other identifier?
            // Need to make sure the mount point is not outside the daomin discovered.

            share.setActualPathname(result.getValueAsString("mount-point"));

            // Uses the vFiler set by getCifsShareList's loop, or null for the physical filer.
            share.setVfiler(vfilerName); //track vFiler on which share exist.
            // Access path depends on cifs-server name. just put IP for now???
            share.setAccessPath("\\\\" + share.getHost() + "\\" + share.getShareName());
            // cifs-list-config is queried once for every share; when it returns a NetBIOS name,
            // that trimmed name replaces the host in the access path, and any exception keeps the
            // host-based path.
            try {
                NetappXMLResultSet rs = session.queryForXMLResultwithThrowAndLogAsInfo("cifs-list-config", null);
                if (rs != null && rs.getValueAsString("NetBIOS-servername") != null)
                    share.setAccessPath("\\\\" + rs.getValueAsString("NetBIOS-servername").trim() + "\\" + share.getShareName());
            } catch (Exception e) {
                //exception silently ignored.
            }
        }

        // Primary Key for the CIFS Share
        if (share.getHost() != null) {
            // The vFiler name takes precedence over the record's vserver: host h1, vFiler vf1 and
            // share data hash ("h1", "vf1:data"); with neither name the second input is just
            // "data".
            String vserverName = vfilerName;
            if (vserverName == null)
                vserverName = result.getValueAsString("vserver");
            if (vserverName != null)
                vserverName = vserverName + ":";
            else
                vserverName = "";

            String pKey = GuidGenerator.generateGUID(share.getHost(), vserverName + share.getShareName());
            share.setPrimaryKey(pKey);
        }
        return share;
    }


    /**
     * Maps one share record: cluster mode reads volume and path, 7-mode reads share options, mount
     * point, vFiler and a NetBIOS-based access path; both modes then get a GUID primary key.
     * getClusterCifsShare builds on the result.
     */
    private NetappCifsShare getCifsShare(NetappXMLResultSet result) {
        NetappCifsShare share = new NetappCifsShare();
        share.setShareName(result.getValueAsString("share-name"));
        share.setDirUmask(result.getValueAsInt("dir-umask"));
        share.setFileUmask(result.getValueAsInt("file-umask"));

        share.setHost(session.getHostName());
        if (session.isCluster()) {
            // For CDOT we need the volume and JUNCTION path from volume
            share.setVolume(result.getValueAsString("volume"));
            // Same path mapping as in getCifsShareForPath, for example root "/" on volume v1 gives
            // "/vol/v1", but without any junction filter.
            String p = result.getValueAsString("path");
            if (p != null && p.equals("/"))
                share.setActualPathname("/vol/" + share.getVolume());
            else
                share.setActualPathname("/vol"+p);
        } else {
            // For C7ms set CIFS properties
            share.setCaching(result.getValueAsString("caching"));
            // In 7-mode each share also triggers a cifs-list-config call below, so listing n
            // shares costs n extra device calls.
            share.setForceGroup(result.getValueAsString("forcegroup"));

            // set to false as there may not be an attribute if false
            if (result.getValueAsBoolean("is-access-based-enum") != null && result.getValueAsBoolean("is-access-based-enum"))
                share.setIsABE(true);
            // Only a present true sets ABE; an absent or false value leaves the share's default in
            // place.
            share.setIsNameSpaceCachingAllowed(result.getValueAsBoolean("is-name-space-caching-allowed"));
            share.setIsBrowse(result.getValueAsBoolean("is-browse"));
            share.setIsSymlinkStrictSecurity(result.getValueAsBoolean("is-symlink-strict-security"));
            share.setIsVolOffline(result.getValueAsBoolean("is-vol-offline"));
            share.setIsVScan(result.getValueAsBoolean("is-vscan"));
            share.setIsVScanRead(result.getValueAsBoolean("is-vscanread"));
            share.setIsWideLink(result.getValueAsBoolean("is-widelink"));
            share.setUmask(result.getValueAsInt("umask"));
            share.setMaxUsers(result.getValueAsInt("maxusers"));
            share.setComment(result.getValueAsString("description"));
            // Hmmm, should we write to actualPathname for vfiler? And then how to distinguish from
            // a filer mount point? - Is there some other identifier?
            share.setActualPathname(result.getValueAsString("mount-point"));

            // Only the 7-mode branch records a vFiler; cluster shares carry their vserver in the
            // primary key instead.
            share.setVfiler(vfilerName); //track vFiler on which share exist.
            // Access path depends on cifs-server name. just put IP for now???
            share.setAccessPath("\\\\" + share.getHost() + "\\" + share.getShareName());
            try {
                NetappXMLResultSet rs = session.queryForXMLResultwithThrowAndLogAsInfo("cifs-list-config", null);
                if (rs != null && rs.getValueAsString("NetBIOS-servername") != null)
                    share.setAccessPath("\\\\" + rs.getValueAsString("NetBIOS-servername").trim() + "\\" + share.getShareName());
            } catch (Exception e) {
                // exception is silently ignored
            }
        }

        // Primary Key for the CIFS Share
        if (share.getHost() != null) {
            // Same key rule as getCifsShareForPath, so a share built by either method gets the
            // same primary key.
            String vserverName = vfilerName;
            if (vserverName == null)
                vserverName = result.getValueAsString("vserver");
            if (vserverName != null)
                vserverName = vserverName + ":";
            else
                vserverName = "";

            String pKey = GuidGenerator.generateGUID(share.getHost(), vserverName + share.getShareName());
            share.setPrimaryKey(pKey);
        }
        return share;
    }

    /**
     * Pages cifs-share-get-iter filtered by vserver: with ctx count -1 it repeats at 100 records a
     * call until no next-tag comes back; any other count makes one call of that size and leaves
     * next-tag in ctx for a later call.
     */
    private List<NetappXMLResultSet> getClusterCifssForServer(String vServer) {
        ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>();
        Map<String, Object> mapObject = new HashMap<String, Object>();
        boolean done = false;
        while (!done) {
            // The request map is reused across turns, so each turn's tag replaces the previous one
            // while the query and page size stay in place.
            String lastTag = ctx.getTag();
            if (lastTag != null)
                mapObject.put("tag", lastTag);
            // We must be able to handle with default.
            int count = ctx.getCount();
            // -1 only tells this loop to fetch everything; the device is sent 100 as the page
            // size.
            if (count == -1) count = 100;
            mapObject.put("max-records", String.valueOf(count));

            if (vServer != null) {
                NetappElementBuilder f_id = new NetappElementBuilder("cifs-share");
                if (vServer != null)
                    f_id.addChildElement("vserver", vServer);
                // The filter is wrapped as query/cifs-share/vserver.
                NetappElementBuilder q = new NetappElementBuilder("query").addNestedElement(f_id);
                mapObject.put("query", q);
            }

            NetappXMLResultSet resultSet = session.queryForXMLResult("cifs-share-get-iter", mapObject);
            if (resultSet != null) {
                // A missing next-tag ends a full fetch, and a null response also clears the tag so
                // the loop cannot spin.
                ctx.setTag(resultSet.getValueAsString("next-tag"));
                xList.addAll(resultSet.getChildren("attributes-list"));
            } else {
                ctx.setTag(null);
            }

            if (ctx.getCount() == -1) {
                lastTag = ctx.getTag();
                if (lastTag == null)
                    done = true;
            } else {
                done = true;
            }
        }
        return xList;
    }
    
    
    /**
     * Pages cifs-share-get-iter the same way as getClusterCifssForServer, but filtered by share
     * name and/or volume; with both given, both go into one cifs-share query element, so a record
     * must match both.
     */
    private List<NetappXMLResultSet> getClusterCifssFromServer(String shareName, String volumeName) {
        ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>();
        Map<String, Object> mapObject = new HashMap<String, Object>();
        boolean done = false;
        while (!done) {
            String lastTag = ctx.getTag();
            if (lastTag != null)
                mapObject.put("tag", lastTag);
            // We must be able to handle with default.
            int count = ctx.getCount();
            if (count == -1) count = 100;
            mapObject.put("max-records", String.valueOf(count));

            // With both names null no query is sent, so every share on the cluster is listed.
            if (shareName != null || volumeName != null) {
                NetappElementBuilder f_id = new NetappElementBuilder("cifs-share");
                if (shareName != null)
                    f_id.addChildElement("share-name", shareName);
                if (volumeName != null)
                    f_id.addChildElement("volume", volumeName);
                NetappElementBuilder q = new NetappElementBuilder("query").addNestedElement(f_id);
                mapObject.put("query", q);
            }

            NetappXMLResultSet resultSet = session.queryForXMLResult("cifs-share-get-iter", mapObject);
            if (resultSet != null) {
                ctx.setTag(resultSet.getValueAsString("next-tag"));
                xList.addAll(resultSet.getChildren("attributes-list"));
            } else {
                ctx.setTag(null);
            }

            if (ctx.getCount() == -1) {
                lastTag = ctx.getTag();
                if (lastTag == null)
                    done = true;
            } else {
                done = true;
            }
        }
        return xList;
    }

    /**
     * Starts from getCifsShare and adds the cluster-only fields; the access path is rebuilt from
     * cifs-server, replacing the value getCifsShare set.
     */
    private NetappCifsShare getClusterCifsShare(NetappXMLResultSet result) {
        NetappCifsShare share = getCifsShare( result);

        List<NetappXMLResultSet> aclResult = result.getChildren("acl");

        share.setComment(result.getValueAsString("comment"));

        share.setCifsServer(result.getValueAsString("cifs-server"));
        share.setVserver(result.getValueAsString("vserver"));

        //Path format of the share; TODO: need to do proper name resolution (FQDN or IP?)
        share.setAccessPath("\\\\" + share.getCifsServer() + "\\" + share.getShareName());

        share.setOfflineFilesMode(result.getValueAsString("offline-files-mode"));
        share.setVscanFileopProfile(result.getValueAsString("vscan-fileop-profile"));

        int i = 0;
        if (aclResult != null && aclResult.size() > 0) {
            NetappCifsAccessRightInfo[] acl = new NetappCifsAccessRightInfo[aclResult.size()];
            for (NetappXMLResultSet aclR : aclResult) {
                // Each acl entry's text is split at the first '/': the user is everything before
                // it, and the rights start two characters after it, for example "Everyone / Full
                // Control" gives "Everyone " and "Full Control".
                String aclString = aclR.getContent();
                NetappCifsAccessRightInfo aclInfo = share.new NetappCifsAccessRightInfo();
                int index = aclString.indexOf("/");
                aclInfo.setUserName(aclString.substring(0, index));
                aclInfo.setAccessRights(aclString.substring(index + 2));
                acl[i++] = aclInfo;
            }
            share.setAccessRights(acl);
        }

        // share-properties and symlink-properties children are copied as plain strings, in the
        // order returned; absent lists leave the share's arrays unset.
        List<NetappXMLResultSet> propResult = result.getChildren("share-properties");
        if (propResult != null && propResult.size() > 0) {
            i = 0;
            String[] properties = new String[propResult.size()];
            for (NetappXMLResultSet propR : propResult) {
                properties[i++] = propR.getContent();
            }
            share.setShareProperties(properties);
        }

        List<NetappXMLResultSet> symLinkResult = result.getChildren("symlink-properties");
        if (symLinkResult != null && symLinkResult.size() > 0) {
            i = 0;
            String[] properties = new String[symLinkResult.size()];
            for (NetappXMLResultSet linkR : symLinkResult) {
                properties[i++] = linkR.getContent();
            }
            share.setCifsShareSymLinkProperties(properties);
        }
        // Returns a Integer
        Integer ttl = result.getValueAsInt("attribute-cache-ttl");
        // A ttl of exactly 10 is not copied, so the share keeps its own value for it; any other
        // value, 0 included, is stored.
        if (ttl != null) {
            if (ttl != 10)
                share.setAttributeCacheTtl(ttl);
        }

        return share;
    }

    /**
     * Get active cifs sessions
     *
     * @return Array of cifs session information
     */
    public NetappCifsSession[] getCifsSessionList() {
        // Runs start, next and end in that order; in cluster mode start and end return at once,
        // and next makes a single cifs-session-get-iter call.
        NetappCifsSession[] cifsSessionList = new NetappCifsSession[0];

        getCifsSessionStart();
        cifsSessionList = getCifsSessionNext();
        getCifsSessionEnd();

        return cifsSessionList;
    }

    /**
     * A missing CIFS license, an unavailable service or a null response all count as no sessions:
     * count 0 and no tag, so the 7-mode next call then returns an empty array.
     */
    public void getCifsSessionStart() {
        if (isCluster)
            return;

        NetappXMLResultSet resultSet = null;
        try {
            resultSet = session.queryForXMLResult("cifs-session-list-iter-start", null, false, true);
        } catch (NetappAPILicenseException e) {
            // no CIFS license then return 0 count;
            sessionCount = 0;
            sessionTag = null;
            return;
        } catch (NetappSvcNotAvailException e) {
            // no CIFS licensed then return 0 count;
            sessionCount = 0;
            sessionTag = null;
            return;
        }
        if (resultSet == null) {
            sessionCount = 0;
            sessionTag = null;
            return;
        }

        // The total reported here is used unchanged as the page size of the next call, so it
        // fetches every session at once.
        sessionCount = resultSet.getValueAsInt("records");
        sessionTag = resultSet.getValueAsString("tag");
    }

    public NetappCifsSession[] getCifsSessionNext() {
        // maximum
        // "cifs-session-list-iter-next"
        Map<String, Object> mapObject = new HashMap<String, Object>();
        // 7-mode needs the tag from start; cluster mode sends none, so only one page of up to
        // sessionCount sessions is read.
        if (!isCluster) {
            if (sessionTag == null)
                return new NetappCifsSession[0];
            mapObject.put("tag", sessionTag);
        }
        
        // Count 0 becomes 100 and is kept in the field, so later cluster calls on this instance
        // also ask for 100.
        if(sessionCount==0)
            sessionCount = 100;
        // Page-size element, call name and child list name all differ between the two modes.
        mapObject.put((isCluster) ?"max-records":"maximum", Integer.toString(sessionCount));
        NetappXMLResultSet resultSet = this.session.queryForXMLResult((isCluster) ?"cifs-session-get-iter":"cifs-session-list-iter-next",
            mapObject);    
        if (resultSet == null) {
            return new NetappCifsSession[0];
        }
        List<NetappXMLResultSet> resultList = resultSet.getChildren((isCluster) ? "attributes-list":"cifs-sessions");
        if (resultList.size() == 0) {
            return new NetappCifsSession[0];
        }

        NetappCifsSession[] sessionList = new NetappCifsSession[resultList.size()];
        int i = 0;
        for (NetappXMLResultSet result : resultList) {
            NetappCifsSession session = new NetappCifsSession();
            session.setChangeNotifies(result.getValueAsInt("change-notifies"));
            session.setDirs(result.getValueAsInt("dirs"));
            session.setHostName(result.getValueAsString("host-name"));

            // Each volumes-list child becomes one volume entry; these names are what
            // getC7CifsShareList compares with the share's mount point.
            List<NetappXMLResultSet> children = result.getChildren("volumes-list");
            int j = 0;
            NetappCifsVolumeListInfo[] volumeList = new NetappCifsVolumeListInfo[children.size()];
            for (NetappXMLResultSet child : children) {
                // The inner class needs an enclosing NetappCifsSession, so a new empty one is
                // created for each volume.
                NetappCifsVolumeListInfo volume = new NetappCifsSession().new NetappCifsVolumeListInfo();
                volume.setVolume(child.getValueAsString("volume"));
                volumeList[j++] = volume;
            }

            session.setVolumeList(volumeList);
            session.setShares(result.getValueAsDouble("shares"));
            // User and address come from differently named elements in each mode.
            session.setUser(result.getValueAsString((isCluster) ? "windows-user":"user"));
            session.setHostIp(result.getValueAsString((isCluster) ? "address" : "host-ip"));
            session.setFiles(result.getValueAsDouble("files"));
            //Set CDOT specific attributes.
            session.setAuthMechanism(result.getValueAsString("auth-mechanism"));
            // These attributes are read in both modes, in the same way as the shared ones above.
            session.setConnectedTime(result.getValueAsString("connected-time"));
            session.setConnectionId(result.getValueAsLong("connection-id"));
            session.setContinuouslyAvailable(result.getValueAsString("continuously-available"));
            session.setIdleTime(result.getValueAsString("idle-time"));
            session.setLifAddress(result.getValueAsString("lif-address"));
            session.setNode(result.getValueAsString("node"));
            session.setOther(result.getValueAsDouble("other"));
            session.setProtocolVersion(result.getValueAsString("protocol-version"));
            session.setCifsSessionId(result.getValueAsDouble("session-id"));
            session.setUnixUser(result.getValueAsString("unix-user"));
            session.setVserver(result.getValueAsString("vserver"));

            sessionList[i++] = session;
        }

        return sessionList;
    }

    /**
     * Closes the 7-mode session iterator only when start produced a tag; cluster mode has nothing
     * to close.
     */
    public void getCifsSessionEnd() {
        if (isCluster)
            return;

        // "cifs-session-list-iter-end"
        if (sessionTag != null) {
            Map<String, Object> mapObject = new HashMap<String, Object>();
            mapObject.put("tag", sessionTag);
            session.queryForXMLResult("cifs-session-list-iter-end", mapObject);
        }
    }

    //To list CIFS shares for the filter criteria of  specified vserver and junctionPath (under volume)
    public NetappCifsShare[] getCifsSharesForVserver(String vServerName, String junctionPath) {
        // Returns null when no share passes the filter; 7-mode returns an empty array only when
        // start reports records but leaves no tag.
        NetappCifsShare[] shares = null;
        List<NetappCifsShare> shareList = new ArrayList<NetappCifsShare>();
        
        if (isCluster) {
            List<NetappXMLResultSet> resultSet = getClusterCifssForServer(vServerName);
            if (resultSet != null && resultSet.size() > 0) {
                for (NetappXMLResultSet result : resultSet) {
                    // Shares outside the junction path come back null from the helper and are
                    // skipped.
                    NetappCifsShare filteredShare = getClusterCifShareForPath(result, junctionPath);
                    if (filteredShare == null)
                        continue;

                    shareList.add(filteredShare);
                }
            }
            if (shareList.size() != 0)
                shares = shareList.toArray(new NetappCifsShare[shareList.size()]);

        } else {
            // Sets extended info on the shared context, so every matched share triggers an ACL
            // lookup, and the flag stays set for later calls on this context.
            ctx.setExtendedInfo(true); //For seven mode, always fetch full attributes. TODO: this context should be taken care by caller.

            // All records are read in one next call sized by the start count, and the junction
            // filter is then applied locally.
            int count = getCifsShareStart(null);
            if (count > 0) {
                // "cifs-share-list-iter-next"
                Map<String, Object> mapObject = new HashMap<String, Object>();
                if (ctx.getTag() == null) {
                   return new NetappCifsShare[0];
                }
                mapObject.put("tag", ctx.getTag());
                mapObject.put("maximum", Integer.toString(count));

                NetappXMLResultSet resultSet = session.queryForXMLResult("cifs-share-list-iter-next", mapObject);
                List<NetappXMLResultSet> set = resultSet.getChildren("cifs-shares");
                List<NetappCifsShare> cifsList = new ArrayList<NetappCifsShare>(0);
                // Junction "/proj" gives the prefix "/vol/proj/", and each mount point gets a
                // trailing separator so "/vol/proj" itself matches while "/vol/project" does not.
                String volumePath = "/vol"+junctionPath+File.separator;

                for (NetappXMLResultSet result : set) {
                    //filter out shares outside the junction path.
                    if (volumePath != null) {
                        String path = result.getValueAsString("mount-point") + File.separator;
                        if (!path.startsWith(volumePath)) {
                            continue;
                        }
                    }

                    NetappCifsShare cifs = getCifsShare(result);
                    if (ctx.isExtendedInfo()) {
                        NetappCifsAccessRightInfo[] accessRights = getCifsAccessRights(cifs.getShareName());
                        cifs.setAccessRights(accessRights);
                    }
                    cifsList.add(cifs);
                }

                if (cifsList.size() > 0) {
                    shares = cifsList.toArray(new NetappCifsShare[cifsList.size()]);
                }
            }

            // close the iterator
            getCifsShareEnd();
        }
        return shares;
    }

    /**
     * Same enrichment as getClusterCifsShare, but built on the junction-filtered record, so a
     * share outside the path gives null.
     */
    private NetappCifsShare getClusterCifShareForPath(NetappXMLResultSet result, String junctionPath) {
        NetappCifsShare share = getCifsShareForPath(result, junctionPath); // some share attributes.
        //Return if there is no mapping for share
        if (share == null)
            return null;

        List<NetappXMLResultSet> aclResult = result.getChildren("acl");

        // Comment, cifs-server, vserver and access path were already set by getCifsShareForPath;
        // these lines set them again from the same record.
        share.setComment(result.getValueAsString("comment"));
        share.setCifsServer(result.getValueAsString("cifs-server"));
        share.setVserver(result.getValueAsString("vserver"));

        //Path format of the share; TODO: need to do proper name resolution (FQDN or IP?)
        share.setAccessPath("\\\\" + share.getCifsServer() + "\\" + share.getShareName());

        share.setOfflineFilesMode(result.getValueAsString("offline-files-mode"));
        share.setVscanFileopProfile(result.getValueAsString("vscan-fileop-profile"));

        int i = 0;
        if (aclResult != null && aclResult.size() > 0) {
            NetappCifsAccessRightInfo[] acl = new NetappCifsAccessRightInfo[aclResult.size()];
            for (NetappXMLResultSet aclR : aclResult) {
                String aclString = aclR.getContent();
                NetappCifsAccessRightInfo aclInfo = share.new NetappCifsAccessRightInfo();
                int index = aclString.indexOf("/");
                aclInfo.setUserName(aclString.substring(0, index));
                aclInfo.setAccessRights(aclString.substring(index + 2));
                acl[i++] = aclInfo;
            }
            share.setAccessRights(acl);
        }

        List<NetappXMLResultSet> propResult = result.getChildren("share-properties");
        if (propResult != null && propResult.size() > 0) {
            i = 0;
            String[] properties = new String[propResult.size()];
            for (NetappXMLResultSet propR : propResult) {
                properties[i++] = propR.getContent();
            }
            share.setShareProperties(properties);
        }

        List<NetappXMLResultSet> symLinkResult = result.getChildren("symlink-properties");
        if (symLinkResult != null && symLinkResult.size() > 0) {
            i = 0;
            String[] properties = new String[symLinkResult.size()];
            for (NetappXMLResultSet linkR : symLinkResult) {
                properties[i++] = linkR.getContent();
            }
            share.setCifsShareSymLinkProperties(properties);
        }

        Integer ttl = result.getValueAsInt("attribute-cache-ttl");
        if (ttl != null) {
            if (ttl != 10)
                share.setAttributeCacheTtl(ttl);
        }
        return share;
    }

    //To list CIFS shares for the specified volume
    public NetappCifsShare[] getCifsSharesOfVolume(String volumeName) {
        // Returns an empty array, not null, when no share matches or the iterator gives nothing.
        NetappCifsShare[] shares = new NetappCifsShare[0];
        if (isCluster) {
            // Cluster mode filters on the device by volume only, and each record is then fully
            // enriched.
            List<NetappXMLResultSet> resultSet = getClusterCifssFromServer(null, volumeName);
            if (resultSet != null && resultSet.size() > 0) {
                shares = new NetappCifsShare[resultSet.size()];
                int i = 0;
                for (NetappXMLResultSet result : resultSet)
                    shares[i++] = getClusterCifsShare(result);
            }
        } else {
            // Sets extended info on the shared context, so each kept share also costs an ACL
            // round, and the flag outlives this call.
            ctx.setExtendedInfo(true); //For seven mode, always fetch full attributes. TODO: this context should be taken care by caller.

            int count = getCifsShareStart(null);
            if (count > 0) {
                // "cifs-share-list-iter-next"
                Map<String, Object> mapObject = new HashMap<String, Object>();
                if (ctx.getTag() == null) {
                   return new NetappCifsShare[0];
                }
                mapObject.put("tag", ctx.getTag());
                mapObject.put("maximum", Integer.toString(count));

                NetappXMLResultSet resultSet = session.queryForXMLResult("cifs-share-list-iter-next", mapObject);
                List<NetappXMLResultSet> set = resultSet.getChildren("cifs-shares");
                List<NetappCifsShare> cifsList = new ArrayList<NetappCifsShare>(0);
                String volumePath = null;
                // Mount points are kept when they are "/vol/" + volume name or lie below it, e.g.
                // "/vol/vol1" matches "/vol/vol1/share".
                if (volumeName != null) {
                    volumePath = "/vol/" + volumeName + "/";
                }

                for (NetappXMLResultSet result : set) {
                    if (volumePath != null) {
                        // The appended '/' lets a mount point equal to "/vol/vol1" match the
                        // prefix "/vol/vol1/" while "/vol/vol10" does not.
                        String path = result.getValueAsString("mount-point") + "/";
                        if (!path.startsWith(volumePath)) {
                            continue;
                        }
                    }

                    NetappCifsShare cifs = getCifsShare(result);
                    if (ctx.isExtendedInfo()) {
                        NetappCifsAccessRightInfo[] accessRights = getCifsAccessRights(cifs.getShareName());
                        cifs.setAccessRights(accessRights);
                    }
                    cifsList.add(cifs);
                }

                if (cifsList.size() > 0) {
                    shares = cifsList.toArray(new NetappCifsShare[cifsList.size()]);
                }
            }

            // close the iterator
            getCifsShareEnd();
        }
        return shares;
    }

    /**
     * Finds one share by name, optionally limited to a volume, and throws
     * NetappObjectNotFoundException instead of returning null; in cluster mode both filters go
     * into the query and the first result is used.
     */
    public NetappCifsShare getCifsShare(String volName, String shareName) {
        // first we need to check the share to verify that it exists
        NetappCifsShare share = null;
        
        if (isCluster) {
            List<NetappXMLResultSet> shares = getClusterCifssFromServer(shareName, volName);
            if (shares != null && shares.size() > 0)
                share = getClusterCifsShare(shares.get(0));
        } else {
            // Sets extended info on the shared context, so the access rights below are always
            // fetched in 7-mode.
            ctx.setExtendedInfo(true);
            // Start is filtered to the share name, so the count is normally the number of records
            // for that one name.
            int count = getCifsShareStart(shareName);
            if (count > 0) {
                // "cifs-share-list-iter-next"
                Map<String, Object> mapObject = new HashMap<String, Object>();
                if (ctx.getTag() == null)
                    throw new NetappObjectNotFoundException();
                mapObject.put("tag", ctx.getTag());
                mapObject.put("maximum", Integer.toString(count));

                NetappXMLResultSet resultSet = session.queryForXMLResult("cifs-share-list-iter-next", mapObject);
                List<NetappXMLResultSet> set = resultSet.getChildren("cifs-shares");
                List<NetappXMLResultSet> cifsList = new ArrayList<NetappXMLResultSet>(0);
                String volumePath = null;
                if (volName != null)
                    volumePath = "/vol/" + volName + "/";

                // Raw records are collected first; when a volume is given, mount points outside
                // "/vol/<volName>/" are dropped.
                for (NetappXMLResultSet result : set) {
                    // process the 'volume' cifs
                    if (volumePath != null) {
                        String path = result.getValueAsString("mount-point") + "/";
                        if (!path.startsWith(volumePath))
                            continue;
                    }

                    cifsList.add(result);
                }

                if (cifsList.size() > 0) {
                    // Only the first matching record is converted; access rights come from a
                    // separate ACL lookup using the requested share name.
                    share = getCifsShare(cifsList.get(0));
                    if (ctx.isExtendedInfo()) {
                        NetappCifsAccessRightInfo[] accessRights = getCifsAccessRights(shareName);
                        share.setAccessRights(accessRights);
                    }
                }
            }

            // close the iterator
            getCifsShareEnd();
        }

        // Reached with null when no record matched in either mode, or when the 7-mode count was 0.
        if (share == null)
            throw new NetappObjectNotFoundException();
        else
            return share;
    }

    /**
     * Create a new cifs share
     *
     * @param create attributes of the new cifs share
     * @return new cifs share information
     */
    public NetappCifsShare createCifsShare(NetappCifsShareCreate create) {
        // Creates a share and returns it as read back from the device; any failure in the create
        // call surfaces from callAPI.
        NetappCifsShare share = null;
        
        // Validation happens before any device call; its rules belong to NetappCifsShareCreate.
        if (!create.isValid()) {
            throw new NetappInvalidInputException();
        }
        
        if (isCluster) {
            NaElement cmd = new NaElement("cifs-share-create");
            if (create.getAttributeCacheTtl() != null)
                cmd.addNewChild("attribute-cache-ttl", create.getAttributeCacheTtl().toString());
            if (create.getComment() != null)
                cmd.addNewChild("comment", create.getComment());

            if (create.getDirUmask() != null)
                cmd.addNewChild("dir-umask", create.getDirUmask().toString());
            if(create.getFileUmask() != null)
                cmd.addNewChild("file-umask", create.getFileUmask().toString());
            // offline-files-mode is sent only on 8.2.0 or later and vscan-fileop-profile only on
            // 8.2.1 or later; on older systems these settings are left out of the request without
            // an error.
            if(create.getOfflineFilesMode() != null && session.checkOntapVersion(8,2,0))
                cmd.addNewChild("offline-files-mode", create.getOfflineFilesMode());
            if(create.getVscanFileopProfile() != null && session.checkOntapVersion(8,2,1)) //avoid argument errors in lower releases.
                cmd.addNewChild("vscan-fileop-profile", create.getVscanFileopProfile());

            String[] shareProps = create.getShareProperties();
            if (shareProps != null && shareProps.length > 0) {
                NaElement props = new NaElement("share-properties");
                cmd.addChildElem(props);
                for (String prop : create.getShareProperties())
                    props.addNewChild("cifs-share-properties", prop);
            }
            String[] symlinkProps = create.getSymlinkProperties();
            if (symlinkProps != null && symlinkProps.length > 0) {
                NaElement props = new NaElement("symlink-properties");
                cmd.addChildElem(props);
                for (String prop : symlinkProps)
                    props.addNewChild("cifs-share-symlink-properties", prop);
            }

            cmd.addNewChild("path", create.getPath());
            cmd.addNewChild("share-name", create.getShareName());
            // The create response is asked to carry the new record, so it can be mapped directly
            // from result/cifs-share without a second query.
            cmd.addNewChild("return-record", "true");

            NaElement xout = session.callAPI(cmd);
            // Mapped with getClusterCifsShare, so the returned share has the same fields as a
            // listed one.
            NetappXMLResultSet resultSet = new NetappXMLResultSet(xout.getChildByName("result").getChildByName("cifs-share"));

            //Do not get full info, as the result already contains expected set of values.
            share = getClusterCifsShare(resultSet);
        } else {    //C7M start here
            // 7-mode add: only non-null options are put in the request, followed by path and share
            // name.
            NaElement cmd = new NaElement("cifs-share-add");
            if (create.getIsAccessBasedEnum() != null)
                cmd.addNewChild("is-access-based-enum", create.getIsAccessBasedEnum().toString());
            if (create.getIsBrowse() != null)
                cmd.addNewChild("is-browse", create.getIsBrowse().toString());
            if (create.getIsNamespaceCachingAllowed() != null)
                cmd.addNewChild("is-name-space-caching-allowed", create.getIsNamespaceCachingAllowed().toString());
            if (create.getIsSymlinkStrictSecurity() != null)
                cmd.addNewChild("is-symlink-strict-security", create.getIsSymlinkStrictSecurity().toString());
            if (create.getIsVscan() != null)
                cmd.addNewChild("is-vscan", create.getIsVscan().toString());
            if (create.getIsVscanread() != null)
                cmd.addNewChild("is-vscanread", create.getIsVscanread().toString());
            if (create.getIsWidelink() != null)
                cmd.addNewChild("is-widelink", create.getIsWidelink().toString());

            if (create.getCaching() != null)
                cmd.addNewChild("caching", create.getCaching());
            if (create.getComment() != null)
                cmd.addNewChild("comment", create.getComment());
            if (create.getDirUmask() != null)
                cmd.addNewChild("dir-umask", create.getDirUmask().toString());
            if (create.getFileUmask() != null)
                cmd.addNewChild("file-umask", create.getFileUmask().toString());
            if (create.getForcegroup() != null)
                cmd.addNewChild("forcegroup", create.getForcegroup());
            if (create.getMaxUsers() != null)
                cmd.addNewChild("maxusers", create.getMaxUsers().toString());
            if (create.getUmask() != null)
                cmd.addNewChild("umask", create.getUmask().toString());

            cmd.addNewChild("path", create.getPath());
            cmd.addNewChild("share-name", create.getShareName());
            // The add response is not read; the share is then looked up by name across all
            // volumes, which throws NetappObjectNotFoundException if it cannot be found.
            session.callAPI(cmd);

            // get full information as the basic result does not contain the full set of info.
            share = getCifsShare(null, create.getShareName());
        }   //C7M end here

        if (share == null) {
            // Either an insufficient privileges failure or an unknown failure.
            throw new NetappInternalException();
        }
        return share;
    }

    /**
     * Modify cifs share attributes
     *
     * @param create attributes to be modified, identified by share name
     * @return modified cifs share information
     */
    public NetappCifsShare modifyCifsShare(NetappCifsShareCreate create) {
        // Only the non-null fields are added to the request; the share is then re-read by name, so
        // the result reflects the device after the change.
        NetappCifsShare share = null;

        if (isCluster) {
            NaElement cmd = new NaElement("cifs-share-modify");

            // Cluster mode rejects a missing share name before any request is built.
            if (create.getShareName() == null) {
                throw new NetappInvalidInputException();
            }
            if (create.getAttributeCacheTtl() != null)
                cmd.addNewChild("attribute-cache-ttl", create.getAttributeCacheTtl().toString());
            if (create.getComment() != null)
                cmd.addNewChild("comment", create.getComment());

            if (create.getDirUmask() != null)
                cmd.addNewChild("dir-umask", create.getDirUmask().toString());
            if (create.getFileUmask() != null)
                cmd.addNewChild("file-umask", create.getFileUmask().toString());
            if(create.getOfflineFilesMode() != null && session.checkOntapVersion(8,2,0))
                cmd.addNewChild("offline-files-mode", create.getOfflineFilesMode());
            if(create.getVscanFileopProfile() != null && session.checkOntapVersion(8,2,1)) //avoid argument errors in lower releases.
                cmd.addNewChild("vscan-fileop-profile", create.getVscanFileopProfile());

            String[] shareProps = create.getShareProperties();
            if (shareProps != null && shareProps.length > 0) {
                NaElement props = new NaElement("share-properties");
                cmd.addChildElem(props);
                for (String prop : create.getShareProperties())
                    props.addNewChild("cifs-share-properties", prop);
            }
            String[] symlinkProps = create.getSymlinkProperties();
            if (symlinkProps != null && symlinkProps.length > 0) {
                NaElement props = new NaElement("symlink-properties");
                cmd.addChildElem(props);
                for (String prop : symlinkProps)
                    props.addNewChild("cifs-share-symlink-properties", prop);
            }

            // Path is optional here, unlike on create.
            if (create.getPath() != null)
                cmd.addNewChild("path", create.getPath());
            cmd.addNewChild("share-name", create.getShareName());

            // The modify response is not read; the returned share comes from a fresh lookup by
            // name.
            session.callAPI(cmd);

            // get full information as the basic result does not contain the full set of info.
            share = getCifsShare(null, create.getShareName());
        } else {
            // 7-mode change takes the same options as add but sends no path.
            NaElement cmd = new NaElement("cifs-share-change");
            if (create.getIsAccessBasedEnum() != null)
                cmd.addNewChild("is-access-based-enum", create.getIsAccessBasedEnum().toString());
            if (create.getIsBrowse() != null)
                cmd.addNewChild("is-browse", create.getIsBrowse().toString());
            if (create.getIsNamespaceCachingAllowed() != null)
                cmd.addNewChild("is-name-space-caching-allowed", create.getIsNamespaceCachingAllowed().toString());
            if (create.getIsSymlinkStrictSecurity() != null)
                cmd.addNewChild("is-symlink-strict-security", create.getIsSymlinkStrictSecurity().toString());
            if (create.getIsVscan() != null)
                cmd.addNewChild("is-vscan", create.getIsVscan().toString());
            if (create.getIsVscanread() != null)
                cmd.addNewChild("is-vscanread", create.getIsVscanread().toString());
            if (create.getIsWidelink() != null)
                cmd.addNewChild("is-widelink", create.getIsWidelink().toString());

            if (create.getCaching() != null)
                cmd.addNewChild("caching", create.getCaching());
            if (create.getComment() != null)
                cmd.addNewChild("comment", create.getComment());
            if (create.getDirUmask() != null)
                cmd.addNewChild("dir-umask", create.getDirUmask().toString());
            if (create.getFileUmask() != null)
                cmd.addNewChild("file-umask", create.getFileUmask().toString());
            if (create.getForcegroup() != null)
                cmd.addNewChild("forcegroup", create.getForcegroup());
            if (create.getMaxUsers() != null)
                cmd.addNewChild("maxusers", create.getMaxUsers().toString());
            if (create.getUmask() != null)
                cmd.addNewChild("umask", create.getUmask().toString());

            cmd.addNewChild("share-name", create.getShareName());

            // As in cluster mode, the share is re-read by name after the change.
            session.callAPI(cmd);

            // get full information as the basic result does not contain the full set of info.
            share = getCifsShare(null, create.getShareName());
        }
        return share;
    }

    /**
     * Delete a cifs share
     *
     * @param shareName The name of the share
     */
    public void deleteCifsShare(String shareName) {
        // The same call name is used in both modes, and nothing is read back.
        NaElement cmd = new NaElement("cifs-share-delete");
        cmd.addNewChild("share-name", shareName);
        session.callAPI(cmd);
    }

    /**
     * Maps one cluster access-control record field by field.
     */
    private NetappCifsAccessControlInfo getClusterCifsShareAC(NaElement ele) {
        NetappCifsAccessControlInfo ace = new NetappCifsAccessControlInfo();
        ace.setShare(ele.getChildContent("share"));
        ace.setUserName(ele.getChildContent("user-or-group"));
        ace.setAccessRights(ele.getChildContent("permission"));
        ace.setVserver(ele.getChildContent("vserver"));
        ace.setWinsid(ele.getChildContent("winsid"));
        return ace;
    }

    /**
     * 7-mode entries carry no share name, so it is taken from the argument, and rights are stored
     * through the 7-mode setter.
     */
    private NetappCifsAccessControlInfo getCifsShareAC(String shareName, NaElement ele) {
        NetappCifsAccessControlInfo ace = new NetappCifsAccessControlInfo();
        ace.setShare(shareName);
        ace.setUserName(ele.getChildContent("user-name"));
        ace.setAccessRights7m(ele.getChildContent("access-rights"));
        ace.setUnixGroupName(ele.getChildContent("unix-group-name"));
        return ace;
    }

    /**
     * The user filter applies only together with a share name; with a null share name no query is
     * sent and every entry on the cluster is returned.
     */
    private List<NaElement> getClusterCifsAccessControlList(String shareName, String userName) {
        NaElement cmd = new NaElement("cifs-share-access-control-get-iter");
        if (shareName != null) {
            NaElement query = new NaElement("query");
            cmd.addChildElem(query);
            NaElement q_info = new NaElement("cifs-share-access-control");
            query.addChildElem(q_info);
            q_info.addNewChild("share", shareName);
            if (userName != null) {
                q_info.addNewChild("user-or-group", userName);
            }
        }

        ArrayList<NaElement> xList = new ArrayList<NaElement>();
        String tag = null;
        NaElement tagElem = null;
        // Pages until no next-tag comes back: the tag element is added once and its content
        // updated on later turns, so the same command object carries the cursor.
        while (true) {
            if (tag != null) {
                if (tagElem == null) {
                    tagElem = new NaElement("tag", tag);
                    cmd.addChildElem(tagElem);
                } else {
                    tagElem.setContent(tag);
                }
            }
            NaElement xout = session.callAPI(cmd);
            int count = 0;
            if (xout != null) {
                tag = xout.getChildContent("next-tag");
                // Records are appended only when num-records is positive; a null response leaves
                // the tag null and ends the loop.
                count = xout.getChildIntValue("num-records", 0);
                if (count > 0)
                    xList.addAll(xout.getChildByName("attributes-list").getChildren());
            }
            if (tag == null)
                break;
        }
        return xList;
    }

    /**
     * Reads the whole ACL in one next call sized by the start count and returns the raw
     * user-acl-info elements of the first cifs-share-acls entry.
     */
    private List<NaElement> getCifsAccessControlList(String shareName) {
        ArrayList<NaElement> xList = new ArrayList<NaElement>();

        int num = getCifsShareAclListStart(shareName);
        if (num > 0) {
            NaElement cmd = new NaElement("cifs-share-acl-list-iter-next");
            cmd.addNewChild("tag", localAclTag);
            cmd.addNewChild("maximum", String.valueOf(num));

            NaElement xout = session.callAPI(cmd);
            if (xout != null) {
                NaElement xAcls = xout.getChildByName("cifs-share-acls");
                // The records count in the next response, not the start count, decides whether
                // anything is read.
                num = xout.getChildIntValue("records", 0);
                if (num > 0 && xAcls != null) {
                    NaElement xAcl = xAcls.getChildren().get(0);
                    NaElement aclInfo = xAcl.getChildByName("user-acl-info");
                    xList.addAll(aclInfo.getChildren());
                }
            }
            // close the ACL iterator
            getCifsShareAclListEnd();
        }
        return xList;
    }

    /**
     * Get cifs share access control information as list
     *
     * @param shareName Name of the cifs share
     * @return cifs share access control list
     */
    public NetappCifsAccessControlInfo[] getCifsShareACL(String shareName) {
        // Returns an empty array when the share has no entries.
        NetappCifsAccessControlInfo[] acList = new NetappCifsAccessControlInfo[0];
        
        if (isCluster) {
            List<NaElement> xList = getClusterCifsAccessControlList(shareName, null);
            int num = xList.size();
            if (num > 0) {
                acList = new NetappCifsAccessControlInfo[num];
                int i = 0;
                for (NaElement item : xList)
                    acList[i++] = getClusterCifsShareAC(item);
            }
        } else {
            List<NaElement> xList = getCifsAccessControlList(shareName);
            int num = xList.size();
            if (num > 0) {
                acList = new NetappCifsAccessControlInfo[num];
                int i = 0;
                for (NaElement item : xList)
                    acList[i++] = getCifsShareAC(shareName, item);
            }
        }
        return acList;
    }

    /**
     * 7-mode uses this one set call for both adding and changing an entry; rights are sent in
     * their 7-mode text form, and unix-group-name is sent only when the is-unixgroup flag is
     * present.
     */
    private void setCifsShareAce(NetappCifsAccessControlCreate create) {
        NaElement cmd = new NaElement("cifs-share-ace-set");
        cmd.addNewChild("share-name", create.getShare());
        if (create.getUserName() != null) {
            cmd.addNewChild("user-name", create.getUserName());
        }
        cmd.addNewChild("access-rights", create.getAccessRights().getText7m());
        if (create.getIsUnixGroup() != null) {
            cmd.addNewChild("is-unixgroup", create.getIsUnixGroup().toString());
            if (create.getUnixGroupName() != null) {
                cmd.addNewChild("unix-group-name", create.getUnixGroupName());
            }
        }
        session.callAPI(cmd);
    }

    /**
     * Returns the first entry whose user name matches, or null when none does.
     */
    private NetappCifsAccessControlInfo getCifsAce(String shareName, String userName) {
        List<NaElement> xList = getCifsAccessControlList(shareName);
        for (NaElement item : xList) {
            String shortName = null;
            String cUser = item.getChildContent("user-name");
            int index = cUser.lastIndexOf('\\');
            if (index != -1)
                shortName = cUser.substring(index + 1);

            // Names match case-insensitively on the full name or on the part after the last
            // backslash, for example "DOMAIN\alice" matches both "alice" and "domain\alice".
            if (!userName.equalsIgnoreCase(cUser) && (shortName == null || !userName.equalsIgnoreCase(shortName)))
                continue;

            return getCifsShareAC(shareName, item);
        }
        return null;
    }

    /**
     * The device filters by share and user, and only the first record is used.
     */
    private NetappCifsAccessControlInfo getClusterCifsAce(String shareName, String userName) {
        List<NaElement> xList = getClusterCifsAccessControlList(shareName, userName);
        if (xList.size() > 0) {
            return getClusterCifsShareAC(xList.get(0));
        } else {
            return null;
        }
    }

    /**
     * Add a new user to a CIFS share
     *
     * @param create access control entry to be applied
     * @return the resulting access control entry, or null if not found
     */
    public NetappCifsAccessControlInfo createCifsShareAC(NetappCifsAccessControlCreate create) {
        // Cluster mode takes the entry from the create response; 7-mode sets it and reads it back
        // by user name.
        NetappCifsAccessControlInfo ace = null;

        if (!create.isValid()) {
            throw new NetappInvalidInputException();
        }
        
        if (isCluster) {
            NaElement cmd = new NaElement("cifs-share-access-control-create");
            cmd.addNewChild("share", create.getShare());
            cmd.addNewChild("user-or-group", create.getUserName());
            // Cluster calls use the plain rights text, while 7-mode calls go through getText7m in
            // setCifsShareAce.
            cmd.addNewChild("permission", create.getAccessRights().getText());
            cmd.addNewChild("return-record", "true");

            NaElement xout = session.callAPI(cmd);
            NaElement xResult = xout.getChildByName("result");
            // When the response has no result element, null is returned.
            if (xResult != null) {
                ace = getClusterCifsShareAC(xResult.getChildByName("cifs-share-access-control"));
            }
        } else {
            setCifsShareAce(create);
            ace = getCifsAce(create.getShare(), create.getUserName());

        }
        return ace;
    }

    /**
     * Change a CIFS share user information
     *
     * @param create access control entry with the new access rights
     * @return the resulting access control entry, or null if not found
     */
    public NetappCifsAccessControlInfo modifyCifsShareAC(NetappCifsAccessControlCreate create) {
        // Modifies an entry and then reads it back; null means no matching entry was found
        // afterwards.
        NetappCifsAccessControlInfo ace = null;

        if (!create.isValid()) {
            throw new NetappInvalidInputException();
        }
                
        if (isCluster) {
            NaElement cmd = new NaElement("cifs-share-access-control-modify");
            cmd.addNewChild("share", create.getShare());
            cmd.addNewChild("user-or-group", create.getUserName());
            cmd.addNewChild("permission", create.getAccessRights().getText());
            session.callAPI(cmd);

            // Re-read through a share-and-user query, because the modify response is not read.
            ace = getClusterCifsAce(create.getShare(), create.getUserName());
        } else {
            setCifsShareAce(create);
            ace = getCifsAce(create.getShare(), create.getUserName());
        }

        return ace;
    }

    /**
     * Remove an user from CIFS share
     *
     * @param shareName Name of the cifs share
     * @param userName  User or group name to be removed
     * @param isGroup   true if userName is a unix group name
     */
    public void deleteCifsShareAC(String shareName, String userName, boolean isGroup) {
        // isGroup matters only in 7-mode; cluster mode sends the name as user-or-group either way.
        if (isCluster) {
            NaElement cmd = new NaElement("cifs-share-access-control-delete");
            cmd.addNewChild("share", shareName);
            cmd.addNewChild("user-or-group", userName);
            session.callAPI(cmd);
        } else {
            NaElement cmd = new NaElement("cifs-share-ace-delete");
            cmd.addNewChild("share-name", shareName);
            // A 7-mode unix group is named through is-unixgroup plus unix-group-name, while a user
            // is named through user-name.
            if (isGroup) {
                cmd.addNewChild("is-unixgroup", "true");
                cmd.addNewChild("unix-group-name", userName);

            } else {
                cmd.addNewChild("user-name", userName);
            }
            session.callAPI(cmd);
        }
    }
}
