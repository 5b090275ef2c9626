/*
 * Wraps the SnapMirror calls of one storage session: it builds NaElement requests and turns the
 * responses into NetappSnapmirror, schedule, destination and connection objects. Each instance
 * reads the session, cluster flag, destination location, vserver and extended-info flag from a
 * NetappProvCtx once, at construction, and most operations branch on that cluster flag. Several of
 * them do nothing or return null on a non-clustered system. Listing goes through getSnapmirrors.
 * On clusters it pages snapmirror-get-iter with the tag kept in the shared context; on other
 * systems it reads snapmirror-get-status, optionally caching schedules first. The -iter operations
 * resend one request, feeding each next-tag back in, until the server returns no further tag.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPINotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNotClusteredException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappObjectNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappTimeoutException;
import com.melrotra.dp.xsb.netappprovider.type.NetappAsyncResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappJobStatus;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorConnectionInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorDestination;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorSyncSchedule;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorVolumeStatus;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerInfo;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netapp.manage.NaElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listing calls overwrite schedule, syncSchedule and isAvailable, so the records a call returns
 * depend on the last listing run on this instance.
 */
public class NetappSnapmirrors  {

    /**
     * Relationship type for which create starts the whole set with snapmirror-initialize-ls-set
     * instead of a single initialize; loadSharingEnabledforVol also filters on it.
     */
    private static final String LOAD_SHARING = "load_sharing";

    private static final Logger logger = LoggerFactory.getLogger(NetappSnapmirrors.class);
    /**
     * When this prefix directly follows the host colon in a source location, getMirrorType
     * classifies the mirror as qtree-based: filer1:/vol/vol1/qt1 is a qtree mirror, while
     * filer1:vol1 is a volume mirror.
     */
    private static final String PFX_VOL = "/vol/";
    /**
     * getMirrorType checks these prefixes on both the source and the destination location, and a
     * match makes the mirror SmTape before the qtree/volume split is tried.
     */
    private static final String SNAPMIRROR_SMTAPE_BACKUP_STATUS_PREFIX = "snapmirror_tape_";
    private static final String SNAPMIRROR_SMTAPE_RESTORE_STATUS_PREFIX = "snapshot_for_smtape.";
    /**
     * Mirror type labels stored on each record. Only QTREE and VOLUME lead to source and
     * destination systems being parsed from the locations.
     */
    private static final String SMTAPE = "SmTape";
    private static final String QTREE = "Qtree SnapMirror";
    private static final String VOLUME = "Volume SnapMirror";
    private static final String UNKNOWN = "UNKNOWN";
    /**
     * API name for a single-relationship lookup. loadSharingEnabledforVol appends -iter to it to
     * get the query form.
     */
    private static final String CMD_GET = "snapmirror-get";
    private static final String CMD_INIT = "snapmirror-initialize";
    private static final String PARAM_SOURCE_SNAPSHOT = "source-snapshot";
    private static final String PARAM_DESTINATION_SNAPSHOT = "destination-snapshot";
    /**
     * getVolNameSevMode tries these MessageFormat patterns in order, qtree form first, and takes
     * argument 1 of whichever parses as the volume name.
     */
    public static final String SEVMODE_SNAQPMIRROR_QTREEFORMAT = "{0}:/vol/{1}/{2}";
    public static final String SEVMODE_SNAQPMIRROR_VOLFORMAT = "{0}:{1}";

    /**
     * Copied from the context at construction and never refreshed.
     */
    private final NetappSessionImpl session;
    private final boolean isCluster;
    private final NetappProvCtx ctx;
    private final String destinationLocation;
    private final String vserver;
    private final boolean isExtendedInfo;

    /**
     * Schedule caches keyed by destination location. They stay null unless a non-clustered
     * getSnapmirrors runs with extended info; getSnapmirrorStatusFromServer then fills them and
     * getNaSnapmirrorStatus attaches the matching entries.
     */
    private Map<String, NetappSnapmirrorSchedule> schedule;
    private Map<String, NetappSnapmirrorSyncSchedule> syncSchedule;
    /**
     * is-available flag from the latest snapmirror-get-status response. It is copied onto each
     * non-clustered record and stays null until that query has run.
     */
    private Boolean isAvailable;

    /**
     * Destination location, vserver and extended info are read from ctx only here, so later
     * changes to them are not seen; the paging tag and count are read from ctx on every listing.
     * The session is cast to NetappSessionImpl, so any other session type throws
     * ClassCastException.
     */
    public NetappSnapmirrors(final NetappProvCtx ctx) {
        this.ctx = ctx;
        this.session = (NetappSessionImpl)ctx.getSession();
        this.isCluster = this.session.isCluster();
        this.destinationLocation = ctx.getDestinationLocation();
        this.isExtendedInfo = ctx.isExtendedInfo();
        this.vserver = ctx.getVserver();
    }

    /**
     * Obtain all snapmirror information on the specified filer
     * @return an array of NetappSnapmirror objects representing the information
     */
    public NetappSnapmirror[] getSnapmirrors(){
        // The clustered path converts each attributes-list record against a cluster-name map built
        // once per call, and returns an empty array when no list comes back. The non-clustered
        // path converts each snapmirror-status record, and the array is sized to the number of
        // records.
        NetappSnapmirror[] snapMirrors = null;
        if (this.isCluster){
            List<NetappXMLResultSet> xList = getClusterSnapmirrorFromServer();
            if (xList == null){
                return new NetappSnapmirror[0];
            }
            int i = 0;
            snapMirrors = new NetappSnapmirror[xList.size()];
            Map<String, String> clusters = getClusters();
            for (NetappXMLResultSet result : xList) {
                NetappSnapmirror snapmirror = getClusterSnapmirror(result, clusters);
                snapMirrors[i++] = snapmirror;
            }
        } else {
            if (this.isExtendedInfo){
                // These zero-capacity maps switch on schedule collection, because
                // getSnapmirrorStatusFromServer queries schedules only when they are non-null.
                // Replacing them on each call drops entries cached by an earlier call.
                schedule = new HashMap<String, NetappSnapmirrorSchedule>(0);
                syncSchedule = new HashMap<String, NetappSnapmirrorSyncSchedule>(0);
            }
            // This call must come before the conversions below: it sets isAvailable and fills the
            // schedule caches that they read.
            List<NetappXMLResultSet> xList = getSnapmirrorStatusFromServer(this.destinationLocation);
            int spSize = xList.size();
            snapMirrors = new NetappSnapmirror[spSize];
            int i = 0;
            for(NetappXMLResultSet xmlResultObj:xList){
                NetappSnapmirror sms = getNaSnapmirrorStatus(xmlResultObj);
                if (sms != null){
                    snapMirrors[i++] = sms;
                }
            }
        }

        return snapMirrors;
    }

    /**
     * Maps vserver name to cluster name. Local vservers map to the session host name, then peer
     * vservers map to their peer cluster, so a peer entry replaces a local entry of the same name.
     * Any failure is logged and the entries gathered so far are returned, so a later cluster
     * lookup may simply give null.
     */
    private Map<String, String> getClusters() {
        Map<String, String> clusters = new HashMap<String, String>();
        try {
            for (NetappVserver vs : new NetappVserverImpl(this.session).getVservers()) {
                clusters.put(vs.getName(), this.session.getHostName());
            }
            for (NetappVserverPeerInfo vp : new NetappVserverPeerImpl(this.session).getVserverPeers()) {
                clusters.put(vp.getPeerVserver(), vp.getPeerCluster());
            }
        } catch (Exception e) {
            logger.warn("Failed to get cluster names.", e);
        }
        return clusters;
    }

    /**
     * Starts from the generic status conversion, then overlays the clustered fields and replaces
     * several generic values. Availability is forced to true, status takes relationship-status,
     * the mirror timestamp takes exported-snapshot-timestamp, and transfer progress takes
     * relationship-progress unscaled. The earlier value multiplied by 1024 is discarded, so
     * relationship-progress 4096 gives transfer progress 4096, not 4194304.
     */
    private NetappSnapmirror getClusterSnapmirror(NetappXMLResultSet result, Map<String, String> clusters) {
        NetappSnapmirror sms = getNaSnapmirrorStatus(result);
        sms.setIsAvailable(true);
        sms.setCurrentTransferPriority(result.getValueAsString("current-transfer-priority"));
        sms.setDestinationVolume(result.getValueAsString("destination-volume"));
        sms.setDestinationVolumeNode(result.getValueAsString("destination-volume-node"));
        sms.setDestinationVServer(result.getValueAsString("destination-vserver"));
        sms.setDestinationCluster(result.getValueAsString("destination-cluster"));
        // With no destination-cluster in the record, the cluster is looked up by destination
        // vserver in the getClusters map; an unknown vserver leaves it null.
        if (sms.getDestinationCluster() == null) {
            sms.setDestinationCluster(clusters.get(sms.getDestinationVServer()));
        }
        sms.setExportedSnapshot(result.getValueAsString("exported-snapshot"));
        sms.setNewestSnapshot(result.getValueAsString("newest-snapshot"));
        sms.setPolicy(result.getValueAsString("policy"));
        sms.setRelationshipControlPlane(result.getValueAsString("relationship-control-plane"));
        sms.setRelationshipId(result.getValueAsString("relationship-id"));
        sms.setRelationshipStatus(result.getValueAsString("relationship-status"));
        sms.setStatus(sms.getRelationshipStatus());
        sms.setRelationshipType(result.getValueAsString("relationship-type"));
        sms.setSourceVolume(result.getValueAsString("source-volume"));
        sms.setSourceVserver(result.getValueAsString("source-vserver"));
        sms.setSourceCluster(result.getValueAsString("source-cluster"));
        // Source-side counterpart of the destination fallback above, keyed by source vserver.
        if (sms.getSourceCluster() == null) {
            sms.setSourceCluster(clusters.get(sms.getSourceVserver()));
        }
        sms.setTransferSnapshot(result.getValueAsString("transfer-snapshot"));
        sms.setTries(result.getValueAsString("tries"));
        sms.setUnhealthyReason(result.getValueAsString("unhealthy-reason"));
        sms.setVserver(result.getValueAsString("vserver"));
        sms.setExportedSnapshotTimestamp(result.getValueAsInt("exported-snapshot-timestamp"));
        sms.setMirrorTimestamp(sms.getExportedSnapshotTimestamp());
        sms.setLastTransferEndTimestamp(result.getValueAsInt("last-transfer-end-timestamp"));
        sms.setNewestSnapshotTimestamp(result.getValueAsInt("newest-snapshot-timestamp"));
        sms.setProgressLastUpdated(result.getValueAsInt("progress-last-updated"));
        sms.setCurrentMaxTransferRate(result.getValueAsLong("current-max-transfer-rate"));
        sms.setState(result.getValueAsString("mirror-state"));
        Long amtr = result.getValueAsLong("max-transfer-rate");
        sms.setMaxTransferRate(amtr );
        sms.setRelationshipProgress(result.getValueAsLong("relationship-progress"));
        sms.setTransferProgress(sms.getRelationshipProgress());
        sms.setSnapshotCheckpoint(result.getValueAsLong("snapshot-checkpoint"));
        sms.setSnapshotProgress(result.getValueAsLong("snapshot-progress"));
        sms.setIsHealthy(result.getValueAsBoolean("is-healthy"));
        sms.setIsConstituent(result.getValueAsBoolean("is-constituent"));
        sms.setLastTransferError(result.getValueAsString("last-transfer-error"));

        // A present relationship-id replaces the host and location GUID from getNaSnapmirrorStatus
        // as both primary key and UUID; without one, the GUID stays.
        if (null != sms.getRelationshipId()){
            sms.setPrimaryKey(sms.getRelationshipId());
            sms.setUUID(sms.getPrimaryKey());
        }
        return sms;
    }

