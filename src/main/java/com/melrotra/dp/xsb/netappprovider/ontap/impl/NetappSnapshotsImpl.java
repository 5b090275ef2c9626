package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappClusteredException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidOutputException;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshotSchedule;

import netapp.manage.NaElement;

public class NetappSnapshotsImpl {

  private final NetappSessionImpl session;

  public NetappSnapshotsImpl(NetappSession session) {
    // The session must be a NetappSessionImpl; any other implementation fails here with a
    // ClassCastException, before any call is made.
    this.session = (NetappSessionImpl) session;
  }

  /**
   * Sets the percentage of disk space for snapshots for a given volume.<br/>
   * 
   * @param volume where to set the reserved size
   * @param percentage to be reserved for snapshots
   * 
   * @throws NetappInvalidInputException
   */
  public void setReserve(String volume, int percentage) {
    // The bounds are inclusive, so 0 and 100 are both accepted; nothing is sent for rejected
    // input.
    if ((volume == null) || volume.isEmpty() || (percentage < 0) || (percentage > 100)) {
      throw new NetappInvalidInputException();
    }

    setReserveImpl(volume, percentage);
  }

  /**
   * Sets the snapshots schedule for a given volume.
   * 
   * @param volume where to set the snapshots schedule
   * @param schedule representing the snapshot schedule
   * 
   * @throws NetappClusteredException
   * @throws NetappInvalidInputException
   */
  public void setSchedule(String volume, NetappSnapshotSchedule schedule) {
    // The cluster check comes first, so in cluster mode even a null volume or schedule yields
    // NetappClusteredException.
    if (session.isCluster()) {
      throw new NetappClusteredException();
    }

    if ((volume == null) || volume.isEmpty() || (schedule == null)) {
      throw new NetappInvalidInputException();
    }

    setScheduleImpl(volume, schedule);
  }

  /**
   * Set the auto delete option for a snapshot. The parameters of the set option depend on the type of option specified (for every API call).
   * 
   * @param volume - the name of the volume for which the snapshot contain the autodelete option
   * @param optionName - the name of the autodelete option. Eg: enabled, commitment, prefix.
   * @param optionValue - the value of the option. Eg: to enable/disable autodelete for snapshots, the value should be on/off.
   * 
   * @throws NetappInvalidInputException
   */
  public void setAutodeleteOption(String volume, String optionName, String optionValue) {
    // Only volume and option name are checked; a null option value is passed through to the
    // request.
    if ((volume == null) || volume.isEmpty() || (optionName == null)) {
      throw new NetappInvalidInputException();
    }

    NaElement request = new NaElement("snapshot-autodelete-set-option");
    request.addNewChild("volume", volume);
    request.addNewChild("option-name", optionName);
    request.addNewChild("option-value", optionValue);
    session.callAPIForXML(request);
  }

  /**
   * Makes a volume identical (as of a Snapshot copy) to the image in the Snapshot copy by undoing all changes made to the volume since the Snapshot copy was
   * taken.
   * 
   * <p>
   * Note: To perform a snapshot restore, a Snapshot copy must exist
   * </p>
   * 
   * @param volumeName - Name of the volume where the snapshot will be restored
   * @param snapshotName - Name of the snapshot to be restored
   * @param snapshotInstanceUuid - A universal unique ID for a snapshot;
   * @param force - Override certain checks that if performed would prevent the restore;
   *          <p>
   *          Note: If volume with storage service is managed by SV I-Group or if volume is a part of volume set (at least one volume from volume set is managed),
   *          volume can be restored only with parameter "force" on.
   *          </p>
   * @param preserveLunIds true, if the lun ids should be kept
   */
  public void restoreSnapshotVolume(String volumeName, String snapshotName, String snapshotInstanceUuid, Boolean force, Boolean preserveLunIds) {

    // Asserts run only with -ea; otherwise null names reach the request unchecked.
    assert volumeName != null;

    assert snapshotName != null;

    NaElement request = new NaElement("snapshot-restore-volume");
    // Force is sent only when the session passes the version check for 1.21 and a value is given;
    // otherwise the element is left out.
    if (session.checkZapiVersion(1, 21) && force != null) {
      request.addNewChild("force", force.toString());
    }
    // preserve-lun-ids only sent in cluster mode with a known vserver
    if (preserveLunIds != null && session.isCluster() && session.getVserver() != null) {
      request.addNewChild("preserve-lun-ids", preserveLunIds.toString());
    }
    request.addNewChild("snapshot", snapshotName);
    // The UUID is optional and is only added when given.
    if (snapshotInstanceUuid != null) {
      request.addNewChild("snapshot-instance-uuid", snapshotInstanceUuid);
    }
    request.addNewChild("volume", volumeName);

    session.callAPI(request);
  }

