/*
 * Each method except destroyConnection ends by throwing an unchecked IllegalStateException, and
 * none reads its session argument. createConnection builds its message from
 * param.getHostAddress(), so a null param gives a NullPointerException instead. destroyConnection
 * returns at once, so cleanup code may pass it any client, even null. getHostVolumeMap throws the
 * IllegalStateException, never its declared not-found exception, so a caller's catch for that
 * exception is never reached here.
 */
package com.melrotra.dp.xsb.ibmsvcprovider;

import com.melrotra.dp.xsb.ibmsvcprovider.exception.IBMSVCHostVolumeMapNotFoundException;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClient;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClientParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroupCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroupPrepareParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroupStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyChangeParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCHost;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCHostCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCIoGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirror;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirrorChangeParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirrorCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirrorPartnership;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirrorStartParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirrorStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroupChangeParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroupCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroupDeleteParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroupStartParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCRCConsistGroupStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolumeHostMapParam;

import java.util.Calendar;

import org.springframework.stereotype.Component;

/**
 * Stands in for the SAN Volume Controller storage provider library, which drives those storage
 * systems over their management interface and does not ship with this back end. No such system is
 * had here: opening a session is refused (its callers catch the runtime exception), so no call ever
 * holds a session; the calls that take one refuse the same way.
 */
@Component
public class IBMSVCProvider {

	/** How much of a call the provider logs. */
	public enum LogLevel {
		NONE, INFO, DEBUG
	}

	public IBMSVCClient createConnection(IBMSVCClientParam param) {
		throw new IllegalStateException("No SAN Volume Controller system can be reached here: "
				+ param.getHostAddress());
	}

	private static IllegalStateException noSession() {
		return new IllegalStateException("No SAN Volume Controller session is open");
	}

	public void destroyConnection(IBMSVCClient client) {
	}

	public IBMSVCSystemInfo getSystemInfo(IBMSVCClient client) {
		throw noSession();
	}

	public Calendar getSystemTime(IBMSVCClient client) {
		throw noSession();
	}

	public String getSystemTimeZone(IBMSVCClient client) {
		throw noSession();
	}

	public IBMSVCVolume getVolume(IBMSVCClient client, String id) {
		throw noSession();
	}

	public IBMSVCVolume getVolumeWithIbmId(IBMSVCClient client, String ibmId) {
		throw noSession();
	}

	public IBMSVCVolume[] getVolumes(IBMSVCClient client, int startIndex) {
		throw noSession();
	}

	public IBMSVCVolume[] getVolumes(IBMSVCClient client, String mdiskGroupId, int startIndex) {
		throw noSession();
	}

	public String getVolumeNodeId(IBMSVCClient client, IBMSVCVolume volume) {
		throw noSession();
	}

	public String createVolume(IBMSVCClient client, IBMSVCVolumeCreateParam param, boolean replica) {
		throw noSession();
	}

	public void deleteVolume(IBMSVCClient client, String id, IBMSVCVolumeDeleteParam param) {
		throw noSession();
	}

	public void resizeVolume(IBMSVCClient client, String id, long size) {
		throw noSession();
	}

