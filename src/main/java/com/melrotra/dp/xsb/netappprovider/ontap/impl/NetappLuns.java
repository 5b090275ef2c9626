/*
 * Wraps LUN operations on a storage system behind one session: listing, lookup, creation,
 * modification, cloning, deletion, mapping to initiator groups, and online or offline changes. The
 * constructor copies filter values from the context: name, volume, vserver, clone destination and
 * snapshot name. Those fields then scope every later query and path built on the same instance.
 * Listing runs getLuns, then getNetappLuns, which reads either the paged cluster iterator or the
 * single lun-list-info call, and turns each record into a NetappLun. Write operations each fill a
 * parameter map and send one named API request through the session. Several methods rewrite the
 * volume field in place to its "/vol/..." form, so later calls on the same instance see the
 * prefixed value.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappQueryException;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunModify;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves one context, and its filter fields can change between calls, so sharing an
 * instance means sharing that state.
 */
public class NetappLuns {
	
final private static Logger logger = LoggerFactory.getLogger(NetappLuns.class);

/**
 * Length of the "/vol/" prefix; substring(5) drops it, and path parsing starts its slash search
 * there.
 */
private static final int VOLUME_SLASH_INDEX = 5;

private NetappSessionImpl session = null;
private boolean isCluster;
private NetappProvCtx ctx;
private boolean isExtendedInfo;
/**
 * Filters from the context; name is overwritten by getLun, and volume may gain a "/vol/" prefix
 * after the first path-building call.
 */
private String name;		
private String volume;
private String destinationLocation;
private String snapShotName;
private String vserver;

/**
 * Volume name to volume state, loaded by getLuns only when extended info is requested; left null
 * otherwise, which turns off the offline-volume orphan check.
 */
private Map<String, String> volStates;


public NetappLuns(NetappProvCtx ctx) {
	this.ctx = ctx;
	// The cast requires the context to hold a NetappSessionImpl; any other session type throws
	// ClassCastException here.
	this.session = (NetappSessionImpl)ctx.getSession();
	this.isCluster = session.isCluster();
	this.isExtendedInfo = ctx.isExtendedInfo();
	this.name = ctx.getName();
	this.volume = ctx.getVolume();
	this.destinationLocation = ctx.getDestinationLocation();
	this.snapShotName = ctx.getSnapShotName();
	this.vserver = ctx.getVserver();
}

/**
 * Returns the LUNs seen by the default context plus those of every non-system vfiler, each reached
 * by tunneling the session to it in turn.
 */
public NetappLun[] getLuns () {

	// States must be loaded before any conversion, because getNaStorageLun reads volStates while
	// building each LUN.
	if (isExtendedInfo) volStates = getVolumeStates();
	
	// First pass runs without tunneling, so these LUNs carry a null owning vfiler.
	List<NetappLun>luns = getNetappLuns(null);
	
	NetappVfiler [] vfs = (new NetappVhosts(ctx)).getVfilers();
	if ( vfs.length == 0 ) {
		return luns.toArray(new NetappLun[luns.size()]);
	}
	String SYSTEM_VFILER_NAME  = "vfiler0";
	try {
		for (NetappVfiler vf : vfs) {
			// A null vfiler name is treated as "vfiler0" and is therefore skipped below.
			String vfilerName =  vf.getName()== null? SYSTEM_VFILER_NAME: vf.getName().trim();
			// The system vfiler and blank names are skipped because the untunneled first pass
			// already covered them.
			if(!vfilerName.isEmpty() && !vfilerName.equals(SYSTEM_VFILER_NAME)) {
				// Tunneling redirects the following session requests, including the per-LUN
				// extended-info calls, to this vfiler.
				session.setVfilerTunneling(vfilerName);
				luns.addAll(getNetappLuns(vfilerName));
			}
		}
	} finally {
		// Runs even when a query throws, so the session is never left tunneled to the last vfiler.
		session.setVfilerTunneling(null);
	}
	return luns.toArray(new NetappLun[luns.size()]);

}

/**
 * Linear scan over a full getLuns listing; the first LUN whose primary key equals lunPK wins, and
 * no match throws NetappLunDoesNotExistException.
 */
public NetappLun getLunByPK(String lunPK) {
	NetappLun lun = null;
	for (NetappLun ig : getLuns()) {
		if ( ig.getPrimaryKey().equals(lunPK) ) {
			lun = ig;
			break;
		}
	}

	if (lun == null) {
		throw new NetappLunDoesNotExistException(lunPK);
	}

	return lun;
}

/**
 * Stores the name in the name field, which narrows the listing and stays in effect for later calls
 * on this instance. The name is only sent as a filter when the volume field is also set. Otherwise
 * the first LUN of the whole listing comes back.
 */
public NetappLun getLun (String name)  {
		this.name = name;
		
		NetappLun[] luns = getLuns();
		if (luns.length < 1) {
			throw new NetappLunDoesNotExistException(name);
		}
		return getLuns()[0];
}

public NetappLun createLun (NetappLunCreate createParams)  {
	Map<String, Object>mapObject = new HashMap<String, Object>();
	
	// The version check chooses between two request shapes for creation.
	boolean newVersion = session.checkOntapVersion(8, 3, 0);
	
	// A name is always required; before 8.3.0 a size is required, and from 8.3.0 either a size or
	// a foreign disk will do.
	if (createParams.getName()== null ||
		(!newVersion && createParams.getSize ()== null) ||
		(newVersion && createParams.getSize ()== null && createParams.getForeignDisk() == null )) {
		throw new NetappInvalidInputException();
	}
	 
	// The volume field must be set, or this throws NullPointerException. Example: volume "data"
	// and name "lun1" give "/vol/data/lun1"; volume "/vol/data" is used as it is.
	String path=(volume.startsWith("/") ? volume : "/vol/"+volume)+"/"+createParams.getName();
	mapObject.put("path",path);

	if (createParams.getSize () != null)
		mapObject.put("size",String.valueOf(createParams.getSize()));
	
	if (createParams.getLunClass() != null) 
		mapObject.put("class",createParams.getLunClass());
	
	if (createParams.getOstype() != null) 
		mapObject.put("ostype", createParams.getOstype());

	if (createParams.getPrefixSize() != null) 
		mapObject.put("prefix-size", String.valueOf(createParams.getPrefixSize()));

	if (createParams.getQosPolicyGroup() != null) 
		mapObject.put("qos-policy-group", createParams.getQosPolicyGroup());

	if (createParams.getSpaceReservationEnabled() != null) 
		mapObject.put("space-reservation-enabled", String.valueOf(createParams.getSpaceReservationEnabled()));

	// Comment, foreign disk and space allocation go in the create request only on the newer
	// version.
	if (newVersion) {
		if (createParams.getComment() != null) 
			mapObject.put("comment", createParams.getComment());
		if (createParams.getForeignDisk() != null) 
			mapObject.put("foreign-disk", createParams.getForeignDisk());
		if (createParams.getSpaceAllocationEnabled() != null)
			mapObject.put("space-allocation-enabled", String.valueOf(createParams.getSpaceAllocationEnabled()));
	}
	
	NetappXMLResultSet resultSet = session.queryForXMLResultwithThrow("lun-create-by-size", mapObject);
	
	// On older versions the comment is applied by a second request after the LUN exists.
	if (!newVersion) {
		if (createParams.getComment() != null) {
			mapObject.clear();
			mapObject.put("path", path); 
			mapObject.put("comment", createParams.getComment());
			resultSet = session.queryForXMLResultwithThrow("lun-set-comment", mapObject); 
		}
	}
	
	// Reads the new LUN back; this also sets the name field to the new name.
	return getLun(createParams.getName());
}

/**
 * Applies each requested change as its own request, so the steps are not atomic. Changes already
 * sent stay applied if a later step throws.
 */
public NetappLun modifyLun (String lunPK, NetappLunModify modifyParams)  {
	if (lunPK == null)
		throw new NetappInvalidInputException();

	NetappLun lun = getLunByPK(lunPK);
	
	// The rename runs first and stays within the same container path. The local object takes the
	// new name so every later step targets the renamed path.
	if (modifyParams.getName() != null && 
		!modifyParams.getName().equals(lun.getName())) {
			move (lun.getContainerPath()+"/"+lun.getName(),
					  lun.getContainerPath()+"/"+modifyParams.getName());
			lun.setName(modifyParams.getName());
	}
	
	String path = lun.getContainerPath()+"/"+lun.getName();
	
	// Resizes only when the size really changes; forceReduceSize is passed as the "force" flag.
	if (modifyParams.getSize() != null && !modifyParams.getSize().equals(lun.getSize()))   {
		resize (path, modifyParams.getSize(), modifyParams.getForceReduceSize());
	}
	if (modifyParams.getComment() != null )  {
		setComment (path, modifyParams.getComment());
	}
	if (modifyParams.getQosPolicyGroup() != null)  {
		setQosPolicyGroup (path, modifyParams.getQosPolicyGroup());
	}
	if (modifyParams.getSpaceAllocation() != null)  {
		setSpaceAllocation(path, modifyParams.getSpaceAllocation());
	}
	if (modifyParams.getSpaceReservationInfo() != null)  {
		setSpaceReservationInfo(path, modifyParams.getSpaceReservationInfo());
	}

	// Fetch the lun by its current name to return it.
	return getLun(lun.getName());
}

/**
 * Only the non-cluster converter receives vfilerName; cluster LUNs get a null owning vfiler.
 */
private List<NetappLun> getNetappLuns(String vfilerName) {
	List<NetappXMLResultSet> xList = isCluster ? getClusterLunsFromServer() : getLunsFromServer();
	List<NetappLun> lun = new ArrayList<NetappLun>(xList.size());
	for (NetappXMLResultSet result : xList) {
		lun.add(isCluster ? getNaStorageClusterLun(result) : getNaStorageLun(result, vfilerName));
	}

	return lun;
}

private void move(String path, String newPath) {
	Map<String, Object>mapObject = new HashMap<String, Object>();
	
	if (path == null || newPath == null) throw new NetappInvalidInputException();
	
	mapObject.put("path",path);
	mapObject.put("new-path",newPath);

	session.queryForXMLResultwithThrow("lun-move", mapObject);
}

/**
 * Sends force only when it is given, and returns the server's "actual-size", or null when no
 * result set comes back.
 */
private Long resize(String path, Long size, Boolean force) {
	Map<String, Object>mapObject = new HashMap<String, Object>();
	
	if (path == null || size == null) throw new NetappInvalidInputException();
	
	mapObject.put("path",path);
	mapObject.put("size", String.valueOf(size));
	if (force != null) mapObject.put("force", String.valueOf(force));

	NetappXMLResultSet resultSet = session.queryForXMLResultwithThrow("lun-resize", mapObject);
	if (resultSet != null) {
		return resultSet.getValueAsLong("actual-size");
	}
	return null;
}

private void setComment(String path, String comment) {
	Map<String, Object>mapObject = new HashMap<String, Object>();

	if (path == null || comment == null) throw new NetappInvalidInputException();
	
	mapObject.put("path",path); 
	mapObject.put("comment", comment);
	session.queryForXMLResultwithThrow("lun-set-comment", mapObject);
}

/**
 * The device ID type is optional and omitted when null.
 */
public void setDeviceId(String path, String deviceId, String deviceIdType) {
	Map<String, Object> mapObject = new HashMap<String, Object>();

	if (path == null || deviceId == null) throw new NetappInvalidInputException();

	mapObject.put("path", path);
	mapObject.put("device-id", deviceId);
	if (deviceIdType != null)
		mapObject.put("device-id-type", deviceIdType);
	session.queryForXMLResultwithThrow("lun-set-device-id", mapObject);
}

public void setQosPolicyGroup(String path, String qosPolicyGroup) {
	Map<String, Object> mapObject = new HashMap<String, Object>();

	if (path == null || qosPolicyGroup == null) throw new NetappInvalidInputException();

	mapObject.put("path", path);
	mapObject.put("qos-policy-group", qosPolicyGroup);
	session.queryForXMLResultwithThrow("lun-set-qos-policy-group", mapObject);
}

public void setSelectAttribute(String path, String selectValue) {
	Map<String, Object> mapObject = new HashMap<String, Object>();

	if (path == null || selectValue == null) throw new NetappInvalidInputException();

	mapObject.put("path", path);
	mapObject.put("select-value", selectValue);
	session.queryForXMLResultwithThrow("lun-set-select-attribute", mapObject);
}

public void setSerialNumber(String path, String serialNumber) {
	Map<String, Object> mapObject = new HashMap<String, Object>();

	if (path == null || serialNumber == null) throw new NetappInvalidInputException();

	mapObject.put("path", path);
	mapObject.put("serial-number", serialNumber);
	session.queryForXMLResultwithThrow("lun-set-serial-number", mapObject);
}

/**
 * The flag is sent as the text "true" or "false".
 */
public void setSpaceAllocation(String path, Boolean enable) {
	Map<String, Object> mapObject = new HashMap<String, Object>();

	if (path == null || enable == null) throw new NetappInvalidInputException();

	mapObject.put("path", path);
	mapObject.put("enable", String.valueOf(enable));
	session.queryForXMLResultwithThrow("lun-set-space-alloc", mapObject);
}

public void setSpaceReservationInfo(String path, Boolean enable) {
	Map<String, Object> mapObject = new HashMap<String, Object>();

	if (path == null || enable == null) throw new NetappInvalidInputException();

	mapObject.put("path", path);
	mapObject.put("enable", String.valueOf(enable));
	session.queryForXMLResultwithThrow("lun-set-space-reservation-info", mapObject);
}

/**
 * Starts a LUN clone. On older non-cluster systems it then polls until the clone stops running, up
 * to a fixed limit.
 */
public boolean cloneLun(){
	boolean success = true;
	Map<String, Object>mapObject = new HashMap<String, Object>();
	NetappXMLResultSet rs;


	if(volume == null)
		throw new NetappQueryException("cloneLun missing volume parameter");
    
    // Normalizes the volume field in place, which also affects later calls on this instance.
    if(!volume.startsWith("/")) volume = "/vol/" + volume;

	// The snapshot name is sent only when the session passes the 8.1.0 version check.
	if (snapShotName != null && session.checkOntapVersion(8, 1, 0))
		mapObject.put("snapshot-name", snapShotName);
    
	if (isCluster) {
		// Cluster requests take the LUN name and destination as given, plus the volume name
		// without the "/vol/" prefix.
		mapObject.put("source-path",name);
		mapObject.put("volume",volumeName());
		mapObject.put("destination-path",destinationLocation);
		rs = session.queryForXMLResultwithThrow("clone-create", mapObject);
	} else {
		// Non-cluster requests use full paths under the volume, e.g. "/vol/data/lun1" to
		// "/vol/data/lun1copy".
		mapObject.put("source-path",volume + "/" + name);
		mapObject.put("destination-path", volume + "/" + destinationLocation);
		rs = session.queryForXMLResultwithThrow("clone-start", mapObject);
		// Only when the 8.1.0 check fails is the clone job tracked by its clone-id.
		if (!session.checkOntapVersion(8, 1, 0)) {
			NetappXMLResultSet rsCloneID = null;
			try {
				if (rs!= null && (rsCloneID = rs.getObject("clone-id")) != null) {
					mapObject.clear();
					mapObject.put("clone-id", rsCloneID.getNaElement());
					String stat = null;
					int i = 0;

					// Poll the clone status while it is still running
					do {
						// The first poll runs at once. There are at most 20 status queries with
						// 3-second sleeps between them, 19 sleeps or about 57 seconds in all.
						if (stat != null)
							Thread.sleep(3000);
						rs = session.queryForXMLResultwithThrow("clone-list-status", mapObject);
						if ((rs != null) && (rs = rs.getObject("status")) != null &&
							(rs = rs.getObject("ops-info")) != null) {

							stat = rs.getValueAsString("clone-state");

							// A missing state or any state other than "running" ends polling, as
							// does a response lacking status or ops-info.
							if (stat == null || !stat.equals("running"))
								break;
						} else
							break;
					} while (++i < 20);
				}
			} catch (Exception e) {
				// Any exception during polling, including an interrupted sleep, triggers a
				// best-effort clone-clear for the known job. Errors from the clear are dropped,
				// and the method does not rethrow.
				if (rsCloneID != null) {
					mapObject.clear();
					mapObject.put("clone-id", rsCloneID.getNaElement());
					try {
						rs = session.queryForXMLResult("clone-clear", mapObject);
					} catch (Exception ce) {
					}
				}
			}
		}
	}
	return success;
}

/**
 * Reports the state of the clone at volume/destinationLocation; cluster systems and those passing
 * the 8.1.0 check get null.
 */
public String getCloneState() {
	if (isCluster || session.checkOntapVersion(8, 1, 0)) // N/A to clusters
		return null;

	String stat = null, reason = null;
	NetappXMLResultSet cID = null;
    
	if (destinationLocation == null)
		throw new NetappQueryException("getCloneState missing destinationLocation parameter");
    
	if (!volume.startsWith("/")) volume = "/vol/" + volume;

	// Lists every clone status without a filter; if several entries match the destination file,
	// the last one wins.
	NetappXMLResultSet rs = session.queryForXMLResultwithThrow("clone-list-status", null);
	if (rs != null) {
		List<NetappXMLResultSet> rss = rs.getChildren("status");
		for (NetappXMLResultSet r : rss) {
			if (r != null && r.getValueAsString("destination-file") != null &&
				r.getValueAsString("destination-file").equals(volume + "/" + destinationLocation)) {

				stat = r.getValueAsString("clone-state");
				reason = r.getValueAsString("reason");
				cID = r.getObject("clone-id");
			}
		}
	}

	// A failed clone is cleared from the status list, ignoring clear errors, and its reason is
	// appended, e.g. "failed" with reason "no space" gives "failed : no space".
	if (stat != null && stat.equals("failed") && cID != null) {
		Map<String, Object>mapObject = new HashMap<String, Object>();

		mapObject.put("clone-id", cID.getNaElement());
		try {
			rs = session.queryForXMLResult("clone-clear", mapObject);
		} catch (Exception ce) {
		}

		if (reason != null)
			stat += (" : " + reason);
	}

	return stat;
}

/**
 * Destroys the LUN at volume/name; destroy-fenced-lun is only sent when the session passes the
 * 8.2.0 version check.
 */
public boolean deleteLun(boolean force, boolean destroyFencedLun){
    boolean success = true;
    Map<String, Object>mapObject = new HashMap<String, Object>();
    
 
    if(volume == null)
        throw new NetappQueryException("deleteLun missing volume parameter");
    
    if(!volume.startsWith("/")) volume = "/vol/" + volume;

    mapObject.put("path",volume + "/" + name);
    mapObject.put("force",Boolean.toString(force));
    if (session.checkOntapVersion(8, 2, 0))
	mapObject.put("destroy-fenced-lun",Boolean.toString(destroyFencedLun));

    session.queryForXMLResultwithThrow("lun-destroy", mapObject);
    return success;
}

/**
 * Maps volume/name to the given initiator group; force is sent as "true" or "false".
 */
public boolean mapLun(String initiatorGroup, boolean force){
    boolean success = true;
    Map<String, Object>mapObject = new HashMap<String, Object>();
 
    if(volume == null)
        throw new NetappQueryException("mapLun missing volume parameter");
    
    if(!volume.startsWith("/")) volume = "/vol/" + volume;
    
    mapObject.put("path",volume + "/" + name);
    mapObject.put("initiator-group", initiatorGroup);
    mapObject.put("force" ,Boolean.toString(force));

    session.queryForXMLResultwithThrow("lun-map", mapObject);
    return success;
}

public boolean unmapLun(String initiatorGroup){
    boolean success = true;
    Map<String, Object>mapObject = new HashMap<String, Object>();
 
    if(volume == null)
        throw new NetappQueryException("unmapLun missing volume parameter");
    
    if(!volume.startsWith("/")) volume = "/vol/" + volume;

    mapObject.put("path",volume + "/" + name);
    mapObject.put("initiator-group", initiatorGroup);

    session.queryForXMLResultwithThrow("lun-unmap", mapObject);
    return success;
}

/**
 * Builds the LUN path from the volume and name fields, then delegates to the path-based lookup.
 */
public NetappIGroup[] getLunIGroups(String initiatorGroup){
 
    if(volume == null)
        throw new NetappQueryException("getLunIGroups missing volume parameter");
    
    if(!volume.startsWith("/")) volume = "/vol/" + volume;

    return getLunIGroups(volume + "/" + name, initiatorGroup);
}


/**
 * Returns all initiator groups mapped to lunPath, or just the one named by initiatorGroup when it
 * is among them. An empty array is returned when the query gives no result set.
 */
private NetappIGroup[]  getLunIGroups (String lunPath, String initiatorGroup) {
	Map<String, Object>mapObject = new HashMap<String, Object>();

	mapObject.put("path", lunPath);

	NetappXMLResultSet resultSet = session.queryForXMLResult("lun-map-list-info",mapObject);
	
	if (resultSet != null) {
		List<NetappXMLResultSet> children = resultSet.getChildren("initiator-groups");
		NetappIGroup [] igroupList = new NetappIGroup[children.size()];
		
		int i=0;
		
		for (NetappXMLResultSet result : children) {
			NetappIGroup group = new NetappIGroup();	
			
			group.setName(result.getValueAsString("initiator-group-name"));
			group.setiGroupOsType(result.getValueAsString("initiator-group-os-type"));
			group.setiGroupType(result.getValueAsString("initiator-group-type"));			
			group.setLunId(result.getValueAsInt("lun-id"));
			
			group.setiGroupAluaEnabled(result.getValueAsBoolean("initiator-group-alua-enabled"));
			group.setiGroupReportScsiNameEnabled(result.getValueAsBoolean("initiator-group-report-scsi-name-enabled"));
		    group.setiGroupThrottleBorrow(result.getValueAsBoolean("initiator-group-throttle-borrow"));
		    group.setiGroupThrottleReserve(result.getValueAsInt("initiator-group-throttle-reserve"));
		    group.setiGroupUUID(result.getValueAsString("initiator-group-uuid"));
		    group.setiGroupVsaEnabled(result.getValueAsBoolean("initiator-group-vsa-enabled"));
				
		    // Collects the initiator names of this group in response order.
		    List<NetappXMLResultSet> child = result.getChildren("initiators");
			String[] initiatorNameList = new String[child.size()];
			int j=0;
			for (NetappXMLResultSet c : child ) {
				String name = c.getValueAsString("initiator-name");
				initiatorNameList[j++] = name;
			}
			
			group.setInitiatorNameList(initiatorNameList);
				
			// A matching name returns at once as a single-element array. If no group matches, the
			// full list is returned.
			if ( initiatorGroup != null && group.getName() != null && group.getName().equals(initiatorGroup)) {
				return new NetappIGroup[] {group};
			}
				
			igroupList[i++] = group;
		}
		
		return igroupList;
	}
	
	return new NetappIGroup[0];
}

/**
 * Strips the "/vol/" prefix: "/vol/data" becomes "data", while "data" and "/data" are returned
 * unchanged.
 */
private String volumeName() {
	return volume.startsWith("/vol/") ? volume.substring(VOLUME_SLASH_INDEX) : volume;
}

/**
 * Keys are plain volume names, which is the form getNaStorageLun parses out of each LUN path for
 * lookup.
 */
private Map<String, String> getVolumeStates() {
	Map<String, String> volState = new HashMap<String, String>();
	NetappVolumesImpl vols = new NetappVolumesImpl(session);
	
	// With a volume filter only that volume is summarized; otherwise every volume is.
	if (volume != null) {
		NetappVolume vol = vols.getVolumeSummary(volumeName(), new String[]{"name", "state"});
		volState.put(vol.getName(), vol.getState());
	} else {
		NetappVolume [] volumes = vols.getVolumesSummary(new String[]{"name", "state"});
		for(NetappVolume vol : volumes) {
			volState.put(vol.getName(), vol.getState());
		}
	}
	
	return volState;
}

/**
 * Non-cluster listing in one request; clone backing snapshots are always requested, and an empty
 * list is returned when there is no result set.
 */
private List<NetappXMLResultSet> getLunsFromServer() {

    Map<String, Object>mapObject = new HashMap<String, Object>();

	mapObject.put("get-clone-backing-snapshot", "true");
    if (this.volume != null)
    {
   	// Without a LUN name the volume filter is sent only when the session passes the 7.3.5 version
   	// check. Otherwise the listing is unfiltered.
   	if (name == null) {
   		if (session.checkOntapVersion(7, 3, 5))
   			mapObject.put("volume-name", volume);
   	} else {
   		// With a LUN name the request filters by full path and normalizes the volume field in
   		// place.
   		if(!volume.startsWith("/")) volume = "/vol/" + volume;
   		mapObject.put("path", volume + "/" + name);
   	}
    }
    NetappXMLResultSet resultSet = session.queryForXMLResult("lun-list-info",mapObject);
    if (resultSet != null) {
    	return resultSet.getChildren("luns");
    }
    
    return new ArrayList<NetappXMLResultSet>(0);
}

/**
 * Turns one LUN record into a NetappLun; cluster records reuse this before their extra fields are
 * added.
 */
private NetappLun getNaStorageLun ( NetappXMLResultSet rs, String vfilerName) {
	
	// Path has the form /vol/<volume>/<lun>
	String volName = rs.getValueAsString("path");
	// The path must contain a slash after the volume, or substring throws. Example:
	// "/vol/data/lun1" finds the slash at 9, giving volume "data".
	int index = volName.indexOf("/", VOLUME_SLASH_INDEX);
	volName = volName.substring(VOLUME_SLASH_INDEX, index);
		
	NetappLun lun = new NetappLun();
	lun.setVolume(volName);
	
	if ( volStates != null ) lun.setVolumeState(volStates.get(volName));
	
	lun.setHost(session.getHostName());
	lun.setBlockSize(rs.getValueAsInt("block-size"));
	lun.setSerialNumber(rs.getValueAsString("serial-number"));
	lun.setLunUUID(rs.getValueAsString("uuid"));	
	// The LUN UUID is the primary key. Without one, a GUID is built from host name plus vserver
	// and the LUN path.
	lun.setPrimaryKey(lun.getLunUUID() == null ? 
			GuidGenerator.generateGUID(session.getHostName()+session.getVserver(),rs.getValueAsString("path")) : lun.getLunUUID());

	lun.setMapped(rs.getValueAsBoolean("mapped") == null ? false : rs.getValueAsBoolean("mapped").booleanValue()  );
	// An unmapped LUN is an orphan. A mapped LUN is an orphan only when its volume state is
	// "offline", matched case-insensitively. A missing mapped flag counts as unmapped.
	if (lun.isMapped()) {
		if (lun.getVolumeState() != null && lun.getVolumeState().equalsIgnoreCase("offline")) {
			lun.setOrphan(true);
			
		} else {
			lun.setOrphan(false);
		}
	} else
		lun.setOrphan(true);
	lun.setPrefixSize(rs.getValueAsLong("prefix-size"));
	lun.setReadOnly(rs.getValueAsBoolean("read-only"));
	lun.setShareState(rs.getValueAsString("share-state") );
    lun.setSize(rs.getValueAsLong("size"));
    lun.setSpaceReserved(rs.getValueAsBoolean("is-space-reservation-enabled"));
    lun.setOnline(rs.getValueAsBoolean("online"));	
    lun.setSuffixSize(rs.getValueAsLong("suffix-size"));
    lun.setUsedSize(rs.getValueAsLong("size-used"));
	lun.setAlignment(rs.getValueAsString("alignment"));
	lun.setMultiProtocolType(rs.getValueAsString("multiprotocol-type"));
	lun.setBackingSnapshot(rs.getValueAsString("backing-snapshot"));
	lun.setCloneBackingSnapshot(rs.getValueAsString("clone-backing-snapshot"));
	lun.setDeviceId(rs.getValueAsInt("device-id"));
	lun.setStaging(rs.getValueAsBoolean("staging"));
	
	// Percent used, floored to two decimals: 250 of 1000 gives 25.0, and 1 of 3 gives 33.33. A
	// missing or zero size leaves it unset.
	if ( lun.getSize() != null && lun.getUsedSize() != null && lun.getSize().longValue()!= 0) {
	    double pct =(double)(lun.getUsedSize()) / (lun.getSize().longValue()) * 100;
		BigDecimal b = new BigDecimal(pct);
		b = b.setScale(2,BigDecimal.ROUND_FLOOR);
		lun.setPctUsed(b.floatValue());
	}
	String path = rs.getValueAsString("path");
	// Splits at the last slash: "/vol/data/lun1" gives name "lun1" and container "/vol/data".
	index = path.lastIndexOf('/');
	if ( index > 0) {
		lun.setName(path.substring(index+1));
		lun.setContainerPath(path.substring(0,index));
	}
	
	// Extended info costs two extra requests per LUN. They run under any active vfiler tunneling,
	// which is also recorded as the owning vfiler.
	if ( isExtendedInfo & !isCluster) {
		getInitiatorsMappedToLunAndLunComment (lun);
		lun.setOwningVfiler(vfilerName);
	}
	
	return lun;
}


/**
 * Reads the LUN's comment and its initiator groups using the name and container path already set
 * on the LUN.
 */
private void getInitiatorsMappedToLunAndLunComment(NetappLun lun) {
	
	Map<String, Object>mapObject = new HashMap<String, Object>();

	String lunPath = lun.getContainerPath()+"/"+lun.getName();
	mapObject.put("path", lunPath);

	// Capture the 'lun-get-comment'
	NetappXMLResultSet resultSet = session.queryForXMLResult("lun-get-comment",mapObject, false);
	if (resultSet != null) {
		lun.setComment(resultSet.getValueAsString("comment"));
	}

	// Capture igroup info
	lun.setiGroupList(getLunIGroups (lunPath, null));
}

/**
 * Pages through lun-get-iter records, sharing the paging tag with the context so a caller can
 * resume where it stopped.
 */
private List<NetappXMLResultSet> getClusterLunsFromServer() {
	ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>();
	Map<String, Object>mapObject = new HashMap<String, Object>();

	// The filter is built only when some field is set. The LUN path is only added with a volume,
	// e.g. volume "data" and name "lun1" give "/vol/data/lun1".
	if (vserver != null || volume != null || name != null) {
		NetappElementBuilder filter = new NetappElementBuilder("lun-info");
		if (vserver != null)
			filter.addChildElement("vserver", vserver);
		if (volume != null) {
			filter.addChildElement("volume", volume);
			if (name != null)
				filter.addChildElement("path", "/vol/" + volume + '/' + name);
		}

		NetappElementBuilder q = (new NetappElementBuilder("query")).addNestedElement(filter);
		mapObject.put("query", q);
	}

	// The page size is the context count, or 100 when the count is -1.
	mapObject.put("max-records", String.valueOf(ctx.getCount()==-1? 100: ctx.getCount()));

	// A count of -1 pages through all records using the next-tag
	boolean done = false;
	while (!done) {
		String lastTag = ctx.getTag();
		if (lastTag != null) {
			mapObject.put("tag", lastTag);
		}

		NetappXMLResultSet resultSet = session.queryForXMLResult("lun-get-iter", mapObject);
		if (resultSet != null) {
			// Each response's next-tag is stored back in the context; a missing result clears it.
			ctx.setTag(resultSet.getValueAsString("next-tag"));
			xList.addAll(resultSet.getChildren("attributes-list"));
		} else {
			ctx.setTag(null);
		}

		// A count of -1 keeps fetching until no next-tag remains; any other count stops after one
		// page.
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
 * Adds cluster-only fields on top of the shared conversion; the comment here replaces any set
 * earlier.
 */
private NetappLun getNaStorageClusterLun (NetappXMLResultSet result) {
	NetappLun lun = getNaStorageLun (result, null);
	
	lun.setDeviceBinaryId(result.getValueAsString("device-binary-id"));
	lun.setDeviceTextId(result.getValueAsString("device-text-id"));
	lun.setQtree(result.getValueAsString("qtree"));
	lun.setVserver(result.getValueAsString("vserver"));
	lun.setCreationTimestamp(result.getValueAsInt("creation-timestamp"));
	lun.setIsSpaceAllocEnabled(result.getValueAsBoolean("is-space-alloc-enabled"));
	lun.setLunClass(result.getValueAsString("class"));
	lun.setClone(result.getValueAsBoolean("is-clone"));  
	lun.setCloneAutodeleteEnabled(result.getValueAsBoolean("is-clone-autodelete-enabled"));
	lun.setRestoreInaccessible(result.getValueAsBoolean("is-restore-inaccessible"));
	lun.setComment(result.getValueAsString("comment"));  
	
	// Initiator groups are fetched per LUN only when extended info is on and a vserver filter is
	// set.
	if (isExtendedInfo && vserver != null ) {
		
		String lunPath = lun.getContainerPath()+"/"+lun.getName();
		logger.debug("ABCDBG: [Netapp.Provider] getNaStorageClusterLun(): getting Cluster Lun IGroups... ");
		lun.setiGroupList(getLunIGroups (lunPath, null));
	}
	return lun;
}

/**
 * Brings volume/name online; force is sent as "true" or "false".
 */
public void onlineLun(boolean force){
	Map<String, Object>mapObject = new HashMap<String, Object>();
	
	if(volume == null)
		throw new NetappQueryException("mapLun missing volume parameter");
	if(!volume.startsWith("/")) volume = "/vol/" + volume;
	mapObject.put("path",volume + "/" + name);
	mapObject.put("force" ,Boolean.toString(force));
	session.queryForXMLResultwithThrow("lun-online", mapObject);
}

/**
 * Takes volume/name offline, normalizing the volume field in place as the other path-based calls
 * do.
 */
public void offlineLun(){
	Map<String, Object>mapObject = new HashMap<String, Object>();
	
	if(volume == null)
		throw new NetappQueryException("mapLun missing volume parameter");
	if(!volume.startsWith("/")) volume = "/vol/" + volume;
	mapObject.put("path",volume + "/" + name);
	session.queryForXMLResultwithThrow("lun-offline", mapObject);
}
}