    /**
     * The paging position is the tag stored in ctx, so it is shared with the caller. With count
     * -1, pages of 100 are fetched until next-tag is null. Any other count gives a single call of
     * that size, and the next-tag is left in ctx so that a later listing resumes there. For
     * example, count 25 with 60 matching relationships returns 25 records and stores the tag for
     * the next 25.
     */
    private List<NetappXMLResultSet> getClusterSnapmirrorFromServer() {
        ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>();
        Map<String, Object> mapObject = new HashMap<String, Object>();

        // The query element is only built when a destination location or vserver is set. Without
        // either, all relationships visible to the session are listed.
        if (this.destinationLocation != null || this.vserver != null) {
            NetappElementBuilder infoBuilder = new NetappElementBuilder("snapmirror-info");
            if (this.vserver != null) {
                infoBuilder.addChildElement("vserver", this.vserver);
            }
            if (this.destinationLocation != null) {
                infoBuilder.addChildElement("destination-location", this.destinationLocation);
            }
            NetappElementBuilder queryBuilder = new NetappElementBuilder("query").addNestedElement(infoBuilder);
            mapObject.put("query", queryBuilder);
        }

        mapObject.put("max-records", String.valueOf((this.ctx.getCount() == -1 ? 100 : this.ctx.getCount())));

        boolean done = false;
        while (!done) {
            // check if we have tag set in ctx, and if yes then set it in query
            String lastTag = this.ctx.getTag();
            if (lastTag != null) {
                mapObject.put("tag", lastTag);
            }
            NetappXMLResultSet resultSet = this.session.queryForXMLResult("snapmirror-get-iter", mapObject);
            // A null result clears the tag, which ends an unlimited loop and makes the next
            // listing start from the first page.
            if (resultSet != null) {
                // update ctx with next-tag
                this.ctx.setTag(resultSet.getValueAsString("next-tag"));
                // Records from every page are appended to xList in the order the server returns
                // them.
                xList.addAll(resultSet.getChildren("attributes-list"));
            } else {
                this.ctx.setTag(null);
            }

            // if count in request == -1 then do not break (being done) the loop untill "tag" is null
            // i.e. iterate on query-for-result call until all records are retrieved
            if (this.ctx.getCount() == -1) {
                lastTag = this.ctx.getTag();
                if (lastTag == null) {
                    // all records were retrieved
                    done = true;
                }
            } else {
                // count was not -1 so we made the only interation
                done = true;
            }
        }
        return xList;
    }



    /**
     * Obtain a snapmirror session for the given source and destination locations.
     * @param source location
     * @param destination location
     * @return the snapmirror status.
     */
    public NetappSnapmirror getSnapmirror(final String source_location, final String destination_location){
        // On clusters, snapmirror-get addresses the relationship directly, and the conversion also
        // lists vservers and peers to fill in cluster names. Otherwise every relationship is
        // listed and the first whose source and destination match ignoring case is returned;
        // FILER1:vol1 matches filer1:vol1. No match gives null.
        NetappSnapmirror snapmirror = null;

        if (this.isCluster){
            NaElement cmd = new NaElement(CMD_GET);
            cmd.addNewChild("destination-location",destination_location );
            cmd.addNewChild("source-location",source_location );

            NaElement xout = this.session.callAPI(cmd);
            // The response must contain attributes, since getChildByName is chained on it
            // directly.
            NaElement xinfo = xout.getChildByName("attributes").getChildByName("snapmirror-info");

            snapmirror = getClusterSnapmirror(xinfo);
        }
        else {
            NetappSnapmirror[] smirrs = getSnapmirrors();
            for (NetappSnapmirror sm : smirrs) {
                if (sm.getDestinationLocation().equalsIgnoreCase(destination_location) && sm.getSourceLocation().equalsIgnoreCase(source_location)) {
                    return sm;
                }
            }
        }
        return snapmirror;
    }

    /**
     * Obtain a snapmirror session for the given relationship identifier.  This is only applicable for clustered ONTAP systems
     * @param relationship identifier
     * @return the snapmirrot status
     */
    public NetappSnapmirror getSnapmirror(final String snapmirrorId){
        // Clustered only: it filters snapmirror-get-iter by relationship-id and converts the first
        // record. Non-clustered systems get null without any call to the server.
        NetappSnapmirror snapmirror = null;

        if (this.isCluster){
            NaElement cmd = new NaElement("snapmirror-get-iter");
            NaElement query = new NaElement("query");
            cmd.addChildElem(query);
            NaElement info = new NaElement("snapmirror-info");
            query.addChildElem(info);
            info.addNewChild("relationship-id",snapmirrorId);

            NaElement xout = this.session.callAPI(cmd);
            // A missing num-records counts as zero, so it also raises
            // NetappObjectNotFoundException.
            if (xout.getChildIntValue("num-records",0) == 0){
                throw new NetappObjectNotFoundException();
            }

            NaElement xlist = xout.getChildByName("attributes-list");
            NaElement xinfo = xlist.getChildren().get(0);
            snapmirror = getClusterSnapmirror(xinfo);
        }

        return snapmirror;
    }

    /**
     * Lists schedules for the context's destination location, or all of them when it is null. A
     * record without source-location becomes an error-only object when extended info is on;
     * otherwise it is skipped and its slot at the end of the array stays null.
     */
    public NetappSnapmirrorSchedule[] getSnapmirrorSchedules(){
        List<NetappXMLResultSet> xList = getSnapmirrorScheduleFromServer(this.destinationLocation, false);

        int spSize = xList.size();
        NetappSnapmirrorSchedule[] resultArray = new NetappSnapmirrorSchedule[spSize];
        int i = 0;
        for(NetappXMLResultSet xmlResultObj:xList){
            NetappSnapmirrorSchedule sms = getNaSnapmirrorSchedule(xmlResultObj, this.isExtendedInfo);
            if (sms != null){
                resultArray[i++] = sms;
            }
        }
        return resultArray;
    }

    /**
     * Works like getSnapmirrorSchedules against the sync-schedule list. For example, three
     * records, one lacking source-location, with extended info off, give a length-3 array whose
     * last element is null.
     */
    public NetappSnapmirrorSyncSchedule[] getSnapmirrorSyncSchedules(){
        List<NetappXMLResultSet> xList = getSnapmirrorScheduleFromServer(this.destinationLocation, true);

        int spSize = xList.size();
        NetappSnapmirrorSyncSchedule[] resultArray = new NetappSnapmirrorSyncSchedule[spSize];
        int i = 0;
        for(NetappXMLResultSet xmlResultObj:xList){
            NetappSnapmirrorSyncSchedule smss = getNaSnapmirrorSyncSchedule(xmlResultObj, this.isExtendedInfo);
            if (smss != null){
                resultArray[i++] = smss;
            }
        }
        return resultArray;
    }

    /**
     * Queries the snapmirror status for the desired volume
     * @param volname is the source for which you want snapmirror status.
     * @return an object representing the information
     */
    NetappSnapmirrorVolumeStatus getVolumeStatus( String volName){
        // Each flag goes through Boolean.valueOf, so only a case-insensitive "true" gives true,
        // and absent content gives false rather than null.
        NaElement cmd = new NaElement("snapmirror-get-volume-status");
        cmd.addNewChild("volume", volName);
        NaElement result = this.session.callAPI(cmd);

        NetappSnapmirrorVolumeStatus status = new NetappSnapmirrorVolumeStatus();

        status.setIsSource(Boolean.valueOf(result.getChildContent("is-source")));
        status.setIsDestination(Boolean.valueOf(result.getChildContent("is-destination")));
        status.setIsTransferInProgress(Boolean.valueOf(result.getChildContent("is-transfer-in-progress")));
        status.setIsTransferBroken(Boolean.valueOf(result.getChildContent("is-transfer-broken")));

        return status;
    }

    /**
     * Synchronous. clear-checkpoint is sent on both kinds of system, while check-only and
     * source-location are added only on clusters and dropped elsewhere without notice.
     */
    public void abort(final String source_location, final String destination_location, final Boolean check_only, final Boolean clear_checkpoint ){
        NaElement cmd = new NaElement("snapmirror-abort");
        if (clear_checkpoint != null){
            cmd.addNewChild("clear-checkpoint", clear_checkpoint.toString());
        }
        if ((check_only != null) && this.isCluster)
            cmd.addNewChild("check-only", check_only.toString());
        cmd.addNewChild("destination-location", destination_location);
        if ((source_location != null) && this.isCluster)
            cmd.addNewChild("source-location", source_location);
        this.session.callAPI(cmd);
    }

    /**
     * Clustered only; other systems get null and no call is made. Both locations are always sent,
     * and the session's async handle is returned so the caller can track the job.
     */
    public NetappAsyncResult abortAsync(String source_location, String destination_location, Boolean check_only, Boolean clear_checkpoint){
        NetappAsyncResult result = null;
        if (this.isCluster){
            NaElement cmd = new NaElement("snapmirror-abort-async");
            if (null != check_only)
                cmd.addNewChild("check-only", String.valueOf(check_only));
            if (clear_checkpoint != null)
                cmd.addNewChild("clear-checkpoint", String.valueOf (clear_checkpoint));
            cmd.addNewChild("destination-location", destination_location);
            cmd.addNewChild("source-location", source_location);
            result = this.session.callAPIAsync(cmd);
        }
        return result;
    }

