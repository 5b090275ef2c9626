/*
 * Reads SnapVault relationships, schedules and license state from a storage system through a
 * NetappSessionImpl and turns the XML replies into NetappSnapvault and schedule objects.
 * Relationship listing goes through getSnapvaultStatus, which drives an iterator protocol of
 * start, next and end calls. The paging state, a tag and a count, lives in the shared
 * NetappProvCtx, and the end call always resets the count to 0. The isSecondary, accessType and
 * svConfigs fields are set during a listing and then read while each record is converted, so a
 * start call must come before the conversions that depend on them. Schedule queries optionally
 * fill a status map that the per-schedule converters read afterwards.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPILicenseException;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvault;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultPrimarySchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSecondarySchedule;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetappSnapvaults
{
    /**
     * Shared paging state: getTag and getCount carry the iterator tag and the requested count
     * between calls. A count of -1 means fetch everything in one pass.
     */
    private final NetappProvCtx ctx;
    private final NetappSessionImpl session;
    /**
     * When set, narrows schedule and license queries, and relationship records are kept only if
     * their destination path starts with this text, ignoring case.
     */
    private String volume = null;
    private final boolean isExtendedInfo;
    /**
     * Created only for extended-info schedule calls. Keys join volume name and schedule name, so
     * "vol1" and "sv_daily" give "vol1sv_daily". While null, no status query is sent and no status
     * is set.
     */
    private Map<String, String> snapshotSchedStatus = null;
    /**
     * Which side the current query covers. getSnapvaultStatus and getSnapvaultSecondaryStatus set
     * it, and the iterator calls and getNaSnapvaultInfo read it to choose API names and the
     * record's role.
     */
    private boolean isSecondary;
    private static final String PFX_VOL = "/vol/";
    private static final String REPLICA_NONQTREE_STRING = "-";
    
    private static final String OSSV = "OSSV";
    private static final String QTREE = "Qtree SnapVault";
    private static final String NON_QTREE = "Non Qtree Data SnapVault";
    private static final String VOLUME = "Volume SnapVault";
    private static final String UNKNOWN = "UNKNOWN";

    private static final String SNAPVAULT_PATH_FORMAT_ONE = "/vol/{0}/";
    private static final String SNAPVAULT_PATH_FORMAT_TWO = "/vol/{0}";

    /**
     * Value of the "snapvault.access" option, fetched once per iterator start and copied onto
     * every relationship converted afterwards.
     */
    private String accessType = null;
    /**
     * Configurations keyed by secondary path, matched against each record's destination path. It
     * is filled only when extended info is requested.
     */
    private Map<String, NetappSnapvault.NetappSnapvaultConfig> svConfigs = null;
    
    public NetappSnapvaults(NetappProvCtx req) {
        ctx = req;
        session = (NetappSessionImpl)req.getSession();
        volume  = req.getVolume();
        isExtendedInfo = req.isExtendedInfo();
    }

    /**
     * The primary query runs only when the secondary one returns null or an empty array. Each
     * query ends its iteration, which leaves the count in ctx at 0, so the caller's count is put
     * back before the primary query.
     */
    public NetappSnapvault[] getSnapvaults() {
        //
        // Query the secondary relationships first; if none are found,
        // query the primary ones.
        //
        int count = ctx.getCount();
        NetappSnapvault[] svR = getSnapvaultStatus(true);
        if(svR == null || svR.length == 0) {
            ctx.setCount(count);
            svR = getSnapvaultStatus(false);
        }
        return svR;
    }

    /**
     * Extended info replaces the status map before the query so that it holds only this call's
     * statuses. The result array has one slot per returned schedule node.
     */
    public NetappSnapvaultPrimarySchedule[] getSnapvaultPrimarySchedule() {
        
        if (isExtendedInfo) {
            snapshotSchedStatus = new HashMap<String,String>(0);
        }
        List<NetappXMLResultSet> xList = getSnapvaultScheduleFromServer(false);
        
        int spSize = xList.size();
        NetappSnapvaultPrimarySchedule[] resultArray = new NetappSnapvaultPrimarySchedule[spSize];

        int i = 0;
        for(NetappXMLResultSet xmlResultObj : xList) {
            NetappSnapvaultPrimarySchedule sps = getNaSnapvaultPrimarySchedule(xmlResultObj); 
            if(sps != null) resultArray[i++] = sps;
        }
        return resultArray;
    }
    
    /**
     * Mirrors getSnapvaultPrimarySchedule but queries the secondary schedule list, so the status
     * map is rebuilt the same way before the query.
     */
    public NetappSnapvaultSecondarySchedule[] getSnapvaultSecondarySchedule() {

        if (isExtendedInfo) {
            snapshotSchedStatus = new HashMap<String,String>(0);
        }
        List<NetappXMLResultSet> xList = getSnapvaultScheduleFromServer(true);

        int spSize = xList.size();
        NetappSnapvaultSecondarySchedule[] resultArray = new NetappSnapvaultSecondarySchedule[spSize];

        int i = 0;
        for(NetappXMLResultSet xmlResultObj : xList) {
            NetappSnapvaultSecondarySchedule sss = getNaSnapvaultSecondarySchedule(xmlResultObj); 
            if(sss != null) resultArray[i++] = sss;
        }
        return resultArray;
    }
    
    /**
     * Probes the license by running the primary schedule list query and discarding its result.
     * Only NetappAPILicenseException gives false, and any other exception propagates to the
     * caller.
     */
    public boolean isSnapvaultPrimaryLicensed() {
        Map<String, Object> mapObject = new HashMap<String, Object>();
        if (volume != null)
            mapObject.put("volume-name", volume);

        //
        // A missing license is reported through NetappAPILicenseException
        //
        try {
            session.queryForXMLResult("snapvault-primary-snapshot-schedule-list-info", mapObject, false, true);
        } catch (NetappAPILicenseException e) {
            return false;
        }
        return true;
    }
    
    /**
     * Same probe as the primary check, using the secondary schedule list query.
     */
    public boolean isSnapvaultSecondaryLicensed() {
        Map<String, Object> mapObject = new HashMap<String, Object>();
        if (volume != null)
            mapObject.put("volume-name", volume);

        //
        // A missing license is reported through NetappAPILicenseException
        //
        try {
            session.queryForXMLResult("snapvault-secondary-snapshot-schedule-list-info", mapObject, false, true);
        } catch (NetappAPILicenseException e) {
            return false;
        }
        return true;
        
    }
    
    /*
     * Get snapvault status both for primary and secondary 
     */
    private NetappSnapvault[] getSnapvaultStatus(boolean isSecondary) {

        // Return if the system is cluster.
        if (session.isCluster())
            return new NetappSnapvault[0];

        // Set before any iterator call, because getSnapvaultsStart, getSnapvaultsNext and
        // getSnapvaultsEnd pick the primary or secondary API names from this field.
        this.isSecondary  = isSecondary;
        NetappSnapvault[] snapvaults = new NetappSnapvault[0];
        // Count -1 fetches everything in one pass. Start returns the server's record total, which
        // becomes the page size, and the iterator is closed immediately. For example, 12 records
        // produce a single next call with maximum 12.
        if (ctx.getCount() == -1) {
            ctx.setCount(this.getSnapvaultsStart());
            snapvaults = this.getSnapvaultsNext();
            this.getSnapvaultsEnd();
            return snapvaults;
        } else if (ctx.getTag() == null) {
            if (ctx.getCount() == 0) {
                return new NetappSnapvault[0];
            } else {
                this.getSnapvaultsStart();
                snapvaults = this.getSnapvaultsNext();
                // A short page means the server has no more records, so the iterator is closed. A
                // full page leaves the tag in ctx so that a later call continues from it.
                if (snapvaults.length < ctx.getCount()) {
                    this.getSnapvaultsEnd();
                }
            }
        } else {
            // A tag from an earlier call is open. A count of 0 is the caller's signal to close it,
            // and any other count fetches the next page.
            if (ctx.getCount() == 0) {
                this.getSnapvaultsEnd();
                return new NetappSnapvault[0];
            } else {
                snapvaults = this.getSnapvaultsNext();
                if (snapvaults.length < ctx.getCount()) {
                    this.getSnapvaultsEnd();
                }
            }
        }
        return snapvaults;
    }
    
    /*
     * Get snapvault secondary status
     */
    public NetappSnapvault getSnapvaultSecondaryStatus( String systemPath) {        
        
        // Return if the system is cluster.
        if (session.isCluster())
            return new NetappSnapvault();
        
        Map<String, Object> mapObject = new HashMap<String, Object>();
        mapObject.put("system-path", systemPath);

        NetappXMLResultSet resultSet;
        try {
            resultSet = session.queryForXMLResult(
                "snapvault-secondary-get-relationship-status", mapObject, false, true);
        } catch (NetappAPILicenseException e) {
            return null;
        }
        if (resultSet == null)
            return null;
        
        // Forces the SECONDARY role in getNaSnapvaultInfo, and the flag stays set for later calls
        // on this instance.
        isSecondary = true;
        List<NetappXMLResultSet> resultSetList = resultSet.getChildren("status");
        if(null != resultSetList && resultSetList.size() > 0)
            return this.getNaSnapvaultInfo(resultSetList.get(0));
        return null;
    }
    
    /**
     * Opens the server iterator and returns its record total, or 0 when the license is missing or
     * the reply is null. The tag goes into ctx only on success. The access option and
     * configurations are loaded here so that every record converted by later next calls can use
     * them.
     */
    private int getSnapvaultsStart() {
        NetappXMLResultSet resultSet;
        try {
            resultSet = session.queryForXMLResult( isSecondary ?
                "snapvault-secondary-relationship-status-list-iter-start" :
                "snapvault-primary-relationship-status-list-iter-start", null, false, true);
        } catch (NetappAPILicenseException e) {
            return 0;
        }
        if (resultSet == null)
            return 0;
        
        this.getAccessOption();
        this.getConfigListInfo();
        ctx.setTag(resultSet.getValueAsString("tag"));
        return resultSet.getValueAsInt("records");
    }
    
    /**
     * Requests up to ctx's count records for the open tag, sending the count as text in "maximum".
     * Without a tag or with a count of 0 it returns an empty array without sending a request.
     */
    private NetappSnapvault[] getSnapvaultsNext() {
        Map<String, Object> mapObject = new HashMap<String, Object>();
        if ((ctx.getTag() == null) || (ctx.getCount() == 0)) {
            return new NetappSnapvault[0];
        }
        mapObject.put("tag", ctx.getTag());
        mapObject.put("maximum", Integer.toString(ctx.getCount()));
        NetappXMLResultSet resultSet = session.queryForXMLResult( isSecondary ?
            "snapvault-secondary-relationship-status-list-iter-next" :
            "snapvault-primary-relationship-status-list-iter-next", mapObject);
        if (resultSet == null) {
            return new NetappSnapvault[0];
        }
        return this.getSnapvaultInfoList(resultSet);
    }
    
    /**
     * Closes the server iterator only if a tag is held, then clears the tag. The count is zeroed
     * even when no tag is held, which is why getSnapvaults restores it before querying the primary
     * side.
     */
    private void getSnapvaultsEnd() {
        if (ctx.getTag() != null) {
            Map<String, Object> mapObject = new HashMap<String, Object>();
            mapObject.put("tag", ctx.getTag());
            session.queryForXMLResult(isSecondary ?
                "snapvault-secondary-relationship-status-list-iter-end" :
                "snapvault-primary-relationship-status-list-iter-end", mapObject);
            ctx.setTag(null);
        }
        ctx.setCount(0);
    }

    /**
     * Converts one status node into a NetappSnapvault, or returns null for a null node or a
     * filtered-out path. A destination path that is null or shorter than the volume name is kept,
     * not filtered.
     */
    private NetappSnapvault getNaSnapvaultInfo(NetappXMLResultSet result) {
        if (result == null) {
            return null;
        }
        if(volume != null) {
            String destPath = result.getValueAsString("destination-path");
            int vl = volume.length();
            if( destPath != null && destPath.length() >= vl &&
                    !destPath.toLowerCase()
                      .startsWith(volume.toLowerCase().substring(0, vl))){
                return null;
            }
        }

        
        NetappSnapvault snapvault = new NetappSnapvault();
        
        snapvault.setHost(session.getHostName());
        if (isSecondary) 
            snapvault.setRole(NetappSnapvault.SnapVaultRole.SECONDARY);
        else
            snapvault.setRole(NetappSnapvault.SnapVaultRole.PRIMARY);
        
        snapvault.setBaseSnapshot(result.getValueAsString("base-snapshot"));
        snapvault.setContents(result.getValueAsString("contents"));
        snapvault.setCurrentTransferError(result.getValueAsString("current-transfer-error"));
        snapvault.setCurrentTransferType(result.getValueAsString("current-transfer-type"));
        snapvault.setDestinationPath(result.getValueAsString("destination-path"));
        snapvault.setDestinationVolume(parseVolumeFromPath(snapvault.getDestinationPath()));
        snapvault.setDestinationSystem(result.getValueAsString("destination-system"));
        snapvault.setLagTime(result.getValueAsInt("lag-time"));
        snapvault.setLastTransferDuration(result.getValueAsInt("last-transfer-duration"));
        snapvault.setLastTransferFromPath(result.getValueAsString("last-transfer-from-path"));
        snapvault.setLastTransferFromSystem(result.getValueAsString("last-transfer-from-system"));

        //
        // Convert from KB to Bytes
        //
        if (result.getValueAsLong("last-transfer-size") != null) {
            // For example, a reported size of 2048 becomes 2,097,152. A missing value stays null
            // instead of failing on unboxing.
            snapvault.setLastTransferSize(result.getValueAsLong("last-transfer-size") * 1024);
        } else {
            snapvault.setLastTransferSize(result.getValueAsLong("last-transfer-size"));
        }
        
        snapvault.setLastTransferType(result.getValueAsString("last-transfer-type"));
        snapvault.setMirrorTimestamp(result.getValueAsLong("mirror-timestamp"));
        snapvault.setSourcePath(result.getValueAsString("source-path"));
        snapvault.setSourceVolume(parseVolumeFromPath(snapvault.getSourcePath()));
        snapvault.setSourceSystem(result.getValueAsString("source-system"));
        snapvault.setState(result.getValueAsString("state"));
        snapvault.setStatus(result.getValueAsString("status"));
        snapvault.setTransferProgress(result.getValueAsLong("transfer-progress"));
        // Produces names such as "src::/vol/a/q1=>dst::/vol/b/q1".
        String name = snapvault.getSourceSystem() + "::" + snapvault.getSourcePath() + "=>" +
            snapvault.getDestinationSystem() + "::" + snapvault.getDestinationPath();
        // Result is discarded; the name keeps its slashes
        name.replaceAll("/", ":");
        snapvault.setName(name);

        // Primary Key
        String pKey = GuidGenerator.generateGUID(snapvault.getSourceSystem()
            + snapvault.getSourcePath(), snapvault.getDestinationSystem()
            + snapvault.getDestinationPath());
        // The key is derived only from the source system and path and the destination system and
        // path, so the same pair gives the same key on every listing.
        snapvault.setPrimaryKey(pKey);

        // SnapVault Relationship Type (OSSV, volume, non-qtree or qtree SnapVault)
        String relationType = getReplicaType(snapvault.getSourcePath(), snapvault.getDestinationPath());       
        
        snapvault.setRelationType(relationType);
        if (svConfigs != null) {
            // Records whose destination path has no configuration entry get a null config.
            snapvault.setConfig(svConfigs.get(snapvault.getDestinationPath()));
        }
        snapvault.setAccess(accessType);
        return snapvault;
    }

    /**
     * Resolves host name and returns IP addresses.
     * The given host address is the first entry.
     * @param hostAddress host name or address to resolve
     * @return the given host address followed by its resolved IP addresses
     */
    private String[] getResolvedIps( String hostAddress ) {
        
        List<String> ipAddresses = new ArrayList<String>();
        ipAddresses.add(hostAddress);

        InetAddress[] resolvedIpAddresses;
        try {
            resolvedIpAddresses = InetAddress.getAllByName(hostAddress);
        } catch (UnknownHostException e) {
            //Could not find host name, return ip address back
            return ipAddresses.toArray(new String[ipAddresses.size()]);
        }

        for (InetAddress inetAddress : resolvedIpAddresses) {
            //Add only IP address
            ipAddresses.add(inetAddress.getHostAddress());
        }
        return ipAddresses.toArray(new String[ipAddresses.size()]);

    }

    /**
     * Classifies a relationship from its paths. "/vol/v1" gives VOLUME, "/vol/v1/-" gives
     * NON_QTREE and "/vol/v1/q1" gives QTREE. Any path outside /vol/ on either side gives OSSV,
     * and a null path on either side gives UNKNOWN.
     */
    private String getReplicaType( String srcPath, String dstPath){
        String replicaType=OSSV;

        if (srcPath != null && dstPath != null) {

            /*
             * Both paths are volume paths (/vol/...); otherwise it is OSSV
             */
            if (srcPath.startsWith(PFX_VOL) && dstPath.startsWith(PFX_VOL)) {
                // Finds the first slash after the volume name. In "/vol/v1/q1" that is the slash
                // before "q1", so the remainder tested below is "q1".
                int ix = srcPath.indexOf('/', PFX_VOL.length());

                /*
                 * No slash after the volume name means volume SnapVault;
                 * a source path ending in /- means non-qtree data SnapVault
                 */
                if (ix == -1) {
                    replicaType = VOLUME;
                } else if (srcPath.substring(ix + 1).equals(REPLICA_NONQTREE_STRING)) {
                    replicaType = NON_QTREE;
                } else {
                    replicaType = QTREE;
                }

            } else {
                replicaType = OSSV;
            }
        }
        else {
            replicaType = UNKNOWN;
        }

        return replicaType;
    }

    /**
     * Converts every "status-list" child and drops those that getNaSnapvaultInfo filtered out, so
     * the array can be shorter than the page the server returned.
     */
    private NetappSnapvault[] getSnapvaultInfoList(NetappXMLResultSet resultSet) {
        if (resultSet == null) {
            return new NetappSnapvault[0];
        }
        List<NetappXMLResultSet> set = resultSet.getChildren("status-list");
        List<NetappSnapvault> Snapvaults = new ArrayList<NetappSnapvault>(0);
        for (NetappXMLResultSet result : set) {
            NetappSnapvault Snapvault = this.getNaSnapvaultInfo(result);
            if (Snapvault != null) {
                Snapvaults.add(Snapvault);
            }
        }
        return Snapvaults.toArray(new NetappSnapvault[Snapvaults.size()]);
    }

    private void getAccessOption() {
        Map<String, Object> mapObject = new HashMap<String, Object>();
        mapObject.put("name", "snapvault.access");
        NetappXMLResultSet resultSet = session.queryForXMLResult("options-get", mapObject);
        if (resultSet != null) {
            accessType = resultSet.getValueAsString("value");
        }
    }

    /**
     * Builds the configuration map only for extended info, and replaces any map from an earlier
     * start. A duplicate secondary path keeps the last entry.
     */
    private void getConfigListInfo() {
        if(!isExtendedInfo){
            return;
        }
        Map<String, Object> mapObject = new HashMap<String, Object>();
        NetappXMLResultSet resultSet = session.queryForXMLResult("snapvault-secondary-configuration-list-info", mapObject);
        if (resultSet == null) return;
        List<NetappXMLResultSet> results = resultSet.getChildren("configurations");
        if (results == null) return;
        svConfigs = new HashMap<String, NetappSnapvault.NetappSnapvaultConfig>();
        for (NetappXMLResultSet result : results) {
            // NetappSnapvaultConfig is an inner class, so it needs an enclosing NetappSnapvault
            // instance to be created.
            NetappSnapvault.NetappSnapvaultConfig config = new NetappSnapvault().new NetappSnapvaultConfig();
            config.setConnectionMode(result.getValueAsString("connection-mode"));
            config.setIsAccessTimeChangeIgnored(result.getValueAsBoolean("is-access-time-change-ignored"));
            config.setIsOpenFileBackupAllowed(result.getValueAsBoolean("is-open-file-backup-allowed"));
            config.setIsPrimaryPathUTFEncoded(result.getValueAsBoolean("is-primary-path-utf8-encoded"));
            config.setMaxTransferRate(result.getValueAsInt("max-transfer-rate"));
            config.setTriesCount(result.getValueAsInt("tries-count"));
            config.setUseCompression(result.getValueAsString("use-compression"));
            String secPath = result.getValueAsString("secondary-path");
            svConfigs.put(secPath, config);
        }   
    }

    /**
     * Runs the schedule list query for one side and returns its "snapshot-schedules" children. A
     * missing license or a null reply gives an empty list. When the status map exists, a second
     * status query fills it before the schedules are returned.
     */
    private List<NetappXMLResultSet> getSnapvaultScheduleFromServer(boolean isSecondarySched) {
        Map<String, Object> mapObject = new HashMap<String, Object>();
        if (volume != null)
            mapObject.put("volume-name", volume);

        NetappXMLResultSet resultSet;
        try {
            resultSet = session
                .queryForXMLResult(isSecondarySched ?
                        "snapvault-secondary-snapshot-schedule-list-info" :
                            "snapvault-primary-snapshot-schedule-list-info", mapObject,
                        false, true);
        } catch (NetappAPILicenseException e) {
            return new ArrayList<NetappXMLResultSet>(0);
        }
        if (resultSet == null)
            return new ArrayList<NetappXMLResultSet>(0);
        
        //
        // Status requested
        //
        if(snapshotSchedStatus != null) {
            // The arguments are rebuilt so that the status query gets only the volume filter.
            mapObject.clear();
            if (volume != null)
                mapObject.put("volume-name", volume);
            
            List<NetappXMLResultSet> rs;
            try {
                NetappXMLResultSet crs = session
                    .queryForXMLResult(isSecondarySched ?
                            "snapvault-secondary-snapshot-schedule-status-list-info" :
                                "snapvault-primary-snapshot-schedule-status-list-info", mapObject);
                // A null reply here throws inside the try, so it also falls back to an empty
                // status list.
                rs = crs.getChildren("snapshot-schedule-status");
            } catch( Exception e) {
                //
                // Status is optional; any failure leaves it empty
                //
                rs = new ArrayList<NetappXMLResultSet>(0);
            }

            for(NetappXMLResultSet nresultSet : rs) {
                snapshotSchedStatus.put( nresultSet.getValueAsString("volume-name") +
                     nresultSet.getValueAsString("schedule-name"),
                     nresultSet.getValueAsString("status"));
            }
        }
        return resultSet.getChildren("snapshot-schedules");
    }
    
    /**
     * Reads the days, hours, retention period and tries count from the nested schedule and options
     * nodes, skipping any level that is absent. The status is looked up with the same
     * volume-plus-name key that fills the map.
     */
    private NetappSnapvaultPrimarySchedule getNaSnapvaultPrimarySchedule(
            NetappXMLResultSet resultSet) {

        if(resultSet == null)
            return null;
        
        NetappSnapvaultPrimarySchedule sps = new NetappSnapvaultPrimarySchedule();
        NetappXMLResultSet rs = resultSet.getObject("schedule");
        if(rs != null) {
            rs = rs.getObject("snapvault-schedule-info");
            if(rs != null) {
                sps.setDaysOfWeek(rs.getValueAsString("days-of-week"));
                sps.setHoursOfDay(rs.getValueAsString("hours-of-day"));
            }
        }
        rs =resultSet.getObject("options") ;
        if(rs != null) {
            rs = rs.getObject("snapvault-schedule-options");
            if(rs != null) {
                sps.setRetentionPeriod(rs.getValueAsString("retention-period"));
                sps.setTriesCount(rs.getValueAsInt("tries-count"));
            }
        }
        sps.setRetentionCount(resultSet.getValueAsInt("retention-count"));
        sps.setName(resultSet.getValueAsString("schedule-name"));
        sps.setVolumeName(resultSet.getValueAsString("volume-name"));
        if(snapshotSchedStatus != null) {
            sps.setStatus(snapshotSchedStatus.get( sps.getVolumeName() + sps.getName()));
        }
        return sps;
    }
    
    /**
     * Same nested reads as the primary converter, plus the auto-update, preserve-snapshots and
     * warn-at-count fields that only secondary schedules carry.
     */
    private NetappSnapvaultSecondarySchedule getNaSnapvaultSecondarySchedule(
            NetappXMLResultSet resultSet) {

        if(resultSet == null)
            return null;
        
        NetappSnapvaultSecondarySchedule sss= new NetappSnapvaultSecondarySchedule ();
        NetappXMLResultSet rs =resultSet.getObject("schedule");
        if(rs != null) {
            rs = rs.getObject("snapvault-schedule-info");
            if(rs != null) {
                sss.setDaysOfWeek(rs.getValueAsString("days-of-week"));
                sss.setHoursOfDay(rs.getValueAsString("hours-of-day"));
            }
        }
        sss.setIsAutoUpdate(resultSet.getValueAsBoolean("is-auto-update"));
        rs = resultSet.getObject("options") ;
        if(rs != null) {
            rs = rs.getObject("snapvault-schedule-options");
            if(rs != null) {
                sss.setRetentionPeriod(rs.getValueAsString("retention-period"));
                sss.setTriesCount(rs.getValueAsInt("tries-count"));
            }
        }
        sss.setPreserveSnapshots(resultSet.getValueAsString("preserve-snapshots"));
        sss.setRetentionCount(resultSet.getValueAsInt("retention-count"));
        sss.setName(resultSet.getValueAsString("schedule-name"));
        sss.setVolumeName(resultSet.getValueAsString("volume-name"));
        sss.setWarnAtCount(resultSet.getValueAsInt("warn-at-count"));
        if(snapshotSchedStatus != null) {
            sss.setStatus(snapshotSchedStatus.get( sss.getVolumeName() + sss.getName()));
        }
        return sss;
    }
    
    /**
     * Extracts the volume name from a /vol path. "/vol/vol5/q1" matches "/vol/{0}/" and gives
     * "vol5". "/vol/vol5" fails that format and matches "/vol/{0}", which also gives "vol5". A
     * path outside /vol/ gives null.
     */
    private static String parseVolumeFromPath(String path) {
        MessageFormat mf = new MessageFormat(SNAPVAULT_PATH_FORMAT_ONE);
        try {
            Object[] objs = mf.parse(path);
            return (String)objs[0];
        } catch (ParseException e) {
            //
            // There are two possible formats. Volume SnapVault paths
            // look like /vol/vol5 with no trailing slash
            //
            mf = new MessageFormat(SNAPVAULT_PATH_FORMAT_TWO);
            try {
                Object[] objs = mf.parse(path);
                return (String)objs[0];
            } catch (ParseException e2) {
                return null;
            }
        }
    }

}