	public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient client, String volumeId) {
		throw noSession();
	}

	public IBMSVCFlashCopy getFlashCopy(IBMSVCClient client, String volumeId, String id) {
		throw noSession();
	}

	public String getFlashCopyProgress(IBMSVCClient client, String id) {
		throw noSession();
	}

	public String createFlashCopy(IBMSVCClient client, String volumeId, IBMSVCFlashCopyCreateParam param) {
		throw noSession();
	}

	public String mkFCMap(IBMSVCClient client, String volumeId, IBMSVCFlashCopyCreateParam param) {
		throw noSession();
	}

	public void startFlashCopy(IBMSVCClient client, String id, IBMSVCFlashCopyStartParam param) {
		throw noSession();
	}

	public void stopFlashCopy(IBMSVCClient client, String id, boolean delete,
			IBMSVCFlashCopyStopParam param) {
		throw noSession();
	}

	public void changeFlashCopy(IBMSVCClient client, String id, IBMSVCFlashCopyChangeParam param) {
		throw noSession();
	}

	public IBMSVCFCConsistGroup[] getFCConsistGroups(IBMSVCClient client, boolean details,
			LogLevel logLevel) {
		throw noSession();
	}

	public IBMSVCFCConsistGroup getFCConsistGroup(IBMSVCClient client, String id, LogLevel logLevel) {
		throw noSession();
	}

	public IBMSVCFCConsistGroup createFCConsistGroup(IBMSVCClient client,
			IBMSVCFCConsistGroupCreateParam param, LogLevel logLevel) {
		throw noSession();
	}

	public void prepareFCConsistGroup(IBMSVCClient client, String id,
			IBMSVCFCConsistGroupPrepareParam param, LogLevel logLevel) {
		throw noSession();
	}

	public void startFCConsistGroup(IBMSVCClient client, String id,
			IBMSVCFCConsistGroupStartParam param, LogLevel logLevel) {
		throw noSession();
	}

	public void stopFCConsistGroup(IBMSVCClient client, String id,
			IBMSVCFCConsistGroupStopParam param, LogLevel logLevel) {
		throw noSession();
	}

	public IBMSVCHost[] getHosts(IBMSVCClient client) {
		throw noSession();
	}

	public IBMSVCHost getHost(IBMSVCClient client, String id) {
		throw noSession();
	}

	public IBMSVCHost getHostWithIbmId(IBMSVCClient client, String ibmId) {
		throw noSession();
	}

	public String createHost(IBMSVCClient client, IBMSVCHostCreateParam param) {
		throw noSession();
	}

	public void createVolumeHostMap(IBMSVCClient client, String hostId, IBMSVCVolumeHostMapParam param) {
		throw noSession();
	}

	public void getHostVolumeMap(IBMSVCClient client, String hostId,
			String volumeId) throws IBMSVCHostVolumeMapNotFoundException {
		throw noSession();
	}

	public IBMSVCIoGroup[] getIoGroups(IBMSVCClient client) {
		throw noSession();
	}

	public IBMSVCMDiskGroup[] getMDiskGroups(IBMSVCClient client) {
		throw noSession();
	}

	public IBMSVCMDiskGroup getMDiskGroup(IBMSVCClient client, String id) {
		throw noSession();
	}

	public IBMSVCMirror[] getMirrors(IBMSVCClient client) {
		throw noSession();
	}

	public IBMSVCMirror[] getMirrors(IBMSVCClient client, String type) {
		throw noSession();
	}

	public IBMSVCMirror getMirror(IBMSVCClient client, String id) {
		throw noSession();
	}

	public IBMSVCMirror getMirrorWithIbmId(IBMSVCClient client, String ibmId) {
		throw noSession();
	}

	public String createMirror(IBMSVCClient client, IBMSVCMirrorCreateParam param) {
		throw noSession();
	}

	public void changeMirror(IBMSVCClient client, String id, IBMSVCMirrorChangeParam param) {
		throw noSession();
	}

	public void startMirror(IBMSVCClient client, String id, IBMSVCMirrorStartParam param) {
		throw noSession();
	}

	public void stopMirror(IBMSVCClient client, String id, IBMSVCMirrorStopParam param) {
		throw noSession();
	}

	public void deleteMirror(IBMSVCClient client, String id, LogLevel logLevel) {
		throw noSession();
	}

	public IBMSVCMirrorPartnership[] getMirrorPartnerships(IBMSVCClient client) {
		throw noSession();
	}

	public IBMSVCRCConsistGroup getRCConsistGroup(IBMSVCClient client, String id, LogLevel logLevel) {
		throw noSession();
	}

	public IBMSVCRCConsistGroup createRCConsistGroup(IBMSVCClient client,
			IBMSVCRCConsistGroupCreateParam param, LogLevel logLevel) {
		throw noSession();
	}

	public void changeRCConsistGroup(IBMSVCClient client, String id,
			IBMSVCRCConsistGroupChangeParam param, LogLevel logLevel) {
		throw noSession();
	}

	public void startRCConsistGroup(IBMSVCClient client, String id,
			IBMSVCRCConsistGroupStartParam param, LogLevel logLevel) {
		throw noSession();
	}

	public void stopRCConsistGroup(IBMSVCClient client, String id,
			IBMSVCRCConsistGroupStopParam param, LogLevel logLevel) {
		throw noSession();
	}

	public void deleteRCConsistGroup(IBMSVCClient client, String id,
			IBMSVCRCConsistGroupDeleteParam param, LogLevel logLevel) {
		throw noSession();
	}
}
