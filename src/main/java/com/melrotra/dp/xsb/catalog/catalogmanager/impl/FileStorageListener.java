/*
 * Tracks the latest status of one named file storage and turns an ERROR status into a refused
 * write. OnMessage keeps only FileStorageStatusEvents whose name equals eventName and copies their
 * fields into one held status object, which canWrite then checks. setEventName must be called
 * before events arrive, or none will match. The status methods synchronize on the listener, so a
 * copy and a check never interleave.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.melrotra.dp.xsb.commons.events.FileStorageStatusEvent;
import com.melrotra.dp.xsb.commons.events.FileStorageStatusEventImpl;
import com.melrotra.dp.xsb.commons.events.XSBEvent;
import com.melrotra.dp.xsb.commons.events.listener.FileStorageStatusEventListener;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileStorageListener implements FileStorageStatusEventListener {
	private static final Logger logger = LoggerFactory
			.getLogger(FileStorageListener.class);
	FileStorageStatusEventImpl statusEvent = new FileStorageStatusEventImpl();
	private String eventName;

	@Override
	public void OnMessage(XSBEvent event) {
		if (event != null && event instanceof FileStorageStatusEvent) {
			FileStorageStatusEvent eventObj = (FileStorageStatusEvent) event;
			if (eventObj.getName().equals(this.eventName)) {
				setStatusEvent(eventObj);
			}
		}
	}

	/**
	 * Throws instead of returning false, so callers see ERROR only as an
	 * XSBDiskSpaceConcernException; the log line adds the percentage of disk in use.
	 */
	public synchronized boolean canWrite() {
		if (statusEvent.getStatus().equals(
				FileStorageStatusEvent.FileSystemStatus.ERROR)) {
			XSBDiskSpaceConcernException x = new XSBDiskSpaceConcernException(
					MessageFormat.format(
							XSBDiskSpaceConcernException.DISK_ERROR_MESSAGE,
							statusEvent.getName()));
			logger.info(MessageFormat.format(
					XSBDiskSpaceConcernException.DISK_ERROR_MESSAGE,
					statusEvent.getName())
					+ ". "
					+ statusEvent.getPercentUsed()
					+ "% disk space in use.");
			throw x;
		}
		return true;
	}

	/**
	 * Copies field by field into the held object instead of replacing it, so a reference from
	 * getStatusEvent sees later updates; null is ignored.
	 */
	public synchronized void setStatusEvent(FileStorageStatusEvent eventObj) {
		if (eventObj != null) {
			statusEvent.setAvailableSize(eventObj.getAvailableSize());
			statusEvent.setName(eventObj.getName());
			statusEvent.setPercentUsed(eventObj.getPercentUsed());
			statusEvent.setStatus(eventObj.getStatus());
			statusEvent.setTotalSize(eventObj.getTotalSize());
			statusEvent.setUsedSize(eventObj.getUsedSize());
		}
	}

	public synchronized FileStorageStatusEvent getStatusEvent() {
		return statusEvent;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
}
