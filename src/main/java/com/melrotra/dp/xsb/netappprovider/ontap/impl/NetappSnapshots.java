package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.exception.NetappQueryException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.type.CondenseReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshotSchedule;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps snapshot list, create, delete, restore and condense calls for one provider context.
 * Volume, vserver or path, snapshot name and mirror label are all fixed at construction.
 */
public class NetappSnapshots
{
    private final static Logger logger = LoggerFactory.getLogger(NetappSnapshots.class);

    private final static String VOLUME_PATH_FORMAT_ONE = "/vol/{0}/";
    private final static String VOLUME_PATH_FORMAT_TWO = "/vol/{0}";


    private final NetappSessionImpl session;
    private final boolean isCluster;
    private final NetappProvCtx ctx;
    
    /**
     *  name           path or vserver name
     *  volume         volume to query
     *  snapshotName   snapshot name
     *  volPkey        volume primary key
     *  snapMirrorLabel snapmirror label for new snapshots
     */
    private final String name;
    private final String volume;
    private final String snapshotName;
    private final String volPkey;
    private final String snapMirrorLabel;

    private final String SNAPSHOT_NOT_FOUND = "Failed to find the new snapshot. Check if you have automatic snapshot deletion enabled";

    /**
     * Instantiates a Snapshot object with a provider context and volume primary key for reference
     * 
     * @param ctx - provider context holding a valid active NetappSession
     * @param volumePrimaryKey - volume primary key for reference
     *
     */
    public NetappSnapshots(final NetappProvCtx ctx, final String volumePrimaryKey)
    {
        this.ctx = ctx;
        // The session must be a NetappSessionImpl or this cast throws. The cluster flag is read
        // once here, so every listing from this object uses one mode.
        this.session = ((NetappSessionImpl) ctx.getSession());
        this.isCluster = this.session.isCluster();
        this.name = ctx.getName();
        this.volume = ctx.getVolume();
        this.snapshotName = ctx.getSnapShotName();
        this.volPkey = volumePrimaryKey;
        this.snapMirrorLabel = ctx.getMirrorLabel();
    }

    /**
     * Gets array of volume snapshot objects.
     * 
     * @return NetappSnapshot[]
     */
    public NetappSnapshot[] getSnapshots()
    {
        // Cluster and 7-mode use different list calls. Both return entries that getNaSnapshot maps
        // field by field.
        final List<NetappXMLResultSet> xList = this.isCluster ? getClusterSnapshotsFromServer() : getSnapshotsFromServer();

        final NetappSnapshot[] resultArray = new NetappSnapshot[xList.size()];
        int i = 0;
        for (final NetappXMLResultSet xmlResultObj : xList) {
            final NetappSnapshot s = getNaSnapshot(xmlResultObj);
            if (s != null) {
                resultArray[i++] = s;
            }
        }
        return resultArray;

    }

    /**
     * Get snapshot schedule of a volume
     * 
     * @return NetappSnapshotSchedule
     * 
     */
    public NetappSnapshotSchedule getSnapshotSchedule()
    {
        // Without a volume there is nothing to query, and null means no schedule, the same as a
        // missing response.
        if (this.volume == null) {
            return null;
        }
        final Map<String, Object> mapObject = new HashMap<String, Object>();
        mapObject.put("volume", this.volume);
        final NetappXMLResultSet resultSet = this.session.queryForXMLResult("snapshot-get-schedule", mapObject);
        if (resultSet == null) {
            return null;
        }

        final NetappSnapshotSchedule snapshotSchedule = new NetappSnapshotSchedule();
        snapshotSchedule.setDays(resultSet.getValueAsInt("days"));
        snapshotSchedule.setHours(resultSet.getValueAsInt("hours"));
        snapshotSchedule.setMinutes(resultSet.getValueAsInt("minutes"));
        snapshotSchedule.setWeeks(resultSet.getValueAsInt("weeks"));
        snapshotSchedule.setWhichHours(resultSet.getValueAsString("which-hours"));
        snapshotSchedule.setWhichMinutes(resultSet.getValueAsString("which-minutes"));
        return snapshotSchedule;
    }

