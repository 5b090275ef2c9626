package com.melrotra.dp.xsb.deploy;

import com.melrotra.dp.xsb.deploy.common.DeployerConfiguration;

import java.util.Map;

/**
 * Stands in for the agent deployment library's deployer (see DeployerFactory): it copies files into
 * and out of a guest system and runs commands in it.
 */
public interface Deployer {

	DeployerConfiguration getConfiguration();

	/** Copies the local file into the guest's directory (options: overWrite, permission). */
	void deliver(String localDirectory, String localFile, String guestDirectory, String guestFile, Map<String, ?> options)
			throws Exception;

	/** Copies the guest's file to the local directory (options: deleteOnGuest). */
	void retrieve(String guestDirectory, String guestFile, String localDirectory, String localFile, Map<String, ?> options)
			throws Exception;

	void removeDirectory(String guestDirectory, Map<String, ?> options) throws Exception;

	OperationStatus execute(String command) throws Exception;

	OperationStatus execute(String command, Map<String, ?> options) throws Exception;

	void close();
}
