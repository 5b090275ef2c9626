package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ApplicationCredentials;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.springframework.security.crypto.codec.Base64;

/**
 * This class holds backup parameters for a full/incremental VMDK backup
 */
public class VMDKBackupSpec {

    /**
     * This class represents a VM taking part in a backup or restore
     */
    public static class VM {

        // vCenter/ESX server address, port and thumbprint
        private String server;
        /**
         * Stays 0 until set. No default port is filled in here.
         */
        private int serverPort;
        private String serverThumbPrint;

        // Username and password of user on vCenter/ESX server
        private String username;
        /**
         * Kept and returned exactly as given, with no encoding applied.
         */
        private String password;

        private String esxVersion;  // vCenter/ESX version of server
        private String vmMoId;      // VM id as seen inside vCenter/ESX server
        private String vmName;      // Name of the VM
        private String vmUuid;      // UUID of the VM
        private String snapshotId;  // Snapshot of the VM used for the backup
        private String groupId;
        private boolean ssl;        // Use SSL or TCP

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public int getServerPort() {
            return serverPort;
        }

        public void setServerPort(int serverPort) {
            this.serverPort = serverPort;
        }

        public String getServerThumbPrint() {
            return serverThumbPrint;
        }

        public void setServerThumbPrint(String serverThumbPrint) {
            this.serverThumbPrint = serverThumbPrint;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getEsxVersion() {
            return esxVersion;
        }

        public void setEsxVersion(String esxVersion) {
            this.esxVersion = esxVersion;
        }

        public String getVmMoId() {
            return vmMoId;
        }

        public void setVmMoId(String vmMoId) {
            this.vmMoId = vmMoId;
        }

        public String getVmName() {
            return vmName;
        }

        public void setVmName(String vmName) {
            this.vmName = vmName;
        }

        public String getVmUuid() {
            return vmUuid;
        }

        public void setVmUuid(String vmUuid) {
            this.vmUuid = vmUuid;
        }

        public String getSnapshotId() {
            return snapshotId;
        }

        public void setSnapshotId(String snapshotId) {
            this.snapshotId = snapshotId;
        }
        /**
         * This group ID belongs to the VM object and is separate from the spec-level groupId.
         * Setting one does not change the other.
         */
        public String getGroupId(){
            return groupId;
        }
        public void setGroupId(String groupId){
            this.groupId = groupId;
        }

        public boolean isSsl() {
            return ssl;
        }

        public void setSsl(boolean ssl) {
            this.ssl = ssl;
        }

    }
    
    /**
     * This class represents an NFS share: its host(s), share path and
     * the credentials used to access it
     */
    public static class NFSInfo {
        
        private String host;
        private List<String> hosts;
        private String sharePath;
        
        private ApplicationCredentials.Credentials credentials;
        
        public NFSInfo(String host, String sharePath, List<String> hosts) {
            // These checks run only when the JVM is started with assertions enabled. Otherwise a
            // null or empty host or share path is stored unchecked. hosts is never checked and may
            // be null.
            assert host != null && !host.isEmpty();
            assert sharePath != null && !sharePath.isEmpty();
            
            this.host = host;
            this.sharePath = sharePath;
            // The list is kept by reference, so later changes the caller makes to it show through
            // getHosts. Credentials stay null with this constructor until setCredentials is
            // called.
            this.hosts = hosts;
        }
        /**
         * Creates share information together with the credentials for accessing it
         */
        public NFSInfo(String host, String sharePath, List<String> hosts,
                    ApplicationCredentials.Credentials credentials) {
            // Same checks as the three-argument constructor, with the same reliance on assertions
            // being enabled. The credentials argument is not checked and may be null.
            assert host != null && !host.isEmpty();
            assert sharePath != null && !sharePath.isEmpty();
            
            this.host = host;
            this.sharePath = sharePath;
            this.hosts = hosts;
            this.credentials = credentials;
        }
        
        /**
         * host and sharePath have no setters, so they are fixed once the object is built. Only
         * hosts and credentials can change afterwards.
         */
        public String getHost() {
            return host;
        }
        public String getSharePath() {
            return sharePath;
        }
        public List<String> getHosts() {
            return hosts;
        }
        public ApplicationCredentials.Credentials getCredentials() {
            return credentials;
        }
        
        public void setHosts(List<String> hosts) {
            this.hosts = hosts;
        }
        public void setCredentials(ApplicationCredentials.Credentials credentials) {
            this.credentials = credentials;
        }
    }

    /**
     * This class represents a single VMDK data disk
     */
    public static class Disk {