    /**
     * Create snapshot on volume or Virtual Storage Machine (VSM)
     * Note volName is required and cannot be null
     * 
     * @return NetappSnapshot object created
     * @throws NetappSnapshotDoesNotExistException
     */
    public NetappSnapshot createSnapshot()
    {
    	logger.info("KJMDBG: [Netapp.Native] createSnapshot(): ");
        final Map<String, Object> mapObject = new HashMap<String,Object>();
        mapObject.put("volume", this.volume);
        mapObject.put("snapshot", this.snapshotName);
        // The label is sent only when set, so the server default applies otherwise.
        if (this.snapMirrorLabel != null) {
            mapObject.put("snapmirror-label", snapMirrorLabel);
        }
        if (this.ctx.isLogAsInfo()) {
            this.session.queryForXMLResultwithThrowAndLogAsInfo("snapshot-create", mapObject);
        } else {
            this.session.queryForXMLResultwithThrow("snapshot-create", mapObject);
        }
        // The snapshot is re-listed through a new instance with no volume key, so its primary key
        // comes from the instance UUID or from volume, vserver and host. The list is matched by
        // name. If the snapshot is gone by then, the create succeeded on the server but this still
        // throws.
        final NetappSnapshots sp = new NetappSnapshots(this.ctx, null);
        final NetappSnapshot[] snapshots = sp.getSnapshots();
        for (final NetappSnapshot snap : snapshots) {
            if (snap.getName().equals(this.snapshotName)) {
                return snap;
            }
        }
        throw new NetappSnapshotDoesNotExistException(this.SNAPSHOT_NOT_FOUND);
    }

    public void deleteSnapshot(final boolean quietly)
    {
        this.deleteSnapshot(this.snapshotName, quietly);
    }

    public void deleteSnapshot()
    {
        this.deleteSnapshot(this.snapshotName, false);
    }

    /**
     * Delete a Snapshot on a volume
     * 
     * @param quietly - if true, does not throw exceptions
     * 
     */
    public void deleteSnapshot(final String name, final boolean quietly)
    {
        final Map<String, Object> mapObject = new HashMap<String,Object>();
        // multiple volumes can have the same snapshot name
        mapObject.put("volume", this.volume);
        mapObject.put("snapshot", name);
        // Log-as-info takes precedence: with it set, the delete throws on failure even when
        // quietly is true.
        if (this.ctx.isLogAsInfo()) {
            this.session.queryForXMLResultwithThrowAndLogAsInfo("snapshot-delete", mapObject);
        } else if (quietly) {
            this.session.queryForXMLResultQuietly("snapshot-delete", mapObject);
        } else {
            this.session.queryForXMLResultwithThrow("snapshot-delete", mapObject);
        }
    }

    /**
     * Delete either a Snapshot on a volume or a Virtual Storage Machine (VSM)
     * 
     * 
     */
    public void deleteExplicitSnapshot(final NetappProvCtx ctx, final String volName, final String name)
    {
        final NetappSessionImpl sess = (NetappSessionImpl) ctx.getSession();
        final Map<String, Object> mapObject = new HashMap<String,Object>();
        // multiple volumes can have the same snapshot name
        mapObject.put("volume", volName);
        mapObject.put("snapshot", name);
        if (ctx.isLogAsInfo()) {
            sess.queryForXMLResultwithThrowAndLogAsInfo("snapshot-delete", mapObject);
        } else {
            sess.queryForXMLResultwithThrow("snapshot-delete", mapObject);
        }
    }

    /**
     * Restore a file from a snapshot
     * 
     * @return boolean
     * @throws NetappSnapshotDoesNotExistException
     */
    public boolean restoreSnapshotFile()
    {
        final Map<String, Object> mapObject = new HashMap<String,Object>();
        mapObject.put("path", this.name); // the path is the name
        mapObject.put("snapshot", this.snapshotName);
        // The restore path is sent only when a destination is set on the context.
        if (this.ctx.getDestinationLocation() != null) {
            mapObject.put("restore-path", this.ctx.getDestinationLocation());
        }
        this.session.queryForXMLResultwithThrow("snapshot-restore-file", mapObject);
        return true;
    }

