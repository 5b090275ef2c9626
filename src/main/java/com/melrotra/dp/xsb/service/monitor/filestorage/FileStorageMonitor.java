package com.melrotra.dp.xsb.service.monitor.filestorage;

import com.melrotra.dp.xsb.commons.events.FileStorageStatusEvent;

import java.util.List;

/**
 * The Interface FileStorageMonitor.
 */
public interface FileStorageMonitor {

	/**
	 * Adds the configuration.
	 *
	 * @param config FileStorageMonitorConfiguration
	 */
	void addConfiguration(FileStorageMonitorConfiguration config);

	/**
	 * Removes the configuration.
	 *
	 * @param path String
	 */
	void removeConfiguration(String path);

	/**
	 * Gets the configurations.
	 *
	 * @return List-FileStorageMonitorConfiguration
	 */
	List<FileStorageMonitorConfiguration> getConfigurations();

	/**
	 * Gets the file storage status.
	 *
	 * @return List-FileStorageStatusEvent
	 */
	List<FileStorageStatusEvent> getFileStorageStatus();

	/**
	 * Gets the file storage status.
	 *
	 * @param path String
	 * @return FileStorageStatusEvent
	 */
	FileStorageStatusEvent getFileStorageStatus(String path);
}
