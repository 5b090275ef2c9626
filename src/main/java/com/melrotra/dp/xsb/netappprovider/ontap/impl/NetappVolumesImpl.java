/*
 * Creates, destroys, changes the state of, clones, resizes and queries storage volumes through one
 * session, branching throughout on session.isCluster() between clustered and 7-mode request
 * shapes. Most operations build a key-to-value map of API arguments, in which some values are
 * prebuilt elements rather than strings, and pass it to the session's query calls. Reads funnel
 * through getVolumesFromServer, which pages through volume-get-iter on clusters or runs the
 * volume-list-info iterator on 7-mode. getNaClusterStorageVolume or getNaStorageVolume then turns
 * each raw record into a NetappVolume. FlexGroup replication targets are created asynchronously
 * and then polled until every member volume is online, and addFlexGroupOptions leaves geometry
 * state in instance fields that the polling check reads later.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInternalException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNotClusteredException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappAsyncResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeAutosize;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeClone;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCloneSplitDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeSpaceInfo;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import netapp.manage.NaElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetappVolumesImpl {

	private final static Logger logger = LoggerFactory.getLogger(NetappVolumesImpl.class);
	/**
	 * Cast view of the session passed to the constructor; every request in this class goes through
	 * it, and its isCluster() answer decides which request shape each method builds.
	 */
	private final NetappSessionImpl session;
	/**
	 * Set to false the first time a 7-mode extended-info lookup finds no SnapVault primary
	 * license; after that the && in getNaStorageVolume skips both the license query and the
	 * schedule fetch for the life of this instance. svOntapSecLicense does the same for the
	 * secondary license.
	 */
	private boolean svOntapPriLicense = true;
	private boolean svOntapSecLicense = true;
	/**
	 * Page size sent as max-records with each volume-get-iter call in getClusterVolumesFromServer;
	 * lookups by UUID or instance UUID use 1 instead. With 10, listing 25 volumes takes at least
	 * three round trips.
	 */
	private int volumeIterLimit = 10;
	
	// Flexgroup online monitoring values
	private String propFilePath = "/opt/ECX/virgo/repository/ecx-usr/com.melrotra.dp.xsb.netappprovider.ontap.impl.properties";
	/**
	 * Written by addFlexGroupOptions when the destination aggregate count differs from the
	 * source's, and read by areAllFlexGroupVolumesOnline, so the create options must be built
	 * before polling starts. fgNumDstConstituents holds the constituent count expected on the
	 * destination in that case.
	 */
	private boolean fgGeometryErrorDetected = false;
	private int fgNumDstConstituents = 0;
	
	/**
	 * Keys for the volume filters given to getVolumesFromServer; getQueryAttributes turns each
	 * into one child of volume-id-attributes in a cluster query, while the 7-mode path filters on
	 * NAME only.
	 */
	private static enum VolumeQueryType {
		NAME, UUID, INSTANCEUUID, AGGREGATENAME, VSERVERNAME, VSERVERID
	}
	
	/**
	 * Names callers may pass as desired attributes; getDesiredAttributes maps each through
	 * valueOf, so the strings must match these constants exactly, case included, or an
	 * IllegalArgumentException is thrown before any request. styleExtended and isFlexGroup are
	 * also appended automatically by getVolumesSummaryByVserverId.
	 */
	private static enum DesiredAttribute {
		id
		, name
		, state
		, volType
		, totalSpace
		, usedSpace
		, freeSpace
		, pctUsed
		, totalReserve
		, usedReserve
		, maxFileCount
		, currFileCount
		, vserverName
		, vserverId
		, storageType
		, isConstituent
		, isVserverRoot
		, junctionPath
		, infinite
		, styleExtended
		, isFlexGroup
	}

	/**
	 * The session must be a NetappSessionImpl; any other NetappSession implementation fails here
	 * with a ClassCastException, because the methods below call its query helpers.
	 */
	public NetappVolumesImpl(NetappSession session) {
		this.session = (NetappSessionImpl) session;
	}
	
	/**
	 * Returns the 7-mode vfiler that owns a volume, or null for clustered sessions, a null or
	 * empty name, no reply, or no volumes entry. Only the first entry under volumes is read, since
	 * the request names a single volume. Being static, it can be called with just a session,
	 * without building this class.
	 */
	@SuppressWarnings("unchecked")
	public static String getOwningVfiler(NetappSessionImpl session, String volumeName) {
		if (session.isCluster() || volumeName == null || volumeName.length() == 0) {
			return null;
		}

		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("volume", volumeName);
		NetappXMLResultSet rs = session.queryForXMLResult("volume-list-info", mapObject);
		if (rs != null) {
			List<NetappXMLResultSet> rss = rs.getChildren("volumes");
			if (rss != null && !rss.isEmpty()) {
				return rss.get(0).getValueAsString("owning-vfiler");  // NA-所属vfiler的名称
			}
		}
		return null;
	}

	/**
	 * Builds the volume-create argument map from whichever fields of vol are set, adding common
	 * options first, then either clustered or 7-mode options, and finally issues the request. A
	 * positive source aggregate count marks a FlexGroup replication target: the map is sent as
	 * volume-create-async and the call blocks until the group is online or the configured timeout
	 * passes, throwing XSBException in that case. Otherwise a synchronous volume-create is sent.
	 */
	public void createVolume(NetappVolumeCreate vol) {
		Map<String, Object> mapObject = new HashMap<String, Object>();
		
		// Volume common input

		if (vol.getName() != null) {
			mapObject.put("volume", vol.getName());
		}
		if(vol.getAggregate()!=null){
			mapObject.put("containing-aggr-name",vol.getAggregate());
		}
		if(vol.getSize()!=null){
			// Size goes out as the decimal string of the value as given; on clusters the FlexGroup
			// path replaces it with a computed total.
			mapObject.put("size", String.valueOf(vol.getSize()));
		}
		if(vol.getConstituentRole()!=null){
			mapObject.put("constituent-role", vol.getConstituentRole());
		}
		if(vol.getLanguageCode()!=null){
			mapObject.put("language-code", vol.getLanguageCode());
		}
		if (vol.getQosPolicyGroupName()!=null) {
			mapObject.put("qos-policy-group-name", vol.getQosPolicyGroupName());
		}
		// An empty space-reserve string is treated like null and left out of the request.
		if(vol.getSpaceReserve() != null && !vol.getSpaceReserve().isEmpty()) {
			mapObject.put("space-reserve", vol.getSpaceReserve());
		}
		if (vol.getStorageService() != null) {
			mapObject.put("storage-service", vol.getStorageService());
		}
		if (vol.getVmAlignSector() != null) {
			mapObject.put("vm-align-sector", vol.getVmAlignSector().toString());
		}
		if(vol.getVmAlignSuffix()!=null){
			mapObject.put("vm-align-suffix", vol.getVmAlignSuffix());
		}
		
		// Cluster mode only input
		if (session.isCluster()) {
			// Runs before the remaining cluster options, so those are layered onto the reshaped
			// map; in particular a non-null volume type set further down replaces the dp type that
			// addFlexGroupOptions puts in.
			if (vol.getNumSrcAggrs() > 0) {
				addFlexGroupOptions(vol, mapObject);
			}
			if (vol.getExportPolicy() != null) {
				mapObject.put("export-policy", vol.getExportPolicy());
			}
			if (vol.getFlexcacheCachePolicy()!=null) {
				mapObject.put("flexcache-cache-policy", vol.getFlexcacheCachePolicy());
			}
			if (vol.getFlexcacheFillPolicy()!=null) {
				mapObject.put("flexcache-fill-policy", vol.getFlexcacheFillPolicy());
			}
			if (vol.getFlexcacheOriginVolumeName()!=null) {
				mapObject.put("flexcache-origin-volume-name", vol.getFlexcacheOriginVolumeName());
			}
			if (vol.getGroupId()!=null) {
				mapObject.put("group-id", vol.getGroupId());
			}
			if (vol.getIsJunctionActive()!=null) {
				mapObject.put("is-junction-active", vol.getIsJunctionActive());
			}
			if (vol.getIsNvfailEnabled()!=null) {
				mapObject.put("is-nvfail-enabled", vol.getIsNvfailEnabled());
			}
			if (vol.getIsVserverRoot()!=null) {
				mapObject.put("is-vserver-root", vol.getIsVserverRoot());
			}
			if (vol.getJunctionPath()!=null) {
				mapObject.put("junction-path", vol.getJunctionPath());
			}
			if (vol.getMaxDirSize()!=null) {
				mapObject.put("max-dir-size", vol.getMaxDirSize());
			}
			if (vol.getPercentageSnapshotReserve()!=null) {
				mapObject.put("percentage-snapshot-reserve", vol.getPercentageSnapshotReserve());
			}
			if (vol.getSnapshotPolicy()!=null) {
				mapObject.put("snapshot-policy", vol.getSnapshotPolicy());
			}
			if (vol.getMaxDirSize()!=null) {
				mapObject.put("max-dir-size", vol.getMaxDirSize());
			}
			if (vol.getPercentageSnapshotReserve()!=null) {
				mapObject.put("percentage-snapshot-reserve", 
						vol.getPercentageSnapshotReserve());
			}
			if (vol.getUnixPermissions()!=null) {
				mapObject.put("unix-permissions", vol.getUnixPermissions());
			}
			if (vol.getUserId()!=null) {
				mapObject.put("user-id", vol.getUserId());
			}
			if (vol.getVolumeComment()!=null) {
				mapObject.put("volume-comment", vol.getVolumeComment());
			}
			if (vol.getVolumeSecurityStyle()!=null) {
				mapObject.put("volume-security-style", 
						vol.getVolumeSecurityStyle());
			}
			if (vol.getVolumeState()!=null) {
				mapObject.put("volume-state", vol.getVolumeState());
			}
			if (vol.getVolumeType()!=null) {
				mapObject.put("volume-type", vol.getVolumeType());
			}
		} else {
			// 7 Mode only input
			if (vol.getIsSnaplock() != null) {
				mapObject.put("is-snaplock", vol.getIsSnaplock().toString());
			}
			if (vol.getRemoteLocation() != null) {
				mapObject.put("remote-location", vol.getRemoteLocation());
			}
			if (vol.getSnaplockType() != null) {
				mapObject.put("snaplock-type", vol.getSnaplockType());
			}
			if (vol.getDisks() != null) {
				// Explicit disk names take precedence over a disk count: when a disk list is
				// given, disk-count is never sent. Each name is wrapped as disks/disk-info/name in
				// list order.
				NaElement disks_na = new NaElement("disks");
				for (String disk : vol.getDisks()) {
					NaElement disk_na = new NaElement("disk-info");
					disk_na.addNewChild("name", disk);
					disks_na.addChildElem(disk_na);
				}
				mapObject.put("disks", disks_na);
			} else if(vol.getDiskCount()!=null){
				mapObject.put("disk-count", vol.getDiskCount().toString());
			}
			// An explicit byte size wins over disk-size-unit. Integer division drops any partial
			// block: 10000 bytes gives 2 blocks, and 1073741824 bytes gives 262144.
			if (vol.getDiskSize() != null) {
				// 我们有空间的字节数而不是NetApp想要的块数，此处按每块4096字节换算
				mapObject.put("disk-size", String.valueOf(vol.getDiskSize().longValue() / 4096));
			} else if(vol.getDiskSizeWithUnit()!=null){
				mapObject.put("disk-size-unit", vol.getDiskSizeWithUnit());
			}
			if (vol.getForce() != null) {
				mapObject.put("force", vol.getForce().toString());
			}
			if (vol.getIsMirrored() != null) {
				mapObject.put("is-mirrored", vol.getIsMirrored().toString());
			}
			if (vol.getMirrorDisks() != null) {
				// Mirror disks use the same disk-info shape as the primary disk list but go under
				// mirror-disks; unlike the disk list, they do not exclude any other option.
				NaElement disks_na = new NaElement("mirror-disks");
				for (String disk : vol.getMirrorDisks()) {
					NaElement disk_na = new NaElement("disk-info");
					disk_na.addNewChild("name", disk);
					disks_na.addChildElem(disk_na);
				}
				mapObject.put("mirror-disks", disks_na);
			}
			if (vol.getRaidSize() != null) {
				mapObject.put("raid-size", vol.getRaidSize().toString());
			}
			if (vol.getRaidType() != null) {
				mapObject.put("volume-raid-type", vol.getRaidType());
			}
		}
		if (vol.getNumSrcAggrs() > 0) {
			//  如果这是FlexGroup复制，则目标卷将按以下方式创建为异步NetApp作业：volume-create-async
			NetappAsyncResult nar = volumeCreateAsync(mapObject);
			if (nar.isRunning()) {
				logger.info("Asynchronous creation of replication target FlexGroup volume '" + vol.getName() + "' has begun (" + nar.getJobId() + ")");
			}
			// numSrcConstituents is the member count the poll expects besides the metadata volume;
			// when addFlexGroupOptions recorded a geometry mismatch, its computed destination
			// count is accepted as well.
			boolean online = waitForVolumeOnline(vol.getName(), vol.getNumSrcConstituents());
			if (!online) {
				String errMsg = "FlexGroup replication destination volume '" + vol.getName() + "' failed to come online";
				logger.error(errMsg); 
				throw new XSBException(errMsg);
			}
			logger.info("Replication target FlexGroup volume '" + vol.getName() + "' is online");
		} else {
			session.queryForXMLResult("volume-create", mapObject, true, true);
		}
	}

	/**
	 * Reads the FlexGroup online timeout and tolerance, in seconds, from the properties file at
	 * propFilePath. Any failure, such as a missing file, a missing key or a non-numeric value, is
	 * caught and logged, leaving defaults of 600 and 30 for whatever was not yet parsed; if the
	 * timeout parses but the tolerance does not, the loaded timeout is kept. Only element 0 is
	 * read by waitForVolumeOnline.
	 */
	private long[] getFlexGroupTimeouts() {
		long[] timeouts = {600, 30}; // Default to 10-minute timeout and 30-second tolerance
		Properties prop = new Properties();
		try {
			prop.load(new FileInputStream(propFilePath));
			timeouts[0] = Long.parseLong(prop.getProperty("flexgroupOnlineTimeout"));
			timeouts[1] = Long.parseLong(prop.getProperty("flexgroupOnlineTolerance"));
		} catch (Exception e) {
			logger.warn("Failed to get FlexGroup online timeout values; using defaults");
		}
		return timeouts;
	}
	
	/**
	 * This method loops for X seconds, checking after every Y seconds, to see if all volumes in a FlexGroup are marked online
	 * @param volName Name of the FlexGroup metadata volume
	 * @param numConstituents Number of expected flexgroup-constituent volumes
	 * @return Whether all volumes in the FlexGroup are present and online
	 */
	private boolean waitForVolumeOnline(String volName, int numConstituents) {
		long[] timeouts = getFlexGroupTimeouts();
		long waitFor = timeouts[0]; // seconds to wait for all volumes to online
		// Deadline in epoch milliseconds; with the default 600 seconds this is ten minutes after
		// entry.
		long waitUntil = System.currentTimeMillis() + (1000 * waitFor);
		// The deadline is checked before each 5-second sleep, so the first status check comes
		// after 5 seconds and the last can finish a little past the deadline; with 600 seconds
		// that is at most about 120 polls, fewer when each poll is slow. An interrupted sleep does
		// not end the wait.
		while (System.currentTimeMillis() < waitUntil) {
			try {
				Thread.sleep(5000); // 睡眠5秒
			} catch (Exception e) { } // ignore
			boolean online = waitOnAllFlexGroupVolumes(volName, numConstituents);
			if (online) {
				return online;
			}
		}
		logger.warn("FlexGroup volume '" + volName + "' did not come online within " + waitFor + " seconds");
		return false;
	}
	
	/**
	 * One status check for the FlexGroup named volName: lists every volume with its id attributes
	 * and state in a single volume-get-iter page, since max-records is the largest int, finds the
	 * entry with that name, and passes its flexgroup-uuid to areAllFlexGroupVolumesOnline. Returns
	 * false when the reply fails, the name is absent, or any exception occurs, including ones
	 * thrown by the nested check, so the caller simply polls again.
	 */
	private boolean waitOnAllFlexGroupVolumes(String volName, int numConstituents) {
		// The tree built here asks for volume-attributes with an empty volume-id-attributes group
		// and volume-state-attributes/state; get_vols is reused unchanged by
		// areAllFlexGroupVolumesOnline to send the same request again.
		NaElement da = new NaElement("desired-attributes");
		NaElement get_vols = new NaElement("volume-get-iter");
		get_vols.addChildElem(da);
		NaElement va = new NaElement("volume-attributes");
		da.addChildElem(va);
		NaElement via = new NaElement("volume-id-attributes");
		va.addChildElem(via);
		NaElement vsa = new NaElement("volume-state-attributes");
		va.addChildElem(vsa);
		vsa.addChildElem(new NaElement("state"));
		get_vols.addNewChild("max-records", String.valueOf(Integer.MAX_VALUE));
		
		try {
			NaElement xo = session.callAPI(get_vols);
			// A status other than passed gives no volume list to inspect, so this poll counts as
			// not online and the wait loop tries again.
			if (!xo.getAttr("status").equals("passed")) {
				logger.error("Failed to wait for FlexGroup volumes online because of volume-get-iter status error");
				return false;
			}
			List<NaElement> volAttrs = xo.getChildByName("attributes-list").getChildren();
			for (NaElement volAttr : volAttrs) {
				// The first child of each record is taken as its volume-id-attributes, which
				// relies on that group coming first in every reply record.
				NaElement volida = volAttr.getChildren().get(0);
				if (volida.getChildContent("name").equals(volName)) {
					// This is the FG-metadata volume; get its UUID
					boolean allVolumesOnline = areAllFlexGroupVolumesOnline(get_vols, volida.getChildContent("flexgroup-uuid"), numConstituents);
					if (allVolumesOnline) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			logger.error("Failed to wait for constituent volumes online because of exception=" + e.getMessage());
			return false;
		}
		return false;
	}
	
	/**
	 * Resends get_vols and counts records whose flexgroup-uuid equals fgUuid, which covers the
	 * metadata volume and its constituents. Counting stops at the first member that is not online,
	 * and the result is then false. A complete count must equal 1 + numConstituents: 8
	 * constituents need 9 online matches, and finding 8 means one has not appeared yet. A null
	 * fgUuid throws here, which the caller turns into false.
	 */
	private boolean areAllFlexGroupVolumesOnline(NaElement get_vols, String fgUuid, int numConstituents) {
		boolean allFgVolumesOnline = true;
		NaElement xo = session.callAPI(get_vols);
		if (xo.getAttr("status").equals("passed")) {
			List<NaElement> volAttrs = xo.getChildByName("attributes-list").getChildren();
			int totalOnlineVolumes = 0;
			for (NaElement volAttr : volAttrs) {
				@SuppressWarnings("unused")
				String curVolName = volAttr.getChildByName("volume-id-attributes").getChildContent("name");
				if (fgUuid.equals(volAttr.getChildByName("volume-id-attributes").getChildContent("flexgroup-uuid"))) {
					// This is one of the FlexGroup volumes
					++totalOnlineVolumes;
					// A member returned without state attributes is treated as not yet online
					// rather than as an error, so polling continues.
					if (volAttr.getChildByName("volume-state-attributes") == null) {
						allFgVolumesOnline = false;
						break;
					} else if (!volAttr.getChildByName("volume-state-attributes").getChildContent("state").equals("online")) {
						allFgVolumesOnline = false;
						break;						
					}
				}
			}
			// If numConstituents differs from what we verified here then we assume failure;
			//  however, if a FlexGroup geometry error was detected while building the create options
			//  then we must check this against the number of dst constituents computed there
			if (allFgVolumesOnline && fgGeometryErrorDetected && (totalOnlineVolumes == (1 + fgNumDstConstituents))) {
				// Geometry mismatch case: 8 source constituents over 4 aggregates give a
				// multiplier of 2, and 3 destination aggregates make fgNumDstConstituents 6, so 7
				// online matches succeed here even though numConstituents is 8.
				return true;
			} else if (totalOnlineVolumes != (1 + numConstituents)) {
				// Any count other than 1 + numConstituents fails this poll, whether members are
				// still missing or the loop above stopped early at a member that was not online.
				allFgVolumesOnline = false; // Not all constituents and metadata volume found in the cluster
			} else if (allFgVolumesOnline) {
				// Exact count with every member online; this branch also covers a recorded
				// geometry mismatch whose destination count happens to equal the source count.
				logger.warn("All " + totalOnlineVolumes + " FlexGroup volumes are online");
			}
		} else {
			logger.error("Failed to wait for FlexGroup volumes online because of volume-get-iter status error");
			allFgVolumesOnline = false;
		}
		return allFgVolumesOnline;
	}
	
	/**
	 * Reshapes a volume-create map for an asynchronous FlexGroup create: the single-volume keys
	 * volume, containing-aggr-name and space-reserve are removed, volume-name and volume type dp
	 * are set, and size, aggr-list and aggr-list-multiplier describe the spread over the
	 * destination aggregates. It also records, in instance fields, whether source and destination
	 * aggregate counts differ.
	 */
	private void addFlexGroupOptions(NetappVolumeCreate vol, Map<String, Object> mapObject) {
		mapObject.put("volume-name", vol.getName());
		mapObject.put("volume-type", "dp");
		mapObject.remove("volume");
		mapObject.remove("containing-aggr-name");
		mapObject.remove("space-reserve");
		// Constituents per aggregate, by integer division: 8 source constituents on 4 aggregates
		// give 2, and 10 on 4 also give 2, dropping the remainder.
		int multiplier = vol.getNumSrcConstituents() / vol.getNumSrcAggrs();
		// Total size comes from the largest source constituent: 8 constituents with a maximum of
		// 100 GiB each request 800 GiB, even if most source constituents are smaller.
		long srcFgSize = vol.getNumSrcConstituents() * vol.getMaxSrcConstituentSize();
		// Here we check for a FlexGroup geometry configuration error
		if (vol.getNumSrcAggrs() != vol.getDstAggrNames().size()) {
			// The number of aggregates supporting this source FlexGroup is not the same as those we will use in the replication target
			fgGeometryErrorDetected = true; // We will exempt FlexGroup verification of numConstituents
			// Destination constituent count predicted from the per-aggregate multiplier:
			// multiplier 2 over 3 destination aggregates gives 6.
			fgNumDstConstituents = multiplier * vol.getDstAggrNames().size();
			logger.warn("Detected a FlexGroup geometry error; this job will likely fail during 'snapmirror-create' because the number of target aggregates is not equal to that of the source volume");
		}
		mapObject.put("size", String.valueOf(srcFgSize)); // FlexGroup total size is (number of source constituents * max source constituent size)
		// Stored as an NaElement so volumeCreateAsync attaches it as a nested aggr-list element,
		// with one aggr-name child per destination aggregate in list order.
		NaElement aggrList_na = new NaElement("aggr-list");
		for (String aggrName : vol.getDstAggrNames()) {
			aggrList_na.addNewChild("aggr-name", aggrName);
		}
		mapObject.put("aggr-list", aggrList_na); // names of destination aggregates
		mapObject.put("aggr-list-multiplier", "" + multiplier);
	}
	
	/**
	 * Turns the argument map into a volume-create-async element. NaElement values are attached as
	 * children under their own element names, so their map key is not used, and every other value
	 * is cast to String and added as a text child named by its key. HashMap order means the
	 * children arrive in no fixed order. The session returns a NetappAsyncResult carrying the
	 * running state and job id.
	 */
	private NetappAsyncResult volumeCreateAsync(Map<String, Object> vcaProps) {
		NaElement cmd = new NaElement("volume-create-async");
		for (String vcaProp : vcaProps.keySet()) {
			if (vcaProps.get(vcaProp) instanceof NaElement) {
				cmd.addChildElem((NaElement) vcaProps.get(vcaProp));
			} else {
				cmd.addNewChild(vcaProp, (String) vcaProps.get(vcaProp));
			}
		}
		return session.callAPIAsync(cmd);
	}
	
	/**
	 * Debug helper that logs an element tree at warn level: leaves print as name=value after the
	 * given indent, while elements with children print their bare name without indent and recurse
	 * with two more spaces.
	 */
	@SuppressWarnings("unused")
	private void dumpNa(NaElement na, int indent) {
		List<NaElement> children = na.getChildren();
		for (NaElement child : children) {
			String elName = child.getName();
			if (!child.hasChildren()) {
				logger.warn(genIndent(indent) + elName + "=" + child.getContent());
			} else {
				logger.warn(elName);
				dumpNa(child, 2 + indent);
			}
		}
	}
	
	/**
	 * Returns indent spaces, so 4 gives four blanks; zero returns the empty string without
	 * allocating an array, and a negative value would throw NegativeArraySizeException.
	 */
	private String genIndent(int indent) {
		if (indent == 0) {
			return "";
		} else {
			char[] charArray = new char[indent];
			Arrays.fill(charArray, ' ');
			return new String(charArray);
		}
	}
	
	/**
	 * Returns the aggregate names in aggr-list for the volume named volName, read from one
	 * volume-get-iter page holding all volumes. The list is empty when no volume matches, when the
	 * match has no aggr-list, or when an exception occurs, which is only logged; it is null only
	 * when the reply status is not passed. If several volumes share the name, their aggregates are
	 * concatenated.
	 */
	public ArrayList<String> getFgAggregateNames(String volName) {
		ArrayList<String> fgAggrNames = new ArrayList<String>();
		
		NaElement da = new NaElement("desired-attributes");
		// aggr-list is requested both directly under desired-attributes and inside
		// volume-id-attributes; only the copy under volume-id-attributes is read below.
		da.addChildElem(new NaElement("aggr-list"));
		NaElement get_vols = new NaElement("volume-get-iter");
		get_vols.addChildElem(da);
		NaElement va = new NaElement("volume-attributes");
		da.addChildElem(va);
		NaElement via = new NaElement("volume-id-attributes");
		va.addChildElem(via);
		via.addChildElem(new NaElement("aggr-list"));
		get_vols.addNewChild("max-records", String.valueOf(Integer.MAX_VALUE));
		
		try {
			NaElement xo = session.callAPI(get_vols);
			if (xo.getAttr("status").equals("passed")) {
				List<NaElement> volAttrs = xo.getChildByName("attributes-list").getChildren();
				for (NaElement volAttr : volAttrs) {
					NaElement volida = volAttr.getChildren().get(0);
					if (volida.getChildContent("name").equals(volName)) {
						NaElement aggrList = volida.getChildByName("aggr-list");
						if (aggrList != null) {
							List<NaElement> aggrNames = aggrList.getChildren();
							for (NaElement aggrName : aggrNames) {
								fgAggrNames.add(aggrName.getContent());
							}
						}
					}
				}
			} else {
				logger.error("Failed to find volume '" + volName + "' because of volume-get-iter status error");
				fgAggrNames = null;
			}
			
		} catch (Exception e) {
			logger.error("Failed to find volume '" + volName + "' because of exception=" + e.getMessage());
		}
		
		return fgAggrNames;	
	}

	/**
	 * Destroys a volume, optionally forcing it and removing its export policy. The policy name is
	 * looked up first because it cannot be read once the volume is gone; then a forced destroy
	 * unmounts on clusters and offlines the volume, volume-destroy is sent, and finally the policy
	 * is destroyed unless it is the default one. Failures of unmount, offline or destroy
	 * propagate, while a failed policy lookup only means no policy is removed.
	 */
	public void destroyVolume(String name, Boolean force, Boolean removeExportPolicy) {
		if (name == null || name.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		Map<String, Object> mapObject = new HashMap<String, Object>();

		String exportPolicyName = null;
		if (session.isCluster() && (removeExportPolicy != null) && removeExportPolicy) {
			// An XSBException from the lookup leaves exportPolicyName null, so a volume whose
			// policy cannot be read can still be destroyed.
			try {
				// Must find export policy **before** volume (and attributes) are destroyed
				exportPolicyName = getVolume(name).getExportAttr().getPolicy();
			} catch (XSBException e) {
			}
		}
		if (force != null) {
			// On clusters a forced destroy first unmounts the volume; the map is then cleared so
			// volume-name and force do not reach the volume-destroy call. On 7-mode, force is
			// instead sent with volume-destroy itself.
			if (session.isCluster()) {
				if (force) {
					mapObject.put("volume-name", name);
					mapObject.put("force", Boolean.TRUE.toString());
					session.queryForXMLResultwithThrow("volume-unmount",mapObject);
					mapObject.clear();
				}
			} else {
				mapObject.put("force", force.toString());
			}
			// In both modes a forced destroy takes the volume offline first; with force false
			// nothing extra is sent before volume-destroy.
			if (force) {
				offlineVolume(name, null);
			}
		}
		mapObject.put("name", name);
		session.queryForXMLResultwithThrow("volume-destroy", mapObject);
		// A policy named default is never removed; any other policy found earlier is destroyed
		// after the volume, using the same map cleared of the destroy arguments.
		if (exportPolicyName != null && !exportPolicyName.equals("default")) {
			mapObject.clear();
			mapObject.put("policy-name", exportPolicyName);
			session.queryForXMLResult("export-policy-destroy", mapObject);
		}
	}

	/**
	 * Takes a volume offline. cifs-delay is sent only on 7-mode; on clusters the argument has no
	 * effect.
	 */
	public void offlineVolume(String name, Integer cifsDelay) {

		if (name == null || name.isEmpty()) {
			throw new NetappInvalidInputException();
		}

		Map<String, Object> mapObject = new HashMap<String, Object>();

		if (!session.isCluster() && cifsDelay != null) {
			mapObject.put("cifs-delay", String.valueOf(cifsDelay));
		}
		mapObject.put("name", name);
		session.queryForXMLResult("volume-offline", mapObject, true, true);
	}

	public void onlineVolume(String name) {
		if (name == null || name.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("name", name);
		session.queryForXMLResult("volume-online", mapObject, true, true);
	}

	/**
	 * Renames a volume; both names must be non-empty, and the request identifies the volume by its
	 * old name under the volume key.
	 */
	public void renameVolume(String oldName, String newName) {
		if (oldName == null || oldName.isEmpty() || newName == null || newName.isEmpty()) {
			throw new NetappInvalidInputException();
		}

		Map<String, Object> mapObject = new HashMap<String, Object>();

		mapObject.put("volume", oldName);
		mapObject.put("new-volume-name", newName);
		session.queryForXMLResult("volume-rename", mapObject, true, true);
	}

	/**
	 * Unlike offlineVolume, cifs-delay is sent in both modes whenever it is given.
	 */
	public void restrictVolume(String name, Integer cifsDelay) {
		if (name == null || name.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		Map<String, Object> mapObject = new HashMap<String, Object>();

		if (cifsDelay != null) {
			mapObject.put("cifs-delay", String.valueOf(cifsDelay));
		}
		mapObject.put("name", name);
		session.queryForXMLResult("volume-restrict", mapObject, true, true);
	}

	/**
	 * Sets one volume option through volume-set-option; a null option name is rejected, but
	 * optionValue is passed through as given, null included.
	 */
	public void setOption(String name, String optionName, String optionValue) {
		if (name == null || name.isEmpty() || optionName == null) {
			throw new NetappInvalidInputException();
		}

		Map<String, Object> mapObject = new HashMap<String, Object>();

		mapObject.put("volume", name);
		mapObject.put("option-name", optionName);
		mapObject.put("option-value", optionValue);
		session.queryForXMLResult("volume-set-option", mapObject, true, true);
	}

	/**
	 * Changes security style by running a CLI command through system-cli rather than a volume API.
	 * The four args form qtree security /vol/<name> <style>; for name vol1 and style unix the
	 * command is qtree security /vol/vol1 unix.
	 */
	public void setSecurityStyle(String name, String style) {
		if (name == null || name.isEmpty() || style == null) {
			throw new NetappInvalidInputException();
		}

		Map<String, Object> mapObject = new HashMap<String, Object>();
		NetappElementBuilder args = new NetappElementBuilder("args");
		args.addChildElement("arg", "qtree");
		args.addChildElement("arg", "security");
		args.addChildElement("arg", "/vol/" + name);
		args.addChildElement("arg", style);
		mapObject.put("args", args);
		session.queryForXMLResult("system-cli", mapObject, true, true);
	}

	/**
	 * Sends newSize unchanged, so its format is whatever the caller supplies, and returns the
	 * volume-size reported back. A missing reply or value yields an empty string rather than null.
	 */
	public String resizeVolume(String name, String newSize)
	{
		if (name == null || name.isEmpty()) {
			throw new NetappInvalidInputException();
		}

		String resultSize = null;
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("volume", name);
		mapObject.put("new-size", newSize);
		NetappXMLResultSet rs = session.queryForXMLResult("volume-size", mapObject, true, true);
		if (rs != null) {
			resultSize = rs.getValueAsString("volume-size");
		}
		return (resultSize != null) ? resultSize : new String("");
	}
	
	/**
	 * Builds a volume-clone-create request from the set fields of volClone: junction options only
	 * on clusters, force-worm-clone only on 7-mode. parent-volume and volume are always put, even
	 * when null, so both must be set for a usable request.
	 */
	public void cloneVolume(NetappVolumeClone volClone)
	{
		Map<String, Object> mapObject = new HashMap<String, Object>();
		if (session.isCluster()) {
			if (volClone.getJunctionActive() != null) {
				mapObject.put("junction-active", volClone.getJunctionActive().toString());
			}
			if (volClone.getJunctionPath() != null) {
				mapObject.put("junction-path", volClone.getJunctionPath());
			}
		} else {
			if (volClone.getForceWormClone() != null) {
				mapObject.put("force-worm-clone", volClone.getForceWormClone().toString());
			}
		}
		if (volClone.getParentSnapshot() != null) {
			mapObject.put("parent-snapshot", volClone.getParentSnapshot());
		}
		mapObject.put("parent-volume", volClone.getParentVolume());
		if (volClone.getQosPolicyGroupName() != null) {
			mapObject.put("qos-policy-group-name", volClone.getQosPolicyGroupName());
		}
		if (volClone.getSpaceReserve() != null) {
			mapObject.put("space-reserve", volClone.getSpaceReserve());
		}
		mapObject.put("volume", volClone.getVolumeName());
		if (volClone.getVolumeType() != null) {
			mapObject.put("volume-type", volClone.getVolumeType());
		}
		session.queryForXMLResult("volume-clone-create", mapObject, true, true);
	}
	
	/**
	 * Split a volume clone.  This method returns immediately.
	 * 
	 * @param name volume name
	 */
	public void splitCloneVolume(String name)
	{
		// Only the start of the split is requested; the error code, message, job id and status in
		// the reply are logged, and progress can be followed with volumeCloneSplitStatus.
		if (name == null || name.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("volume", name);
		NetappXMLResultSet resultSet = session.queryForXMLResultwithThrow("volume-clone-split-start", mapObject);
		if (resultSet != null) {
			Integer errCode = resultSet.getValueAsInt("result-error-code");
			String errMsg = resultSet.getValueAsString("result-error-message");
			Long jobId = resultSet.getValueAsLong("result-jobid");
			String status = resultSet.getValueAsString("result-status");
			logger.info("Split clone operation details: errCode({}), errMsg({}), jobID({}), status({})", errCode, errMsg, jobId, status);
		}
	}
	
	/**
	 * Get the status of clone split operations on volumes
	 * If volume is specified, status is returned for the volume
	 * Otherwise, status is returned for all the volumes with split operations
	 *  
	 * @param name volume name
	 * @return clone split details
	 */
	@SuppressWarnings("unchecked")
	public NetappVolumeCloneSplitDetailInfo[] volumeCloneSplitStatus(String name)
	{
		// Results come from a single reply with no iteration; a null reply yields an empty array
		// rather than null, and each clone-split-details entry maps to one element in reply order.
		NetappVolumeCloneSplitDetailInfo[] cloneSplitDetails;
		Map<String, Object> mapObject = new HashMap<String, Object>();
		if (name != null && !name.isEmpty()) {
			mapObject.put("volume", name);
		}
		// TODO - Iterator needs to be implemented
		NetappXMLResultSet resultSet = session.queryForXMLResult("volume-clone-split-status", mapObject, false, true);
		if (resultSet == null) {
			cloneSplitDetails = new NetappVolumeCloneSplitDetailInfo[0];
		} else {
			List<NetappXMLResultSet> xList = resultSet.getChildren("clone-split-details");
			cloneSplitDetails = new NetappVolumeCloneSplitDetailInfo[xList.size()];
			int i=0;
			for (NetappXMLResultSet xmlResultObj : xList) {
				cloneSplitDetails[i] = getCloneSplitDetailInfo(xmlResultObj);
				i++;
			}
		}
		return cloneSplitDetails;
	}
	
	/**
	 * Stop a clone split operation on a volume clone
	 * 
	 * @param name volume name
	 */
	public void volumeCloneSplitStop(String name)
	{
		// A missing name is rejected before any request; errors from the stop request are raised
		// by the throwing query variant.
		if (name == null || name.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("volume", name);
		session.queryForXMLResultwithThrow("volume-clone-split-stop", mapObject);
	}
	
	/**
	 * Copies block and inode progress counters and the volume name from one status record; a null
	 * record gives an object with every field unset.
	 */
	private NetappVolumeCloneSplitDetailInfo getCloneSplitDetailInfo(NetappXMLResultSet cloneSplitDetailInfoObject) 
	{
		NetappVolumeCloneSplitDetailInfo cloneSplitDetailInfo = new NetappVolumeCloneSplitDetailInfo();
			
		if (cloneSplitDetailInfoObject != null) {
			cloneSplitDetailInfo.setBlocksScanned(cloneSplitDetailInfoObject.getValueAsInt("blocks-scanned"));
			cloneSplitDetailInfo.setBlocksUpdated(cloneSplitDetailInfoObject.getValueAsInt("blocks-updated"));
			cloneSplitDetailInfo.setInodePercentageComplete(cloneSplitDetailInfoObject.getValueAsInt("inode-percentage-complete"));
			cloneSplitDetailInfo.setInodesProcessed(cloneSplitDetailInfoObject.getValueAsInt("inodes-processed"));
			cloneSplitDetailInfo.setInodesTotal(cloneSplitDetailInfoObject.getValueAsInt("inodes-total"));
			cloneSplitDetailInfo.setName(cloneSplitDetailInfoObject.getValueAsString("name"));
		}
		
		return cloneSplitDetailInfo;

	}
	
	/**
	 * Returns space usage for every volume, one element per record from getSpaceInfosFromServer,
	 * in the order the server returned them.
	 */
	public NetappVolumeSpaceInfo[] getVolumeSpaceInfos() {
		NetappVolumeSpaceInfo[] spaceInfos;
	
		List<NetappXMLResultSet> xList = getSpaceInfosFromServer(); 
		spaceInfos = new NetappVolumeSpaceInfo[xList.size()];
		int i=0;
		for (NetappXMLResultSet xmlResultObj : xList) {
			spaceInfos[i] = getSpaceInfo(xmlResultObj);
			i++;
		}

		return spaceInfos;
	}
	
	/**
	 * Fetches all space records in one request. On 7-mode it opens an iterator, returns empty
	 * (closing the iterator when a tag came back) if the records count is missing or zero, and
	 * otherwise asks iter-next for up to Integer.MAX_VALUE - 1 records and closes the iterator. On
	 * clusters a single volume-space-get-iter with the same limit is sent, with no next-tag
	 * follow-up. A null reply gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	private List<NetappXMLResultSet> getSpaceInfosFromServer() {
		ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);
		Map<String, Object> mapObject = new HashMap<String, Object>();
		
		String tag = null;
		
		if (!session.isCluster()) {
			NetappXMLResultSet rs = session.queryForXMLResult("volume-space-list-info-iter-start", mapObject);
			if (rs != null && rs.getValueAsInt("records") != null) {
				mapObject.clear();
				tag = rs.getValueAsString("tag");
				if (rs.getValueAsInt("records").intValue() == 0) {
					if (tag != null) {
						mapObject.put("tag", tag);
						session.queryForXMLResult("volume-space-list-info-iter-end", mapObject);
					}
					tag = null;
					return new ArrayList<NetappXMLResultSet>(0);
				}
			} else {
				return new ArrayList<NetappXMLResultSet>(0);
			}
		}
		
		// The limit key differs by mode: max-records for the cluster request, maximum for the
		// 7-mode iter-next.
		mapObject.put(session.isCluster() ? "max-records" : "maximum", String.valueOf(Integer.MAX_VALUE - 1));
		if (tag != null)
			mapObject.put("tag", tag);
			
		NetappXMLResultSet resultSet = session.queryForXMLResult(session.isCluster() ? "volume-space-get-iter" : "volume-space-list-info-iter-next", mapObject);
		if (resultSet != null) {
			if (!session.isCluster()) {
				// When iter-next reports no records count, the tag is dropped and no iter-end is
				// sent for it.
				if (resultSet.getValueAsInt("records") == null) {
					tag = null;
				}
				if (tag != null) {
					mapObject.clear();
					mapObject.put("tag", tag);
					session.queryForXMLResult("volume-space-list-info-iter-end", mapObject);
				}
			}
			xList.addAll(resultSet.getChildren(session.isCluster()? "attributes-list" : "vol-space-infos"));
		}
		return xList;
	}
	
	/**
	 * Looks up space usage for one volume; on clusters the name is wrapped as
	 * query/space-info/volume, on 7-mode it is a plain volume argument. The first returned record
	 * is used, and an empty or missing reply throws NetappInternalException rather than a
	 * not-found exception.
	 */
	@SuppressWarnings("unchecked")
	public NetappVolumeSpaceInfo getVolumeSpaceInfo(String volumeName) {
		if (volumeName==null || volumeName.isEmpty()) {
			throw new NetappInvalidInputException();
		}
			
		Map<String, Object> mapObject = new HashMap<String, Object>();
		if (session.isCluster()) {
			NetappElementBuilder space_ne = new NetappElementBuilder("space-info");
			space_ne.addChildElement("volume", volumeName);
			NetappElementBuilder q = new NetappElementBuilder("query");
			q.addNestedElement(space_ne);
			mapObject.put("query", q);
		} else {
			mapObject.put("volume", volumeName);
		}
		NetappXMLResultSet resultSet = session.queryForXMLResult(
				session.isCluster()? "volume-space-get-iter" : "volume-space-list-info", 
						mapObject, true, true);
						
		if (resultSet != null) {
			List<NetappXMLResultSet> xList = resultSet.getChildren(session.isCluster() ? "attributes-list" : "vol-space-infos");
			if (xList != null && xList.size() > 0) {
				return getSpaceInfo(xList.get(0));
			}
		}

		throw new NetappInternalException();
	}
	
	/**
	 * Maps one space record onto NetappVolumeSpaceInfo. The byte counts are read in both modes;
	 * the percentage fields and tape backup values are read only on clusters, and volume-size only
	 * on 7-mode, so the other mode's fields stay unset.
	 */
	private NetappVolumeSpaceInfo getSpaceInfo(NetappXMLResultSet spaceInfoObject) {
		NetappVolumeSpaceInfo spaceInfo = new NetappVolumeSpaceInfo();
		
		if (spaceInfoObject != null) {
			spaceInfo.setDedupMetafiles(spaceInfoObject.getValueAsLong("dedup-metafiles"));
			spaceInfo.setDedupMetafilesTemporary(spaceInfoObject.getValueAsLong("dedup-metafiles-temporary"));
			spaceInfo.setFilesystemMetadata(spaceInfoObject.getValueAsLong("filesystem-metadata"));
			spaceInfo.setInodes(spaceInfoObject.getValueAsLong("inodes"));
			spaceInfo.setQuotaMetafiles(spaceInfoObject.getValueAsLong("quota-metafiles"));
			spaceInfo.setSnapmirrorMetadata(spaceInfoObject.getValueAsLong("snapmirror-metadata"));
			spaceInfo.setSnapshotReserve(spaceInfoObject.getValueAsLong("snapshot-reserve"));
			spaceInfo.setSnapshotSpill(spaceInfoObject.getValueAsLong("snapshot-spill"));
			spaceInfo.setTotalUsed(spaceInfoObject.getValueAsLong("total-used"));
			spaceInfo.setUserData(spaceInfoObject.getValueAsLong("user-data"));
			spaceInfo.setVolume(spaceInfoObject.getValueAsString("volume"));
			if (session.isCluster()) {
				spaceInfo.setDedupMetafilesPercent(spaceInfoObject.getValueAsInt("dedup-metafiles-percent"));
				spaceInfo.setDedupMetafilesTemporaryPercent(spaceInfoObject.getValueAsInt("dedup-metafiles-temporary-percent"));
				spaceInfo.setFilesystemMetadataPercent(spaceInfoObject.getValueAsInt("filesystem-metadata-percent"));
				spaceInfo.setInodesPercent(spaceInfoObject.getValueAsInt("inodes-percent"));
				spaceInfo.setQuotaMetafilesPercent(spaceInfoObject.getValueAsInt("quota-metafiles-percent"));
				spaceInfo.setSnapmirrorMetadataPercent(spaceInfoObject.getValueAsInt("snapmirror-metadata-percent"));
				spaceInfo.setSnapshotReservePercent(spaceInfoObject.getValueAsInt("snapshot-reserve-percent"));
				spaceInfo.setSnapshotSpillPercent(spaceInfoObject.getValueAsInt("snapshot-spill-percent"));
				spaceInfo.setTapeBackupMetadata(spaceInfoObject.getValueAsLong("tape-backup-metadat-percent"));
				spaceInfo.setTapeBackupMetadataPercent(spaceInfoObject.getValueAsInt("tape-backup-metadat-percent"));
				spaceInfo.setTotalUsedPercent(spaceInfoObject.getValueAsInt("total-used-percent"));
				spaceInfo.setUserDataPercent(spaceInfoObject.getValueAsInt("user-data-percent"));
			} else {
				spaceInfo.setVolumeSize(spaceInfoObject.getValueAsLong("volume-size"));
			}
		}
		return spaceInfo;
	}
	
	/**
	 * Sends only the autosize fields that are set, each as the string form of its value; the
	 * volume name is required and a null autosize object is rejected before any request is built.
	 */
	public void setVolumeAutosize(String volume, NetappVolumeAutosize autosize) {
		Map<String, Object> mapObject = new HashMap<String, Object>();
		if (volume == null || volume.isEmpty() || autosize == null) {
			throw new NetappInvalidInputException();
		}
		mapObject.put("volume", volume);
		if (autosize.getGrowThresholdPercent()!=null) {
			mapObject.put("grow-threshold-percent", 
					autosize.getGrowThresholdPercent().toString());
		}
		if (autosize.getIncrementSize()!=null) {
			mapObject.put("increment-size", 
					String.valueOf(autosize.getIncrementSize()));
		}
		if (autosize.getIsEnabled()!=null) {
			mapObject.put("is-enabled", autosize.getIsEnabled().toString());
		}
		if (autosize.getMaximunSize()!=null) {
			mapObject.put("maximum-size", 
					String.valueOf(autosize.getMaximunSize()));
		}
		if (autosize.getMinimumSize()!=null) {
			mapObject.put("minimum-size", 
					String.valueOf(autosize.getMinimumSize()));
		}
		if (autosize.getMode()!=null){
			mapObject.put("mode", autosize.getMode());
		}
		if (autosize.getReset()!=null) {
			mapObject.put("reset", autosize.getReset().toString());
		}
		if (autosize.getShrinkThresholdPercent()!=null) {
			mapObject.put("shrink-threshold-percent", 
					autosize.getShrinkThresholdPercent().toString());
		}
		
		session.queryForXMLResult("volume-autosize-set", mapObject, true, true);
	}
	
	/**
	 * Reads the volume's autosize settings into a new object; a missing reply is reported as
	 * NetappVolumeNotFoundException. The reset flag is not part of this mapping.
	 */
	public NetappVolumeAutosize getVolumeAutosize(String volName) {
		if (volName == null || volName.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		NetappVolumeAutosize autosize = new NetappVolumeAutosize();
		
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("volume", volName);
		NetappXMLResultSet resultSet = session.queryForXMLResult("volume-autosize-get", mapObject, true, true);
		
		if (resultSet != null) {
			autosize.setGrowThresholdPercent(resultSet.getValueAsInt("grow-threshold-percent"));
			autosize.setIncrementSize(resultSet.getValueAsLong("increment-size"));
			autosize.setIsEnabled(resultSet.getValueAsBoolean("is-enabled"));
			autosize.setMaximunSize(resultSet.getValueAsLong("maximum-size"));
			autosize.setMinimumSize(resultSet.getValueAsLong("minimum-size"));
			autosize.setMode(resultSet.getValueAsString("mode"));
			autosize.setShrinkThresholdPercent(resultSet.getValueAsInt("shrink-threshold-percent"));
			return autosize;
		}
		throw new NetappVolumeNotFoundException();
	}
	
	/**
	 * Shortcut for getVolume(name, false, false), so on 7-mode no language or extended lookups are
	 * made.
	 */
	public NetappVolume getVolume(String name)
	{
		return getVolume(name, false, false);
	}

	/**
	 * Returns the volume with this exact name, fetching only the attributes named in
	 * desiredAttributes on clusters, where null or empty means the default set. Zero matches and
	 * more than one match both throw NetappVolumeNotFoundException, so on a cluster a name used in
	 * two vservers cannot be resolved here.
	 */
	public NetappVolume getVolumeSummary(String name, String[] desiredAttributes) {
		if (name==null || name.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		Map<VolumeQueryType, String> queryItems = new HashMap<VolumeQueryType, String>();
		queryItems.put(VolumeQueryType.NAME, name);
		
		List<NetappXMLResultSet> xList = getVolumesFromServer(queryItems, desiredAttributes);
		if (xList.size() != 1) {
			throw new NetappVolumeNotFoundException();
		}
		
		NetappVolume volume = session.isCluster() ? getNaClusterStorageVolume(xList.get(0)) : getNaStorageVolume(xList.get(0), false, false);
		if (volume == null) {
			throw new NetappVolumeNotFoundException();
		}
		
		return volume;
	}

	/**
	 * Same lookup as getVolumeSummary but always with the default attribute set; intMedInfo and
	 * extInfo matter only on 7-mode, where null is taken as false and true values trigger the
	 * extra language, snapshot and SnapVault requests in getNaStorageVolume.
	 */
	public NetappVolume getVolume(String name, Boolean intMedInfo, Boolean extInfo)
	{
		if (name==null || name.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		Map<VolumeQueryType, String> queryItems = new HashMap<VolumeQueryType, String>();
		queryItems.put(VolumeQueryType.NAME, name);
		
		List<NetappXMLResultSet> xList = getVolumesFromServer(queryItems, null);
		if (xList.size() != 1) {
			throw new NetappVolumeNotFoundException();
		}
		
		NetappVolume volume = session.isCluster() ? getNaClusterStorageVolume(xList.get(0)) : getNaStorageVolume(xList.get(0), (intMedInfo != null)? intMedInfo.booleanValue() : false, (extInfo != null)? extInfo.booleanValue() : false);
		if (volume == null) {
			throw new NetappVolumeNotFoundException();
		}
		return volume;
	}
	
	/**
	 * Accepts either an instance UUID or a UUID and returns the volume with the default attribute
	 * set.
	 */
	public NetappVolume getVolumeById(String id) {
		return getVolumeSummaryById(id, null);
	}

	/**
	 * Returns every volume; cluster records lacking volume-id-attributes map to null and are
	 * dropped.
	 */
	public NetappVolume[] getVolumesSummary(String[] desiredAttributes) {
		List<NetappXMLResultSet> xList = getVolumesFromServer(null, desiredAttributes);
		List<NetappVolume> results = new ArrayList<NetappVolume>();
		for (NetappXMLResultSet xmlResultObj : xList) {
			NetappVolume nv = session.isCluster() ? getNaClusterStorageVolume(xmlResultObj) : getNaStorageVolume(xmlResultObj, false, false);
			if (nv != null)
				results.add(nv);
		}
		return results.toArray(new NetappVolume[results.size()]);
	}

	/**
	 * On clusters the id is first tried as an instance UUID and, if that does not give exactly one
	 * volume, as a plain UUID. On 7-mode there is no server-side id filter: every volume is listed
	 * and the first whose uuid equals id is returned, and desiredAttributes has no effect there.
	 */
	public NetappVolume getVolumeSummaryById(String id, String[] desiredAttributes) {
		if (id==null || id.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		if (session.isCluster()) {
			Map<VolumeQueryType, String> queryItems = new HashMap<VolumeQueryType, String>();
			queryItems.put(VolumeQueryType.INSTANCEUUID, id);
			
			List<NetappXMLResultSet> xList = getVolumesFromServer(queryItems, desiredAttributes);
			if (xList.size() != 1) {
				// try again with UUID
				queryItems.clear();
				queryItems.put(VolumeQueryType.UUID, id);
				xList = getVolumesFromServer(queryItems, desiredAttributes);
				if (xList.size() != 1) {
					throw new NetappVolumeNotFoundException();
				}				
			}

			NetappVolume volume = getNaClusterStorageVolume(xList.get(0));
			if (volume == null) {
				throw new NetappVolumeNotFoundException();
			}
			
			return volume;
		}
		List<NetappXMLResultSet> xList = getVolumesFromServer(null, desiredAttributes);
		for (NetappXMLResultSet xmlResultObj : xList) {
			NetappVolume nv = getNaStorageVolume(xmlResultObj, false, false);
			if (nv != null && id.equals(nv.getUuid())) {
				return nv;
			}
		}
		throw new NetappVolumeNotFoundException();
	}

	/**
	 * Like getVolumeSummaryById but with an optional vserver filter, which stays in the query for
	 * the UUID retry because only the INSTANCEUUID entry is removed. vserverId has no effect on
	 * 7-mode, where all volumes are scanned for a matching uuid.
	 */
	public NetappVolume getVolume(String id, String vserverId) {
		if (id==null || id.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		if (session.isCluster()) {
			Map<VolumeQueryType, String> queryItems = new HashMap<VolumeQueryType, String>();
			if (vserverId != null) {
				queryItems.put(VolumeQueryType.VSERVERID, vserverId);
			}
			queryItems.put(VolumeQueryType.INSTANCEUUID, id);
			
			List<NetappXMLResultSet> xList = getVolumesFromServer(queryItems, null);
			if (xList.size() != 1) {
				// try again with UUID
				queryItems.remove(VolumeQueryType.INSTANCEUUID);
				queryItems.put(VolumeQueryType.UUID, id);
				xList = getVolumesFromServer(queryItems, null);
				if (xList.size() != 1) {
					throw new NetappVolumeNotFoundException();
				}				
			}

			NetappVolume volume = getNaClusterStorageVolume(xList.get(0));
			if (volume == null) {
				throw new NetappVolumeNotFoundException();
			}
			
			return volume;
		}
		List<NetappXMLResultSet> xList = getVolumesFromServer(null, null);
		for (NetappXMLResultSet xmlResultObj : xList) {
			NetappVolume nv = getNaStorageVolume(xmlResultObj, false, false);
			if (nv != null && id.equals(nv.getUuid())) {
				return nv;
			}
		}
		throw new NetappVolumeNotFoundException();
	}
	
	/**
	 * Returns only the name for a volume id. On clusters the single desired attribute name limits
	 * the reply to volume-id-attributes/name, with the same instance-UUID-then-UUID retry. On
	 * 7-mode the raw records are scanned and compared on uuid without building NetappVolume
	 * objects.
	 */
	public String getVolumeNameById(String id) {
		if (id==null || id.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		if (session.isCluster()) {
			Map<VolumeQueryType, String> queryItems = new HashMap<VolumeQueryType, String>();
			queryItems.put(VolumeQueryType.INSTANCEUUID, id);
			
			String[] desiredAttributes = new String[1];
			desiredAttributes[0] = "name";
			
			List<NetappXMLResultSet> xList = getVolumesFromServer(queryItems, desiredAttributes);
			if (xList.size() != 1) {
				// try again with UUID
				queryItems.clear();
				queryItems.put(VolumeQueryType.UUID, id);
				xList = getVolumesFromServer(queryItems, desiredAttributes);
				if (xList.size() != 1) {
					throw new NetappVolumeNotFoundException();
				}				
			}

			NetappXMLResultSet id_attr = xList.get(0).getObject("volume-id-attributes");
			if (id_attr == null) {
				throw new NetappVolumeNotFoundException();
			}
			
			return id_attr.getValueAsString("name");
		}
		List<NetappXMLResultSet> xList = getVolumesFromServer(null, null);
		for (NetappXMLResultSet xmlResultObj : xList) {
			if (id.equals(xmlResultObj.getValueAsString("uuid"))) {
				return xmlResultObj.getValueAsString("name");
			}
		}
		throw new NetappVolumeNotFoundException();
	}

	public NetappVolume[] getVolumesByVserverId(String vserverUuid) {
		return getVolumesSummaryByVserverId(vserverUuid, null);
	}
	
	/**
	 * Lists the volumes owned by the vserver with this UUID, on clusters only; 7-mode throws
	 * NetappNotClusteredException. A non-null attribute list is copied with isFlexGroup and
	 * styleExtended appended, so [name, state] becomes [name, state, isFlexGroup, styleExtended];
	 * a null list keeps the default set. The caller's array is not modified.
	 */
	public NetappVolume[] getVolumesSummaryByVserverId(String vserverUuid, String[] desiredAttributes) {
		if (vserverUuid==null || vserverUuid.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		if (!session.isCluster()) {
			throw new NetappNotClusteredException();
		}
		Map<VolumeQueryType, String> queryItems = new HashMap<VolumeQueryType, String>();
		queryItems.put(VolumeQueryType.VSERVERID, vserverUuid);
		
		// Some extra desiredAttributes required by this operation:
		String[] newDa = null;
		if (desiredAttributes != null) {
			newDa = Arrays.copyOf(desiredAttributes, 2 + desiredAttributes.length);
			newDa[newDa.length - 2] = "isFlexGroup";
			newDa[newDa.length - 1] = "styleExtended";
		}
		
		List<NetappXMLResultSet> xList = getVolumesFromServer(queryItems, newDa);
		if (xList != null && xList.size() > 0) {
			List<NetappVolume> results = new ArrayList<NetappVolume>();
			for (NetappXMLResultSet xmlResultObj : xList) {
				NetappVolume nv = getNaClusterStorageVolume(xmlResultObj);
				if (nv != null)
					results.add(nv);
			}
			return results.toArray(new NetappVolume[results.size()]);
		}
		return new NetappVolume[0];
	}

	public NetappVolume[] getVolumesByVserver(String vserverName)
	{
		return getVolumesSummaryByVserver(vserverName, null);
	}
	
	/**
	 * Same as the vserver-id variant but filtered by vserver name, and the caller's attribute list
	 * is used unchanged.
	 */
	public NetappVolume[] getVolumesSummaryByVserver(String vserverName, String[] desiredAttributes) {
		if (vserverName==null || vserverName.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		if (!session.isCluster()) {
			throw new NetappNotClusteredException();
		}
		Map<VolumeQueryType, String> queryItems = new HashMap<VolumeQueryType, String>();
		queryItems.put(VolumeQueryType.VSERVERNAME, vserverName);
		
		List<NetappXMLResultSet> xList = getVolumesFromServer(queryItems, desiredAttributes);
		if (xList != null && xList.size() > 0) {
			List<NetappVolume> results = new ArrayList<NetappVolume>();
			for (NetappXMLResultSet xmlResultObj : xList) {
				NetappVolume nv = getNaClusterStorageVolume(xmlResultObj);
				if (nv != null)
					results.add(nv);
			}
			return results.toArray(new NetappVolume[results.size()]);
		}
		return new NetappVolume[0];
	}

	/**
	 * Retrieves a volume by id and verifies that it belongs to the given vserver.
	 *  
	 * @param vserverUuid uuid of the owning vserver
	 * @param volumeId volume id
	 * @return the volume
	 */
	public NetappVolume getVserverVolumeById(String vserverUuid, String volumeId) {
		// The vserver comparison ignores case, and a volume owned by another vserver is reported
		// as not found, the same as an unknown id.
		NetappVolume volume = getVolumeById(volumeId);
		if ((volume == null) || (!vserverUuid.equalsIgnoreCase(volume.getVserverUuid()))){
			throw new NetappVolumeNotFoundException();
		}
		return volume;
	}

	public NetappVolume[] getVolumesByAggregate(String aggregate)
	{
		return getVolumesSummaryByAggregate(aggregate, null);
	}
	
	/**
	 * Lists volumes on one aggregate. Clusters filter on containing-aggregate-name in the query;
	 * on 7-mode the query map stays empty, all volumes are fetched, and records are kept only
	 * where containing-aggregate equals the name exactly.
	 */
	public NetappVolume[] getVolumesSummaryByAggregate(String aggregate, String[] desiredAttributes) {
		if (aggregate==null || aggregate.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		Map<VolumeQueryType, String> queryItems = new HashMap<VolumeQueryType, String>();
		if (session.isCluster()) {
			queryItems.put(VolumeQueryType.AGGREGATENAME, aggregate);
		}
		
		List<NetappXMLResultSet> xList = getVolumesFromServer(queryItems, desiredAttributes);
		List<NetappXMLResultSet> xList_revised = new ArrayList<NetappXMLResultSet>();
		

		if (session.isCluster()) {
			xList_revised = xList;

		} else {	
			for (NetappXMLResultSet xmlResultObj : xList) {
				if (aggregate.equals(xmlResultObj.getValueAsString("containing-aggregate"))) {
					xList_revised.add(xmlResultObj);
				}
			}
		}


		List<NetappVolume> results = new ArrayList<NetappVolume>();
		for (NetappXMLResultSet xmlResultObj : xList_revised) {
			NetappVolume nv = session.isCluster() ? getNaClusterStorageVolume(xmlResultObj) : getNaStorageVolume(xmlResultObj, false, false);
			if (nv != null)
				results.add(nv);
		}
		return results.toArray(new NetappVolume[results.size()]);
	}

	public NetappVolume[] getVolumes() {
		return getVolumes(false, false);
	}

	/**
	 * Lists every volume; on 7-mode a true intMedInfo or extInfo causes further requests for each
	 * online volume, so the cost grows with the volume count.
	 */
	public NetappVolume[] getVolumes(Boolean intMedInfo, Boolean extInfo) {
		List<NetappXMLResultSet> xList = getVolumesFromServer(null, null);
		List<NetappVolume> results = new ArrayList<NetappVolume>();
		for (NetappXMLResultSet xmlResultObj : xList) {
			NetappVolume nv = session.isCluster() ? getNaClusterStorageVolume(xmlResultObj) : getNaStorageVolume(xmlResultObj, ((intMedInfo != null) ? intMedInfo.booleanValue() : false), ((extInfo != null) ? extInfo.booleanValue() : false));
			if (nv != null)
				results.add(nv);
		}
		return results.toArray(new NetappVolume[results.size()]);
	}

	/**
	 * Collects names into a set, so volumes with the same name in different vservers appear once.
	 */
	public Set<String> getVolumeNames() {
		Set<String> volNames = new HashSet<String>();
		NetappVolume[] volList = getVolumes();
		for (NetappVolume vol : volList) {
			volNames.add(vol.getName());
		}
		return volNames;
	}
	
	/**
	 * Changes attributes of the cluster volume with the given UUID through volume-modify-iter; the
	 * query matches volume-id-attributes/uuid and return-failure-list asks for per-volume
	 * failures. If num-failed is positive, the first failure's code and message are turned into an
	 * exception by NetappErrorMapping and thrown. Only the attribute groups handled by
	 * setVolumeAttributes are sent.
	 */
	public void modifyVolume(String volumeUuid, NetappVolume volumeNewAttributes) {
		if (!session.isCluster()) {
			throw new NetappNotClusteredException();
		}
		if (volumeUuid==null || volumeUuid.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("return-failure-list", String.valueOf(true));
		
		NetappElementBuilder f_id = new NetappElementBuilder("volume-id-attributes");
		f_id.addChildElement("uuid", volumeUuid);
		NetappElementBuilder q = new NetappElementBuilder("query").addNestedElement(new NetappElementBuilder("volume-attributes").addNestedElement(f_id));
		mapObject.put("query", q);
		
		// "attributes"
		NetappElementBuilder attributes = new NetappElementBuilder("attributes");
		setVolumeAttributes(attributes, volumeNewAttributes);
		mapObject.put("attributes", attributes);
		
		NetappXMLResultSet resultSet = session.queryForXMLResult("volume-modify-iter", mapObject, true, true);

		// Only the first entry of failure-list becomes the exception; further entries are not
		// reported.
		if (resultSet.getValueAsInt("num-failed").intValue() > 0) {
			@SuppressWarnings("unchecked")
			List<NetappXMLResultSet> resultList = resultSet.getChildren("failure-list");
			if (resultList != null) {
				NetappXMLResultSet failure_object = resultList.get(0);
				if (failure_object != null) {
					throw NetappErrorMapping.map(
							failure_object.getValueAsInt("error-code").intValue(), 
							failure_object.getValueAsString("error-message"));
				}
			}
		}
	}
	
	/**
	 * Copies the writable subset of volumeNewAttributes into the modify request: security style
	 * and unix permissions, space guarantee and fractional reserve, autosize mode, maximum and
	 * increment, snapshot autodelete enablement, atime updates and the two ucode flags. Each group
	 * element is added whenever its attribute object is non-null, even when none of its fields is
	 * set, which sends an empty group.
	 */
	private void setVolumeAttributes(NetappElementBuilder attributes, NetappVolume volumeNewAttributes) {
		// "volume-attributes"
		NetappElementBuilder volume_attributes = new NetappElementBuilder("volume-attributes");
		
		NetappVolume.SecurityAttr securityAttr = volumeNewAttributes.getSecurityAttr();
		if (securityAttr != null) {
			// "volume-security-attributes"
			NetappElementBuilder security = new NetappElementBuilder("volume-security-attributes");
			if (securityAttr.getStyle() != null) {
				security.addChildElement("style", securityAttr.getStyle());
			}
			// "volume-security-unix-attributes"
			if (securityAttr.getPermissions() != null) {
				security.addNestedElement(new NetappElementBuilder("volume-security-unix-attributes")
						.addChildElement("permissions", securityAttr.getPermissions()));
			}
			
			volume_attributes.addChildElem(security);
		}
		
		NetappVolume.SpaceAttr spaceAttr = volumeNewAttributes.getSpaceAttr();
		if (spaceAttr != null) {
			NetappElementBuilder space = new NetappElementBuilder("volume-space-attributes");
			if (spaceAttr.getSpaceGuarantee() != null) {
				space.addChildElement("space-guarantee", spaceAttr.getSpaceGuarantee());
			}
			if (spaceAttr.getPercentageFractionalReserve() != null) {
				space.addChildElement("percentage-fractional-reserve", String.valueOf(spaceAttr.getPercentageFractionalReserve()));
			}
			
			volume_attributes.addChildElem(space);
		}
		
		NetappVolume.AutosizeAttr autosizeAttr = volumeNewAttributes.getAutosizeAttr();
		if (autosizeAttr != null) {
			NetappElementBuilder autosize = new NetappElementBuilder("volume-autosize-attributes");
			if (autosizeAttr.getMode() != null) {
				autosize.addChildElement("mode", autosizeAttr.getMode());
			}
			if (autosizeAttr.getMaximumSize() != null) {
				autosize.addChildElement("maximum-size", String.valueOf(autosizeAttr.getMaximumSize()));
			}
			if (autosizeAttr.getIncrementSize() != null) {
				autosize.addChildElement("increment-size", String.valueOf(autosizeAttr.getIncrementSize()));
			}
			
			volume_attributes.addChildElem(autosize);
		}
		
		NetappVolume.SnapshotAutodeleteAttr snapshotAutodeleteAttr = volumeNewAttributes.getSnapshotAutodeleteAttr();
		if (snapshotAutodeleteAttr != null) {
			NetappElementBuilder snapshotAutodelete = new NetappElementBuilder("volume-snapshot-autodelete-attributes");
			if (snapshotAutodeleteAttr.isAutodeleteEnabled() != null) {
				snapshotAutodelete.addChildElement("is-autodelete-enabled", String.valueOf(snapshotAutodeleteAttr.isAutodeleteEnabled()));
			}				
			volume_attributes.addChildElem(snapshotAutodelete);
		}
		
		NetappVolume.PerformanceAttr performanceAttr = volumeNewAttributes.getPerformanceAttr();
		if (performanceAttr != null) {
			NetappElementBuilder performance = new NetappElementBuilder("volume-performance-attributes");
			if (performanceAttr.isAtimeUpdateEnabled() != null) {
				performance.addChildElement("is-atime-update-enabled", String.valueOf(performanceAttr.isAtimeUpdateEnabled()));
			}
			
			volume_attributes.addChildElem(performance);
		}		

		NetappVolume.LanguageAttr languageAttr = volumeNewAttributes.getLanguageAttr();
		if (languageAttr != null) {
			NetappElementBuilder language = new NetappElementBuilder("volume-language-attributes");				
			if (languageAttr.isCreateUcodeEnabled() != null) {
				language.addChildElement("is-create-ucode-enabled", String.valueOf(languageAttr.isCreateUcodeEnabled()));
			}
			if (languageAttr.isConvertUcodeEnabled() != null) {
				language.addChildElement("is-convert-ucode-enabled", String.valueOf(languageAttr.isConvertUcodeEnabled()));
			}
			
			volume_attributes.addChildElem(language);
		}
		
		attributes.addChildElem(volume_attributes);		
	}
	
	/**
	 * Default field set used when the caller names no desired attributes: identity, vserver, type,
	 * junction path and aggregate list; state flags including is-flexgroup; size totals and
	 * snapshot reserve; and file counts. style-extended is not part of it.
	 */
	private void setDefaultDesiredAttributes(NetappElementBuilder volume_attr) {
		NetappElementBuilder id_attr = new NetappElementBuilder("volume-id-attributes");
		NetappElementBuilder state_attr = new NetappElementBuilder("volume-state-attributes");
		NetappElementBuilder space_attr = new NetappElementBuilder("volume-space-attributes");
		NetappElementBuilder inode_attr = new NetappElementBuilder("volume-inode-attributes");
		
		id_attr.addNestedElement(new NetappElementBuilder("name"));
		id_attr.addNestedElement(new NetappElementBuilder("instance-uuid"));
		id_attr.addNestedElement(new NetappElementBuilder("uuid"));
		id_attr.addNestedElement(new NetappElementBuilder("style"));
		id_attr.addNestedElement(new NetappElementBuilder("owning-vserver-name"));
		id_attr.addNestedElement(new NetappElementBuilder("owning-vserver-uuid"));		
		id_attr.addNestedElement(new NetappElementBuilder("type"));
		id_attr.addNestedElement(new NetappElementBuilder("junction-path"));
		id_attr.addNestedElement(new NetappElementBuilder("aggr-list"));

		state_attr.addNestedElement(new NetappElementBuilder("state"));
		state_attr.addNestedElement(new NetappElementBuilder("is-constituent"));
		state_attr.addNestedElement(new NetappElementBuilder("is-vserver-root"));
		state_attr.addNestedElement(new NetappElementBuilder("is-cluster-volume"));
		state_attr.addNestedElement(new NetappElementBuilder("is-flexgroup"));
		
		space_attr.addNestedElement(new NetappElementBuilder("size-total"));
		space_attr.addNestedElement(new NetappElementBuilder("size-used"));
		space_attr.addNestedElement(new NetappElementBuilder("size-available"));
		space_attr.addNestedElement(new NetappElementBuilder("percentage-size-used"));
		space_attr.addNestedElement(new NetappElementBuilder("size-used-by-snapshots"));
		space_attr.addNestedElement(new NetappElementBuilder("snapshot-reserve-size"));

		inode_attr.addNestedElement(new NetappElementBuilder("files-total"));
		inode_attr.addNestedElement(new NetappElementBuilder("files-used"));

		volume_attr.addNestedElement(id_attr);
		volume_attr.addNestedElement(state_attr);
		volume_attr.addNestedElement(space_attr);	
		volume_attr.addNestedElement(inode_attr);
	}
	
	/**
	 * Translates attribute names into a desired-attributes tree, putting each requested field
	 * under its id, state, space or inode group and leaving out groups that end up empty. For
	 * example [name, totalSpace] yields volume-id-attributes/name plus
	 * volume-space-attributes/size-total. id requests both instance-uuid and uuid, and infinite
	 * adds the empty volume-infinitevol-attributes group directly. A null or empty array falls
	 * back to setDefaultDesiredAttributes.
	 */
	private NetappElementBuilder getDesiredAttributes(String[] desiredAttributes) {
		NetappElementBuilder volume_attr = new NetappElementBuilder("volume-attributes");
		if (desiredAttributes != null && desiredAttributes.length > 0) {
			NetappElementBuilder id_attr = new NetappElementBuilder("volume-id-attributes");
			NetappElementBuilder state_attr = new NetappElementBuilder("volume-state-attributes");
			NetappElementBuilder space_attr = new NetappElementBuilder("volume-space-attributes");
			NetappElementBuilder inode_attr = new NetappElementBuilder("volume-inode-attributes");
			NetappElementBuilder infinite_attr = new NetappElementBuilder("volume-infinitevol-attributes");
			for (String attribute : desiredAttributes) {
				DesiredAttribute enumAttr = DesiredAttribute.valueOf(attribute);
				switch (enumAttr) {
					case name: {
						id_attr.addNestedElement(new NetappElementBuilder("name"));
						break;
					}
					case id: {
						id_attr.addNestedElement(new NetappElementBuilder("instance-uuid"));
						id_attr.addNestedElement(new NetappElementBuilder("uuid"));
						break;
					}
					case state: {
						state_attr.addNestedElement(new NetappElementBuilder("state"));
						break;
					}
					case volType: {
						id_attr.addNestedElement(new NetappElementBuilder("style"));
						break;
					}
					case totalSpace: {
						space_attr.addNestedElement(new NetappElementBuilder("size-total"));
						break;
					}
					case usedSpace: {
						space_attr.addNestedElement(new NetappElementBuilder("size-used"));
						break;
					}
					case freeSpace: {
						space_attr.addNestedElement(new NetappElementBuilder("size-available"));
						break;
					}
					case pctUsed: {
						space_attr.addNestedElement(new NetappElementBuilder("percentage-size-used"));
						break;
					}
					case totalReserve: {
						space_attr.addNestedElement(new NetappElementBuilder("snapshot-reserve-size"));
						break;
					}
					case usedReserve: {
						space_attr.addNestedElement(new NetappElementBuilder("size-used-by-snapshots"));
						break;
					}
					case maxFileCount: {
						inode_attr.addNestedElement(new NetappElementBuilder("files-total"));
						break;
					}
					case currFileCount: {
						inode_attr.addNestedElement(new NetappElementBuilder("files-used"));
						break;
					}
					case vserverName: {
						id_attr.addNestedElement(new NetappElementBuilder("owning-vserver-name"));
						break;
					}
					case vserverId: {
						id_attr.addNestedElement(new NetappElementBuilder("owning-vserver-uuid"));
						break;
					}
					case storageType: {
						id_attr.addNestedElement(new NetappElementBuilder("type"));
						break;
					}
					case isConstituent: {
						state_attr.addNestedElement(new NetappElementBuilder("is-constituent"));
						break;
					}
					case isVserverRoot: {
						state_attr.addNestedElement(new NetappElementBuilder("is-vserver-root"));
						break;
					}
					case isFlexGroup: {
						state_attr.addNestedElement(new NetappElementBuilder("is-flexgroup"));
						break;
					}
					case styleExtended: {
						id_attr.addNestedElement(new NetappElementBuilder("style-extended"));
						break;
					}
					case junctionPath: {
						id_attr.addNestedElement(new NetappElementBuilder("junction-path"));
						break;
					}
					case infinite: {
						volume_attr.addNestedElement(infinite_attr);
						break;
					}
				}
			}
			if (id_attr.getChildren().size() > 0) {
				volume_attr.addNestedElement(id_attr);
			}
			if (state_attr.getChildren().size() > 0) {
				volume_attr.addNestedElement(state_attr);
			}
			if (space_attr.getChildren().size() > 0) {
				volume_attr.addNestedElement(space_attr);
			}
			if (inode_attr.getChildren().size() > 0) {
				volume_attr.addNestedElement(inode_attr);
			}
		} else {
			setDefaultDesiredAttributes(volume_attr);
		}
		return new NetappElementBuilder("desired-attributes").addNestedElement(volume_attr);
	}
	
	/**
	 * Builds the query element for volume-get-iter. Each VolumeQueryType entry becomes one child
	 * of volume-id-attributes, and when queryItems is null no id group is added. Every query also
	 * sets is-cluster-volume to true under volume-state-attributes, whatever filters were given.
	 */
	private NetappElementBuilder getQueryAttributes(Map<VolumeQueryType, String> queryItems) {
		NetappElementBuilder volume_attr = new NetappElementBuilder("volume-attributes");
		
		NetappElementBuilder id_attr = new NetappElementBuilder("volume-id-attributes");
		if (queryItems != null) {
			Iterator<Map.Entry<VolumeQueryType, String>> iterator = queryItems.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<VolumeQueryType, String> entry = iterator.next();

				switch (entry.getKey()) {
					case NAME:
						id_attr.addChildElement("name", entry.getValue());
						break;
					case UUID:
						id_attr.addChildElement("uuid", entry.getValue());
						break;
					case INSTANCEUUID:
						id_attr.addChildElement("instance-uuid", entry.getValue());
						break;
					case AGGREGATENAME:
						id_attr.addChildElement("containing-aggregate-name", entry.getValue());
						break;
					case VSERVERNAME:
						id_attr.addChildElement("owning-vserver-name", entry.getValue());
						break;
					case VSERVERID:
						id_attr.addChildElement("owning-vserver-uuid", entry.getValue());
						break;
				}
			}
			volume_attr.addNestedElement(id_attr);
		}

		NetappElementBuilder state_attr = new NetappElementBuilder("volume-state-attributes");
		state_attr.addChildElement("is-cluster-volume", String.valueOf(true));
		volume_attr.addNestedElement(state_attr);
		
		return new NetappElementBuilder("query").addNestedElement(volume_attr);
	}

	/**
	 * Picks the request path by mode; the 7-mode path does not use desiredAttributes.
	 */
	private List<NetappXMLResultSet> getVolumesFromServer(Map<VolumeQueryType, String> queryItems, String[] desiredAttributes) {
		List<NetappXMLResultSet> xList;
		if (session.isCluster()) {
			xList = getClusterVolumesFromServer(queryItems, desiredAttributes);
		} else {
			xList = getVolumesFrom7ModeServer(queryItems, desiredAttributes);
		}
		return xList;
	}
	
	/**
	 * Lists 7-mode volumes with the volume-list-info iterator: start, one iter-next call, then
	 * end. Only the NAME entry filters; UUID or INSTANCEUUID entries only lower the requested
	 * maximum to 1 without selecting by id. A missing or zero records count returns an empty list,
	 * closing the iterator when a tag exists.
	 */
	@SuppressWarnings("unchecked")
	private List<NetappXMLResultSet> getVolumesFrom7ModeServer(Map<VolumeQueryType, String> queryItems, String[] desiredAttributes) {
		ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);
		
		Map<String, Object> mapObject = new HashMap<String, Object>();
		String tag = null;
		if (queryItems != null && queryItems.get(VolumeQueryType.NAME) != null) {
			mapObject.put("volume", queryItems.get(VolumeQueryType.NAME));
		}
		
		// The iterator is opened with the name filter only; the map is then cleared so the later
		// calls carry just tag and maximum.
		NetappXMLResultSet rs = session.queryForXMLResult("volume-list-info-iter-start", mapObject);
		if (rs != null && rs.getValueAsInt("records") != null) {
			mapObject.clear();
			tag = rs.getValueAsString("tag");
			if (rs.getValueAsInt("records").intValue() == 0) {
				if (tag != null) {
					mapObject.put("tag", tag);
					session.queryForXMLResult("volume-list-info-iter-end", mapObject);
				}
				return new ArrayList<NetappXMLResultSet>(0);
			}
		} else {
			return new ArrayList<NetappXMLResultSet>(0);
		}
		
		// Integer.MAX_VALUE - 1 asks for all remaining records in the single iter-next call.
		int maxRecords = Integer.MAX_VALUE - 1;
		if (queryItems!=null && (queryItems.get(VolumeQueryType.UUID) != null || queryItems.get(VolumeQueryType.INSTANCEUUID) != null)) {
			maxRecords = 1;
		}
		mapObject.put("maximum", String.valueOf(maxRecords));
		if (tag != null)
			mapObject.put("tag", tag);
		NetappXMLResultSet resultSet = session.queryForXMLResult("volume-list-info-iter-next", mapObject);
		if (resultSet != null) {
			// The iteration is closed once iter-next has returned its records.
			if (!session.isCluster() && tag != null) {
				mapObject.clear();
				mapObject.put("tag", tag);
				session.queryForXMLResult("volume-list-info-iter-end", mapObject);
			}
			xList.addAll(resultSet.getChildren("volumes"));

		}

		return xList;
	}
	
	/**
	 * Pages through volume-get-iter: each call carries the query, optional desired-attributes and
	 * max-records, plus the next-tag from the previous reply once one exists. Records from every
	 * page are appended to one list. With the default page size of 10 and 25 matching volumes,
	 * pages return 10, 10 and 5, and the loop ends when a reply carries no next-tag; a null reply
	 * also ends it.
	 */
	@SuppressWarnings("unchecked")
	private List<NetappXMLResultSet> getClusterVolumesFromServer(Map<VolumeQueryType, String> queryItems, String[] desiredAttributes) {
		ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);
		
		Map<String, Object> mapObject = new HashMap<String, Object>();
		String tag = null;
		String lastTag=null;
		
		boolean done = false;

		if (desiredAttributes != null) {
			 mapObject.put("desired-attributes", getDesiredAttributes(desiredAttributes));
		}
		mapObject.put("query", getQueryAttributes(queryItems));
		
		int maxRecords = volumeIterLimit;
		// Id lookups request one record per page; if an id matches two volumes, the second page
		// still brings the total to two, and callers then treat the lookup as not found.
		if (queryItems!=null && (queryItems.get(VolumeQueryType.UUID) != null || queryItems.get(VolumeQueryType.INSTANCEUUID) != null)) {
			maxRecords = 1;
		}
		mapObject.put("max-records", String.valueOf(maxRecords));
		
		int i=0;
		while (!done) {
			if (tag != null)
				mapObject.put("tag", tag);
			NetappXMLResultSet resultSet = session.queryForXMLResult("volume-get-iter", mapObject);
			if (resultSet != null) {
				lastTag=tag;
				tag = resultSet.getValueAsString("next-tag");
				List<NetappXMLResultSet> resultList = resultSet.getChildren("attributes-list");
				logger.info(" The size of result added in iteration "+i+" is : "+(resultList != null ? resultList.size() : 0));
				i++;
				if (resultList != null) {
					for (NetappXMLResultSet xmlResultObj : resultList) {
						NetappXMLResultSet id_attr = xmlResultObj.getObject("volume-id-attributes");
						
					}
					xList.addAll(resultList);
				}
			} else {
				tag = null;
			}
			// Stops on a missing next-tag; it also stops when the first page has no records even
			// though a next-tag came back, since lastTag is still null at that point.
			if (tag == null) {
				break;
			} else if (resultSet.getValueAsInt("num-records").intValue() < 1 && lastTag==null) {
				done = true;
			}
		}

		logger.info("Total number of volumes returned from the get volume cluster api ::::::: "+xList.size());
		return xList;
	}

	/**
	 * Returns the volume's options as a name-to-value map from volume-options-list-info; a missing
	 * reply or options list gives an empty map, and a repeated option name keeps the last value.
	 */
	private Map<String,String> getVolumeOptions(String name) {
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("volume", name);
		Map<String,String> options = new HashMap<String,String>();
		NetappXMLResultSet resultSet = session.queryForXMLResult("volume-options-list-info", mapObject);
		if (resultSet != null) {
			@SuppressWarnings("unchecked")
			List<NetappXMLResultSet> children = resultSet.getChildren("options");
			if (children != null) {
				for (NetappXMLResultSet xmlResultObj : children) {
					options.put(xmlResultObj.getValueAsString("name"), xmlResultObj.getValueAsString("value"));
				}
			}
		}
		return options;			
	}

	/**
	 * Fills the language fields of attr from volume-get-language; with no reply attr is left
	 * unchanged.
	 */
	private void getLanguageCode(String volName, NetappVolume.LanguageAttr attr) {
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("volume", volName);
		
		NetappXMLResultSet resultSet = session.queryForXMLResult("volume-get-language", mapObject);
		if (resultSet != null) {
			attr.setLanguage(resultSet.getValueAsString("language"));
			attr.setLanguageCode(resultSet.getValueAsString("language-code"));
			attr.setNfsCharacterSet( resultSet.getValueAsString("nfs-character-set"));
			attr.setOemCharacterSet(resultSet.getValueAsString("oem-character-set"));
		}
	}
	
	/**
	 * Builds 7-mode language information with two requests: the options list for convert_ucode and
	 * create_ucode, then the language code. Unicode counts as supported only when the code
	 * contains UTF-8, compared case-sensitively, and both options read on in any case; code
	 * en_US.UTF-8 with convert_ucode on and create_ucode off gives false. The full options map is
	 * also stored on the volume.
	 */
	private void getLanguageInfo(NetappVolume naStorageVolume) {

		Map<String,String> options = getVolumeOptions(naStorageVolume.getName());
		String convertUcode = options.get("convert_ucode");
		String createUcode = options.get("create_ucode");
		
		NetappVolume.LanguageAttr xA = new NetappVolume.LanguageAttr();
		if (convertUcode != null && convertUcode.equalsIgnoreCase("on")) {
			xA.setIsConvertUcodeEnabled(true);
		} else {
			xA.setIsConvertUcodeEnabled(false);
		}
		if (createUcode != null && createUcode.equalsIgnoreCase("on")) {
			xA.setIsCreateUcodeEnabled(true);
		} else {
			xA.setIsCreateUcodeEnabled(false);
		}
		getLanguageCode(naStorageVolume.getName(), xA);
		
		naStorageVolume.setUnicodeSupported(false);
		if (xA.getLanguageCode() != null
				&& xA.getLanguageCode().contains("UTF-8")
				&& "on".equalsIgnoreCase(convertUcode)
				&& "on".equalsIgnoreCase(createUcode)) {
					naStorageVolume.setUnicodeSupported(true);
		}
		
		naStorageVolume.setLanguageAttr(xA);
		naStorageVolume.setOptions(options);
	}
			
	/**
	 * Maps one 7-mode volume-list-info record to a NetappVolume, with the uuid as primary key. For
	 * an online volume, either flag adds language and options lookups, and extInfo also fetches
	 * snapshot and SnapVault schedules, so each flag costs extra requests per volume.
	 */
	private NetappVolume getNaStorageVolume(NetappXMLResultSet resultSet, boolean intMedInfo, boolean extInfo) {
		if (resultSet == null)
			return null;
			
		// non-cluster volume
		NetappVolume v = new NetappVolume(resultSet.getValueAsString("name"), session.getHostName());
		v.setUuid(resultSet.getValueAsString("uuid"));
		v.setPrimaryKey(v.getUuid());
		v.setHost(session.getHostName());
		v.setVolumeType(resultSet.getValueAsString("type"));  // 卷类型
		v.setState(resultSet.getValueAsString("state"));  // 卷状态
		v.setMirrorStatus(resultSet.getValueAsString("mirror-status"));  // 镜像状态
		v.setAggr(resultSet.getValueAsString("containing-aggregate"));  // 所在聚合的名字
		v.setDiskCount(resultSet.getValueAsInt("disk-count"));
		v.setSizeTotal(resultSet.getValueAsLong("size-total"));  // 大小总计
		v.setSizeUsed(resultSet.getValueAsLong("size-used"));  //使用的大小
		v.setSizeAvail(resultSet.getValueAsLong("size-available"));  //可用的大小
		v.setPctUsed(resultSet.getValueAsInt("percentage-used"));  // 使用率
		v.setOwningVfiler(resultSet.getValueAsString("owning-vfiler"));  // 所属的vfiler名称
			
		// Processing for the Snapshot-blocks-reserved field
		Long str = resultSet.getValueAsLong("snapshot-blocks-reserved");  // 保留快照的块数
		// snapshot-blocks-reserved is multiplied by 1024 before it is stored as the total reserve,
		// so 2048 reserved blocks give 2097152; the value stays unset when the field is absent.
		if (str != null) {
			str = str * 1024L;
			v.setTotalReserve(str);  // 总保留大小
		}
			
		NetappVolume.InodeAttr xA = new NetappVolume.InodeAttr();
		xA.setBlockType(resultSet.getValueAsString("block-type"));  // 块类型
		xA.setFilesPrivateUsed(resultSet.getValueAsDouble("files-private-used"));  
		xA.setFilesTotal(resultSet.getValueAsDouble("files-total"));
		xA.setFilesUsed(resultSet.getValueAsDouble("files-used"));
		xA.setInodefilePrivateCapacity(resultSet.getValueAsDouble("inodefile-private-capacity"));
		xA.setInodefilePublicCapacity(resultSet.getValueAsDouble("inodefile-public-capacity"));
		v.setInodeAttr(xA);
			
		NetappXMLResultSet sis = resultSet.getObject("sis");  // SIS卷信息
		if (sis != null) {
			NetappXMLResultSet sisinfo = sis.getObject("sis-info");
			if (sisinfo != null) {
				v.setDedupeState(sisinfo.getValueAsString("state"));
				v.setDedupePercentSaved(sisinfo.getValueAsLong("percentage-saved"));
				v.setDedupeSizeSaved(sisinfo.getValueAsLong("size-saved"));
				v.setDedupeSizeShared(sisinfo.getValueAsLong("size-shared"));
			}
		}
		
		String raidStatus = resultSet.getValueAsString("raid-status");
		v.setRaidStatus(raidStatus);  // 磁盘RAID的状态
		// read-only is found by substring match anywhere in raid-status; otherwise the read-only
		// flag is left at its default.
		if (raidStatus != null && raidStatus.contains("read-only")) {
			v.setReadOnly(true); //  卷是只读的
		}
			
		v.setSnapshotPercentReserved(resultSet.getValueAsInt("snapshot-percent-reserved"));  // 保留快照所需的百分比
		v.setReserveRequired(resultSet.getValueAsDouble("reserve-required"));
		v.setReserve(resultSet.getValueAsDouble("reserve"));
		v.setReserveUsed(resultSet.getValueAsDouble("reserve-used"));
		v.setReserveUsedActual(resultSet.getValueAsDouble("reserve-used-actual"));
			
		v.setQuotaInit(resultSet.getValueAsInt("quota-init"));  // 初始配额状态
		v.setIsSnaplock(resultSet.getValueAsBoolean("is-snaplock"));  // 卷是否为 SnapLock 卷
		v.setInodefilePublicCapacity(resultSet.getValueAsDouble("inodefile-public-capacity"));
		v.setInodefilePrivateCapacity(resultSet.getValueAsDouble("inodefile-private-capacity"));
		NetappXMLResultSet rs = resultSet.getObject("compression-info");
		if (rs != null) {
			v.setIsCompressionEnabled(rs.getValueAsBoolean("is-compression-enabled"));  // 卷是否启用压缩
			v.setCompressedData(rs.getValueAsLong("compressed-data"));  //压缩数据的字节量
			v.setCompressionSavedPercentage(rs.getValueAsInt("compression-saved-percentage"));  // 压缩节省的数据的百分比
		}
		
		v.setSpaceReserve(resultSet.getValueAsString("space-reserve"));  // 空间预留
		v.setSpaceReserveEnabled(resultSet.getValueAsBoolean("space-reserve-enabled"));
		v.setRaidSize(resultSet.getValueAsInt("raid-size"));  // RAID组的大小
		v.setChecksumStyle(resultSet.getValueAsString("checksum-style"));  // 块校验样式
		v.setIsChecksumEnabled(resultSet.getValueAsBoolean("is-checksum-enabled"));  // 校验和启用标志
		v.setIsInconsistent(resultSet.getValueAsBoolean("is-inconsistent"));  // 卷的文件系统不一致标志
		v.setIsUnrecoverable(resultSet.getValueAsBoolean("is-unrecoverable"));  // 卷的文件系统无法恢复标志
		v.setIsInvalid(resultSet.getValueAsBoolean("is-invalid"));
		v.setIsInSnapmirrorJumpahead(resultSet.getValueAsBoolean("is-in-snapmirror-jumpahead"));
		v.setPlexCount(resultSet.getValueAsInt("plex-count"));
		@SuppressWarnings("unchecked")
		List<NetappXMLResultSet> rss = resultSet.getChildren("plexes");
		// One plex info per plexes entry, in reply order; a volume without plexes gets no plex
		// array.
		if (rss != null && !rss.isEmpty()) {
			NetappVolume.NetappVolumePlexInfo[] ps = new NetappVolume.NetappVolumePlexInfo[rss.size()];
			int i = 0;
			for (NetappXMLResultSet r : rss) {
				NetappVolume.NetappVolumePlexInfo p = new NetappVolume.NetappVolumePlexInfo();
				p.setName(r.getValueAsString("name"));
				p.setIsOnline(r.getValueAsBoolean("is-online"));
				p.setIsResyncing(r.getValueAsBoolean("is-resyncing"));
				ps[i++] = p;
			}
			v.setPlexs(ps);
		}
		
		@SuppressWarnings("unchecked")
		List<NetappXMLResultSet> cloneChildren = resultSet.getChildren("clone-children");
		@SuppressWarnings("unchecked")
		List<NetappXMLResultSet> cloneParent = resultSet.getChildren("clone-parent");
		// A clone object is attached only when the volume has clone children or a clone parent;
		// the child count is the number of clone-children entries.
		if ((cloneChildren != null && !cloneChildren.isEmpty()) || (cloneParent != null && !cloneParent.isEmpty())) {
			NetappVolume.VolumeClone volumeClone = new NetappVolume.VolumeClone();
			if (cloneChildren != null && !cloneChildren.isEmpty()) {
				volumeClone.setCloneChildCount(cloneChildren.size());
			}
			if (cloneParent != null && !cloneParent.isEmpty()) {
				for (NetappXMLResultSet r : cloneParent) {  // 只取第一个
					volumeClone.setParentName(r.getValueAsString("parent-volume-name"));
					volumeClone.setParentSnapshotName(r.getValueAsString("parent-snapshot-name"));
					break;
				}
			}
			v.setVolumeClone(volumeClone);
		}
		
		// Language and extended info are gathered only if volume is online
		if (v.getState() != null && v.getState().equals("online")) {
			// Both flags are skipped for volumes that are not online, so those are returned
			// without language, options or schedule data.
			if (intMedInfo || extInfo) {
				getLanguageInfo(v);
			}
			if (extInfo) {
				// Set snapshot info
				NetappProvCtx ctx = new NetappProvCtx(session);
				ctx.setVolume(v.getName());
				NetappSnapshots snapshots = new NetappSnapshots(ctx, v.getPrimaryKey());
				v.setSnapshotSchedule(snapshots.getSnapshotSchedule());
				
				// Set snapvault schedules
				NetappSnapvaults snapvaults = new NetappSnapvaults(ctx);
				// The license flag is checked first, so after one failed check every later volume
				// skips both the license request and the schedule fetch for the lifetime of this
				// instance.
				if (svOntapPriLicense && snapvaults.isSnapvaultPrimaryLicensed()) {
					v.setSnapvaultPrimarySchedule(snapvaults.getSnapvaultPrimarySchedule());
				} else {
					svOntapPriLicense = false; // license not available
				}
				if (svOntapSecLicense && snapvaults.isSnapvaultSecondaryLicensed()) {
					v.setSnapvaultSecondarySchedule(snapvaults.getSnapvaultSecondarySchedule());
				} else {
					svOntapSecLicense = false; // license not available
				}
			}
		}
		
		// Instance UUID falls back to the uuid here because this mapping sets none from the 7-mode
		// record.
		if (v.getInstanceUuid() == null) {
			v.setInstanceUuid(v.getUuid());
		}
				
		return v;
	}

	/**
	 * Maps one volume-get-iter record to a NetappVolume, returning null when the record has no
	 * volume-id-attributes; callers drop such records or report not found. Each attribute group is
	 * copied only when present, so which sub-objects are set depends on the desired attributes
	 * that were requested. The primary key is the instance UUID when present, else the UUID.
	 */
	private NetappVolume getNaClusterStorageVolume(NetappXMLResultSet resultSet) {
		if (resultSet == null)
			return null;

		NetappXMLResultSet id_attr = resultSet.getObject("volume-id-attributes");
		if (id_attr == null)
			return null;

		NetappXMLResultSet antivirus_attr = resultSet.getObject("volume-antivirus-attributes");
		NetappXMLResultSet autosize_attr = resultSet.getObject("volume-autosize-attributes");
		NetappXMLResultSet directory_attr = resultSet.getObject("volume-directory-attributes");
		NetappXMLResultSet export_attr = resultSet.getObject("volume-export-attributes");
		NetappXMLResultSet hybrid_cache_attr = resultSet.getObject("volume-hybrid-cache-attributes");
		NetappXMLResultSet inode_attr = resultSet.getObject("volume-inode-attributes");
		NetappXMLResultSet language_attr = resultSet.getObject("volume-language-attributes");
		NetappXMLResultSet mirror_attr = resultSet.getObject("volume-mirror-attributes");
		NetappXMLResultSet performance_attr = resultSet.getObject("volume-performance-attributes");
		NetappXMLResultSet security_attr = resultSet.getObject("volume-security-attributes");
		NetappXMLResultSet sis_attr = resultSet.getObject("volume-sis-attributes");
		NetappXMLResultSet snapshot_attr = resultSet.getObject("volume-snapshot-attributes");
		NetappXMLResultSet snapshot_autodelete_attr = resultSet.getObject("volume-snapshot-autodelete-attributes");
		NetappXMLResultSet space_attr = resultSet.getObject("volume-space-attributes");
		NetappXMLResultSet state_attr = resultSet.getObject("volume-state-attributes");
		NetappXMLResultSet transition_attr = resultSet.getObject("volume-transition-attributes");
		NetappXMLResultSet infinitevol_attr = resultSet.getObject("volume-infinitevol-attributes");
		NetappXMLResultSet volumeclone_attr = resultSet.getObject("volume-clone-attributes");
		
		
		NetappVolume v = new NetappVolume(id_attr.getValueAsString("name"), session.getHostName());
		
		v.setUuid(id_attr.getValueAsString("uuid"));
		v.setInstanceUuid(id_attr.getValueAsString("instance-uuid"));
		v.setPrimaryKey(v.getInstanceUuid()!=null ? v.getInstanceUuid() : v.getUuid());
		
		v.setHost(session.getHostName());
		v.setVolumeType(id_attr.getValueAsString("style"));
		v.setAggr(id_attr.getValueAsString("containing-aggregate-name")); //volume-id-attributes
		v.setVserver(id_attr.getValueAsString("owning-vserver-name")); //volume-id-attributes
		v.setContainingAggregateUuid(id_attr.getValueAsString("containing-aggregate-uuid"));
		v.setVolumeCreationTime(id_attr.getValueAsInt("creation-time"));
		
		v.setDsid(id_attr.getValueAsDouble("dsid"));
		v.setFsid(id_attr.getValueAsString("fsid"));
		v.setJunctionPath(id_attr.getValueAsString("junction-path")); //volume-id-attributes
		v.setMsid(id_attr.getValueAsDouble("msid"));
		v.setNameOrdinal(id_attr.getValueAsString("name-ordinal"));
		v.setVserverUuid(id_attr.getValueAsString("owning-vserver-uuid")); //volume-id-attributes
		v.setProvenanceUuid(id_attr.getValueAsString("provenance-uuid"));
		v.setIoType(id_attr.getValueAsString("type"));
		v.setStyleExtended(id_attr.getValueAsString("style-extended")); //volume-id-attributes
		
		// antivirus_attr
		if (antivirus_attr != null) {
			NetappVolume.AntivirusAttr xA = new NetappVolume.AntivirusAttr();
			xA.setOnAccessPolicy(antivirus_attr.getValueAsString("on-access-policy"));
			v.setAntivirusAttr(xA);
		}
		
		// autosize_attr
		if (autosize_attr != null) {
			NetappVolume.AutosizeAttr xA = new NetappVolume.AutosizeAttr();
			xA.setGrowThresholdPercent(autosize_attr.getValueAsInt("grow-threshold-percent"));
			xA.setIncrementSize(autosize_attr.getValueAsLong("increment-size"));
			xA.setIsEnabled(autosize_attr.getValueAsBoolean("is-enabled"));
			xA.setMaximumSize(autosize_attr.getValueAsLong("maximum-size"));
			xA.setMinimumSize(autosize_attr.getValueAsLong("minimum-size"));
			xA.setMode(autosize_attr.getValueAsString("mode"));
			xA.setShrinkThresholdPercent(autosize_attr.getValueAsInt("shrink-threshold-percent"));
			v.setAutosizeAttr(xA);
		}
		
		// directory_attr
		if (directory_attr != null) {
			NetappVolume.DirectoryAttr xA = new NetappVolume.DirectoryAttr();
			xA.setI2pEnabled(directory_attr.getValueAsBoolean("i2p-enabled"));
			xA.setMaxDirSize(directory_attr.getValueAsLong("max-dir-size"));
			xA.setRootDirGen(directory_attr.getValueAsString("root-dir-gen"));
			v.setDirectoryAttr(xA);
		}		
		
		// export_attr
		if (export_attr != null) {
			NetappVolume.ExportAttr xA = new NetappVolume.ExportAttr();
			xA.setPolicy(export_attr.getValueAsString("policy"));
			v.setExportAttr(xA);
		}		
		
		// hybrid_cache_attr
		if (hybrid_cache_attr != null) {
			NetappVolume.HybridCacheAttr xA = new NetappVolume.HybridCacheAttr();
			xA.setEligibility(hybrid_cache_attr.getValueAsString("eligibility"));
			v.setHybridCacheAttr(xA);
		}		
				
		// inode_attr
		if (inode_attr != null) {
			NetappVolume.InodeAttr xA = new NetappVolume.InodeAttr();
			xA.setBlockType(inode_attr.getValueAsString("block-type"));
			xA.setFilesPrivateUsed(inode_attr.getValueAsDouble("files-private-used"));
			xA.setFilesTotal(inode_attr.getValueAsDouble("files-total"));
			xA.setFilesUsed(inode_attr.getValueAsDouble("files-used"));
			xA.setInodefilePrivateCapacity(inode_attr.getValueAsDouble("inodefile-private-capacity"));
			xA.setInodefilePublicCapacity(inode_attr.getValueAsDouble("inodefile-public-capacity"));
			v.setInodeAttr(xA);
		}
		
		// language_attr
		if (language_attr != null) {
			NetappVolume.LanguageAttr xA = new NetappVolume.LanguageAttr();
			
			boolean convertUcode = language_attr.getValueAsBoolean("is-convert-ucode-enabled");
			boolean createUcode = language_attr.getValueAsBoolean("is-create-ucode-enabled");
			
			xA.setIsConvertUcodeEnabled(convertUcode);
			xA.setIsCreateUcodeEnabled(createUcode);
			xA.setLanguage(language_attr.getValueAsString("language"));
			xA.setLanguageCode(language_attr.getValueAsString("language-code"));
			xA.setNfsCharacterSet(language_attr.getValueAsString("nfs-character-set"));
			xA.setOemCharacterSet(language_attr.getValueAsString("oem-character-set"));
			v.setLanguageAttr(xA);
			
			// Unicode support here requires utf_8 in the language code, compared case-sensitively,
			// and both ucode flags true; language code en_us.utf_8 with both flags true gives
			// true, and with either flag false gives false.
			v.setUnicodeSupported(false);
			if (xA.getLanguageCode() != null
					&& xA.getLanguageCode().contains("utf_8")
					&& convertUcode && createUcode) {
						v.setUnicodeSupported(true);
			}
		}
		
		// mirror_attr
		if (mirror_attr != null) {
			NetappVolume.MirrorAttr xA = new NetappVolume.MirrorAttr();
			xA.setIsDataProtectionMirror(mirror_attr.getValueAsBoolean("is-data-protection-mirror"));
			xA.setIsLoadSharingMirror(mirror_attr.getValueAsBoolean("is-load-sharing-mirror"));
			xA.setIsMoveMirror(mirror_attr.getValueAsBoolean("is-move-mirror"));
			xA.setIsReplicaVolume(mirror_attr.getValueAsBoolean("is-replica-volume"));
			xA.setMirrorTransferInProgress(mirror_attr.getValueAsBoolean("mirror-transfer-in-progress"));
			xA.setRedirectSnapshotId(mirror_attr.getValueAsInt("redirect-snapshot-id"));
			v.setMirrorAttr(xA);
		}
		
		// performance_attr
		if (performance_attr != null) {
			NetappVolume.PerformanceAttr xA = new NetappVolume.PerformanceAttr();
			xA.setExtentEnabled(performance_attr.getValueAsString("extent-enabled"));
			xA.setFcDelegsEnabled(performance_attr.getValueAsBoolean("fc-delegs-enabled"));
			xA.setIsAtimeUpdateEnabled(performance_attr.getValueAsBoolean("is-atime-update-enabled"));
			xA.setMaxWriteAllocBlocks(performance_attr.getValueAsInt("max-write-alloc-blocks"));
			xA.setMinimalReadAhead(performance_attr.getValueAsBoolean("minimal-read-ahead"));
			xA.setReadRealloc(performance_attr.getValueAsString("read-realloc"));
			v.setPerformanceAttr(xA);
		}
		
		// security_attr
		if (security_attr != null) {
			NetappVolume.SecurityAttr xA = new NetappVolume.SecurityAttr();
			xA.setStyle(security_attr.getValueAsString("style"));
			// security_attr is reused for the nested unix group, from which group id, permissions
			// and user id are read; the style was taken from the outer group before this
			// reassignment.
			security_attr = security_attr.getObject("volume-security-unix-attributes");
			if (security_attr != null) {
				xA.setGroupId(security_attr.getValueAsLong("group-id"));
				xA.setPermissions(security_attr.getValueAsString("permissions"));
				xA.setUserId(security_attr.getValueAsLong("user-id"));
			}
			v.setSecurityAttr(xA);
		}
		
		// sis_attr
		if (sis_attr != null) {
			// Dedupe state is derived as enabled or disabled from is-sis-volume and left unset
			// when that flag is absent; the top-level dedupe counters repeat values also kept in
			// SisAttr.
			if (sis_attr.getValueAsBoolean("is-sis-volume")!= null) {
				v.setDedupeState( sis_attr.getValueAsBoolean("is-sis-volume")? 
					"enabled":"disabled");
			}
			v.setDedupePercentSaved(sis_attr.getValueAsLong("percentage-deduplication-space-saved"));
			v.setDedupeSizeSaved(sis_attr.getValueAsLong("deduplication-space-saved"));
			v.setDedupeSizeShared(sis_attr.getValueAsLong("deduplication-space-shared"));
			
			NetappVolume.SisAttr xA = new NetappVolume.SisAttr();
			xA.setCompressionSpaceSaved(sis_attr.getValueAsLong("compression-space-saved"));
			xA.setDeduplicationSpaceSaved(sis_attr.getValueAsLong("deduplication-space-saved"));
			xA.setDeduplicationSpaceShared(sis_attr.getValueAsLong("deduplication-space-shared"));
			xA.setIsSisLoggingEnabled(sis_attr.getValueAsBoolean("is-sis-logging-enabled"));
			xA.setIsSisVolume(sis_attr.getValueAsBoolean("is-sis-volume"));
			xA.setPercentageCompressionSpaceSaved(sis_attr.getValueAsInt("percentage-compression-space-saved"));
			xA.setPercentageDeduplicationSpaceSaved(sis_attr.getValueAsInt("percentage-deduplication-space-saved"));
			xA.setPercentageTotalSpaceSaved(sis_attr.getValueAsInt("percentage-total-space-saved"));
			xA.setTotalSpaceSaved(sis_attr.getValueAsLong("total-space-saved"));
			v.setSisAttr(xA);
		}
		
		// snapshot_attr
		if (snapshot_attr != null) {
			NetappVolume.SnapshotAttr xA = new NetappVolume.SnapshotAttr();
			xA.setAutoSnapshotsEnabled(snapshot_attr.getValueAsBoolean("auto-snapshots-enabled"));
			xA.setSnapdirAccessEnabled(snapshot_attr.getValueAsBoolean("snapdir-access-enabled"));
			xA.setSnapshotCloneDependencyEnabled(snapshot_attr.getValueAsBoolean("snapshot-clone-dependency-enabled"));
			xA.setSnapshotCount(snapshot_attr.getValueAsInt("snapshot-count"));
			xA.setSnapshotPolicy(snapshot_attr.getValueAsString("snapshot-policy"));
			v.setSnapshotAttr(xA);
		}
		
		if (snapshot_autodelete_attr != null) {
			 NetappVolume.SnapshotAutodeleteAttr xA = new NetappVolume.SnapshotAutodeleteAttr();
			 xA.setCommitment(snapshot_autodelete_attr.getValueAsString("commitment"));
			 xA.setDeferDelete(snapshot_autodelete_attr.getValueAsString("defer-delete"));
			 xA.setDeleteOrder(snapshot_autodelete_attr.getValueAsString("delete-order"));
			 xA.setDestroyList(snapshot_autodelete_attr.getValueAsString("destroy-list"));
			 xA.setIsAutodeleteEnabled(snapshot_autodelete_attr.getValueAsBoolean("is-autodelete-enabled"));
			 xA.setPrefix(snapshot_autodelete_attr.getValueAsString("prefix"));
			 xA.setTargetFreeSpace(snapshot_autodelete_attr.getValueAsInt("target-free-space"));
			 xA.setTrigger(snapshot_autodelete_attr.getValueAsString("trigger"));
			 v.setSnapshotAutodeleteAttr(xA);
		}
		
		// space_attr
		if (space_attr != null) {
			// The headline size fields on the volume duplicate those in SpaceAttr; the total
			// reserve is snapshot-reserve-size taken directly, without the 1024 scaling used on
			// 7-mode.
			v.setSizeTotal(space_attr.getValueAsLong("size-total"));
			v.setSizeUsed(space_attr.getValueAsLong("size-used"));
			v.setSizeAvail(space_attr.getValueAsLong("size-available"));
			v.setPctUsed(space_attr.getValueAsInt("percentage-size-used"));
			
			v.setTotalReserve(space_attr.getValueAsLong("snapshot-reserve-size"));
			
			NetappVolume.SpaceAttr xA = new NetappVolume.SpaceAttr();
			xA.setFilesystemSize(space_attr.getValueAsLong("filesystem-size"));
			xA.setIsFilesysSizeFixed(space_attr.getValueAsBoolean("is-filesys-size-fixed"));
			xA.setIsSpaceGuaranteeEnabled(space_attr.getValueAsBoolean("is-space-guarantee-enabled"));
			xA.setOverwriteReserve(space_attr.getValueAsLong("overwrite-reserve"));
			xA.setOverwriteReserveRequired(space_attr.getValueAsLong("overwrite-reserve-required"));
			xA.setOverwriteReserveUsed(space_attr.getValueAsLong("overwrite-reserve-used"));
			xA.setOverwriteReserveUsedActual(space_attr.getValueAsLong("overwrite-reserve-used-actual"));
			xA.setPercentageFractionalReserve(space_attr.getValueAsInt("percentage-fractional-reserve"));
			xA.setPercentageSizeUsed(space_attr.getValueAsInt("percentage-size-used"));
			xA.setPercentageSnapshotReserve(space_attr.getValueAsInt("percentage-snapshot-reserve"));
			xA.setPercentageSnapshotReserveUsed(space_attr.getValueAsLong("percentage-snapshot-reserve-used"));
			xA.setSize(space_attr.getValueAsLong("size"));
			xA.setSizeAvailable(space_attr.getValueAsLong("size-available"));
			xA.setSizeAvailableForSnapshots(space_attr.getValueAsLong("size-available-for-snapshots"));
			xA.setSizeTotal(space_attr.getValueAsLong("size-total"));
			xA.setSizeUsed(space_attr.getValueAsLong("size-used"));
			xA.setSizeUsedBySnapshots(space_attr.getValueAsLong("size-used-by-snapshots"));
			xA.setSnapshotReserveSize(space_attr.getValueAsLong("snapshot-reserve-size"));
			xA.setSpaceFullThresholdPercent(space_attr.getValueAsInt("space-full-threshold-percent"));
			xA.setSpaceGuarantee(space_attr.getValueAsString("space-guarantee"));
			xA.setSpaceMgmtOptionTryFirst(space_attr.getValueAsString("space-mgmt-option-try-first"));
			xA.setSpaceNearlyFullThresholdPercent(space_attr.getValueAsInt("space-nearly-full-threshold-percent"));
			v.setSpaceAttr(xA);			
		}
		
		// state_attr
		if (state_attr != null) {
			// The state string is stored twice, on the volume itself and inside StateAttr.
			v.setState(state_attr.getValueAsString("state"));
			
			NetappVolume.StateAttr xA = new NetappVolume.StateAttr();
			xA.setBecomeNodeRootAfterReboot(state_attr.getValueAsBoolean("become-node-root-after-reboot"));
			xA.setIgnoreInconsistent(state_attr.getValueAsBoolean("ignore-inconsistent"));
			xA.setInNvfailedState(state_attr.getValueAsBoolean("in-nvfailed-state"));
			xA.setIsClusterVolume(state_attr.getValueAsBoolean("is-cluster-volume"));
			xA.setIsConstituent(state_attr.getValueAsBoolean("is-constituent"));
			xA.setIsInconsistent(state_attr.getValueAsBoolean("is-inconsistent"));
			xA.setIsInvalid(state_attr.getValueAsBoolean("is-invalid"));
			xA.setIsMoving(state_attr.getValueAsBoolean("is-moving"));
			xA.setIsNodeRoot(state_attr.getValueAsBoolean("is-node-root"));
			xA.setIsJunctionActive(state_attr.getValueAsBoolean("is-junction-active"));
			xA.setIsNvfailEnabled(state_attr.getValueAsBoolean("is-nvfail-enabled"));
			xA.setIsQuiescedInMemory(state_attr.getValueAsBoolean("is-quiesced-in-memory"));
			xA.setIsQuiescedOnDisk(state_attr.getValueAsBoolean("is-quiesced-on-disk"));
			xA.setIsUnrecoverable(state_attr.getValueAsBoolean("is-unrecoverable"));
			xA.setIsVolumeInCutover(state_attr.getValueAsBoolean("is-volume-in-cutover"));
			xA.setIsVserverRoot(state_attr.getValueAsBoolean("is-vserver-root"));
			xA.setIsFlexGroup(state_attr.getValueAsBoolean("is-flexgroup"));
			xA.setState(state_attr.getValueAsString("state"));
			v.setStateAttr(xA);
		}
		
		// transition_attr
		if (transition_attr != null) {
			NetappVolume.TransitionAttr xA = new NetappVolume.TransitionAttr();
			xA.setIsCopiedForTransition(transition_attr.getValueAsBoolean("is-copied-for-transition"));
			xA.setIsTransitioned(transition_attr.getValueAsBoolean("is-transitioned"));
			xA.setTransitionBehavior(transition_attr.getValueAsString("transition-behavior"));
			v.setTransitionAttr(xA);
		}
		
		// infinitevol_attr
		if (infinitevol_attr != null) {
			NetappVolume.InfinitevolAattr xA = new NetappVolume.InfinitevolAattr();
			xA.setEnableSnapdiff(infinitevol_attr.getValueAsBoolean("enable-snapdiff"));
			xA.setIsManagedByService(infinitevol_attr.getValueAsBoolean("is-managed-by-service"));
			xA.setConstituentRole(infinitevol_attr.getValueAsString("constituent-role"));
			xA.setIsManagedByService(infinitevol_attr.getValueAsBoolean("is-managed-by-service"));
			xA.setMaxDataConstituentSize(infinitevol_attr.getValueAsLong("max-data-constituent-size"));
			xA.setMaxNamespaceConstituentSize(infinitevol_attr.getValueAsString("max-namespace-constituent-size"));
			xA.setStorageService(infinitevol_attr.getValueAsString("storage-service"));
			v.setInfinitevolAattr(xA);
		}
		
		// volume_clone_attr
		if (volumeclone_attr != null) {
			// Clone data comes from volume-clone-attributes: the child count directly, and parent
			// volume and snapshot names from the nested parent group when it is present.
			NetappVolume.VolumeClone volumeClone = new NetappVolume.VolumeClone();
			volumeClone.setCloneChildCount(volumeclone_attr.getValueAsInt("clone-child-count"));
			NetappXMLResultSet volumecloneparent_attr = volumeclone_attr.getObject("volume-clone-parent-attributes");
			if (volumecloneparent_attr != null) {
				volumeClone.setParentName(volumecloneparent_attr.getValueAsString("name"));
				volumeClone.setParentSnapshotName(volumecloneparent_attr.getValueAsString("snapshot-name"));
			}
			v.setVolumeClone(volumeClone);
		}
		
		return v;
	}

	/**
	 * Returns the root volume name from volume-get-root-name, or an empty string when there is no
	 * reply.
	 */
	public String getVolumeGetRootName() {
		NetappXMLResultSet rs = session
				.queryForXMLResultAndLogAsInfo("volume-get-root-name", null);
		if (rs != null) {
			return rs.getValueAsString("volume");
		}

		return "";
	}
}
