/*
 * Tracks the latest storage status for one named file store and gates writes on it. OnMessage
 * keeps only status events whose name matches the configured event name, and copies their fields
 * into one shared status object. canWrite reads that object and throws when the status is ERROR.
 * Copying and checking both lock the instance, so a check never sees a half-applied update.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.events.FileStorageStatusEvent;
import com.melrotra.dp.xsb.commons.events.FileStorageStatusEventImpl;
import com.melrotra.dp.xsb.commons.events.XSBEvent;
import com.melrotra.dp.xsb.commons.events.listener.FileStorageStatusEventListener;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This class represents a file storage listener.
 */

@Component
public class FileStorageListener implements FileStorageStatusEventListener
{

	private static final Logger logger = LoggerFactory.getLogger(FileStorageListener.class);

	FileStorageStatusEventImpl statusEvent = new FileStorageStatusEventImpl();

	private String eventName;

	public void OnMessage(XSBEvent event) {

		if(event != null && event instanceof FileStorageStatusEvent)
		{
			FileStorageStatusEvent eventObj = (FileStorageStatusEvent) event;


			// While eventName is unset (null), this never matches, so no event is recorded.
			if(eventObj.getName().equals(eventName))
			{
				setStatusEvent(eventObj);
			}
		}
	}

	/**
	 * Returns true for any status other than ERROR. For ERROR, it logs the message with the
	 * percent used and then throws the disk-space exception.
	 */
	public synchronized boolean canWrite()
	{
		if(statusEvent.getStatus().equals(FileStorageStatusEvent.FileSystemStatus.ERROR))
		{
			XSBDiskSpaceConcernException x = new XSBDiskSpaceConcernException(
					MessageFormat.format(
							XSBDiskSpaceConcernException.DISK_ERROR_MESSAGE,
							statusEvent.getName()));
			
			logger.info(MessageFormat.format(XSBDiskSpaceConcernException.DISK_ERROR_MESSAGE,statusEvent.getName())+ 
					". " + statusEvent.getPercentUsed() + "% disk space in use.");
			
			throw x;
		}
			return true;	
	}

	/**
	 * Copies field by field instead of replacing the reference, so the object returned by
	 * getStatusEvent stays the same instance. A null event is ignored.
	 */
	public synchronized void setStatusEvent(FileStorageStatusEvent eventObj) {
		if(eventObj != null)
		{
			statusEvent.setAvailableSize(eventObj.getAvailableSize());
			statusEvent.setName(eventObj.getName());
			statusEvent.setPercentUsed(eventObj.getPercentUsed());
			statusEvent.setStatus(eventObj.getStatus());		
			statusEvent.setTotalSize(eventObj.getTotalSize());
			statusEvent.setUsedSize(eventObj.getUsedSize());
		}
	}

	public synchronized FileStorageStatusEvent getStatusEvent()
	{
		return this.statusEvent;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

}