    /**
     * Cancel a (restore) file that was created from a pervious snapshot file restore
     *
     * @return boolean
     * @throws NetappSnapshotDoesNotExistException
     */
    public boolean restoreSnapshotFileCancel()
    {
        final Map<String, Object> mapObject = new HashMap<String,Object>();
        // The file deleted is the restore destination taken from the context, not the snapshot or
        // source path.
        mapObject.put("path", this.ctx.getDestinationLocation());
        this.session.queryForXMLResultwithThrow("file-delete-file", mapObject);
        return true;
    }
    /**
     * Get status of an (restore) file that was created from a pervious snapshot file restore
     *
     * @return boolean, true if the file is busy
     * @throws NetappSnapshotDoesNotExistException
     */
    public boolean restoreSnapshotFileStatus()
    {
        // Both values are required: name must be a /vol path so that the volume can be taken from
        // it.
        if (this.name == null || this.snapshotName == null) {
            throw new NetappQueryException("restoreSnapshotFileStatus missing parameter");
        }
        final Map<String,Object> mapObject = new HashMap<String,Object>();
        mapObject.put("volume", parseVolumeFromPath(this.name));
        final NetappXMLResultSet rs = this.session.queryForXMLResultwithThrow("snapshot-list-info", mapObject);
        if (rs != null) {
            final List<NetappXMLResultSet> ss = rs.getChildren("snapshots");
            for (final NetappXMLResultSet s : ss) {
                if (s != null && s.getValueAsString("name") != null && s.getValueAsString("name").equals(this.snapshotName)) {
                    // Busy is true only for the exact string "true". A snapshot that is absent or
                    // has no busy value counts as not busy.
                    if (s.getValueAsString("busy") != null) {
                        return s.getValueAsString("busy").equals("true");
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Toggle automatic snapshots of a volume
     * 
     * 
     */
    public boolean toggleAutomaticSnapshots(final Boolean enable)
    {
        final Map<String, Object> mapObject = new HashMap<String,Object>();
        // In cluster mode, the volume is selected by name through a query and its snapshot policy
        // is switched between "default" and "none". In 7-mode, the nosnap option is set instead,
        // so enabling means nosnap "off".
        if (this.session.isCluster()) {
            NetappElementBuilder eb = new NetappElementBuilder("volume-id-attributes");
            eb.addChildElement("name",this.volume);
            NetappElementBuilder peb = new NetappElementBuilder("query")
            .addNestedElement(new NetappElementBuilder("volume-attributes")
                              .addNestedElement(eb));
            mapObject.put("query",peb);
            eb = new NetappElementBuilder("volume-snapshot-attributes");
            eb.addChildElement("snapshot-policy",
                               enable.booleanValue() ? "default" : "none"); // None = pause the snapshot schedule
            peb = new NetappElementBuilder("attributes")
            .addNestedElement(new NetappElementBuilder("volume-attributes")
                              .addNestedElement(eb));
            mapObject.put("attributes",peb);
            this.session.queryForXMLResultwithThrow("volume-modify-iter", mapObject);
        } else {
            mapObject.put("volume", this.volume);
            mapObject.put("option-name", "nosnap");
            mapObject.put("option-value", enable.booleanValue() ? "off" : "on");
            this.session.queryForXMLResultwithThrow("volume-set-option", mapObject);
        }
        return true;
    }


    //==================================================================================================
    //------------ Private stuff


   /* Sample list of Snapshots returned for a ctx containing
    * filer: ntapfiler01
    * FQDN : <empty>
    * volume : vol0
    * filerVol : ntapfiler01:vol0
    * 
    *
  <snapshots>
    <snapshot-info>
      <volume>vol0</volume>
      <name>hourly.0</name>                    <======= Snapshot name  SnapObj.name
      <access-time>1266441600</access-time>    <======= Snapshot Time  SnapObj.CreateUTC
      <dependency>none</dependency>
      <percentage-of-total-blocks>16</percentage-of-total-blocks>
      <percentage-of-used-blocks>4</percentage-of-used-blocks>
      <cumulative-percentage-of-total-blocks>20</cumulative-percentage-of-total-blocks>
      <cumulative-percentage-of-used-blocks>5</cumulative-percentage-of-used-blocks>
      <cumulative-total>156K</cumulative-total>
      <snapshot-instance-uuid>1266441600</snapshot-instance-uuid>
    </snapshot-info>-<snapshot-info>
     ..........
    </snapshot-info>
    ..........
  </snapshots>
  *
  */
    private List<NetappXMLResultSet> getClusterSnapshotsFromServer()
    {
        final ArrayList<NetappXMLResultSet> xList = new ArrayList<>(0);
        NetappXMLResultSet resultSet = null;
    	final Map<String, Object> mapObject = new HashMap<String,Object>();
    	// The filter query is sent only when at least one of vserver, volume or snapshot name is
    	// set. With none of them set, every snapshot the session can see is listed. In cluster
    	// mode the name field is used as the vserver.
    	if (name != null || volume != null || snapshotName != null) {
    		NetappElementBuilder eb = new NetappElementBuilder("snapshot-info");
        	if (this.name != null) {
        		eb.addChildElement("vserver", this.name);
        	}
    		if (this.volume != null) {
    			eb.addChildElement("volume",this.volume);
    		}
    		if (this.snapshotName != null) {
    			eb.addChildElement("name", this.snapshotName);
    		}
    		NetappElementBuilder peb = new NetappElementBuilder("query")
     		.addNestedElement(eb);
    		mapObject.put("query",peb);
    	}
        // Desired-attributes are requested only when the session passes checkZapiVersion(1, 100).
        // Otherwise the server picks which fields to return, and the fields getNaSnapshot reads
        // may be absent and come back null.
        if (this.session.checkZapiVersion(1, 100) == true) {
            NetappElementBuilder eb = new NetappElementBuilder("snapshot-info");
            eb.addChildElement("vserver", null);
            eb.addChildElement("volume", null);
            eb.addChildElement("name", null);
            eb.addChildElement("access-time", null);
            eb.addChildElement("dependency", null);
            eb.addChildElement("cumulative-percentage-of-total-blocks", null);
            eb.addChildElement("cumulative-percentage-of-used-blocks", null);
            eb.addChildElement("cumulative-total", null);
            eb.addChildElement("snapshot-instance-uuid", null);
            eb.addChildElement("snapshot-version-uuid", null);
            eb.addChildElement("busy", null);
            eb.addChildElement("is-7-mode-snapshot", null);
            eb.addChildElement("contains-lun-clones", null);
            eb.addChildElement("is-7-mode-snapshot", null);
            eb.addChildElement("snapmirror-label", null);
            eb.addChildElement("snapshot-owners-list", null);
            eb.addChildElement("state", null);
            eb.addChildElement("total", null);
            eb.addChildElement("volume-provenance-uuid", null);
            eb.addChildElement("access-time", null);
            NetappElementBuilder peb = new NetappElementBuilder("desired-attributes")
             .addNestedElement(eb);
            mapObject.put("desired-attributes",peb);
        }
        boolean done = false;
        while (!done) {
        	// The paging tag lives on the shared context rather than in this method, so the
        	// position carries over between calls that share the context.
        	String lastTag = this.ctx.getTag();
            if (lastTag != null) {
            	mapObject.put("tag",lastTag);
            }
            int count = this.ctx.getCount();
            // A count of -1 still fetches in pages of 100 records. It only changes when the loop
            // stops.
            if (count == -1) {
            	count = 100;
            }
            mapObject.put("max-records",String.valueOf(count));
            resultSet = this.session.queryForXMLResult("snapshot-get-iter",mapObject);
            if (resultSet != null) {
                this.ctx.setTag(resultSet.getValueAsString("next-tag"));
                xList.addAll(resultSet.getChildren("attributes-list"));
            } else {
                // A null result clears the tag. Without this, a read-all loop would resend the old
                // tag forever.
                this.ctx.setTag(null);
            }
            // A count of -1 means read every page: the loop repeats until the server stops
            // returning a next-tag. Any other count reads a single page and leaves next-tag on the
            // context, so a later call resumes from that point.
            if (this.ctx.getCount() == -1) {
            	// get all, keep reading
			    lastTag = this.ctx.getTag();
			    if (lastTag == null) {
                    done = true;
			    }
            } else {
                done = true;
            }
       }
       return xList;
    }

    private List<NetappXMLResultSet> getSnapshotsFromServer()
    {
        // In 7-mode, a volume is required. Without one, no query is sent and the list is empty.
        if (this.volume == null) {
            return new ArrayList<>(0);
        }
        final Map<String, Object> mapObject = new HashMap<String,Object>();
        mapObject.put("target-name", this.volume);
        mapObject.put("target-type", "volume");
        // These flags ask for LUN-clone, owner and full non-terse detail, which getNaSnapshot
        // reads.
        mapObject.put("lun-clone-snapshot", "true");
        mapObject.put("snapowners", "true");
        mapObject.put("terse", "false");

        final NetappXMLResultSet resultSet = this.session.queryForXMLResult("snapshot-list-info", mapObject);
        if (resultSet == null) {
            return new ArrayList<>(0);
        }
        
        return resultSet.getChildren("snapshots");
    }

    private NetappSnapshot getNaSnapshot(final NetappXMLResultSet resultSet)
    {
        if (resultSet == null) {
            return null;
        }

        // The 7-mode list response carries no volume element, so the volume this object was built
        // with is used instead.
        final String volName = resultSet.getValueAsString("volume") == null ? this.volume : resultSet.getValueAsString("volume");

        final NetappSnapshot s = new NetappSnapshot(resultSet.getValueAsString("name"), this.session.getHostName(),
            volName);

        s.setCreateUTC(resultSet.getValueAsLong("access-time")); // Unix UTC of the creation date
        s.setDependency(resultSet.getValueAsString("dependency"));
        s.setPctTotalBlks(resultSet.getValueAsInt("percentage-of-total-blocks")); // Snapshot space (as a percentage of the
                                                                                  // total blocks used in the volume)
        s.setPctUsedBlks(resultSet.getValueAsInt("percentage-of-used-blocks")); // Snapshot space percentage (as a
                                                                                // percentage of the used blocks in the
                                                                                // volume)
        s.setCumlPctTotalBlks(resultSet.getValueAsInt("cumulative-percentage-of-total-blocks")); // Cumulative space
                                                                                                 // percentage (as a
                                                                                                 // percentage of the
                                                                                                 // total blocks used in
                                                                                                 // the volume)
        s.setCumlPctUsedBlks(resultSet.getValueAsInt("cumulative-percentage-of-used-blocks")); // Cumulative space
                                                                                              // percentage (as a
                                                                                              // percentage of the used
                                                                                              // blocks in the volume)

        Long cumlTotal = resultSet.getValueAsLong("cumulative-total"); // The total space used by the Snapshot copies (in KB)
        if (cumlTotal != null) {
            // The server reports KB. For example, 156 becomes 159744 bytes. A missing value leaves
            // the field unset rather than zero.
            cumlTotal = cumlTotal * 1024; // KB to BYTES
            s.setCumlTotal(cumlTotal);
        }

        s.setInstanceUUID(resultSet.getValueAsString("snapshot-instance-uuid")); // <snapshot-instance-uuid>
        s.setVersionUUID(resultSet.getValueAsString("snapshot-version-uuid")); // <snapshot-version-uuid>

        s.setIsBusy(resultSet.getValueAsBoolean("busy")); // true if the object is in use
        s.setIsSevenMode(resultSet.getValueAsBoolean("is-7-mode-snapshot")); // <true/>
        s.setContainsLunClones(resultSet.getValueAsBoolean("contains-lun-clones")); // <true/> to indicate whether
                                                                                    // snapshot contains at least one
                                                                                    // lun-clone
        s.setIsSevenMode(resultSet.getValueAsBoolean("is-7-mode-snapshot")); // <true/} if the snapshot was inherited
                                                                             // from Data ONTAP 7-Mode
        s.setIsConstituentSnapshotClst(resultSet.getValueAsBoolean("is-constituent-snapshot")); // <true/> to
                                                                                                // indicate whether
                                                                                                // snapshot a constituent'
        s.setSnapMirrorLabel(resultSet.getValueAsString("snapmirror-label"));
        final List<NetappXMLResultSet> rs = resultSet.getChildren("snapshot-owners-list");
        if (rs != null && !rs.isEmpty()) {
            final String[] owners = new String[rs.size()];
            int i = 0;
            for (final NetappXMLResultSet r : rs) {
                final String owner = r.getValueAsString("owner");
                if (owner != null) {
                    owners[i++] = owner;
                }
            }
            s.setOwner(owners);
        }
        s.setState(resultSet.getValueAsString("state")); // unuzed_blocks, valid
        Long total = resultSet.getValueAsLong("total");
        if (total != null) {
            total = total * 1024; // KB to BYTES
            s.setTotal(total);
        }
        s.setVolumeProvenanceUuid(resultSet.getValueAsString("volume-provenance-uuid")); // <volume-provenance-uuid>
        s.setVserver(resultSet.getValueAsString("vserver")); // <vserver}Example</vserver>

        // get volumes owningVfiler
        s.setOwningVfiler(NetappVolumesImpl.getOwningVfiler(this.session, volName));

        final String accessTime = resultSet.getValueAsString("access-time");

        // The primary key is built one of three ways. With a version UUID, the instance UUID is
        // combined with a host##volume##[vserver##][volPkey##]accessTime string, for example
        // "filer1##vol0##vs1##1266441600##". Without one, the volume key and access time are used
        // when volPkey is set. Otherwise volume##[vserver##]host and access time are used.
        // Changing any part changes keys already stored for existing snapshots.
        if (s.getVersionUUID() != null) {
            final StringBuilder temp = new StringBuilder();
            temp.append(this.session.getHostName() + "##");
            temp.append(volName + "##");
            if (s.getVserver() != null) {
                temp.append(s.getVserver() + "##");
            }
            if (this.volPkey != null) { // the volPkey is null on a NS2 snapshot getAll
                temp.append(this.volPkey + "##");
            }
            temp.append(accessTime + "##");
            s.setPrimaryKey(GuidGenerator.generateGUID(s.getInstanceUUID(), temp.toString()));
        } else if (this.volPkey != null) {
            final String pKey = GuidGenerator.generateGUID(this.volPkey, accessTime);
            s.setPrimaryKey(pKey);
        } else {

            // else not a set in stone identifier
            // pkey = volume##vserver##hostname
            final StringBuffer temp = new StringBuffer();
            temp.append(s.getVolume());
            if (s.getVserver() != null) {
                temp.append("##" + s.getVserver());
            }
            temp.append("##" + this.session.getHostName());
            final String pKey = GuidGenerator.generateGUID(temp.toString(), accessTime);
            s.setPrimaryKey(pKey);
        }

        return s;
    }

    private static String parseVolumeFromPath(final String path)
    {
        MessageFormat mf = new MessageFormat(VOLUME_PATH_FORMAT_ONE);
        Object[] objs;
        try {
            // MessageFormat parses a prefix and ignores the rest. "/vol/vol0/dir/file" gives
            // "vol0" from the first pattern. "/vol/vol0" has no trailing slash, so it falls
            // through to the second pattern and also gives "vol0". A path that does not start with
            // "/vol/" gives null.
            objs = mf.parse(path);
        } catch (final ParseException e) {
            mf = new MessageFormat(VOLUME_PATH_FORMAT_TWO);
            try {
                objs = mf.parse(path);
            } catch (final ParseException e1) {
                return null;
            }

        }
        return (String) objs[0];
    }

    /**
     * SortList implements the Comparator interface for sorting snapshots.
     * The snapshot array can be sorted in place, by an Age criteria, i.e. Snapshot CreateUTC.
     * 
     */
    private static class SortList
    implements Comparator<NetappSnapshot>, Serializable
    {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(final NetappSnapshot arg0, final NetappSnapshot arg1)
        {
            // Orders snapshots oldest first by creation time, and equal times compare as equal.
            if (arg0.getCreateUTC() < arg1.getCreateUTC()) {
                return -1;
            }
            else if ((long) arg0.getCreateUTC() == (long) arg1.getCreateUTC()) {
                return 0;
            }
            return 1;
        }

    }

    /**
     * Condense - get oldest snapshot given the number of snapshot instances required to be left behind.
     * 
     * @param - original array of Snapshot objects
     * @param numSnapshots - the number of most recent Snapshot objects to leave behind
     * @return - new array of Snapshot objects that excude the most recent snapshots
     */
    private NetappSnapshot[] getOldestSnapshotsByNumber(final NetappSnapshot[] snapshots, final int numSnapshots)
    {
        // The input array is sorted in place, so the caller's array order changes. For example, 5
        // snapshots with a keep count of 2 returns the 3 oldest. A count at or above the length
        // returns an empty array.
        if (snapshots.length <= numSnapshots) {
            return new NetappSnapshot[0]; // nothing to delete
        }

        final int numSnapshotsToBeDeleted = snapshots.length - numSnapshots; // one or more snapshots to delete
        // sort snapshots by access time earliest first
        Arrays.sort(snapshots, new SortList());
        // get excess array to be deleted
        final NetappSnapshot[] result = new NetappSnapshot[numSnapshotsToBeDeleted];
        System.arraycopy(snapshots, 0, result, 0, numSnapshotsToBeDeleted);
        return result;
    }

    /**
     * Condense - get snapshots that are older than numDays
     * 
     * @param - original array of Snapshot objects
     * @param numDays - the number of days to leave behind
     * @return - new array of Snapshot objects whose ages exceed the numDays
     */
    private NetappSnapshot[] getOldestSnapshotsByAge(final NetappSnapshot[] snapshots, final int numDays)
    {
        final List<NetappSnapshot> matchingSnapshots = new ArrayList<>();
        // get cutoff time in seconds
        final long ageSec = 1 * 24 * 60 * 60 * numDays;
        // get currentTime in seconds
        final long currTime = System.currentTimeMillis() / 1000;

        for (final NetappSnapshot snap : snapshots) {
            if ((snap.getCreateUTC() + ageSec) < currTime) {
                matchingSnapshots.add(snap);
            }
        }
        return matchingSnapshots.toArray(new NetappSnapshot[matchingSnapshots.size()]);
    }
    /**
     * Condense - match snapshot names against optional snapshot prefixes
     * 
     * @param snap - a snapshot
     * @param snapPrefixes - optional snapshot prefixes to match agains
     * @return true of there's a match
     */
    private boolean matchBySnapPrefix(final NetappSnapshot snap, final List<String> snapPrefixes)
    {
        // A null prefix list matches nothing.
        if (snapPrefixes != null) {
            for (final String snapPrefix : snapPrefixes ) {
                if (snap.getName().startsWith(snapPrefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Condense - does the snapshot's label match the mirror label
     * 
     * @param snap - a snapshot
     * @param mirrorLabel
     * @return true if the mirror labels match
     */
    private boolean matchBySnapMirrorLabel(final NetappSnapshot snap, final String mirrorLabel)
    {
        // Both labels must be present. A null label on either side never matches.
        if (mirrorLabel != null && snap.getSnapMirrorLabel() != null) {
            if (snap.getSnapMirrorLabel().equals(mirrorLabel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Condense - get all snapshots that match the mirror label or any of the snapshot prefixes
     * 
     * @param - original array of Snapshot objects
     * @param req - condense request holding the mirror label and snapshot prefixes
     * @return snapshot array - new array of Snapshot objects that match the name and/or prefix
     */
    private NetappSnapshot[] getMatchingSnapshots(final NetappSnapshot[] snapshots, final CondenseReq req)
    {
        final List<NetappSnapshot> matchingSnaps = new ArrayList<>();
        for (final NetappSnapshot snap : snapshots) {
        	// A snapshot qualifies by mirror label or by any prefix. Either one is enough.
        	if (matchBySnapMirrorLabel(snap, req.getMirrorLabel()) ||
                matchBySnapPrefix(snap, req.getSnapPrefixes())) {
                matchingSnaps.add(snap);
            } 
        }
        return matchingSnaps.toArray(new NetappSnapshot[matchingSnaps.size()]);
    }

    private NetappSnapshot[] getSnapshotCondenseCandidates(final CondenseReq req)
    {
        final NetappSnapshots snapInt = new NetappSnapshots(this.ctx, null);
        final NetappSnapshot[] snapshots = snapInt.getSnapshots();

        final NetappSnapshot[] matchingSnaps = getMatchingSnapshots(snapshots, req);
        NetappSnapshot[] snapsToDelete = matchingSnaps;

        // A keep count runs first and an age cutoff then filters what is left. For example, with
        // 10 matches, a keep count of 3 and 7 days, the 7 oldest are taken, and only those older
        // than 7 days are kept. A match list is never returned as is: with neither limit set,
        // nothing is deleted.
        if (matchingSnaps.length > 0) {
            // If a keep count is set, use it to enforce the number of snapshots left behind.
            if (req.getNumInstances() > 0) {
                snapsToDelete = getOldestSnapshotsByNumber(matchingSnaps, req.getNumInstances());
            }

            if (req.getAgeInDays() > 0) {
                snapsToDelete = getOldestSnapshotsByAge(snapsToDelete, req.getAgeInDays());
            }

            // If no keep count and no ageInDays are set, nothing is deleted.
            if (req.getNumInstances() <= 0 && req.getAgeInDays() <= 0) {
                snapsToDelete = new NetappSnapshot[0];
            }
        }
        return snapsToDelete;
    }


    /**
     * Condense - this operation does two types of condense, either
     * 1) condense based on non-null mirrorLabel or non-null snapPrefix
     * 2) delete of an explicit snapshot
     * 
     * @param req - condense request
     * 
     * @return the creation time of the last deleted candidate snapshot,
     *     otherwise null
     */
    public Long condense(final CondenseReq req)
    {
        String labels = "";
        if (req.getSnapPrefixes() != null) {
            labels = StringUtils.join(req.getSnapPrefixes().toArray(), ",");
        }

        final NetappSnapshot explicitSnapshot = req.getExplicitSnapshot();
        // An explicit snapshot bypasses every label, prefix, count and age rule. It is deleted
        // through the request's own context and session, not this object's, and it throws on
        // failure.
        if (explicitSnapshot != null) {
            logger.warn("Orphaning: explicit delete of snapshot=" + explicitSnapshot.getName() + " on volume=" + explicitSnapshot.getVolume());
            deleteExplicitSnapshot(req.getCtx(), explicitSnapshot.getVolume(), explicitSnapshot.getName());
            return null;
        }

        logger.info("Condense Requested: Volume(" + volume + ") VSM(" + this.name + ") labels(" +
            labels + ") mirrorLabel(" + req.getMirrorLabel() + ") AgeInDays(" + req.getAgeInDays() +
            ") Number of Instances(" + req.getNumInstances() + ")");

        // if replication is pending, we can't be certain every snap has been replicated 
        // so we can't be sure we won't be deleting in-use snaps so just try
        boolean quietly = false;
        // With replication pending, deletes go through the quiet path so that a snapshot still in
        // use does not abort the rest of the loop. This has no effect when the context logs as
        // info, because deleteSnapshot checks that first.
        if (req.isReplicationPending()) {
            quietly = true;
        }

        final NetappSnapshot[] snapshots = getSnapshotCondenseCandidates(req);

        Long latestTime = null;
        // access UTC of the last candidate; candidates are sorted oldest first when a keep count is set
        if (snapshots.length > 0) {
            // This is the creation time of the newest candidate when a keep count sorted the list.
            // The caller can use it as a cutoff for the later condense overload.
            latestTime = snapshots[snapshots.length - 1].getCreateUTC();
        }
        // we have some orphans 
        for (final NetappSnapshot snap : snapshots ) {
            logger.info("Condense: snapshot(" + snap.getName() + ")");
            // The snapshot is handed to the session before the delete request that may concern it.
            this.session.setPossiblyDeferred(snap);
            this.deleteSnapshot(snap.getName(), quietly);
        }
        return latestTime;
    }

    /**
     * Condense - quietly delete snapshots that match the mirror label or any of the snapshot prefixes
     * and were created at or before condenseTime (or have no creation time).
     */
    public void condense(final String mirrorLabel, final List<String> snapPrefixes, final long condenseTime)
    {
        // This lists through this object, so snapshot primary keys use this object's volPkey,
        // unlike the listing used by the other condense.
        final NetappSnapshot[] snapshots = getSnapshots();

        for (final NetappSnapshot snap : snapshots) {
            if (matchBySnapMirrorLabel(snap, mirrorLabel) || matchBySnapPrefix(snap, snapPrefixes)) {
                final Long createUTC = snap.getCreateUTC();
                // Snapshots with no creation time are deleted too, and the cutoff is inclusive.
                // Deletes here are always quiet.
                if (createUTC == null || createUTC <= condenseTime) {
                    logger.info("Condense: snapshot(" + snap.getName() + ")");
                    this.session.setPossiblyDeferred(snap);
                    this.deleteSnapshot(snap.getName(), true);
                }
            }
        }
    }

}