    /**
     * Clustered only. Each round rebuilds the whole request from the same query relationship and
     * the current tag, with a null tag on the first round, and rounds continue until next-tag is
     * null or empty. getNaElement(query) calls toString on many boxed fields of query, so all of
     * those fields must be set.
     */
    public void abortIter(NetappSnapmirror query, boolean check_only, boolean clear_checkpoint, boolean continue_on_failure, int max_failer_count, int max_records, boolean return_failure_list, boolean return_success_list){
        if (this.isCluster){
            String tag = null;
            do {
                NaElement cmd = new NaElement("snapmirror-abort-iter");
                cmd.addNewChild("check-only", String.valueOf(check_only));
                cmd.addNewChild("clear-checkpoint",String.valueOf(clear_checkpoint));
                cmd.addNewChild("continue-on-failure",String.valueOf(continue_on_failure));
                cmd.addNewChild("max-failure-count",String.valueOf(max_failer_count));
                cmd.addNewChild("max-records",String.valueOf(max_records));

                NaElement qr = new NaElement("query");
                cmd.addChildElem(qr);
                NaElement info = getNaElement(query);
                qr.addChildElem(info);

                cmd.addNewChild("return-failure-list", String.valueOf(return_failure_list));
                cmd.addNewChild("return-success-list", String.valueOf(return_success_list));
                cmd.addNewChild("tag",tag);

                NaElement out = this.session.callAPI(cmd);
                // Only next-tag is read from results. The failure and success lists requested by
                // the flags are not examined.
                NaElement res = out.getChildByName("results");
                tag = res.getChildContent("next-tag");
            } while (tag != null && !tag.isEmpty());
        }
    }

    /**
     * Synchronous. source-location is added only on clusters, so a non-clustered system receives
     * only the destination location.
     */
    public void doBreak(String source_location, String destination_location){
        NaElement cmd = new NaElement("snapmirror-break");
        cmd.addNewChild("destination-location",destination_location);
        if ((source_location != null) && this.isCluster)
            cmd.addNewChild("source-location",source_location);
        this.session.callAPI(cmd);
    }

    /**
     * Clustered only. The async handle is discarded, so the job cannot be tracked through this
     * method.
     */
    public void breakAsync(String source_location, String destination_location){
        if (this.isCluster){
            NaElement cmd = new NaElement("snapmirror-break-async");
            cmd.addNewChild("destination-location", destination_location);
            cmd.addNewChild("source-location",source_location);
            this.session.callAPIAsync(cmd);
        }
    }

    /**
     * Same request-per-round loop as abortIter, except it ends only when next-tag is null.
     */
    public void breakIter(NetappSnapmirror query, boolean continue_on_failure, int max_failure_count, int max_records, boolean return_failure_list, boolean return_success_list){
        if (this.isCluster){
            String tag = null;
            do{
                NaElement cmd = new NaElement("snapmirror-break-iter");
                cmd.addNewChild("continue-on-failure", String.valueOf(continue_on_failure));
                cmd.addNewChild("max-failure-count",String.valueOf(max_failure_count));
                cmd.addNewChild("max-records", String.valueOf(max_records));

                NaElement queryElem = new NaElement("query");
                cmd.addChildElem(queryElem);
                NaElement infoElem = getNaElement(query);
                queryElem.addChildElem(infoElem);

                cmd.addNewChild("return-failure-list", String.valueOf(return_failure_list));
                cmd.addNewChild("return-success-list", String.valueOf(return_success_list));
                cmd.addNewChild("tag",tag);

                NaElement out = this.session.callAPI(cmd);
                NaElement res = out.getChildByName("results");
                tag = res.getChildContent("next-tag");
            }
            while(tag != null);
        }
    }

    /**
     * Clustered only, returning null elsewhere. target-snapshot is optional, and the session's
     * async handle is returned.
     */
    public NetappAsyncResult check(String source_location, String destination_location, String target_snapshot){
        NetappAsyncResult result = null;
        if (this.isCluster){
            NaElement cmd = new NaElement("snapmirror-check");
            cmd.addNewChild("destination-location", destination_location);
            cmd.addNewChild("source-location",source_location);
            if (null != target_snapshot)
                cmd.addNewChild("target-snapshot",target_snapshot);
            result = this.session.callAPIAsync(cmd);
        }
        return result;
    }

    /**
     * Builds the check request per round like breakIter and ends only when next-tag is null.
     */
    public void checkIter(NetappSnapmirror query, boolean continue_on_failure, int max_failure_count, int max_records, boolean return_failure_list, boolean return_success_list){
        if (this.isCluster){
            String tag = null;
            do{
                NaElement cmd = new NaElement("snapmirror-check-iter");
                cmd.addNewChild("continue-on-failure", String.valueOf(continue_on_failure));
                cmd.addNewChild("max-failure-count", String.valueOf(max_failure_count));
                cmd.addNewChild("max-records", String.valueOf(max_records));
                NaElement queryElem = new NaElement("query");
                cmd.addChildElem(queryElem);
                NaElement infoElem = getNaElement(query);
                queryElem.addChildElem(infoElem);
                cmd.addNewChild("return-failure-list",String.valueOf(return_failure_list));
                cmd.addNewChild("return-success-list", String.valueOf(return_success_list));
                cmd.addNewChild("tag", tag);

                NaElement out = this.session.callAPI(cmd);
                NaElement res = out.getChildByName("results");
                tag = res.getChildContent("next-tag");
            }
            while(tag != null);
        }
    }

    /**
     * Clustered only; null elsewhere. Destination volume and vserver are always sent, plus
     * whichever cluster and source fields are set, and attributes/snapmirror-info from the
     * response is converted.
     */
    public NetappSnapmirror getSnapMirrorInfo(NetappSnapmirrorCreate create){
        NetappSnapmirror mirror = null;
        if (this.isCluster){
            NaElement newcmd = new NaElement("snapmirror-get");

            if (create.getDestinationCluster() != null){
                newcmd.addNewChild("destination-cluster", create.getDestinationCluster());
            }

            newcmd.addNewChild("destination-volume", create.getDestinationVolume());
            newcmd.addNewChild("destination-vserver", create.getDestinationVserver());
            if (create.getSourceCluster() != null){
                newcmd.addNewChild("source-cluster", create.getSourceCluster());
            }
            if (create.getSourceVolume() != null){
                newcmd.addNewChild("source-volume", create.getSourceVolume());
            }
            if (create.getSourceVserver() != null){
                newcmd.addNewChild("source-vserver", create.getSourceVserver());
            }

            NaElement out = this.session.callAPI(newcmd);
            NaElement xinfo = out.getChildByName("attributes").getChildByName("snapmirror-info");
            mirror = getClusterSnapmirror(xinfo);
        }
        return mirror;
    }

    /**
     * Lists relationships in one call, requesting up to Integer.MAX_VALUE records so no paging is
     * needed. Returns the conversion of the first record whose destination-volume equals the
     * requested name and whose destination-vserver matches when one was given. The destination
     * volume must be non-null, since equals is called on it. No match, or a non-clustered system,
     * logs an error and returns null.
     */
    private NetappSnapmirror getSnapMirrorIterInfo(NetappSnapmirrorCreate create){
        String volName = create.getDestinationVolume();
        if (this.isCluster){
            NaElement smgi = new NaElement("snapmirror-get-iter");
            smgi.addNewChild("max-records",String.valueOf(0x7FFFFFFF));
            NaElement result = this.session.callAPI(smgi);

            List<NaElement> smis = result.getChildByName("attributes-list").getChildren();


            NaElement theSmi = null;
            // The first record whose destination volume name and vserver match is used. The
            // cluster is not compared.
            for (NaElement smi : smis) {
                if (volName.equals(smi.getChildContent("destination-volume"))
                        && (create.getDestinationVserver() == null
                            || create.getDestinationVserver().equals(smi.getChildContent("destination-vserver")))) {
                    theSmi = smi;
                    break;
                }
            }
            if (theSmi != null) {
                return getClusterSnapmirror(theSmi);
            }
        }
        logger.error("Failed to find snapmirror-info for replication target FlexGroup volume '" + volName + "'");

        return null;
    }

    /**
     * Clustered only. Once snapmirror-create returns, a load_sharing relationship starts its whole
     * set, and the system is asked for its cluster name when none was given. Any other type
     * initializes just this relationship. Both starts are asynchronous and their handles are
     * discarded, so the record looked up afterwards shows whatever state the system reports right
     * after the start request, or null if it is not found.
     */
    public NetappSnapmirror create(NetappSnapmirrorCreate create){
        NetappSnapmirror mirror = null;
        if (this.isCluster){
            NaElement cmd = new NaElement("snapmirror-create");
            if (null != create.getDestinationCluster())
                cmd.addNewChild("destination-cluster", create.getDestinationCluster());
            cmd.addNewChild("destination-volume",create.getDestinationVolume());
            cmd.addNewChild("destination-vserver",create.getDestinationVserver());
            String sourceCluster = create.getSourceCluster();
            if (sourceCluster != null)
                cmd.addNewChild("source-cluster", sourceCluster);
            String sourceVolume = create.getSourceVolume();
            if (sourceVolume != null)
                cmd.addNewChild("source-volume", sourceVolume);
            String sourceVserver = create.getSourceVserver();
            if (sourceVserver != null)
                cmd.addNewChild("source-vserver", sourceVserver);
            if (create.getSourceLocation() != null)
                cmd.addNewChild("source-location", create.getSourceLocation());

            String relationshipType = create.getRelationshipType();
            if (relationshipType != null)
                cmd.addNewChild("relationship-type", relationshipType);
            if (create.getPolicy() != null)
                cmd.addNewChild("policy", create.getPolicy());
            if (create.getSchedule() != null)
                cmd.addNewChild("schedule", create.getSchedule());
            if (create.getMaxTransferRate() != null)
                cmd.addNewChild("max-transfer-rate",String.valueOf (create.getMaxTransferRate()));
            this.session.callAPI(cmd);

            if (relationshipType != null && relationshipType.equals(LOAD_SHARING)) {
                if (sourceCluster == null) {
                    NetappSystemImpl sysImpl = new NetappSystemImpl(this.session);
                    sourceCluster = sysImpl.getClusterName();
                }
                initializeLsSet(sourceCluster, sourceVserver, sourceVolume);
            } else {
                initialize(create);
            }
            mirror = getSnapMirrorIterInfo(create);
        }
        return mirror;
    }

    /**
     * Sends the same identification fields as create, so the new relationship is the one
     * addressed. source-snapshot is added only when checkOntapVersion(8,2,0) passes and is
     * otherwise dropped without notice. The async result is not returned.
     */
    private void initialize(NetappSnapmirrorCreate create) {
        NaElement newcmd = new NaElement("snapmirror-initialize");
        if (null != create.getDestinationCluster())
        {
            newcmd.addNewChild("destination-cluster", create.getDestinationCluster());
        }

        newcmd.addNewChild("destination-volume", create.getDestinationVolume());
        newcmd.addNewChild("destination-vserver", create.getDestinationVserver());

        String sourceCluster = create.getSourceCluster();
        if (sourceCluster != null)
        {
            newcmd.addNewChild("source-cluster", sourceCluster);
        }

        String sourceVolume = create.getSourceVolume();
        if (sourceVolume != null)
        {
            newcmd.addNewChild("source-volume", sourceVolume);
        }

        String sourceVserver = create.getSourceVserver();
        if (sourceVserver != null)
        {
            newcmd.addNewChild("source-vserver", sourceVserver);
        }

        if (create.getMaxTransferRate() != null)
        {
            newcmd.addNewChild("max-transfer-rate",String.valueOf( create.getMaxTransferRate()));
        }

        // Both a source snapshot and a passing version check are needed for source-snapshot to be
        // sent.
        if (create.getSourceSnapshot() != null && this.session.checkOntapVersion(8,2,0))
        {
            newcmd.addNewChild("source-snapshot",create.getSourceSnapshot());
        }

        this.session.callAPIAsync(newcmd);
    }