        private String label;    // Label of this data disk
        private int sourceDeviceKey;          // Device key of disk returned by VI API
        private String dsType;   // Type of datastore on ESX server 
        private String changeId; // CBT change ID of the disk in the current snapshot
        private String prevChangeId; // CBT change ID of the disk from the previous backup
        private String sourceUuid;  // Disk UUID at the source
        private String ddbUuid;
        private String destinationUuid;  // Disk UUID at the destination
        private String sourcePath; // Path of data disk at the source
        private String snapshotPath; // Path of the disk in the snapshot
        private String destinationPath;  // Path of the disk at the destination
        private String storagePath;  // Path of the disk in backup storage
        private long totalBytes;  // The total number of bytes in the virtual disk at source
        private long changedBytes; // Changed bytes in the vmdk
        
        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getSourceDeviceKey() {
            return sourceDeviceKey;
        }

        public void setSourceDeviceKey(int sourceDeviceKey) {
            this.sourceDeviceKey = sourceDeviceKey;
        }
        
        public String getDsType() {
            return dsType;
        }

        public void setDsType(String dsType) {
            this.dsType = dsType;
        }

        public String getChangeId() {
            return changeId;
        }

        public void setChangeId(String changeId) {
            this.changeId = changeId;
        }

        public String getPrevChangeId() {
            return this.prevChangeId;
        }

        /**
         * The argument is stored as the previous change ID, not in changeId. The two fields are
         * set independently and nothing here keeps them in step.
         */
        public void setPrevChangeId(String changeId) {
            this.prevChangeId = changeId;
        }
        
        public String getSourceUuid() {
            return sourceUuid;
        }

        public void setSourceUuid(String sourceUuid) {
            this.sourceUuid = sourceUuid;
        }

        public String getDdbUuid() {
            return ddbUuid;
        }

        public void setDdbUuid(String uuid) {
            this.ddbUuid = uuid;
        }

        public String getDestinationUuid() {
            return destinationUuid;
        }

        public void setDestinationUuid(String uuid) {
            this.destinationUuid = uuid;
        }

        public String getSourcePath() {
            return sourcePath;
        }

        public void setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        public String getSnapshotPath() {
            return snapshotPath;
        }

        public void setSnapshotPath(String snapshotPath) {
            this.snapshotPath = snapshotPath;
        }

        public String getDestinationPath() {
            return destinationPath;
        }

        public void setDestinationPath(String destinationPath) {
            this.destinationPath = destinationPath;
        }

        public String getStoragePath() {
            return storagePath;
        }

        public void setStoragePath(String storagePath) {
            this.storagePath = storagePath;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        public long getChangedBytes() {
            return changedBytes;
        }

        public void setChangedBytes(long changedBytes) {
            this.changedBytes = changedBytes;
        }
    }

    /**
     * This class represents metadata file locations required during backup and
     * restore
     */
    public static class Storage {

        private String storageRootDir; // This is parent folder for vms
        private String storageVmDir;    // This is a unique VM specific folder relative 
        // to storage root dir
        private String vmxStoragePath;  // This will reside inside VM specific folder
        private String vmxfStoragePath; // This will reside inside VM specific folder
        private String nvramStoragePath;// This will reside inside VM specific folder

        public String getStorageRootDir() {
            return storageRootDir;
        }

        public void setStorageRootDir(String storageRootDir) {
            this.storageRootDir = storageRootDir;
        }

        public String getStorageVmDir() {
            return storageVmDir;
        }

        public void setStorageVmDir(String storageVmDir) {
            this.storageVmDir = storageVmDir;
        }

        public String getVmxStoragePath() {
            return vmxStoragePath;
        }

        public void setVmxStoragePath(String vmxStoragePath) {
            this.vmxStoragePath = vmxStoragePath;
        }

        public String getVmxfStoragePath() {
            return vmxfStoragePath;
        }

        public void setVmxfStoragePath(String vmxfStoragePath) {
            this.vmxfStoragePath = vmxfStoragePath;
        }

        public String getNvramStoragePath() {
            return nvramStoragePath;
        }

        public void setNvramStoragePath(String nvramStoragePath) {
            this.nvramStoragePath = nvramStoragePath;
        }

    }

    // Meta data of VM for which backup is queued
    private VM source;
    // Meta data of the destination VM
    private VM destination;
    // List of VM disks which will have location for disk
    private List<Disk> disks;
    // Meta data location for VM
    private Storage storage;

    // Content of the VM config file
    private String vmxData = null;
    // Path of the VM config file
    private String vmxPath = null;
    // Content of the VMXF file
    private String vmxfData;
    // Path of the VMXF file
    private String vmxfPath;
    // Content of NVRAM file
    private String nvramData;
    // Path of NVRAM file
    private String nvramPath;
    private int hardwareVersion; // Virtual hardware version of the VM
    private boolean localMount = false;

    // Job session ID
    private long jobSessionId;
    // Session ID associated with VMDK plugin
    private String vmSessionId;
    // User session ID
    private String userSessionId;
    // Protocol used for status updates
    private String statusUpdateProtocol;

