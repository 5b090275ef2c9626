/*
 * Reads and changes Windows storage objects on a Hyper-V host over WS-Management, using the WMI
 * storage namespace held in schema. Each public method casts the client's connection to
 * WsmanConnection and builds a reference to a storage class such as MSFT_Volume, MSFT_disk,
 * MSFT_StorageProvider or MSFT_PartitionToVolume. Where one object is meant, it narrows that
 * reference with an ObjectId selector, then enumerates it, gets it, or invokes a method on it.
 * Query results are copied into WmiMsftVolume and WmiMsftDisk by the two private builders. Disk,
 * label and rescan calls hand their output to HypervProviderUtils.handleHypervJob for a
 * HypervTask, while access path calls check ReturnValue themselves and throw XSBException when it
 * is not zero.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.hypervprovider.exception.MsftOfflineDiskException;
import com.melrotra.dp.xsb.hypervprovider.exception.MsftOnlineDiskException;
import com.melrotra.dp.xsb.hypervprovider.exception.MsftRenameVolumeException;
import com.melrotra.dp.xsb.hypervprovider.exception.MsftRescanStorageException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftDisk;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftVolume;

import intel.management.wsman.ManagedInstance;
import intel.management.wsman.ManagedReference;
import intel.management.wsman.WsmanConnection;
import intel.management.wsman.WsmanEnumeration;
import intel.management.wsman.WsmanException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageProvider {
    /**
     * Base URI for every class reference; class names are appended to it directly, so it must keep
     * its trailing slash, e.g. schema + "MSFT_Volume".
     */
    private static String schema = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/microsoft/windows/storage/";
    private static final Logger logger = LoggerFactory.getLogger(StorageProvider.class);
    
    /**
     * Enumerates every MSFT_Volume instance and turns each one that has an ObjectId into a
     * WmiMsftVolume; with no instances the result is an empty list, never null.
     */
    public List<WmiMsftVolume> getVolumes(HypervClient vClient) {
        List<WmiMsftVolume> volumeList = new ArrayList<WmiMsftVolume>();
        
        // The cast requires the client to hold a WsmanConnection; any other connection type fails
        // here with ClassCastException before any remote call is made.
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedReference ref = connection.newReference(schema + "MSFT_Volume");
        WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate(ref);
        while(wsEnum.hasNext()){
            ManagedInstance inst = HypervProviderUtils.wsmanGetNextInstance(wsEnum);
          
            String instanceId = (String)inst.getProperty("ObjectId");
            // Instances with a null or empty ObjectId are skipped, so every returned volume
            // carries the key that getVolume and renameVolume select on.
            if(null == instanceId || instanceId.isEmpty()) continue;
            
            WmiMsftVolume vol = buildMsftVol(inst);
            volumeList.add(vol);
        }
        return volumeList;
    }
    
    /**
     * Fetches a single volume by its ObjectId; a WsmanException from the get is printed and
     * rethrown as an XSBException with an empty message.
     */
    public WmiMsftVolume getVolume(HypervClient vClient, String volumeId) {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedReference ref = connection.newReference(schema + "MSFT_Volume");
        HypervProviderUtils.wsmanAddSelector(ref, "ObjectId", volumeId);
       
        ManagedInstance inst; 
        try {
            inst = ref.get();
        } catch (WsmanException e) {
            e.printStackTrace();
            throw new XSBException("");
        }
     
        return buildMsftVol(inst);
    }
    
    /**
     * Same enumerate-filter-build path as getVolumes, but over the class name written here as
     * MSFT_disk, producing WmiMsftDisk objects.
     */
    public List<WmiMsftDisk> getDisks(HypervClient vClient) {
        List<WmiMsftDisk> diskList = new ArrayList<WmiMsftDisk>();
        
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedReference ref = connection.newReference(schema + "MSFT_disk");
        WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate(ref);
        while(wsEnum.hasNext()){
            ManagedInstance inst = HypervProviderUtils.wsmanGetNextInstance(wsEnum);
          
            String instanceId = (String)inst.getProperty("ObjectId");
            if(null == instanceId || instanceId.isEmpty()) continue;
            
            WmiMsftDisk vol = buildMsftDisk(inst);
            diskList.add(vol);
        }
        return diskList;
    }
    
    /**
     * Fetches one disk by ObjectId, failing with an empty-message XSBException when the
     * WS-Management get throws.
     */
    public WmiMsftDisk getDisk(HypervClient vClient, String diskId) {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedReference ref = connection.newReference(schema + "MSFT_disk");
        HypervProviderUtils.wsmanAddSelector(ref, "ObjectId", diskId);
       
        ManagedInstance inst; 
        try {
            inst = ref.get();
        } catch (WsmanException e) {
            e.printStackTrace();
            throw new XSBException("");
        }
     
        return buildMsftDisk(inst);
    }
    
    /**
     * Invokes the Offline method on the disk chosen by diskId; the method takes no extra
     * arguments, and the outcome and any error are turned into a HypervTask by handleHypervJob,
     * which gets MsftOfflineDiskException and diskId for its failure path.
     */
    public HypervTask offlineDisk(HypervClient vClient, String diskId) {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedReference ref = connection.newReference(schema + "MSFT_disk");
        HypervProviderUtils.wsmanAddSelector(ref, "ObjectId", diskId);
        
        ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(ref,"Offline");

        ManagedInstance output = HypervProviderUtils.wsmanInvoke(ref, input);
     
        return HypervProviderUtils.handleHypervJob(output, MsftOfflineDiskException.class, diskId);
    }
    
    /**
     * Same flow as offlineDisk, but the method name passed is "online" exactly as written, with
     * MsftOnlineDiskException for failures.
     */
    public HypervTask onlineDisk(HypervClient vClient, String diskId) {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedReference ref = connection.newReference(schema + "MSFT_disk");
        HypervProviderUtils.wsmanAddSelector(ref, "ObjectId", diskId);
        
        ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(ref,"online");

        ManagedInstance output = HypervProviderUtils.wsmanInvoke(ref, input);
     
        return HypervProviderUtils.handleHypervJob(output, MsftOnlineDiskException.class, diskId);
    }
    
    /**
     * Sets a volume's label by calling SetFileSystemLabel on the selected volume with the new name
     * as its FileSystemLabel argument.
     */
    public HypervTask renameVolume(HypervClient vClient, String volumeId, String name) {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedReference ref = connection.newReference(schema + "MSFT_volume");
        HypervProviderUtils.wsmanAddSelector(ref, "ObjectId", volumeId);
        
        ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(ref,"SetFileSystemLabel");
        HypervProviderUtils.wsmanAddProperty(input, "FileSystemLabel", name);

        ManagedInstance output = HypervProviderUtils.wsmanInvoke(ref, input);
        return HypervProviderUtils.handleHypervJob(output, MsftRenameVolumeException.class, volumeId);
    }
    
    /**
     * Finds a storage provider's ObjectId, then calls Discover on that provider and returns the
     * result through handleHypervJob.
     */
    public HypervTask rescan(HypervClient vClient) {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedReference ref = connection.newReference(schema + "MSFT_StorageProvider");
        
        String objectId = null;

        WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate(ref);
        // objectId is reassigned on every pass and the continue has nothing after it, so once the
        // loop ends objectId holds the ObjectId of the last enumerated instance.
        while(wsEnum.hasNext()){
            ManagedInstance inst = HypervProviderUtils.wsmanGetNextInstance(wsEnum);
          
            objectId = (String)inst.getProperty("ObjectId");
            if(null == objectId || objectId.isEmpty()) continue;

        }
        
        // No instances, or a last instance with a null or empty ObjectId, ends the rescan here
        // with XSBException before anything is invoked.
        if(null == objectId || objectId.isEmpty()) {
            throw new XSBException("");
        }
        else {
            // The selector goes onto the same reference that was just enumerated, so from here on
            // it points at that one provider.
            HypervProviderUtils.wsmanAddSelector(ref, "ObjectId", objectId);
        }
        
        // Discover is called with DiscoveryLevel "0", RunAsJob "false" and the selected provider
        // reference itself as RootObject; the scalar values are passed as strings.
        ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(ref,"Discover");
        HypervProviderUtils.wsmanAddProperty(input, "DiscoveryLevel", "0");
        HypervProviderUtils.wsmanAddProperty(input, "RootObject", ref);
        HypervProviderUtils.wsmanAddProperty(input, "RunAsJob", "false");
        
        ManagedInstance output = HypervProviderUtils.wsmanInvoke(ref, input);
        System.out.println("Discover out:" + output.getText());
     
        // An empty string stands in for the object identifier, since the rescan targets no single
        // disk or volume.
        return HypervProviderUtils.handleHypervJob(output, MsftRescanStorageException.class, "");
    }
    
    /**
     * Returns the access paths of the volume's partition: the partition is found through
     * getAssoPartitionRef, then GetAccessPaths is invoked on it.
     */
    public String[] getVolumePathList(HypervClient vClient, String volumeId) {
        ManagedReference partRef = getAssoPartitionRef(vClient, volumeId);
    
        ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(partRef, "GetAccessPaths");        
        ManagedInstance output = HypervProviderUtils.wsmanInvoke(partRef, input);
     
        Integer returnValue = HypervProviderUtils.getHypervIntProperty(output, "ReturnValue");
        // Only a ReturnValue of 0 yields paths; any other value raises XSBException, so callers
        // never receive a partial list.
        if(0 == returnValue) {
            Object[] obj = output.getPropertyArray("AccessPaths");
            // Each element of AccessPaths is cast to String into a new array of the same length; a
            // non-string element would throw ClassCastException.
            String[] pathList = new String[obj.length];
            for(int i=0; i<obj.length; i++){
                pathList[i] = (String) obj[i];
            }
            
            return pathList;
        }
        else {
            throw new XSBException("");
        }        
        
    }
    
    /**
     * Works on the partition associated with volumeId. A nonzero ReturnValue raises XSBException.
     */
    public void removeVolumePath(HypervClient vClient, String volumeId, String path) {
        ManagedReference partRef = getAssoPartitionRef(vClient, volumeId);
        
        // The given path is sent unchanged as the AccessPath argument of RemoveAccessPath.
        ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(partRef, "RemoveAccessPath");
        HypervProviderUtils.wsmanAddProperty(input, "AccessPath", path);
        
        ManagedInstance output = HypervProviderUtils.wsmanInvoke(partRef, input);
        Integer returnValue = HypervProviderUtils.getHypervIntProperty(output, "ReturnValue");
        if(0 != returnValue) {
            throw new XSBException("");
        }
    }
    
    /**
     * Works on the partition associated with volumeId. A nonzero ReturnValue raises XSBException.
     */
    public void addVolumePath(HypervClient vClient, String volumeId, String path) {
        ManagedReference partRef = getAssoPartitionRef(vClient, volumeId);
        
        // The given path is sent unchanged as the AccessPath argument of AddAccessPath on the
        // volume's partition.
        ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(partRef, "AddAccessPath");
        HypervProviderUtils.wsmanAddProperty(input, "AccessPath", path);
        
        ManagedInstance output = HypervProviderUtils.wsmanInvoke(partRef, input);
        Integer returnValue = HypervProviderUtils.getHypervIntProperty(output, "ReturnValue");
        if(0 != returnValue) {
            throw new XSBException("");
        }
    }
    
    /**
     * Enumerates every MSFT_PartitionToVolume association and returns the Partition reference of
     * the first one whose Volume reference's ObjectId matches volumeId; if none matches, it throws
     * XSBException. Each call walks the whole association list from the start.
     */
    private ManagedReference getAssoPartitionRef(HypervClient vClient, String volumeId ) {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedReference partToVolRef = connection.newReference(schema + "MSFT_PartitionToVolume");
        
        WsmanEnumeration wsEnum;
        try {
            // The reference is enumerated directly rather than through HypervProviderUtils, so
            // failures are handled here by printing the reason and throwing XSBException.
            wsEnum = partToVolRef.enumerate();
        } catch (WsmanException e) {
            System.out.println(e.getReason());
            throw new XSBException("");
        }
        
        while(wsEnum.hasNext()){
            ManagedInstance inst = (ManagedInstance)wsEnum.next();

            ManagedReference volRef = HypervProviderUtils.getHypervReferenceProperty(inst, "Volume");
            ManagedReference partRef = HypervProviderUtils.getHypervReferenceProperty(inst, "Partition");
            
            // Associations missing either end are skipped instead of failing the search.
            if(volRef != null && partRef != null) {
                // The match ignores case; volumeId must not be null, since equalsIgnoreCase is
                // called on it.
                if(volumeId.equalsIgnoreCase((String)volRef.getSelectorValue("ObjectId"))) {
                    
                    return partRef;
                }
            }
        }
        
        throw new XSBException("");
    }
    
    /**
     * Copies the volume's properties into a new WmiMsftVolume using the typed getters, with no
     * validation of the values read.
     */
    private WmiMsftVolume buildMsftVol(ManagedInstance inst) {
        WmiMsftVolume vol = new WmiMsftVolume();
        vol.setObjectId(HypervProviderUtils.getHypervStringProperty(inst, "ObjectId"));
        
        String driver = HypervProviderUtils.getHypervStringProperty(inst, "DriveLetter");
        // Only the first character of DriveLetter is kept, e.g. "C" becomes 'C'; when the property
        // is null or empty, the drive letter is left unset.
        if(driver != null && !driver.isEmpty()) {
            vol.setDriveLetter(driver.charAt(0));
        }   
        vol.setPath(HypervProviderUtils.getHypervStringProperty(inst, "Path"));
        vol.setHealthStatus(HypervProviderUtils.getHypervShortProperty(inst, "HealthStatus"));
        vol.setFileSystem(HypervProviderUtils.getHypervStringProperty(inst, "FileSystem"));
        vol.setFileSystemLabel(HypervProviderUtils.getHypervStringProperty(inst, "FileSystemLabel"));
        vol.setSize(HypervProviderUtils.getHypervLongProperty(inst, "Size"));
        vol.setSizeRemaining(HypervProviderUtils.getHypervLongProperty(inst, "SizeRemaining"));
        vol.setDriveType(HypervProviderUtils.getHypervIntProperty(inst, "DriveType"));
        
        return vol;
    }
    
    /**
     * Copies the disk's properties one for one into a new WmiMsftDisk, choosing string, short,
     * int, long or boolean getters to match each setter.
     */
    private WmiMsftDisk buildMsftDisk(ManagedInstance inst) {
        WmiMsftDisk disk = new WmiMsftDisk();
        
        disk.setObjectId(HypervProviderUtils.getHypervStringProperty(inst, "ObjectId"));
        disk.setPath(HypervProviderUtils.getHypervStringProperty(inst, "Path"));
        disk.setLocation(HypervProviderUtils.getHypervStringProperty(inst, "Location"));
        disk.setFriendlyName(HypervProviderUtils.getHypervStringProperty(inst, "FriendlyName"));
        disk.setUniqueId(HypervProviderUtils.getHypervStringProperty(inst, "UniqueId"));
        disk.setUniqueIdFormat(HypervProviderUtils.getHypervShortProperty(inst, "UniqueIdFormat"));
        disk.setNumber(HypervProviderUtils.getHypervIntProperty(inst, "Number"));
        disk.setSerialNumber(HypervProviderUtils.getHypervStringProperty(inst, "SerialNumber"));
        disk.setFirmwareVersion(HypervProviderUtils.getHypervStringProperty(inst, "FirmwareVersion"));
        disk.setManufacturer(HypervProviderUtils.getHypervStringProperty(inst, "Manufacturer"));
        disk.setModel(HypervProviderUtils.getHypervStringProperty(inst, "Model"));
        disk.setSize(HypervProviderUtils.getHypervLongProperty(inst, "Size"));
        disk.setAllocatedSize(HypervProviderUtils.getHypervLongProperty(inst, "AllocatedSize"));
        disk.setLogicalSectorSize(HypervProviderUtils.getHypervIntProperty(inst, "LogicalSectorSize"));
        disk.setPhysicalSectorSize(HypervProviderUtils.getHypervIntProperty(inst, "PhysicalSectorSize"));
        disk.setLargestFreeExtent(HypervProviderUtils.getHypervLongProperty(inst, "LargestFreeExtent"));
        disk.setNumberOfPartitions(HypervProviderUtils.getHypervIntProperty(inst, "NumberOfPartitions"));
        disk.setProvisioningType(HypervProviderUtils.getHypervShortProperty(inst, "ProvisioningType"));
        disk.setOperationalStatus(HypervProviderUtils.getHypervShortProperty(inst, "OperationalStatus"));
        disk.setHealthStatus(HypervProviderUtils.getHypervShortProperty(inst, "HealthStatus"));
        disk.setBusType(HypervProviderUtils.getHypervShortProperty(inst, "BusType"));
        disk.setPartitionStyle(HypervProviderUtils.getHypervShortProperty(inst, "PartitionStyle"));
        disk.setSignature(HypervProviderUtils.getHypervIntProperty(inst, "Signature"));
        disk.setGuid(HypervProviderUtils.getHypervStringProperty(inst, "Guid"));
        // The WMI flag names beginning with "Is" map onto setters without that prefix, e.g.
        // IsOffline feeds setOffline.
        disk.setOffline(HypervProviderUtils.getHypervBooleanProperty(inst, "IsOffline"));
        disk.setOfflineReason(HypervProviderUtils.getHypervShortProperty(inst, "OfflineReason"));
        disk.setReadOnly(HypervProviderUtils.getHypervBooleanProperty(inst, "IsReadOnly"));
        disk.setSystem(HypervProviderUtils.getHypervBooleanProperty(inst, "IsSystem"));
        disk.setClustered(HypervProviderUtils.getHypervBooleanProperty(inst, "IsClustered"));
        disk.setBoot(HypervProviderUtils.getHypervBooleanProperty(inst, "IsBoot"));
        disk.setBootFromDisk(HypervProviderUtils.getHypervBooleanProperty(inst, "BootFromDisk"));
        
        return disk;
        
    }
   
}