    /**
     * Logs an element tree depth-first at warn level: leaves as name=content after the indent,
     * inner elements by bare name, and each level two spaces deeper. Starting at 0, the root's
     * leaf children print flush left and leaves one level deeper get two spaces.
     */
    private void dumpNa(NaElement na, int indent){

        List<NaElement> children = na.getChildren();
        for(NaElement child:children){
            String elName = child.getName();
            if (!(child.hasChildren())){
                logger.warn(genIndent(indent) + elName + "=" + child.getContent());
                continue;
            }
            logger.warn(elName);
            dumpNa(child, 2 + indent);
        }
    }

    /**
     * Returns indent spaces, so 4 gives four spaces, and 0 returns the empty string without
     * allocating. A negative value throws NegativeArraySizeException from the array allocation.
     */
    private String genIndent(int indent){
        if (indent == 0)    return "";

        char[] charArray = new char[indent];
        Arrays.fill(charArray,' ');
        return new String(charArray);
    }

    /**
     * Clustered only and synchronous; on other systems nothing is sent and no error is raised.
     */
    public void destroy(final String source_location, final String destination_location){
        if (this.isCluster){
            NaElement cmd = new NaElement("snapmirror-destroy");
            cmd.addNewChild("destination-location",destination_location);
            cmd.addNewChild("source-location",source_location);
            this.session.callAPI(cmd);
        }
    }

    /**
     * Clustered only; the async handle is discarded.
     */
    public void destroyAsync(String source_location, String destination_location){
        if (this.isCluster){
            NaElement cmd = new NaElement("snapmirror-destroy-async");
            cmd.addNewChild("destination-location", destination_location);
            cmd.addNewChild("source-location", source_location);
            this.session.callAPIAsync(cmd);
        }
    }

    /**
     * Same per-round rebuild as breakIter, ending only when next-tag is null.
     */
    public void destroyIter(NetappSnapmirror query, boolean continue_on_failure, int max_failure_count, int max_records, boolean return_failure_list, boolean return_success_list){
        if (this.isCluster){
            String tag = null;
            do{
                NaElement cmd = new NaElement("snapmirror-destroy-iter");
                cmd.addNewChild("continue-on-failure", String.valueOf(continue_on_failure));
                cmd.addNewChild("max-failure-count", String.valueOf(max_failure_count));
                cmd.addNewChild("max-records", String.valueOf(max_records));

                NaElement queryElem = new NaElement("query");
                cmd.addChildElem(queryElem);
                NaElement infoElem = getNaElement(query);
                queryElem.addChildElem(infoElem);
                cmd.addNewChild("return-failure-list", String.valueOf(return_failure_list));
                cmd.addNewChild("return-success-list", String.valueOf(return_success_list));
                cmd.addNewChild("tag", tag);
                NaElement out = this.session.callAPI(cmd);
                NaElement res = out.getChildByName("results");
                tag = res.getChildContent("next-tag");
            }
            while(tag != null);
        }
    }

    /**
     * Does not branch on the cluster flag. The attributes element's XML text is unmarshalled by
     * XmlUtility into a NetappSnapmirrorDestination; a response without attributes gives null.
     */
    public NetappSnapmirrorDestination getClusterSnapmirrorDestination(String source_location, String destination_location){
        NetappSnapmirrorDestination dest = null;
        NaElement cmd = new NaElement("snapmirror-get-destination");
        cmd.addNewChild("destination-location",destination_location);
        cmd.addNewChild("source-location", source_location);
        NaElement xout = this.session.callAPI(cmd);
        NaElement xinfo = xout.getChildByName("attributes");
        if ( null != xinfo){
            dest = XmlUtility.unmarshal(NetappSnapmirrorDestination.class, xinfo.toString());
        }
        return dest;
    }

    /**
     * The optional filter map becomes snapmirror-destination-info children. Records from all pages
     * are collected as elements first and unmarshalled only after paging ends, and an empty result
     * gives an empty array rather than null.
     */
    public NetappSnapmirrorDestination[] getClusterSnapmirrorDestinationIter(Map<String, Object> query){
        NetappSnapmirrorDestination[] resultArray ;
        ArrayList<NaElement> arrDest = new ArrayList<NaElement>();
        NaElement cmd = new NaElement("snapmirror-get-destination-iter");
        if (null != query){
            NaElement qr = new NaElement("query");
            cmd.addChildElem(qr);
            qr.addChildElem(getNaElement("snapmirror-destination-info",query));
        }

        String tag = null;
        do{
            // The tag child is created on the second round and only its content is replaced after
            // that, so the one request object always carries the current position.
            if (tag != null) {
                if (cmd.getChildByName("tag") == null)
                    cmd.addNewChild("tag",tag);
                else
                    cmd.getChildByName("tag").setContent(tag);
            }
            NaElement xout = this.session.callAPI(cmd);
            tag = xout.getChildContent("next-tag");
            NaElement attrList = xout.getChildByName("attributes-list");
            // A page without attributes-list ends paging even when the server also returned a
            // next-tag.
            if (null == attrList)    break;

            for (Object item: attrList.getChildren()) {
                NaElement node = (NaElement) item;
                arrDest.add(node);
            }
        } while(null != tag && !tag.isEmpty());

        int count = arrDest.size();
        if ( count > 0)
        {
            resultArray = new NetappSnapmirrorDestination[count];

            int i = 0;
            for (NaElement xDest : arrDest) {
                NetappSnapmirrorDestination dest = XmlUtility.unmarshal(NetappSnapmirrorDestination.class, xDest.toString());
                resultArray[i++] = dest;
            }
        } else {
            resultArray = new NetappSnapmirrorDestination[0];
        }

        return resultArray;
    }

    /**
     * Clustered only. Returns 0 on other systems or when the response has no count.
     */
    public long getTotalRecords(){
        long count = 0;
        if (this.isCluster){
            NaElement cmd = new NaElement("snapmirror-get-total-records");
            NaElement xout = this.session.callAPI(cmd);
            count = xout.getChildLongValue("count",0);
        }
        return count;
    }

    /**
     * Asynchronous initialize by location that returns the session's async handle, without
     * checking the cluster flag. source-snapshot is added only when checkOntapVersion(8,2,0)
     * passes, and max-transfer-rate only when given.
     */
    public NetappAsyncResult initialize(String source_location, String destination_location, String source_snapshot, Integer max_transfer_rate){
        NaElement cmd = new NaElement("snapmirror-initialize");
        cmd.addNewChild("destination-location",destination_location);
        cmd.addNewChild("source-location",source_location);
        if ((null != source_snapshot) && this.session.checkOntapVersion(8,2,0))
            cmd.addNewChild("source-snapshot",source_snapshot);
        if (null != max_transfer_rate)
            cmd.addNewChild("max-transfer-rate",max_transfer_rate.toString());
        return this.session.callAPIAsync(cmd);
    }

    /**
     * Synchronous counterpart that also takes a destination snapshot and sends both snapshots
     * without any version check.
     */
    public void initialize7m(String source_location, String source_snapshot, String destination_location, String destination_snapshot, Integer max_transfer_rate){
        NaElement cmd = new NaElement("snapmirror-initialize");
        cmd.addNewChild("destination-location",destination_location);
        cmd.addNewChild("source-location",source_location);

        if (null != source_snapshot )
            cmd.addNewChild("source-snapshot", source_snapshot);
        if (null != destination_snapshot)
            cmd.addNewChild("destination-snapshot", destination_snapshot);
        if (null != max_transfer_rate)
            cmd.addNewChild("max-transfer-rate", max_transfer_rate.toString());
        this.session.callAPI(cmd);
    }

    /**
     * Every option is sent on every page, and source_snapshot and transfer_priority are passed as
     * given even when null. getNaElement turns the query map into snapmirror-info children, so the
     * map and each of its values must be non-null. One request object is reused, and only the tag
     * content changes between pages.
     */
    public void initializeIter(Map<String, Object> query, boolean continue_on_failure, int max_failure_count, int max_records, boolean return_failure_list, boolean return_success_list, int max_transfer_rate, String source_snapshot, String transfer_priority){
        NaElement cmd = new NaElement("snapmirror-initialize-iter");
        cmd.addNewChild("continue-on-failure", Boolean.toString(continue_on_failure));
        cmd.addNewChild("max-failure-count", Integer.toString(max_failure_count));
        cmd.addNewChild("max-records", Integer.toString(max_records));
        cmd.addNewChild("max-transfer-rate", Integer.toString(max_transfer_rate));

        NaElement queryElem = new NaElement("query");
        cmd.addChildElem(queryElem);
        NaElement infoElem = getNaElement("snapmirror-info", query);
        queryElem.addChildElem(infoElem);

        cmd.addNewChild("return-failure-list", Boolean.toString(return_failure_list));
        cmd.addNewChild("return-success-list", Boolean.toString(return_success_list));
        cmd.addNewChild("source-snapshot", source_snapshot);
        cmd.addNewChild("transfer-priority", transfer_priority);

        String tag = null;
        // The tag child is added once, before the loop, so each round can set its content by
        // looking it up by name; the first call goes out with a null tag.
        cmd.addNewChild("tag", tag);
        do{
            NaElement xout = this.session.callAPI(cmd);
            tag = xout.getChildContent("next-tag");
            cmd.getChildByName("tag").setContent(tag);
        } while (tag != null && !tag.isEmpty());
    }

    /**
     * Starts initialization of a whole load-sharing set identified by source cluster, vserver and
     * volume. All three are sent as given, and the async handle is returned.
     */
    public NetappAsyncResult initializeLsSet(String source_cluster, String source_vserver, String source_volume){
        NaElement cmd = new NaElement("snapmirror-initialize-ls-set");
        cmd.addNewChild("source-cluster",source_cluster);
        cmd.addNewChild("source-volume",source_volume);
        cmd.addNewChild("source-vserver",source_vserver);
        return this.session.callAPIAsync(cmd);
    }

    /**
     * Synchronous. policy, schedule and max-transfer-rate are added only when non-null, so
     * settings left out are not sent.
     */
    public void modify(String source_location, String destination_location, String policy, String schedule, Integer max_transfer_rate){
        NaElement cmd = new NaElement("snapmirror-modify");
        cmd.addNewChild("destination-location",destination_location);
        cmd.addNewChild("source-location",source_location);

        if (null != policy)
            cmd.addNewChild("policy",policy);
        if (null != schedule)
            cmd.addNewChild("schedule", schedule);
        if (null != max_transfer_rate)
            cmd.addNewChild("max-transfer-rate",max_transfer_rate.toString());
        this.session.callAPI(cmd);
    }