    // Contains policy currently associated with this VM
    private String policyName;
    // Group ID that this VM can part of, multiple VMs can each be part of
    // a logical group
    private String groupId;
    // Identifies the vSphere host of this VM
    private String vsphereId;

    private int backupSpecVersion;
    private boolean safeToCleanup;
    private String transportModes;  // nbd|nbdssl|san|hotadd
    private int nfsVersion;
    private boolean noNfs;          // Set if no NFS server is available
    
    private boolean enableDataVerification;
    
    private long verifyDataAmount;
    
    private long minVerifySize;
    
    private long maxVerifySize;
    
    private int verifyDataPercentage;
	
    // Shared key used for encrypting/decrypting
    public final static String ENCRYPTIONKEY = "<ENCRYPTION_KEY>";
	
    private String type;
	
	private int concurrent;
    private String timestamp;//yyyy-MM-dd HH:mm:ss
    private String rabbitmqUp;//[{"ip":"203.0.113.1","port":"5672","username":"<username>","password":"<password>"},...]
    private String rabbitmqDown;//[{"ip":"203.0.113.1","port":"5672","username":"<username>","password":"<password>"},...]
    
    private int retryInterval;//seconds
    private int retryTimes;    

    // NFSInfo, has NFS info for every agent(indexed with agent Id) chosen for
    // this backup
    private Map<String, NFSInfo> nfsInfo;
    //Is this data protection for VMC
    private boolean isVmc;
    
    
    public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * This stays 0 until set, as do jobSessionId, nfsVersion, backupSpecVersion, concurrent, the
	 * retry settings and the verification sizes. Callers cannot tell an unset value from a real
	 * zero.
	 */
	public int getHardwareVersion() {
        return (hardwareVersion);
    }

    public void setHardwareVersion(int hwVersion) {
        this.hardwareVersion = hwVersion;
    }

    public String getVmSessionId() {
        return vmSessionId;
    }

    public void setVmSessionId(String vmSessionId) {
        this.vmSessionId = vmSessionId;
    }

    public long getJobSessionId() {
        return jobSessionId;
    }

    public void setJobSessionId(long jobSessionId) {
        this.jobSessionId = jobSessionId;
    }

    public boolean getLocalMount() {
        return localMount;
    }

    public void setLocalMount(boolean localMount) {
        this.localMount = localMount;
    }

    /**
     * Separate from the groupId held on each VM object. The two are not kept in step here.
     */
    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    
    public void setVmxPath(String vmxPath) {
        this.vmxPath = vmxPath;
    }

    public String getVmxPath() {
        return vmxPath;
    }

