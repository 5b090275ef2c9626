/*
 * Adapts a vSphere VirtualMachine managed object to the VMGuestInfo interface, calling the managed
 * object again on each getter instead of keeping copies of its values. Power state is mapped to
 * fixed strings. Disk file names come from the VMGuestFileInfo array given at construction. The
 * last power-on, power-off and suspend times are found by asking the event manager for events of
 * one type on this VM alone. That lookup tries an event history collector first and then a direct
 * query, and returns 0 when nothing is found or a call fails.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.val.VMGuestFileInfo;
import com.melrotra.dp.xsb.val.VMGuestInfo;
import com.vmware.vim25.Event;
import com.vmware.vim25.EventFilterSpec;
import com.vmware.vim25.EventFilterSpecByEntity;
import com.vmware.vim25.EventFilterSpecRecursionOption;
import com.vmware.vim25.VirtualMachineConnectionState;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.mo.EnvironmentBrowser;
import com.vmware.vim25.mo.EventHistoryCollector;
import com.vmware.vim25.mo.EventManager;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMGuestInfoImpl implements VMGuestInfo {
	
	private static final Logger logger = LoggerFactory.getLogger(VMGuestInfoImpl.class);
	/**
	 * Event type names used as the EventFilterSpec type filter; each one selects a single kind of
	 * event for the last-time lookups.
	 */
	private static final String LASTPOWEROFFTIME = "VmPoweredOffEvent";
	private static final String LASTPOWERONTIME = "VmPoweredOnEvent";
	private static final String LASTSUSPENDEDTIME = "VmSuspendedEvent";
	private VirtualMachine vm;
	/**
	 * May be null, in which case getDiskFiles reports no files.
	 */
	private VMGuestFileInfo[] guestFileInfo;

	VMGuestInfoImpl (VirtualMachine vm, VMGuestFileInfo[] guestFileInfo) {
		this.vm = vm;
		this.guestFileInfo = guestFileInfo;
	}
	
	@Override
	public String getPowerState() {
		return mapVMPowerState(vm.getSummary().getRuntime().getPowerState());  
	}

	@Override
	public String getUuid() {
		return vm.getSummary().getConfig().getInstanceUuid();
	}

	@Override
	public String getGuestId() {
		return vm.getSummary().getGuest().getGuestId();
	}

	@Override
	public int getNumCpus() {
		return vm.getConfig().getHardware().getNumCPU();
	}

	@Override
	public int getVMMemoryMB() {
		return vm.getConfig().getHardware().getMemoryMB();
	}

	@Override
	public boolean isOrphaned() {
		return vm.getSummary().getRuntime().getConnectionState() ==
							VirtualMachineConnectionState.orphaned;
	}

	@Override
	public boolean isInaccessible() {
		return vm.getSummary().getRuntime().getConnectionState() ==
							VirtualMachineConnectionState.inaccessible;
	}

	private String mapVMPowerState(VirtualMachinePowerState powerState) {
		if(powerState.equals(VirtualMachinePowerState.poweredOff)) {
			return "POWER_STATE_OFF";
		} else if(powerState.equals(VirtualMachinePowerState.poweredOn)) {
			return "POWER_STATE_ON";
		} else if(powerState.equals(VirtualMachinePowerState.suspended)) {
			return "POWER_STATE_SUSPENDED";
		} else {
			return "POWER_STATE_UNKNOWN";
		}
	}

	@Override
	public Long getBootTime() {
		// Null when vSphere reports no boot time, and the result is then null; the event-based
		// times below use 0 for the same case.
		Calendar bootTime = vm.getSummary().getRuntime().getBootTime();
		if(bootTime != null){
			return bootTime.getTimeInMillis();
		}else{
			return null;
		}
				
	}

	@Override
	public String getName() {
		return vm.getName();
	}

	@Override
	public List <String> getDiskFiles() {
		// Names are appended in array order, and duplicates across entries are kept; a null array
		// gives an empty list, not null.
		List<String> fileList = new ArrayList <String>();
		if(guestFileInfo != null) {
			for(VMGuestFileInfo fileInfo : guestFileInfo) {
				fileList.addAll(fileInfo.getFileNames());
			}
		}
		return fileList;
	}

	// Only looks at the latest page of the event history collector, so older
	// events are not considered. Returns 0 if no event was found.
	private Long getLastTimeEventUsingCollector(EventManager evtMgr,
			EventFilterSpec efs) {
		// Keeps the largest creation time seen, in epoch milliseconds; events created at 1000 and
		// 3000 ms give 3000.
		long lastTimeEvent = 0;
		EventHistoryCollector ehc = null;
		Event[] events = null;
		try {
			ehc = evtMgr.createCollectorForEvents(efs);
			events = ehc.getLatestPage();
			// The collector is released once its single page is read; the events array already
			// returned stays usable.
			ehc.destroyCollector();
			if (events != null) {
				for (Event evt : events) {
					if (lastTimeEvent < evt.getCreatedTime().getTimeInMillis())
						lastTimeEvent = evt.getCreatedTime()
								.getTimeInMillis();
				}
			}
		} catch (Exception e) {
			// Failures are logged at info level and leave the result at 0, which sends the caller
			// on to the query path.
			logger.info("getLastTimeEventUsingCollector(" + vm.getName() + "):"
					+ e.toString());
		}
		return lastTimeEvent;
	}

	private Long getLastTimeEventUsingQuery(EventManager evtMgr,
			EventFilterSpec efs) {
		long lastTimeEvent = 0;
		Event[] events = null;
		try {
			// queryEvents returns matching events in one array rather than by page, with the same
			// filter as the collector.
			events = evtMgr.queryEvents(efs);
			if (events != null) {
				for (Event evt : events) {
					if (lastTimeEvent < evt.getCreatedTime().getTimeInMillis())
						lastTimeEvent = evt.getCreatedTime()
								.getTimeInMillis();
				}
			}
		} catch (Exception e) {
			logger.info("getLastTimeEventUsingQuery(" + vm.getName() + "):"
					+ e.toString());
		}
		return lastTimeEvent;
	}
    
	private Long getLastTimeEvent(String eventType) {
		EnvironmentBrowser eBrowser = null;
		long lastTimeEvent = 0;
		try {
			// Templates are skipped.
			if (isTemplate()) {
			    return (lastTimeEvent); 
			} 

			eBrowser = vm.getEnvironmentBrowser();
			if (eBrowser == null){
				// Nothing to do, something is wrong
				return (lastTimeEvent);
			}
			EventFilterSpecByEntity eFilter = new EventFilterSpecByEntity();
			eFilter.setEntity(vm.getMOR());
			// Recursion self limits matches to events on this VM itself, not on entities beneath
			// it.
			eFilter.setRecursion(EventFilterSpecRecursionOption.self);

			EventFilterSpec efs = new EventFilterSpec();
			// Only events whose type name equals eventType are returned.
			efs.setType(new String[] {eventType});
			efs.setEntity(eFilter);

			// The event manager is reached through the environment browser's server connection,
			// which is why a null browser ends the lookup early.
			EventManager evtMgr =
				eBrowser.getServerConnection().getServiceInstance().getEventManager();

			lastTimeEvent = getLastTimeEventUsingCollector(evtMgr, efs);

			// If the collector found no event, fall back to querying the events
			if (lastTimeEvent == 0) {
				lastTimeEvent = getLastTimeEventUsingQuery(evtMgr, efs);
			}
			
		} catch (Exception e) {
			// Any failure is logged as an error and yields 0, the same value as finding no event.
			logger.error("Failed to get the last ("+eventType + ") time for VM(" + vm.getName()
					+ ")", e);
		}
		return lastTimeEvent;
	}

    public Long getLastPowerOffTime() {
	return getLastTimeEvent(LASTPOWEROFFTIME);
    }

	@Override
	public boolean isTemplate() {
		return vm.getConfig().isTemplate();
	}

	@Override
	public Long getLastPowerOnTime() {
		return getLastTimeEvent(LASTPOWERONTIME);
	}

	@Override
	public Long getLastSuspendedTime() {
		return getLastTimeEvent(LASTSUSPENDEDTIME);
	}
}
