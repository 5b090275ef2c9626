/*
 * Gates writes to a named file storage on the most recent status event received for it. OnMessage
 * keeps only FileStorageStatusEvent instances whose name equals eventName and copies their fields
 * into one shared status object. canWrite reads that object and throws instead of returning false
 * when the storage is in ERROR or usage has reached errorLimitPercent. The copy and the read both
 * lock this instance, so a check never sees a half-copied event.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.impl;

import com.melrotra.dp.xsb.commons.events.FileStorageStatusEvent;
import com.melrotra.dp.xsb.commons.events.FileStorageStatusEventImpl;
import com.melrotra.dp.xsb.commons.events.XSBEvent;
import com.melrotra.dp.xsb.commons.events.listener.FileStorageStatusEventListener;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileStorageListener implements FileStorageStatusEventListener{
	private final static Logger logger = LoggerFactory.getLogger(FileStorageListener.class);
	/**
	 * Updated in place rather than replaced, so the reference returned by getStatusEvent keeps
	 * reflecting later events.
	 */
	FileStorageStatusEventImpl statusEvent = new FileStorageStatusEventImpl();
	private String eventName;
	private int errorLimitPercent;
	
	@Override
	public void OnMessage(XSBEvent event) {
		if (event != null && event instanceof FileStorageStatusEvent){
			FileStorageStatusEvent eventObj = (FileStorageStatusEvent) event;
			// While eventName is unset (null), equals returns false, so no event is stored.
			if (eventObj.getName().equals(eventName)){
				setStatusEvent(eventObj);
			}
		}
		
	}
	
	// Throws XSBDiskSpaceConcernException when the storage reports an error or usage has reached the limit.
	public synchronized boolean canWrite(){
		
		if (statusEvent.getStatus().equals(FileStorageStatusEvent.FileSystemStatus.ERROR)){
			XSBDiskSpaceConcernException x = new XSBDiskSpaceConcernException(
					MessageFormat.format(XSBDiskSpaceConcernException.DISK_ERROR_MESSAGE, 
							statusEvent.getName()));
			logger.info("'" + statusEvent.getName() + "' is low on diskspace. "+statusEvent.getPercentUsed() + "% in use.");
			throw x;
		}
		
		// A null percentage skips this check. With a limit of 90, a reading of 90 already throws
		// because the comparison is >=.
		if ((statusEvent.getPercentUsed() != null) && (statusEvent.getPercentUsed() >= this.getErrorLimitPercent())){
			XSBDiskSpaceConcernException x = new XSBDiskSpaceConcernException(
					MessageFormat.format(XSBDiskSpaceConcernException.DISK_ERROR_MESSAGE, 
							statusEvent.getName()));
			logger.info("'" + statusEvent.getName() + "' is low on diskspace.  "+statusEvent.getPercentUsed() + "% in use. ");
			throw x;			
		}
		// Reached only when neither check throws, so the method never returns false.
		return true;
	}
	public synchronized void setStatusEvent(FileStorageStatusEvent eventObj) {
		if (eventObj != null){
			statusEvent.setAvailableSize(eventObj.getAvailableSize());
			statusEvent.setName(eventObj.getName());
			statusEvent.setPercentUsed(eventObj.getPercentUsed());
			statusEvent.setStatus(eventObj.getStatus());
			statusEvent.setTotalSize(eventObj.getTotalSize());
			statusEvent.setUsedSize(eventObj.getUsedSize());			
		}
	}
	/**
	 * Returns the shared object itself, not a snapshot.
	 */
	public synchronized FileStorageStatusEvent getStatusEvent(){
		return statusEvent;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public int getErrorLimitPercent() {
		return errorLimitPercent;
	}

	public void setErrorLimitPercent(int errorLimitPercent) {
		this.errorLimitPercent = errorLimitPercent;
	}

}