  private void setReserveImpl(String volume, int percentage) {
    NaElement request = new NaElement("snapshot-set-reserve");
    request.addNewChild("volume", volume);
    request.addNewChild("percentage", Integer.toString(percentage));
    session.callAPIForXML(request);
  }

  private void setScheduleImpl(String volume, NetappSnapshotSchedule schedule) {
    NaElement request = new NaElement("snapshot-set-schedule");
    request.addNewChild("volume", volume);
    // Schedule fields that are null are left out of the request rather than sent empty.
    if (schedule.getDays() != null) {
      request.addNewChild("days", schedule.getDays().toString());
    }
    if (schedule.getHours() != null) {
      request.addNewChild("hours", schedule.getHours().toString());
    }
    if (schedule.getMinutes() != null) {
      request.addNewChild("minutes", schedule.getMinutes().toString());
    }
    if (schedule.getWeeks() != null) {
      request.addNewChild("weeks", schedule.getWeeks().toString());
    }
    if (schedule.getWhichHours() != null) {
      request.addNewChild("which-hours", schedule.getWhichHours());
    }
    if (schedule.getWhichMinutes() != null) {
      request.addNewChild("which-minutes", schedule.getWhichMinutes());
    }
    session.callAPIForXML(request);
  }
  
  /**
   * Retrieves information about reclaimable disk space of snapshots
   * 
   * @param volumeName
   *          - Name of the volume
   * @param snapshotNames
   *          - Names of the snapshots to get information for
   * 
   * @return Reclaimable disk space
   * 
   * @throws NetappInvalidInputException
   * @throws NetappInvalidOutputException
   */
  public long getReclaimableSnapshotSpace(String volumeName, String[] snapshotNames) {
    // An unsupported action (cluster mode without a vserver) is reported with the same exception
    // as bad arguments.
    if ((volumeName == null) || volumeName.isEmpty() || (snapshotNames == null) || (snapshotNames.length == 0) || !actionSupported()) {
      throw new NetappInvalidInputException();
    }
    
    NaElement request = new NaElement("snapshot-reclaimable-info");
    request.addNewChild("volume", volumeName);
    
    NaElement snapshotNamesTag = new NaElement("snapshots"); 
    // Names are sent in array order; duplicates and null entries are not filtered.
    for (String snapshotName : snapshotNames) {
      snapshotNamesTag.addNewChild("snapshot-name", snapshotName);
    }
    request.addChildElem(snapshotNamesTag);
    
    NaElement response = session.callAPI(request);
    
    if (response == null) {
      throw new NetappInvalidOutputException();
    }
    
    NaElement reclaimableTag = response.getChildByName("reclaimable-size");
    if (reclaimableTag == null) {
      throw new NetappInvalidOutputException();
    }
    
    // A non-numeric or empty reclaimable-size ends in a NumberFormatException rather than
    // NetappInvalidOutputException.
    return Long.parseLong(reclaimableTag.getContent());
  }
  
  /**
   * Returns false only in cluster mode with no vserver; all other sessions are allowed.
   */
  private boolean actionSupported() {
  	//disallow this action for an unknown vserver in cluster mode
    if (session.isCluster() && session.getVserver() == null) {
    	return false;
    	}
    
    return true;
  }
}