    /**
     * A null argument is ignored and leaves any earlier content in place, so this setter can never
     * clear the field. Non-null bytes are kept as Base64 text, where every 3 bytes become 4
     * characters. For example, 10 bytes are stored as 16 characters, including padding.
     */
    public void setVmxData(byte[] vmxData) {
        if (vmxData == null) {
            return;
        }

        // Every Java platform must support UTF-8, so this catch is not expected to run. It only
        // turns the checked exception into an unchecked one.
        try {
            this.vmxData = new String(Base64.encode(vmxData), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported encoding exception...");
        }
    }

    /**
     * Returns null until a non-null array has been set. Otherwise it decodes the stored Base64
     * text back to the bytes that were passed in.
     */
    public byte[] getVmxData() {
        if (vmxData == null) {
            return null;
        }
        try {
            return Base64.decode(vmxData.getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported encoding exception...");
        }
    }


    public void setVmxfPath(String vmxfPath) {
        this.vmxfPath = vmxfPath;
    }

    public String getVmxfPath() {
        return vmxfPath;
    }

    /**
     * Same rule as setVmxData: null is ignored and does not clear earlier content, and other input
     * is stored as Base64 text.
     */
    public void setVmxfData(byte[] vmxfData) {
        if (vmxfData == null) {
            return;
        }

        try {
            this.vmxfData = new String(Base64.encode(vmxfData), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported encoding exception...");
        }
    }

    /**
     * Returns null until a non-null array has been set. Otherwise it decodes the Base64 text kept
     * by setVmxfData.
     */
    public byte[] getVmxfData() {
        if (vmxfData == null) {
            return null;
        }
        try {
            return Base64.decode(vmxfData.getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported encoding exception...");
        }
    }
    
    /**
     * Returns null until a non-null array has been set. Otherwise it decodes the Base64 text kept
     * by setNvramData.
     */
    public byte[] getNvramData() {
        if (nvramData == null) {
            return null;
        }
        try {
            return Base64.decode(nvramData.getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported encoding exception...");
        }
    }
    
    /**
     * Same rule as setVmxData: null is ignored and does not clear earlier content, and other input
     * is stored as Base64 text.
     */
    public void setNvramData(byte[] nvramData) {
        if (nvramData == null) {
            return;
        }

        try {
            this.nvramData = new String(Base64.encode(nvramData), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported encoding exception...");
        }
    }

    public String getNvramPath() {
		return nvramPath;
	}

	public void setNvramPath(String nvramPath) {
		this.nvramPath = nvramPath;
	}

	/**
	 * Keyed by agent ID. The map is stored and returned as passed, so changes made through either
	 * reference are shared. It is null until set.
	 */
	public Map<String, NFSInfo> getNfsInfo() {
        return nfsInfo;
    }

    public void setNfsInfo(Map<String, NFSInfo> nfsInfo) {
        this.nfsInfo = nfsInfo;
    }


    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRabbitmqUp() {
        return rabbitmqUp;
    }

    public void setRabbitmqUp(String amqpServers) {
        this.rabbitmqUp = amqpServers;
    }

    public String getRabbitmqDown() {
        return rabbitmqDown;
    }

    public void setRabbitmqDown(String amqpServers) {
        this.rabbitmqDown = amqpServers;
    }

    public int getConcurrent() {
        return concurrent;
    }

    public void setConcurrent(int concurrent) {
        this.concurrent = concurrent;
    }
		
    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }
		
    public VM getSource() {
        return source;
    }

    /**
     * The VM object is kept by reference, so later changes to it show through getSource.
     */
    public void setSource(VM source) {
        this.source = source;
    }

    public VM getDestination() {
        return destination;
    }

    /**
     * The VM object is kept by reference, so later changes to it show through getDestination.
     */
    public void setDestination(VM destination) {
        this.destination = destination;
    }

    /**
     * Returns the stored list itself, so adding or removing disks through it changes this spec.
     * The result is null if setDisks was never called.
     */
    public List<Disk> getDisks() {
        return disks;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setDisks(List<Disk> disks) {
        this.disks = disks;
    }

    public Storage getStorage() {
        return storage;
    }

    public void setStorage(Storage storage) {
        this.storage = storage;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getVsphereId() {
        return vsphereId;
    }

    public void setVsphereId(String vsphereId) {
        this.vsphereId = vsphereId;
    }

    public int getBackupSpecVersion() {
        return this.backupSpecVersion;
    }

    public void setBackupSpecVersion(int version) {
        this.backupSpecVersion = version;
    }


    public boolean isSafeToCleanup() {
        return safeToCleanup;
    }

    public void setSafeToCleanup(boolean safeToCleanup) {
        this.safeToCleanup = safeToCleanup;
    }


    public String getTransportModes() {
        return this.transportModes;
    }

    public void setTransportModes(String transportModes) {
        this.transportModes = transportModes;
    }


    public int getNfsVersion() {
        return nfsVersion;
    }

    public void setNfsVersion(int version) {
        this.nfsVersion = version;
    }


    public boolean isEnableDataVerification() {
        return enableDataVerification;
    }

    public void setEnableDataVerification(boolean enableDataVerification) {
        this.enableDataVerification = enableDataVerification;
    }


    public long getVerifyDataAmount() {
        return verifyDataAmount;
    }

    public void setVerifyDataAmount(long verifyDataAmount) {
        this.verifyDataAmount = verifyDataAmount;
    }


    public long getMinVerifySize() {
        return minVerifySize;
    }

    /**
     * Nothing here checks that the minimum does not exceed the maximum.
     */
    public void setMinVerifySize(long minVerifySize) {
        this.minVerifySize = minVerifySize;
    }


    public long getMaxVerifySize() {
        return maxVerifySize;
    }

    public void setMaxVerifySize(long maxVerifySize) {
        this.maxVerifySize = maxVerifySize;
    }
    
    public int getVerifyDataPercentage(){
        return verifyDataPercentage;
    }

    /**
     * No range check is done here. Values below 0 or above 100 are stored as given.
     */
    public void setVerifyDataPercentage(int verifyDataPercentage){
        this.verifyDataPercentage = verifyDataPercentage;
    }
    
    public boolean isVmc(){
        return isVmc;
    }
    
    public void setVmc(boolean isVmc){
        this.isVmc = isVmc;
    }
    
    public String getUserSessionId() {
        return userSessionId;
    }

    public void setUserSessionId(String userSessionId) {
        this.userSessionId = userSessionId;
    }


    public String getStatusUpdateProtocol() {
        return statusUpdateProtocol;
    }

    public void setStatusUpdateProtocol(String statusUpdateProtocol) {
        this.statusUpdateProtocol = statusUpdateProtocol;
    }
    /**
     * noNfs and nfsInfo are set independently, and nothing here keeps them consistent.
     */
    public boolean isNoNfs() {
        return noNfs;
    }

    public void setNoNfs(boolean noNfs) {
        this.noNfs = noNfs;
    }
}
