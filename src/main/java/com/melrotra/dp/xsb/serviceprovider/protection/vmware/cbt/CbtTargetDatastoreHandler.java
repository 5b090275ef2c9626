package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;

import java.util.List;
import java.util.Map;

/**
 * Target Datastore Handler interface
 *
 */
public interface CbtTargetDatastoreHandler {


    /**
     * Sets the target and datastore mapping information
     * @param destinationTarget the target information
     * @param destinationResource the target datastore information
     * @param datastoreMapping the datastore map information
     * @param taskContext the backup job task context
     */
    void setTargetAndMappingInfo(Map<String, Object> destinationTarget, List<Object> destinationResource, List<VadpBackupInfo.DatastoreDestination> datastoreMapping, TaskContext taskContext);


	/**
	 * Determines the appropriate target datastore for the specified source
	 * datastore
	 * 
	 * @param sourceVmInfo
	 *            the VM information
	 * @param sourceDatastore
	 *            the source datastore information.
	 * @param vsphereProvCtx the {@link VsphereProvCtx} information
	 * @return the target datastore information
	 */
	public SourceVmInfo.DatastoreInfo getTargetDatastore(SourceVmInfo sourceVmInfo,
			SourceVmInfo.DatastoreInfo sourceDatastore, VsphereProvCtx vsphereProvCtx);

    /**
     * Returns the datastore mapping list 
     * @return the datastore mapping list
     */
    public List<VadpBackupInfo.DatastoreDestination> getDatastoreMapping();

    /**
     * Returns the destination target information 
     * @return the destination target information 
     */
    public Map<String, Object> getDestinationTarget();

    /**
     * Returns the destination resource information 
     * @return the destination resource information 
     */
    public List<Object> getDestinationResource();

    /**
     * Returns the Target Datastore Handler type for the specified subPolicySubType
     * @param subPolicySubType the sub-policy type
     * @return the Target Datastore Handler type for the specified subPolicySubType
     */
    public String getTargetDatastoreHandlerType(String subPolicySubType);

    /**
     * Checks the number of available volumes in the storage devices
     */
    public void checkStorageQuotasNumber() ;

    /**
     * Checks the current size of the storage devices against the space needed for the backup
     * @param totalSizeInGb the total datastore size of the combined datastores
     */
    public void checkStorageQuotasSize(long totalSizeInGb) ;

}