    /**
     * Unlike modify, policy, schedule and vserver are added even when null, and max-transfer-rate
     * is always the given int. The tag element is kept in xtag and its content is replaced after
     * each page until next-tag is null or empty.
     */
    public void modifyIter(Map<String, Object> query, String policy, String vserver, String schedule, boolean continue_on_failure, int max_failure_count, int max_records, int max_transfer_rate, boolean return_failure_list, boolean return_success_list){
        NaElement cmd = new NaElement("snapmirror-modify-iter");
        cmd.addNewChild("continue-on-failure",Boolean.toString(continue_on_failure));
        cmd.addNewChild("max-failure-count",Integer.toString(max_failure_count));
        cmd.addNewChild("max-records", Integer.toString(max_records));
        cmd.addNewChild("max-transfer-rate", Integer.toString(max_transfer_rate));
        cmd.addNewChild("policy",policy);

        NaElement queryElem = new NaElement("query");
        cmd.addChildElem(queryElem);
        NaElement infoElem = getNaElement("snapmirror-info", query);
        queryElem.addChildElem(infoElem);

        cmd.addNewChild("return-failure-list", Boolean.toString(return_failure_list));
        cmd.addNewChild("return-success-list", Boolean.toString(return_success_list));
        cmd.addNewChild("schedule", schedule);
        cmd.addNewChild("vserver", vserver);
        String tag = null;
        cmd.addNewChild("tag", null);
        NaElement xtag = cmd.getChildByName("tag");

        do{
            NaElement xout = this.session.callAPI(cmd);
            tag = xout.getChildContent("next-tag");
            xtag.setContent(tag);
        }
        while(null != tag && !tag.isEmpty());
    }

    /**
     * Synchronous, and both locations are always sent.
     */
    public void promote(String source_location, String destination_location){
        NaElement cmd = new NaElement("snapmirror-promote");
        cmd.addNewChild("destination-location",destination_location);
        cmd.addNewChild("source-location",source_location);
        this.session.callAPI(cmd);
    }

    /**
     * Reuses the request, updating its tag, just like modifyIter.
     */
    public void promoteIter(Map<String, Object> query, boolean continue_on_failure, int max_failure_count, int max_records, boolean return_failure_list, boolean return_success_list){
        NaElement cmd = new NaElement("snapmirror-promote-iter");
        cmd.addNewChild("continue-on-failure", Boolean.toString(continue_on_failure));
        cmd.addNewChild("max-failure-count",Integer.toString(max_failure_count));
        cmd.addNewChild("max-records",Integer.toString(max_records));

        NaElement queryElem = new NaElement("query");
        cmd.addChildElem(queryElem);
        // A null query sends an empty snapmirror-info element instead of failing inside
        // getNaElement on the map.
        NaElement infoElem  = (query == null) ? new NaElement("snapmirror-info") : getNaElement("snapmirror-info", query);
        queryElem.addChildElem(infoElem);

        cmd.addNewChild("return-failure-list",Boolean.toString(return_failure_list));
        cmd.addNewChild("return-success-list",Boolean.toString(return_success_list));
        String tag = null;
        cmd.addNewChild("tag", null);
        NaElement xtag = cmd.getChildByName("tag");

        do{
            NaElement xout = this.session.callAPI(cmd);
            tag = xout.getChildContent("next-tag");
            xtag.setContent(tag);
        }
        while(null != tag && !tag.isEmpty());
    }

    /**
     * Synchronous. source-location accompanies the destination only on clusters.
     */
    public void quiesce(String source_location, String destination_location){
        NaElement cmd = new NaElement("snapmirror-quiesce");
        cmd.addNewChild("destination-location", destination_location);

        if ( null != source_location && this.isCluster){
            cmd.addNewChild("source-location", source_location);
        }
        this.session.callAPI(cmd);
    }

    /**
     * Same null-query handling and tag loop as promoteIter.
     */
    public void quiesceIter(Map<String, Object> query, boolean continue_on_failure, int max_failure_count, int max_records, boolean return_failure_list, boolean return_success_list){
        NaElement cmd = new NaElement("snapmirror-quiesce-iter");
        cmd.addNewChild("continue-on-failure",Boolean.toString(continue_on_failure));
        cmd.addNewChild("max-failure-count",Integer.toString(max_failure_count));
        cmd.addNewChild("max-records", Integer.toString(max_records));

        NaElement queryElem = new NaElement("query");
        cmd.addChildElem(queryElem);
        NaElement infoElem = (query == null) ? new NaElement("snapmirror-info") : getNaElement("snapmirror-info", query);
        queryElem.addChildElem(infoElem);

        cmd.addNewChild("return-failure-list",Boolean.toString(return_failure_list));
        cmd.addNewChild("return-success-list", Boolean.toString(return_success_list));
        String tag = null;
        cmd.addNewChild("tag", null);
        NaElement xtag = cmd.getChildByName("tag");

        do{
            NaElement xout = this.session.callAPI(cmd);
            tag = xout.getChildContent("next-tag");
            xtag.setContent(tag);
        }
        while(null != tag && !tag.isEmpty());
    }

    /**
     * Synchronous. Both locations are always sent, and relationship-id and relationship-info-only
     * only when given.
     */
    public void release(String source_location, String destination_location, String relationship_id, Boolean relationship_info_only){
        NaElement cmd = new NaElement("snapmirror-release");
        cmd.addNewChild("source-location",source_location);
        cmd.addNewChild("destination-location",destination_location);

        if (null != relationship_id)
            cmd.addNewChild("relationship-id", relationship_id);
        if (null != relationship_info_only)
            cmd.addNewChild("relationship-info-only",Boolean.toString( relationship_info_only));
        this.session.callAPI(cmd);
    }

    /**
     * The filter element is snapmirror-destination-info rather than snapmirror-info, and the map
     * must be non-null here. Paging is the same as the other -iter calls.
     */
    public void releaseIter(Map<String, Object> query, boolean continue_on_failure, int max_failure_count, int max_records, boolean return_failure_list, boolean return_success_list){
        NaElement cmd = new NaElement("snapmirror-release-iter");
        cmd.addNewChild("continue-on-failure",Boolean.toString(continue_on_failure));
        cmd.addNewChild("max-failure-count",Integer.toString(max_failure_count));
        cmd.addNewChild("max-records", Integer.toString(max_records));

        NaElement queryElem = new NaElement("query");
        cmd.addChildElem(queryElem);
        NaElement infoElem = getNaElement("snapmirror-destination-info", query);
        queryElem.addChildElem(infoElem);

        cmd.addNewChild("return-failure-list",Boolean.toString(return_failure_list));
        cmd.addNewChild("return-success-list", Boolean.toString(return_success_list));
        String tag = null;
        cmd.addNewChild("tag", null);
        NaElement xtag = cmd.getChildByName("tag");

        do{
            NaElement xout = this.session.callAPI(cmd);
            tag = xout.getChildContent("next-tag");
            xtag.setContent(tag);
        }
        while(null != tag && !tag.isEmpty());
    }

    /**
     * Both checks below run before any request is built. Source and destination vserver and volume
     * are always sent; every other option only when non-null.
     */
    public NetappAsyncResult restore(String source_cluster,
                                     String source_vserver,
                                     String source_volume,
                                     String destination_cluster,
                                     String destination_vserver,
                                     String destination_volume,
                                     String source_snapshot,
                                     String[] restore_file_list,
                                     Boolean clean_up_failure,
                                     Boolean create_check_snapshot,
                                     Boolean disable_storage_efficiency,
                                     Boolean use_network_compression,
                                     String transfer_priority,
                                     Integer max_transfer_rate,
                                     Integer tries){
        if (!this.isCluster) {
            throw new NetappNotClusteredException();
        }

        // A session failing checkZapiVersion(1,20) throws NetappAPINotFoundException; a
        // non-clustered system has already thrown NetappNotClusteredException.
        if (!this.session.checkZapiVersion(1,20)){
            throw new NetappAPINotFoundException();
        }

        NaElement cmd = new NaElement("snapmirror-restore");

        if (null != source_cluster)
            cmd.addNewChild("source-cluster",source_cluster);
        cmd.addNewChild("source-vserver",source_vserver);
        cmd.addNewChild("source-volume",source_volume);
        if (null != destination_cluster) {
            cmd.addNewChild("destination-cluster", destination_cluster);
        }
        cmd.addNewChild("destination-vserver",destination_vserver);
        cmd.addNewChild("destination-volume",destination_volume);

        if (null != source_snapshot)
            cmd.addNewChild("source-snapshot",source_snapshot);
        if (null != clean_up_failure)
            cmd.addNewChild("clean-up-failure",clean_up_failure.toString());
        if (null != disable_storage_efficiency)
            cmd.addNewChild("disable-storage-efficiency",disable_storage_efficiency.toString());
        if (null != transfer_priority)
            cmd.addNewChild("transfer-priority",transfer_priority);
        if (null != max_transfer_rate)
            cmd.addNewChild("max-transfer-rate",max_transfer_rate.toString());
        if ( null != tries )
            cmd.addNewChild("tries",tries.toString());

        // The file list, create-check-snapshot and use-network-compression are added only when
        // checkOntapVersion(8,3,0) passes, and are otherwise dropped without error. Each path
        // becomes one snapmirror-file-path child in array order, so an empty array still adds an
        // empty restore-file-list.
        if (this.session.checkOntapVersion(8,3,0)){
            if (null != restore_file_list) {
                NaElement fileList = new NaElement("restore-file-list");
                cmd.addChildElem(fileList);
                for (String file : restore_file_list) {
                    fileList.addNewChild("snapmirror-file-path", file);
                }
            }
            if (null != create_check_snapshot)
                cmd.addNewChild("create-check-snapshot",create_check_snapshot.toString());
            if (null != use_network_compression)
                cmd.addNewChild("use-network-compression", use_network_compression.toString());
        }
        return this.session.callAPIAsync(cmd);
    }

    /**
     * Synchronous. source-location is added only on clusters.
     */
    public void resume(String source_location, String destination_location ){
        NaElement cmd = new NaElement("snapmirror-resume");
        if (null != source_location && this.isCluster){
            cmd.addNewChild("source-location",source_location);
        }
        cmd.addNewChild("destination-location",destination_location);
        this.session.callAPI(cmd);
    }

    /**
     * Needs a non-null query map, because unlike promoteIter there is no empty-filter fallback.
     * Paging reuses one request as in modifyIter.
     */
    public void resumeIter(Map<String, Object> query, boolean continue_on_failure, int max_failure_count, int max_records, boolean return_failure_list, boolean return_success_list){
        NaElement cmd = new NaElement("snapmirror-resume-iter");
        cmd.addNewChild("continue-on-failure",Boolean.toString(continue_on_failure));
        cmd.addNewChild("max-failure-count",Integer.toString(max_failure_count));
        cmd.addNewChild("max-records", Integer.toString(max_records));

        NaElement queryElem = new NaElement("query");
        cmd.addChildElem(queryElem);
        NaElement infoElem = getNaElement("snapmirror-info", query);
        queryElem.addChildElem(infoElem);

        cmd.addNewChild("return-failure-list",Boolean.toString(return_failure_list));
        cmd.addNewChild("return-success-list", Boolean.toString(return_success_list));
        String tag = null;
        cmd.addNewChild("tag", null);
        NaElement xtag = cmd.getChildByName("tag");

        do{
            NaElement xout = this.session.callAPI(cmd);
            tag = xout.getChildContent("next-tag");
            xtag.setContent(tag);
        }
        while(null != tag && !tag.isEmpty());
    }

