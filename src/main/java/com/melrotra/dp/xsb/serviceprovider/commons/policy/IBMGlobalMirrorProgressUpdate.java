package com.melrotra.dp.xsb.serviceprovider.commons.policy;

/**
 * Interface to capture global mirror progress updates.
 */
public interface IBMGlobalMirrorProgressUpdate {
	
	
	/**
	 * Callback to inform that global mirror operation is started.
	 * 
	 * @param generationId  The generation ID
	 * @param safeGuarded   If this is a snapshot safeguarded copy
	 */
	public void globalMirrorStarted(String generationId, boolean safeGuarded);


	/**
	 * CallBack to inform that global mirror operation is completed.
	 * 
	 * @param generationId   The generation ID
	 * @param safeGuarded    If it is a snapshot safeguarded copy.
	 * @param destinationInfo The destination information
	 */
	public void globalMirrorCompleted(String generationId, boolean safeGuarded, GlobalMirrorDestinationInfo destinationInfo);
	
	/**
	 * Callback to inform that global mirror operation for a consistency group is started.
	 * 
	 * @param generationId         The generation ID
	 * @param consistencyGroupName The consistency group name
	 * @param safeGuarded          If it is a snapshot safeguarded copy.
	 */
	public void globalMirrorCGStarted(String generationId, String consistencyGroupName, boolean safeGuarded);
	
	/**
	 * CallBack to inform that global mirror operation for a consistency group is completed.
	 * 
	 * @param generationId   The generation ID
	 * @param consistencyGroupName The consistency group name
	 * @param safeGuarded    If it is a snapshot safeguarded copy.
	 * @param destinationInfo The destination information
	 */
	public void globalMirrorCGCompleted(String generationId, String consistencyGroupName, boolean safeGuarded, GlobalMirrorCGDestinationInfo destinationInfo);
	
	/**
	 * Wait for the global mirror operation of a consistency group to start.
	 * 
	 * @param generationId         The generation ID
	 * @param consistencyGroupName The consistency group name
	 * @param safeGuarded          If it is a snapshot safeguarded copy.
	 * @return The result of the wait
	 */
	public boolean waitForGlobalMirrorCGToStart(String generationId, String consistencyGroupName, boolean safeGuarded);
}
