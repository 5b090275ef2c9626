/*
 * Tracks one set of datastores that are mounted together, stored as keys built by Datastore.getKey
 * from URI and protection method, plus a flag that pulls in the job's raw volumes as well. It also
 * holds the resource locks taken while the set is being processed. Keys are resolved back to
 * Datastore objects through the job context on every call, so the group itself holds no datastore
 * objects. Marking the group mounted, or dismounted through the two-argument setter, releases and
 * drops every held lock.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.resourcelocker.ResourceLock;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Group of datastores (and non-datastore volumes) that should be mounted together.
 *
 */
public class VmfsGroup {
	private static final Logger logger = LoggerFactory.getLogger(VmfsGroup.class);

	boolean isMounted;
	List<String> datastoreKeys = new ArrayList<String>();
	boolean isAllNonDatastoreVolumes = false;
	List<ResourceLock> locks = new ArrayList<ResourceLock>();
	boolean isProdVolumeDismounted = false;

	public boolean isMounted() {
		return isMounted;
	}
	public void setMounted(VMwareNetAppJobContext vnajc, boolean isMounted) {
		this.isMounted = isMounted;
		unlock(vnajc);
	}

	public boolean isProdVolumeDismounted() {
		return isProdVolumeDismounted;
	}
	/**
	 * Unlike the overload below, this setter leaves the held locks in place, so a caller that
	 * needs them released must call unlock itself.
	 */
	public void setProdVolumeDismounted(boolean isProdVolumeDismounted) {
		this.isProdVolumeDismounted = isProdVolumeDismounted;
	}
	public void setProdVolumeDismounted(VMwareNetAppJobContext vnajc, boolean isProdVolumeDismounted) {
		this.isProdVolumeDismounted = isProdVolumeDismounted;
		unlock(vnajc);
	}

	public List<Datastore> getDatastores(VMwareNetAppJobContext jc) {
		List<Datastore> ret = new ArrayList<Datastore>(datastoreKeys.size());
		for(String datastoreKey : datastoreKeys) {
			ret.add(jc.getDatastoreByKey(datastoreKey));
		}
		return ret;
	}
	public List<String> getDatastoreKeys() {
		// Returns the live list rather than a copy, so adding to it changes this group directly.
		return datastoreKeys;
	}
	public void setDatastoreKeys(List<String> datastoreKeys) {
		this.datastoreKeys = datastoreKeys;
	}
	public void addDatastore(Datastore ds) {
		// Uses the same key format as ContextDatastoreRepository, which lets getDatastores find
		// the datastore again through the job context.
		String key = Datastore.getKey(ds.getUri(), ds.getProtectionMethod());
		datastoreKeys.add(key);
	}

	public List<VMwareNetAppJobContext.VolumeBacked> getVolumes(VMwareNetAppJobContext jc) {
		List<VMwareNetAppJobContext.VolumeBacked> volumes = new ArrayList<VMwareNetAppJobContext.VolumeBacked>();
		volumes.addAll(getDatastores(jc));

		// The raw volumes come from the job context, not from this group, so every group with this
		// flag set returns the same raw volumes for the same context.
		if(isAllNonDatastoreVolumes) {
			volumes.addAll(jc.getRawVolumes());
		}
		return volumes;
	}

	public boolean isAllNonDatastoreVolumes() {
		return isAllNonDatastoreVolumes;
	}
	public void setAllNonDatastoreVolumes(boolean isAllNonDatastoreVolumes) {
		this.isAllNonDatastoreVolumes = isAllNonDatastoreVolumes;
	}

	public void addLock(ResourceLock lock) {
		locks.add(lock);
	}
	public void unlock(VMwareNetAppJobContext vnajc) {
		for(ResourceLock lock : locks) {
			lock.release();
		}
		// Logs only when locks were actually held and a message source is available, so a second
		// call with no new locks does nothing and stays silent.
		if(!locks.isEmpty()) {
			locks.clear();
			if(vnajc != null && vnajc.getMessageSource() != null) {
				LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_UNLOCK_VMFSDS) );
			}
		}
	}
}