    /**
     * Asynchronous. source-snapshot is gated on checkOntapVersion(8,2,0) as in initialize, while
     * max-transfer-rate and preserve are sent only when given.
     */
    public NetappAsyncResult resync(String source_location, String destination_location, String source_snapshot, Integer max_transfer_rate, Boolean preserve){
        NaElement cmd = new NaElement("snapmirror-resync");
        cmd.addNewChild("source-location",source_location);
        cmd.addNewChild("destination-location",destination_location);

        if ((null != source_snapshot) && this.session.checkOntapVersion(8,2,0))
            cmd.addNewChild("source-snapshot",source_snapshot);
        if (null != max_transfer_rate)
            cmd.addNewChild("max-transfer-rate",max_transfer_rate.toString() );
        if (null != preserve)
            cmd.addNewChild("preserve",preserve.toString());
        return this.session.callAPIAsync(cmd);
    }

    /**
     * Synchronous counterpart that also takes a destination snapshot and sends both snapshots
     * without a version check.
     */
    public void resync7m(String source_location, String destination_location, String source_snapshot, String destination_snapshot, Integer max_transfer_rate){
        NaElement cmd = new NaElement("snapmirror-resync");
        cmd.addNewChild("destination-location",destination_location);
        cmd.addNewChild("source-location",source_location);

        if (null != source_snapshot)
            cmd.addNewChild("source-snapshot",source_snapshot);
        if (null != destination_snapshot)
            cmd.addNewChild("destination-snapshot",destination_snapshot);
        if (null != max_transfer_rate)
            cmd.addNewChild("max-transfer-rate",max_transfer_rate.toString());
        this.session.callAPI(cmd);
    }

    /**
     * source-snapshot, max-transfer-rate and preserve are sent on every page, with source_snapshot
     * passed as given even when null.
     */
    public void resyncIter(Map<String, Object> query, String source_snapshot, int max_transfer_rate, boolean preserve, boolean continue_on_failure, int max_failure_count, int max_records, boolean return_failure_list, boolean return_success_list){
        NaElement cmd = new NaElement("snapmirror-resync-iter");
        cmd.addNewChild("continue-on-failure",Boolean.toString(continue_on_failure));
        cmd.addNewChild("max-failure-count",Integer.toString(max_failure_count));
        cmd.addNewChild("max-records", Integer.toString(max_records));

        NaElement queryElem = new NaElement("query");
        cmd.addChildElem(queryElem);
        NaElement infoElem = getNaElement("snapmirror-info", query);
        queryElem.addChildElem(infoElem);
        cmd.addNewChild("source-snapshot",source_snapshot);
        cmd.addNewChild("max-transfer-rate",Integer.toString(max_transfer_rate));
        cmd.addNewChild("preserve",Boolean.toString(preserve));
        cmd.addNewChild("return-failure-list",Boolean.toString(return_failure_list));
        cmd.addNewChild("return-success-list", Boolean.toString(return_success_list));

        String tag = null;
        cmd.addNewChild("tag", null);
        NaElement xtag = cmd.getChildByName("tag");

        do{
            NaElement xout = this.session.callAPI(cmd);
            tag = xout.getChildContent("next-tag");
            xtag.setContent(tag);
        }
        while(null != tag && !tag.isEmpty());
    }

    /**
     * Returns the content of each child of snapshot-owner-names in response order. The response
     * must contain that element, since its children are read directly.
     */
    public List<String> snapshotOwnerGet( String vserver, String volume, String snapshot){
        NaElement cmd = new NaElement("snapmirror-snapshot-owner-get");
        cmd.addNewChild("snapshot", snapshot);
        cmd.addNewChild("volume",volume);
        cmd.addNewChild("vserver",vserver);
        NaElement xout = this.session.callAPI(cmd);

        NaElement xnames = xout.getChildByName("snapshot-owner-names");
        ArrayList<String> arrNames = new ArrayList<String>();

        List<NaElement> xlist = xnames.getChildren();
        for( NaElement ele: xlist){
            arrNames.add(ele.getContent());
        }
        return arrNames;
    }

    /**
     * Same extraction as snapshotOwnerGet, taken from the snapshots element.
     */
    public List<String> snapshotOwnerGetSnapshots(String vserver, String volume){
        NaElement cmd = new NaElement("snapmirror-snapshot-owner-get-snapshots");

        cmd.addNewChild("vserver",vserver);
        cmd.addNewChild("volume",volume);

        NaElement xout = this.session.callAPI(cmd);
        NaElement xnames = xout.getChildByName("snapshots");
        ArrayList<String> arrNames = new ArrayList<String>();

        List<NaElement> xlist = xnames.getChildren();
        for( NaElement ele: xlist){
            arrNames.add(ele.getContent());
        }

        return arrNames;
    }

    /**
     * Asynchronous. Unlike initialize and resync, source-snapshot is sent whenever it is given,
     * without a version check.
     */
    public NetappAsyncResult update(String source_location, String destination_location, String source_snapshot, Integer maxTranferRate, String transfer_priority){
        NaElement cmd = new NaElement("snapmirror-update");
        cmd.addNewChild("destination-location",destination_location);
        cmd.addNewChild("source-location", source_location);
        if (null != source_snapshot )
            cmd.addNewChild("source-snapshot", source_snapshot);
        if (null != transfer_priority)
            cmd.addNewChild("transfer-priority", transfer_priority);
        if (null != maxTranferRate)
            cmd.addNewChild("max-transfer-rate", maxTranferRate.toString());
        return this.session.callAPIAsync(cmd);
    }

    /**
     * Synchronous counterpart that also takes a destination snapshot.
     */
    public void update7m(String source_location, String destination_location ,String source_snapshot, String destination_snapshot,Integer max_transfer_rate ){
        NaElement cmd = new NaElement("snapmirror-update");
        cmd.addNewChild("destination-location",destination_location);
        cmd.addNewChild("source-location",source_location);

        if (null != source_snapshot)
            cmd.addNewChild("source-snapshot", source_snapshot);
        if (null != destination_snapshot)
            cmd.addNewChild("destination-snapshot",destination_snapshot);
        if (null != max_transfer_rate)
            cmd.addNewChild("max-transfer-rate",max_transfer_rate.toString());
        this.session.callAPI(cmd);
    }

    /**
     * max-transfer-rate and source-snapshot are sent on every page. The tag child is looked up by
     * name after each page, as in initializeIter.
     */
    public void updateIter(Map<String, Object> query, boolean continue_on_failure, int max_failure_count, int max_records, boolean return_failure_list, boolean return_success_list, int max_transfer_rate, String  source_snapshot, String transfer_priority ){
        NaElement cmd = new NaElement("snapmirror-update-iter");
        cmd.addNewChild("continue-on-failure",Boolean.toString(continue_on_failure));
        cmd.addNewChild("max-failure-count",Integer.toString(max_failure_count));
        cmd.addNewChild("max-records", Integer.toString(max_records));
        cmd.addNewChild("max-transfer-rate", Integer.toString(max_transfer_rate));

        NaElement queryElem = new NaElement("query");
        cmd.addChildElem(queryElem);
        NaElement infoElem = getNaElement("snapmirror-info", query);
        queryElem.addChildElem(infoElem);

        cmd.addNewChild("return-failure-list",Boolean.toString(return_failure_list));
        cmd.addNewChild("return-success-list", Boolean.toString(return_success_list));
        cmd.addNewChild("source-snapshot", source_snapshot);

        cmd.addNewChild("tag", null);
        String tag = null;


        do{
            NaElement xout = this.session.callAPI(cmd);
            tag = xout.getChildContent("next-tag");
            cmd.getChildByName("tag").setContent(tag);
        }
        while(null != tag && !tag.isEmpty());
    }

    /**
     * Returns true when at least one load_sharing relationship has the given source vserver and
     * volume; a missing num-records counts as zero.
     */
    private boolean loadSharingEnabledforVol(String vServer, String volume) {
        NaElement cmd = new NaElement(NetappSnapmirrors.CMD_GET + "-iter");
        NaElement query = new NaElement("query");
        cmd.addChildElem(query);
        NaElement info = new NaElement("snapmirror-info");
        query.addChildElem(info);
        info.addNewChild("source-vserver", vServer );
        info.addNewChild("source-volume", volume );
        info.addNewChild("relationship-type", NetappSnapmirrors.LOAD_SHARING );

        NaElement xout = this.session.callAPI(cmd);
        if (xout.getChildIntValue("num-records",0) == 0) {
           return false;
        }
        return true;
    }

    /**
     * Does nothing unless the volume is the source of a load-sharing relationship. Otherwise it
     * starts snapmirror-update-ls-set under this system's cluster name, and if the job is running
     * it polls the job's status until the job leaves the running, initial and queued states.
     */
    public void updateRootVolumeLSMirrors(String vServer, String rootVol, int maxWaitTime) {
        if (!this.loadSharingEnabledforVol(vServer, rootVol)) {
            return;
        }
        NetappSystemImpl systemImpl = new NetappSystemImpl(this.session);
        String clusterName = systemImpl.getClusterName();
        NetappAsyncResult result = updateLsSet(clusterName, vServer, rootVol);
        // A job that is not running when started returns at once, without polling.
        if (result.isRunning()) {
            String jobId = result.getJobId();
            NetappJobImpl impl = new NetappJobImpl(this.session);
            NetappJobStatus status;
            for(;;){
                status = impl.getJobStatus(jobId);
                String state = status.getState();

                if ( !(state.equals("running") ||
                        state.equals("initial") ||
                        state.equals("queued"))) {
                    // failed or error raises XSBException carrying the job's completion text; any
                    // other final state returns normally.
                    if (state.equals("failed") || state.equals("error")) {
                        throw new XSBException(status.getCompletion());
                    }
                    break;
                }

                // maxWaitTime is a budget in milliseconds, and -1 means unlimited with 500 ms
                // sleeps. Each sleep takes at most 500 from the budget, and the timeout is raised
                // on the poll after the budget is used up. For example, 1200 sleeps 500, 500 and
                // 200, then throws NetappTimeoutException if the job is still running; 0 throws on
                // the first still-running poll.
                int kk;
                if (maxWaitTime == -1)
                    kk = 500;
                else {
                    if (maxWaitTime == 0)
                        throw new NetappTimeoutException();
                    kk = maxWaitTime > 500 ? 500 : maxWaitTime;
                    maxWaitTime -= kk;
                }

                // An interrupt ends the wait and the method returns normally, without rethrowing
                // and without setting the interrupt flag again.
                try {
                    Thread.sleep(kk);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Sends all three identifiers as given and returns the async handle, which
     * updateRootVolumeLSMirrors polls.
     */
    public NetappAsyncResult updateLsSet(String source_cluster, String source_vserver, String source_volume){
        NaElement cmd = new NaElement("snapmirror-update-ls-set");
        cmd.addNewChild("source-cluster", source_cluster);
        cmd.addNewChild("source-volume", source_volume);
        cmd.addNewChild("source-vserver",source_vserver);
        return this.session.callAPIAsync(cmd);
    }

    /**
     * Reads status for the location, or for all relationships when it is null. When schedule
     * caches exist, it first fills them from both schedule lists; a failure of either list counts
     * as empty, so the status is still returned. It then records is-available for
     * getNaSnapmirrorStatus. A null status response returns an empty list before the caches or
     * isAvailable are touched.
     */
    private List<NetappXMLResultSet> getSnapmirrorStatusFromServer(String location){
        Map<String, Object> mapObject = new HashMap<String, Object>();

        if(location!=null) mapObject.put("location", location);
        NetappXMLResultSet resultSet = this.session.queryForXMLResult("snapmirror-get-status", mapObject);
        if(resultSet==null) return new ArrayList<NetappXMLResultSet>(0);
        if(schedule!=null){
            List<NetappXMLResultSet> nrs = null;
            try {
                nrs = getSnapmirrorScheduleFromServer(location,false);
            }catch(Exception ex){
                nrs = new ArrayList<NetappXMLResultSet>(0);
            }
            for(NetappXMLResultSet rs : nrs){
                // Parsing is forced to extended mode, so error-only entries are cached too. An
                // entry without destination-location goes under the null key, and a later entry
                // for the same destination replaces an earlier one.
                schedule.put(rs.getValueAsString("destination-location"), getNaSnapmirrorSchedule(rs, true));
            }
            try {
                nrs = getSnapmirrorScheduleFromServer(location,true);
            }catch(Exception ex){
                nrs = new ArrayList<NetappXMLResultSet>(0);
            }
            for(NetappXMLResultSet rs : nrs){
                syncSchedule.put(rs.getValueAsString("destination-location"), getNaSnapmirrorSyncSchedule(rs, true));
            }
        }

        // is-available is stored only after the schedule lists have been read.
        isAvailable = resultSet.getValueAsBoolean("is-available");
        return resultSet.getChildren("snapmirror-status");
    }

    /**
     * isSyncSched picks both the list API and the child element: true queries
     * snapmirror-list-sync-schedule and returns its snapmirror-sync-schedules children. A null
     * result becomes an empty list.
     */
    private List<NetappXMLResultSet> getSnapmirrorScheduleFromServer(String destinationLocation, boolean isSyncSched){
        Map<String, Object> mapObject = new HashMap<String, Object>();
        if(destinationLocation != null)  mapObject.put("destination-location", destinationLocation);
        NetappXMLResultSet resultSet = this.session.queryForXMLResult(isSyncSched?"snapmirror-list-sync-schedule":"snapmirror-list-schedule", mapObject,false, true);
        if(resultSet == null) return new ArrayList<NetappXMLResultSet>(0);
        return resultSet.getChildren(isSyncSched?"snapmirror-sync-schedules":"snapmirror-schedules");
    }

    /**
     * Returns argument 1 of the first pattern that parses. filer1:/vol/vol1/qt1 gives vol1 through
     * the qtree pattern, and filer1:vol1 fails that pattern and gives vol1 through the volume
     * pattern. If neither parses, the result is null.
     */
    private String getVolNameSevMode(String path) {
        MessageFormat mf = new MessageFormat(SEVMODE_SNAQPMIRROR_QTREEFORMAT);
        try
        {
            Object[] objs;
            objs = mf.parse(path);
            return (String)objs[1];
        }
        catch (ParseException e)
        {
            mf = new MessageFormat(SEVMODE_SNAQPMIRROR_VOLFORMAT);
            try
            {
                Object[] objs;
                objs = mf.parse(path);
                return (String)objs[1]; 
            }
            catch (ParseException e1)
            {
                //ignore
            }
        }
        return null;
    }

    /**
     * Builds the common record from one status entry and always returns a record. The primary key
     * and UUID come from GuidGenerator, using the host name and the concatenated locations, and
     * are set only when the host name is known. Mirror type and system names are derived from the
     * locations, which getMirrorType requires to be non-null.
     */
    private NetappSnapmirror getNaSnapmirrorStatus(NetappXMLResultSet resultSet){
        NetappSnapmirror sms = new NetappSnapmirror();

        sms.setHost(this.session.getHostName());
        sms.setIsAvailable(this.isAvailable);
        sms.setBaseSnapshot(resultSet.getValueAsString("base-snapshot"));
        sms.setContents(resultSet.getValueAsString("contents"));
        sms.setCurrentTransferError(resultSet.getValueAsString("current-transfer-error"));
        sms.setCurrentTransferType(resultSet.getValueAsString("current-transfer-type"));
        sms.setDestinationLocation(resultSet.getValueAsString("destination-location"));
        sms.setLagTime(resultSet.getValueAsLong("lag-time"));
        sms.setLastTransferDuration(resultSet.getValueAsLong("last-transfer-duration"));
        sms.setLastTransferFrom(resultSet.getValueAsString("last-transfer-from"));
        if(this.isCluster){
            sms.setLastTransferSize(resultSet.getValueAsLong("last-transfer-size"));
        } else{
            // last-transfer-size is multiplied by 1024 only on non-clustered systems, while
            // transfer-progress below is always multiplied: 2048 becomes 2097152.
            sms.setLastTransferSize(resultSet.getValueAsLong("last-transfer-size")==null?null:(long)resultSet.getValueAsLong("last-transfer-size")*1024L);
        }
        sms.setLastTransferType(resultSet.getValueAsString("last-transfer-type"));
        sms.setMirrorTimestamp(resultSet.getValueAsInt("mirror-timestamp"));
        sms.setSourceLocation(resultSet.getValueAsString("source-location"));
        sms.setState(resultSet.getValueAsString("state"));
        sms.setStatus(resultSet.getValueAsString("status"));
        sms.setTransferProgress(resultSet.getValueAsLong("transfer-progress")==null?null:(long)resultSet.getValueAsLong("transfer-progress")*1024L);

        //the id here is to essentially mimic the cluster id for basic snapmirrors
        sms.setName(sms.getSourceLocation()+"=>"+sms.getDestinationLocation());
        // Volume names are parsed from locations only on non-clustered systems; clustered records
        // take them from explicit fields in getClusterSnapmirror.
        if(!this.isCluster){
            sms.setSourceVolume(getVolNameSevMode(resultSet.getValueAsString("source-location")));
            sms.setDestinationVolume(getVolNameSevMode(resultSet.getValueAsString("destination-location")));
        }

        // A destination with no cached schedule gets null, and without caches nothing is set.
        if(schedule!=null){
            sms.setSchedule(schedule.get(sms.getDestinationLocation()));
        }

        if(syncSchedule!=null){
            sms.setSyncSchedule(syncSchedule.get(sms.getDestinationLocation()));
        }

        if (null != this.session.getHostName()){
            String pKey = GuidGenerator.generateGUID(this.session.getHostName(), sms.getSourceLocation()+sms.getDestinationLocation());
            sms.setPrimaryKey(pKey);
            sms.setUUID(pKey);
        }

        String smType = getMirrorType(sms.getSourceLocation() ,sms.getDestinationLocation() );
        sms.setMirrorType( smType );
        // SmTape and unknown mirrors leave the source and destination systems unset.
        if (smType.equals(VOLUME) || smType.equals(QTREE)){
            sms.setSourceSystem( parseNodeFromLocation(sms.getSourceLocation()));
            sms.setDestinationSystem( parseNodeFromLocation(sms.getDestinationLocation()));
        }

        return sms;
    }

    /**
     * SmTape prefixes on either location win first. Otherwise the part of the source after its
     * first colon decides: filer1:/vol/vol1/qt1 is Qtree SnapMirror and filer1:vol1 is Volume
     * SnapMirror. A source with no colon stays UNKNOWN.
     */
    private String getMirrorType(String src, String dest) {
        String type = UNKNOWN;
        if (dest.startsWith(SNAPMIRROR_SMTAPE_BACKUP_STATUS_PREFIX) || dest.startsWith(SNAPMIRROR_SMTAPE_RESTORE_STATUS_PREFIX) ||
                src.startsWith(SNAPMIRROR_SMTAPE_BACKUP_STATUS_PREFIX) || src.startsWith(SNAPMIRROR_SMTAPE_RESTORE_STATUS_PREFIX)) {
            type = SMTAPE;
        } else {
            // Only the source location decides between qtree and volume; the destination is
            // checked only for the SmTape prefixes.
            int srcIndex = src.indexOf(":");
            if (srcIndex != -1) {
                String path = src.substring(srcIndex+1);
                if (path != null) {
                    if (path.startsWith(PFX_VOL))
                        type = QTREE;
                    else
                        type = VOLUME;
                }
            }
        }
        return type;
    }

    /**
     * A record without source-location is treated as an error entry. With extended info it returns
     * an object holding only the error message; otherwise it returns null, and callers skip it.
     */
    private NetappSnapmirrorSyncSchedule getNaSnapmirrorSyncSchedule(NetappXMLResultSet resultSet, boolean extendedInfo){
        NetappSnapmirrorSyncSchedule smss = new NetappSnapmirrorSyncSchedule();
        String sourceLocation = resultSet.getValueAsString("source-location");
        if(sourceLocation == null){
            if(extendedInfo){
                smss.setSnapmirrorError(getSnapmirrorErrorMessage(resultSet));
                return smss;
            }
            return null;
        }
        smss.setOpsThrottle(resultSet.getValueAsString("ops-throttle"));
        smss.setSyncMode(resultSet.getValueAsString("sync-mode"));
        smss.setVisibilityFrequency(resultSet.getValueAsInt("visibility-frequency"));
        return smss;
    }

    /**
     * Same error-entry rule as the sync variant.
     */
    private NetappSnapmirrorSchedule getNaSnapmirrorSchedule(NetappXMLResultSet resultSet, boolean extendedInfo){
        NetappSnapmirrorSchedule sms = new NetappSnapmirrorSchedule();
        String sourceLocation = resultSet.getValueAsString("source-location");
        if(sourceLocation == null){
            if(extendedInfo){
                sms.setSnapmirrorError(getSnapmirrorErrorMessage(resultSet));
                return sms;
            }
            return null;
        }
        sms.setDaysOfMonth(resultSet.getValueAsString("days-of-month"));
        sms.setDaysOfWeek(resultSet.getValueAsString("days-of-week"));
        sms.setHours(resultSet.getValueAsString("hours"));
        // The rate is multiplied by 1024, so 10 becomes 10240; an absent rate stays null.
        sms.setMaxTransferRate(resultSet.getValueAsLong("max-transfer-rate")==null?null:(long)resultSet.getValueAsLong("max-transfer-rate")*1024L);
        sms.setMinutes(resultSet.getValueAsString("minutes"));
        return sms;
    }

    /**
     * Formats the nested snapmirror-error as reason:errno, so reason busy with errno 5 gives
     * busy:5. It returns null when errno is absent, even if a reason is present.
     */
    private String getSnapmirrorErrorMessage(NetappXMLResultSet resultSet){
        NetappXMLResultSet ers = resultSet.getObject("snapmirror-error");
        Integer errno = ers.getValueAsInt("errno");
        if(errno == null) return null;
        String reason = ers.getValueAsString("reason");
        return reason+":"+errno;
    }


    /**
     * utility function to extract node from location string
     */
    private static String parseNodeFromLocation(String location) {
        if (location == null) {
            return null;
        }

        if (location.contains(":")) {
            // After the first colon, a //host/ path names the node in place of the text before the
            // colon; any other form falls back to that prefix.
            if(location.split(":").length > 1 && location.split(":")[1].startsWith("//") && location.split(":")[1].substring(2).contains("/")){
                return location.split(":")[1].substring(2).split("/")[0];
            }
            else{
                return location.split(":")[0];
            }
        } else if (location.startsWith("//") && location.substring(2).contains("/")) {
            // some app know locations as "//ip/volume" string
            return location.substring(2).split("/")[0];
        }
        return null;
    }

    /**
     * Copies every relationship field into a snapmirror-info query element. toString is called on
     * each boxed number, boolean and the schedule, so those must all be non-null or a
     * NullPointerException ends the -iter call.
     */
    private NaElement getNaElement(NetappSnapmirror sms){
        NaElement ele = new NaElement("snapmirror-info");
        ele.addNewChild("current-max-transfer-rate",sms.getCurrentMaxTransferRate().toString());
        ele.addNewChild("current-transfer-error", sms.getCurrentTransferError());
        ele.addNewChild("current-transfer-priority",sms.getCurrentTransferPriority());
        ele.addNewChild("current-transfer-type", sms.getCurrentTransferType());
        ele.addNewChild("destination-cluster",sms.getDestinationCluster());
        ele.addNewChild("destination-location", sms.getDestinationLocation());
        ele.addNewChild("destination-volume", sms.getDestinationVolume());
        ele.addNewChild("destination-volume-node", sms.getDestinationVolumeNode());
        ele.addNewChild("destination-vserver", sms.getDestinationVServer());
        ele.addNewChild("exported-snapshot", sms.getExportedSnapshot());
        ele.addNewChild("exported-snapshot-timestamp",sms.getExportedSnapshotTimestamp().toString());
        ele.addNewChild("is-constituent",sms.isConstituent().toString());
        ele.addNewChild("is-healthy", sms.isHealthy().toString());
        ele.addNewChild("lag-time", sms.getLagTime().toString());
        ele.addNewChild("last-transfer-duration", sms.getLastTransferDuration().toString());
        ele.addNewChild("last-transfer-end-timestamp", sms.getLastTransferEndTimestamp().toString());
        ele.addNewChild("last-transfer-error", sms.getLastTransferError());
        ele.addNewChild("last-transfer-error-codes",sms.getLastTransferErrorCodes().toString());
        ele.addNewChild("last-transfer-from", sms.getLastTransferFrom());
        ele.addNewChild("last-transfer-size",sms.getLastTransferSize().toString());
        ele.addNewChild("last-transfer-type", sms.getLastTransferType());
        ele.addNewChild("max-transfer-rate", sms.getMaxTransferRate().toString());
        ele.addNewChild("mirror-state", sms.getState());
        ele.addNewChild("newest-snapshot", sms.getNewestSnapshot());
        ele.addNewChild("newest-snapshot-timestamp", sms.getNewestSnapshotTimestamp().toString());
        ele.addNewChild("policy", sms.getPolicy());
        ele.addNewChild("progress-last-updated", sms.getProgressLastUpdated().toString());
        ele.addNewChild("relationship-control-plane", sms.getRelationshipControlPlane());
        ele.addNewChild("relationship-id", sms.getRelationshipId());
        ele.addNewChild("relationship-progress", sms.getRelationshipProgress().toString());
        ele.addNewChild("relationship-status", sms.getRelationshipStatus());
        ele.addNewChild("relationship-type", sms.getRelationshipType());
        ele.addNewChild("schedule", sms.getSchedule().toString());
        ele.addNewChild("snapshot-checkpoint", sms.getSnapshotCheckpoint().toString());
        ele.addNewChild("snapshot-progress", sms.getSnapshotProgress().toString());
        ele.addNewChild("source-cluster", sms.getSourceCluster());
        ele.addNewChild("source-location",sms.getSourceLocation());
        ele.addNewChild("source-volume", sms.getSourceVolume());
        ele.addNewChild("source-vserver", sms.getSourceVserver());
        ele.addNewChild("transfer-snapshot", sms.getTransferSnapshot());
        ele.addNewChild("tries", sms.getTries());
        ele.addNewChild("unhealthy-reason", sms.getUnhealthyReason());
        ele.addNewChild("vserver", sms.getVserver());
        return ele;
    }

    /**
     * A null element gives null. Otherwise the element is wrapped and converted, and getClusters
     * lists vservers and peers again on every call.
     */
    private NetappSnapmirror getClusterSnapmirror(NaElement element){
        if (element == null) {
            return null;
        }
        NetappXMLResultSet result = new NetappXMLResultSet(element);
        return getClusterSnapmirror(result, getClusters());
    }

    /**
     * Adds one child per map entry, with the key as name and the value's toString as content, in
     * the map's iteration order; the map and its values must be non-null.
     */
    private NaElement getNaElement(String name,Map<String,Object> map){
        NaElement ele = new NaElement(name);
        for(Map.Entry<String,Object> ent:map.entrySet()){
            ele.addNewChild(ent.getKey(),ent.getValue().toString());
        }
        return ele;
    }
    /**
     * Synchronous and takes no arguments.
     */
    public void snapmirrorOn(){
        NaElement cmd = new NaElement("snapmirror-on");
        this.session.callAPI(cmd);
    }

    /**
     * Synchronous and takes no arguments.
     */
    public void snapmirrorOff(){
        NaElement cmd = new NaElement("snapmirror-off");
        this.session.callAPI(cmd);
    }
    /**
     * maxTransferRate must be non-null, since toString is called on it.
     */
    public void  setThrottle(String destination_location,Integer maxTransferRate){
        NaElement cmd = new NaElement("snapmirror-throttle");
        cmd.addNewChild("destination-location",destination_location);
        cmd.addNewChild("max-transfer-rate",maxTransferRate.toString());
        this.session.callAPI(cmd);
    }
    /**
     * A null source location sends no filter. Each destinations child is mapped by hand to source
     * location, destination location and source snapshot, and an empty list gives an empty array.
     */
    public NetappSnapmirrorDestination[] listDestinations(final String source_location){
        NetappSnapmirrorDestination[] resultArray;
        NaElement cmd = new NaElement("snapmirror-list-destinations");
        if(source_location != null){
            cmd.addNewChild("source-location",source_location);
        }

        NaElement xout = this.session.callAPI(cmd);
        NaElement xDests = xout.getChildByName("destinations");
        resultArray = new NetappSnapmirrorDestination[0];

        List<?> xList = xDests.getChildren();
        int count = xList.size();
        if ( count > 0)
        {
            int i = 0;
            resultArray = new NetappSnapmirrorDestination[count];

            for (Object item: xList) {
                NaElement element = (NaElement) item;
                NetappSnapmirrorDestination dest = new NetappSnapmirrorDestination();
                NaElement xDest = element;
                dest.setSourceLocation(xDest.getChildContent("source-location"));
                dest.setDestinationLocation(xDest.getChildContent("destination-location"));
                dest.setSourceSnapshot(xDest.getChildContent("source-snapshot"));
                resultArray[i] = dest;
                i += 1;
            }
        }
        return resultArray;
    }

    /**
     * A null name sends no filter. Each connection child is unmarshalled by XmlUtility, and an
     * empty list gives an empty array.
     */
    public NetappSnapmirrorConnectionInfo[] listConnections(final String name){
        NaElement cmd = new NaElement("snapmirror-list-connections");
        if(name != null){
            cmd.addNewChild("connection",name);
        }
        NetappSnapmirrorConnectionInfo[] resultArray = new NetappSnapmirrorConnectionInfo[0];

        NaElement xout = this.session.callAPI(cmd);
        NaElement xConns = xout.getChildByName("snapmirror-connections");

        List<?> xList = xConns.getChildren();
        int count = xList.size();
        if ( count > 0)
        {
            resultArray = new NetappSnapmirrorConnectionInfo[count];
            int i = 0;
            for (Object item: xList) {
                NaElement element = (NaElement) item;
                resultArray[i++] = XmlUtility.unmarshal(NetappSnapmirrorConnectionInfo.class,element.toString());
            }
        }
        return resultArray;
    }

    /**
     * A null name throws NetappInvalidInputException before any call. Each address pair is added
     * only when present, as source-addr and destination-addr children, and mode only when set.
     */
    public NetappSnapmirrorConnectionInfo setConnection(NetappSnapmirrorConnectionInfo info){
        NaElement cmd = new NaElement("snapmirror-set-connection");
        if(info.getName() == null){
            throw new NetappInvalidInputException();
        }
        cmd.addNewChild("connection",info.getName());
        NetappSnapmirrorConnectionInfo.addressPair pair1 = info.getAddressPair1();
        if(pair1!=null){
            NaElement pair = new NaElement("address-pair1");
            cmd.addChildElem(pair);
            pair.addNewChild("source-addr",pair1.getSourceAddr());
            pair.addNewChild("destination-addr",pair1.getDestinationAddr());
        }
        NetappSnapmirrorConnectionInfo.addressPair pair2 = info.getAddressPair2();
        if(pair2!=null){
            NaElement pair = new NaElement("address-pair2");
            cmd.addChildElem(pair);
            pair.addNewChild("source-addr",pair2.getSourceAddr());
            pair.addNewChild("destination-addr",pair2.getDestinationAddr());
        }
        if(info.getMode() != null){
            cmd.addNewChild("mode",info.getMode());
        }
        this.session.callAPI(cmd);
        // The stored connection is read back by name and the first result returned; none found
        // raises NetappException.
        NetappSnapmirrorConnectionInfo[] conns = listConnections(info.getName());
        if((conns == null) || (conns.length == 0)){
            throw new NetappException("Set snapmirror connection failed");
        }
        return conns[0];
    }

    /**
     * A null name throws NetappInvalidInputException before the request is sent.
     */
    public void deleteConnection(final String name){
        NaElement cmd = new NaElement("snapmirror-delete-connection");
        if(name == null){
            throw new NetappInvalidInputException();
        }
        cmd.addNewChild("connection",name);
        this.session.callAPI(cmd);
    }
}
