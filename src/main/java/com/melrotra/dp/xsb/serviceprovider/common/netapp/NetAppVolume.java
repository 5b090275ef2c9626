/*
 * Declares a storage volume handle and the value types its operations exchange. Besides read-only
 * properties, a volume clones itself, manages snapshots and LUNs, restores from snapshots, splits
 * clones, and exports or unexports NFS and CIFS shares. The restore calls return a
 * NetAppAsyncResult holding a jobId and vserver, the two inputs getJobStatus takes, while
 * getrestoreStatus accepts the result object itself. RestoreRules carries the relationship type
 * and either an existing destination volume or NewVolumeRules. Every method beyond the plain
 * accessors, and getCluster among them, declares a session-creation exception next to its own
 * failure type.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp;

import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppACLException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppAlreadyExistsException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCloneVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSnaspshotException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppDestroySnaspshotException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppDestroyVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetAggregatesException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetJobStatusException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetLunException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetSnaspshotException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppMountVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppRestoreFileException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppRestoreVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSnapshotNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeNotCloneException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeStatusException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeStopException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppUnmountVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppVolumeNotFoundException;

import java.util.List;

public interface NetAppVolume
{
    NetApp getNetApp();
    String getName();
    boolean isClone();
    /**
     * Unlike the other accessors, this declares NetAppCreateSessionException, so callers must
     * handle that checked exception just to read the cluster.
     */
    String getCluster() throws NetAppCreateSessionException;
    String getVServer();
    String getVFiler();
    String getAggr();
    boolean isSpaceReserveEnabled();
    long getSizeUsed();
    long getSizeTotal();
    /**
     * The only setter among the volume's own methods; used size and every other property are
     * read-only through this interface.
     */
    void setSizeTotal(long size);
    NetappVolume getVolume();
    
    /**
     * Takes the jobId and vserver pair that NetAppAsyncResult stores, so a job recorded there can
     * also be looked up here with those two values.
     */
    NetApp.NetAppJobStatus getJobStatus(String jobId, String vserver) throws NetAppGetJobStatusException, NetAppCreateSessionException;
    
    /**
     * Clone this volume from a snapshot
     * @param cloneName
     * @param snapshotName
     * @return the cloned volume
     * @throws NetAppCreateSessionException
     * @throws NetAppCloneVolumeException
     * @throws NetAppGetVolumeException
     * @throws NetAppVolumeNotFoundException
     * @throws NetAppAlreadyExistsException
     * @throws NetAppGetSnaspshotException
     */
    NetAppVolume clone(String cloneName, String snapshotName) throws NetAppCreateSessionException, NetAppCloneVolumeException, NetAppGetVolumeException, NetAppVolumeNotFoundException, NetAppAlreadyExistsException, NetAppGetSnaspshotException;
    
    void destroy() throws NetAppCreateSessionException, NetAppDestroyVolumeException;
    List<NetAppLun> getLuns() throws NetAppCreateSessionException, NetAppGetLunException;
    /**
     * Takes a uuid string, whereas getSnapshotByVersionId takes a version UUID. Returns an array,
     * unlike getLuns, which returns a List.
     */
    NetAppSnapshot[] getSnapshots(String uuid) throws NetAppCreateSessionException, NetAppGetSnaspshotException;
    /**
     * Declares NetAppSnapshotNotFoundException apart from the general retrieval failure, so a
     * missing version can be handled separately from a failed query.
     */
    NetAppSnapshot getSnapshotByVersionId(String versionUuid) throws NetAppCreateSessionException, NetAppGetSnaspshotException, NetAppSnapshotNotFoundException;
    /**
     * Creation hands back the new snapshot object, while destroySnapshot addresses a snapshot by
     * name alone.
     */
    NetAppSnapshot createSnapshot(String snapshotName) throws NetAppCreateSessionException, NetAppCreateSnaspshotException;
    void destroySnapshot(String snapshotName) throws NetAppCreateSessionException, NetAppDestroySnaspshotException;
    /**
     * Declares only session, restore and snapshot-lookup failures. restoreSecondarySnap adds
     * volume-creation, aggregate and mount exceptions, matching the name, aggregateUuids and
     * autoMountNFS settings in NewVolumeRules.
     */
    NetAppAsyncResult restorePrimarySnap(String snapshotName, RestoreRules rules) throws NetAppCreateSessionException, NetAppRestoreVolumeException, NetAppGetSnaspshotException;
    NetAppAsyncResult restoreSecondarySnap(String snapshotName, RestoreRules rules) throws NetAppCreateSessionException, NetAppRestoreVolumeException, NetAppGetSnaspshotException, NetAppCreateVolumeException, NetAppGetAggregatesException, NetAppMountVolumeException;
    /**
     * Declares the union of the two variants' exceptions, so a caller of restore must handle every
     * failure either variant can raise.
     */
    NetAppAsyncResult restore(String snapshotName, RestoreRules rules) throws NetAppCreateSessionException, NetAppRestoreVolumeException, NetAppGetSnaspshotException, NetAppCreateVolumeException, NetAppGetAggregatesException, NetAppMountVolumeException;
    /**
     * Takes the whole NetAppAsyncResult from a restore call and yields the same status type as
     * getJobStatus.
     */
    NetApp.NetAppJobStatus getrestoreStatus(NetAppAsyncResult asyncResult) throws NetAppGetJobStatusException,NetAppCreateSessionException;
    /**
     * splitClone, splitCloneStart and splitCloneStop all declare the session exception. Stopping
     * has its own exception type, and splitCloneStatus adds one for a volume that is not a clone,
     * a case isClone can test beforehand.
     */
    void splitClone() throws NetAppCreateSessionException, NetAppSplitCloneVolumeException;
    void splitCloneStart() throws NetAppCreateSessionException, NetAppSplitCloneVolumeException;
    void splitCloneStop() throws NetAppCreateSessionException, NetAppSplitCloneVolumeStopException;
    /**
     * Status comes back as an array of records, each with its own name beside block and inode
     * counters.
     */
    SplitCloneStatusInfo[] splitCloneStatus() throws NetAppCreateSessionException, NetAppSplitCloneVolumeStatusException, NetAppSplitCloneVolumeNotCloneException;
    
    /**
     * Restore a single file/directory from a snapshot into this volume.
     * @param snapshotName
     * @param filePath
     * @param restorePath path of directory where the file/directory needs to be restored
     * @return the instance of NetAppRestoreStatus 
     * @throws NetAppCreateSessionException
     * @throws NetAppRestoreFileException
     */
    @Deprecated
    NetAppRestoreStatus restoreFile(String snapshotName, String filePath, String restorePath) throws NetAppCreateSessionException, NetAppRestoreFileException;

    /**
     * Restore multiple files/directories from a snapshot of the source volume into this volume.
     * @param snapshotName
     * @param filePaths
     * @param restorePaths destination path for the corresponding filePath
     * @param source
     * @return the instances of NetAppRestoreStatus 
     * @throws NetAppCreateSessionException
     * @throws NetAppRestoreFileException
     */
    NetAppRestoreStatus[] restoreFile(String snapshotName, String[] filePaths, String[] restorePaths, NetAppVolume source) throws NetAppCreateSessionException, NetAppRestoreFileException;
    
    /**
     * Mount NFS 
     * @param mountPoint
     * @throws NetAppCreateSessionException
     * @throws NetAppMountVolumeException
     */
	String mount(String mountPoint) throws NetAppCreateSessionException, NetAppMountVolumeException;

    /**
     * Unmount NFS
     * @throws NetAppCreateSessionException
     * @throws NetAppUnmountVolumeException
     */
	void unmount() throws NetAppCreateSessionException, NetAppUnmountVolumeException;
	
	/**
     * Export NFS
     * @param mountPoint
     * @param rules
     * @return mountPoint
     * @throws NetAppCreateSessionException
     * @throws NetAppMountVolumeException
     */
	String mountNFS(String mountPoint, List<NFSShareRule> rules) throws NetAppCreateSessionException, NetAppMountVolumeException;
	
	/**
     * Export CIFS share
     * @param mountPoint
     * @param shareName
     * @param rule
     * @return mountPoint
     * @throws NetAppCreateSessionException
     * @throws NetAppMountVolumeException
     * @throws NetAppACLException 
     */
	String mountCIFS(String mountPoint, String shareName, CIFSShareRule rule) throws NetAppCreateSessionException, NetAppMountVolumeException, NetAppACLException;
	
    /**
     * Unexport NFS
     * @param mountPath 
     * @throws NetAppCreateSessionException
     * @throws NetAppUnmountVolumeException
     */
	void unmountNFS(String mountPath) throws NetAppCreateSessionException, NetAppUnmountVolumeException;
	
    /**
     * Unexport CIFS share
     * @param shareName
     * @throws NetAppCreateSessionException
     * @throws NetAppUnmountVolumeException
     */
	void unmountCIFS(String shareName) throws NetAppCreateSessionException, NetAppUnmountVolumeException;

	/**
	 * Set or update account ACLs on specified mounted share
	 * @param shareName - name of CIFS share
	 * @param acls - ACL list (account, read, write, full control)
	 * @throws NetAppCreateSessionException
	 * @throws NetAppACLException
	 */
	void setAccessControlCIFS(String shareName, List<AccessControl> acls) throws NetAppCreateSessionException, NetAppACLException;
	
    /**
     * Passed to mountCIFS: share options plus the same kind of ACL list that setAccessControlCIFS
     * accepts. It has only the default constructor, so both fields start null until set.
     */
    static public class CIFSShareRule
    {
        /**
         * Package-private, so code in this package can assign these directly without going through
         * the setters.
         */
        CFSOption option;
        List<AccessControl> acls;
        
        public CFSOption getOption()
        {
            return option;
        }
        public void setOption(CFSOption option)
        {
            this.option = option;
        }
        public List<AccessControl> getAcls()
        {
            return acls;
        }
        public void setAcls(List<AccessControl> acls)
        {
            this.acls = acls;
        }

        /**
         * Every option except symlinks is a Boolean wrapper, so each starts null and its getter
         * can return null. Unboxing an unset value into a boolean throws NullPointerException.
         */
        static public class CFSOption
        {
            private Boolean continousavail;
            private Boolean enableoplocks;
            private String symlinks;
            private Boolean browseable;
            private Boolean showsnapshots;
            private Boolean notifychange;
            private Boolean allowsymlinkswithinshare;
            private Boolean allowsymlinksoutsideshare;
            private Boolean enablevirusscanforallfileaccess;
            private Boolean enablevirusscanforfileopensforread;
            private Boolean allowaccessbasedenumeration;
            public CFSOption()
            {
            }
            /**
             * These is-prefixed accessors return Boolean rather than boolean. Standard JavaBeans
             * introspection treats is-prefixed methods as getters only for primitive boolean, so
             * bean-based tools may not see them as properties.
             */
            public Boolean isEnableOplocks()
            {
                return enableoplocks;
            }
            public void setEnableOplocks(Boolean value)
            {
                this.enableoplocks = value;
            }
            public Boolean isContinousavail()
            {
                return continousavail;
            }
            public void setContinousavail(Boolean value)
            {
                this.continousavail = value;
            }
            /**
             * The only option held as free text rather than a Boolean; nothing here checks its
             * value.
             */
            public String getSymlinks()
            {
                return symlinks;
            }
            public void setSymlinks(String value)
            {
                this.symlinks = value;
            }
            public Boolean isBrowseable()
            {
                return browseable;
            }
            public void setBrowseable(Boolean browseable)
            {
                this.browseable = browseable;
            }
            public Boolean isShowSnapshots()
            {
                return showsnapshots;
            }
            public void setShowSnapshots(Boolean showSnapshots)
            {
                this.showsnapshots = showSnapshots;
            }
            public Boolean isNotifyChange()
            {
                return notifychange;
            }
            public void setNotifyChange(Boolean value)
            {
                this.notifychange = value;
            }
            public Boolean isallowsymlinkswithinshare()
            {
                return allowsymlinkswithinshare;
            }
            public void setallowsymlinkswithinshare(Boolean allowsymlinkswithinshare)
            {
                this.allowsymlinkswithinshare = allowsymlinkswithinshare;
            }
            public Boolean isallowsymlinksoutsideshare()
            {
                return allowsymlinksoutsideshare;
            }
            public void setallowsymlinksoutsideshare(Boolean allowsymlinksoutsideshare)
            {
                this.allowsymlinksoutsideshare = allowsymlinksoutsideshare;
            }
            public Boolean isenablevirusscanforallfileaccess()
            {
                return enablevirusscanforallfileaccess;
            }
            public void setenablevirusscanforallfileaccess(Boolean enablevirusscanforallfileaccess)
            {
                this.enablevirusscanforallfileaccess = enablevirusscanforallfileaccess;
            }
            public Boolean isenablevirusscanforfileopensforread()
            {
                return enablevirusscanforfileopensforread;
            }
            public void setenablevirusscanforfileopensforread(Boolean enablevirusscanforfileopensforread)
            {
                this.enablevirusscanforfileopensforread = enablevirusscanforfileopensforread;
            }
            public Boolean isallowaccessbasedenumeration()
            {
                return allowaccessbasedenumeration;
            }
            public void setallowaccessbasedenumeration(Boolean allowaccessbasedenumeration)
            {
                this.allowaccessbasedenumeration = allowaccessbasedenumeration;
            }
        }
    }
    
    /**
     * A list of these is passed to mountNFS. It holds the anon and secFlavor strings and three
     * Host lists (readonly, readwrite and root); every field starts null and none is validated
     * here.
     */
    static public class NFSShareRule
    {
        /**
         * Package-private, so same-package code can set these without the setters.
         */
        String anon;
        String secFlavor;
        List<Host> readonly;
        List<Host> readwrite;
        List<Host> root;

        public String getAnon()
        {
            return anon;
        }
        public void setAnon(String anon)
        {
            this.anon = anon;
        }
        public String getSecFlavor()
        {
            return secFlavor;
        }
        public void setSecFlavor(String secFlavor)
        {
            this.secFlavor = secFlavor;
        }
        public List<Host> getReadOnly()
        {
            return readonly;
        }
        public void setReadonly(List<Host> readonly)
        {
            this.readonly = readonly;
        }
        public List<Host> getReadWrite()
        {
            return readwrite;
        }
        public void setReadwrite(List<Host> readwrite)
        {
            this.readwrite = readwrite;
        }
        public List<Host> getRoot()
        {
            return root;
        }
        public void setRoot(List<Host> root)
        {
            this.root = root;
        }
        /**
         * One entry in an NFS host list: a name plus the isAll flag. isAll is primitive, so a new
         * Host reports false until setAll(true) is called, while name starts null.
         */
        static public class  Host
        {
            String name;
            boolean isAll;
            public String getName()
            {
                return name;
            }
            public void setName(String name)
            {
                this.name = name;
            }
            public boolean isAll()
            {
                return isAll;
            }
            public void setAll(boolean isAll)
            {
                this.isAll = isAll;
            }
        }
    }
    
    /**
     * One account's CIFS permission entry, used in the lists given to setAccessControlCIFS and
     * CIFSShareRule. It is immutable: the constructor stores four values and there are no setters.
     * The flags form a ladder that is applied when read, not when stored: full control implies
     * change, and change implies read.
     */
    static public class AccessControl
    {
        private String name;
        private boolean isRead;
        private boolean isChange;
        private boolean isFullControl;
        
        /**
         * Flags are kept exactly as given, even when they disagree. For example, (name, false,
         * false, true) is stored as is, yet the getters report read, change and full control all
         * true.
         */
        public AccessControl(String name, boolean isRead, boolean isChange, boolean isFullControl)
        {
            this.name = name;
            this.isRead = isRead;
            this.isChange = isChange;
            this.isFullControl = isFullControl;
        }
        
        public String getName()
        {
            return name;
        }
        
        public boolean isRead()
        {
            // Calls isChange() instead of reading the field so that full control also counts as
            // read. With only isFullControl set, isChange() is true, so this returns true.
            return isRead || isChange();
        }
        
        public boolean isChange()
        {
            // For (name, true, false, false) this returns false, while isRead returns true.
            return isChange || isFullControl();
        }
        
        public boolean isFullControl()
        {
            return isFullControl;
        }
    }
    
    /**
     * Progress of a clone split, returned by splitCloneStatus. As an interface member it is
     * implicitly public and static. Every counter is an Integer wrapper and starts null.
     */
    static class SplitCloneStatusInfo
    {
        private Integer blocksScanned;
        private Integer blocksUpdated;
        /**
         * Stored as given, not computed from inodesProcessed and inodesTotal; nothing here keeps
         * the three consistent.
         */
        private Integer inodePercentageComplete;
        private Integer inodesProcessed;
        private Integer inodesTotal;
        private String name;
        
        public Integer getBlocksScanned()
        {
            return blocksScanned;
        }
        public void setBlocksScanned(Integer blocksScanned)
        {
            this.blocksScanned = blocksScanned;
        }
        public Integer getBlocksUpdated()
        {
            return blocksUpdated;
        }
        public void setBlocksUpdated(Integer blocksUpdated)
        {
            this.blocksUpdated = blocksUpdated;
        }
        public Integer getInodePercentageComplete()
        {
            return inodePercentageComplete;
        }
        public void setInodePercentageComplete(Integer inodePercentageComplete)
        {
            this.inodePercentageComplete = inodePercentageComplete;
        }
        public Integer getInodesProcessed()
        {
            return inodesProcessed;
        }
        public void setInodesProcessed(Integer inodesProcessed)
        {
            this.inodesProcessed = inodesProcessed;
        }
        public Integer getInodesTotal()
        {
            return inodesTotal;
        }
        public void setInodesTotal(Integer inodesTotal)
        {
            this.inodesTotal = inodesTotal;
        }
        public String getName()
        {
            return name;
        }
        public void setName(String name)
        {
            this.name = name;
        }
    }

    /**
     * Input to the restore methods: a relationship type plus a target, either an existing
     * destinationVolume or NewVolumeRules giving a cluster, name, vserver and aggregates. Both
     * targets can be set or both left null, since nothing in this class enforces that exactly one
     * is present.
     */
    static public class RestoreRules
    {
        public enum RelationshipType { PRIMARY, VAULT, MIRROR };
        /**
         * Starts null, in which case all three is-methods return false.
         */
        private RelationshipType relationshipType;
        private NetAppVolume destinationVolume;
        private NewVolumeRules newVolumeRules;
        
        /**
         * The NetApp is held in the netapp field but read and written through getCluster and
         * setCluster.
         */
        static public class NewVolumeRules
        {
            private NetApp netapp;
            private String name;
            private String vserver;
            /**
             * The setter stores the caller's array and the getter returns that same array without
             * copying it. Later changes made through either reference are visible through the
             * other.
             */
            private String[] aggregateUuids;
            /**
             * A Boolean written only from a primitive, so it stays null until setAutoMountNFS is
             * called; isAutoMountNFS turns that null into false.
             */
            private Boolean autoMountNFS;
            
            public String getName()
            {
                return name;
            }
            public void setName(String name)
            {
                this.name = name;
            }
            public NetApp getCluster()
            {
                return netapp;
            }
            public void setCluster(NetApp netapp)
            {
                this.netapp = netapp;
            }
            public String getVServer()
            {
                return vserver;
            }
            public void setVServer(String vserver)
            {
                this.vserver = vserver;
            }
            public String[] getAggregateUuids()
            {
                return aggregateUuids;
            }
            public void setAggregateUuids(String[] aggregateUuids)
            {
                this.aggregateUuids = aggregateUuids;
            }
            public void setAutoMountNFS(boolean isAutoMountNFS)
            {
                this.autoMountNFS = isAutoMountNFS;
            }
            public boolean isAutoMountNFS()
            {
                return autoMountNFS == null ? false : autoMountNFS;
            }
        }
        
        public RelationshipType getRelationshipType()
        {
            return relationshipType;
        }
        public void setRelationshipType(RelationshipType relationshipType)
        {
            this.relationshipType = relationshipType;
        }
        
        /**
         * Each is-method compares the enum with ==. When relationshipType is null all three return
         * false; otherwise exactly one returns true.
         */
        public boolean isPrimary()
        {
            return relationshipType == RelationshipType.PRIMARY;
        }
        public boolean isVault()
        {
            return relationshipType == RelationshipType.VAULT;
        }
        public boolean isMirror()
        {
            return relationshipType == RelationshipType.MIRROR;
        }
        
        public NetAppVolume getDestinationVolume()
        {
            return destinationVolume;
        }
        public void setDestinationVolume(NetAppVolume destinationVolume)
        {
            this.destinationVolume = destinationVolume;
        }
        /**
         * Returns the NewVolumeRules object, or null unless setNewDestinationVolume was called.
         */
        public NewVolumeRules getNewDestinationVolume()
        {
            return newVolumeRules;
        }
        public void setNewDestinationVolume(NewVolumeRules newVolumeRules)
        {
            this.newVolumeRules = newVolumeRules;
        }
    }

    /**
     * Returned by the restore methods and handed back to getrestoreStatus. It bundles a NetApp
     * handle, an optional new volume, a running flag, and the jobId and vserver pair that
     * getJobStatus takes. Every field can be changed through a setter.
     */
    static public class NetAppAsyncResult
    {
        private NetApp netapp = null;
        /**
         * Stays null unless setnewVolume is called.
         */
        private NetAppVolume newVolume = null;
        /**
         * Primitive, so it reads false until setRunning is called.
         */
        private boolean running;
        private String vserver;
        private String jobId;
        
        public NetApp getNetApp()
        {
            return netapp;
        }
        public void setNetApp(NetApp netapp)
        {
            this.netapp = netapp;
        }
        /**
         * Autoboxes the primitive field, so this never returns null.
         */
        public Boolean isRunning()
        {
            return running;
        }
        /**
         * The argument is unboxed into the primitive field, so passing null throws
         * NullPointerException.
         */
        public void setRunning(Boolean running)
        {
            this.running = running;
        }
        public String getVserver()
        {
            return vserver;
        }
        /**
         * The only setter for vserver, which is read back through getVserver.
         */
        public void setvVerver(String vserver)
        {
            this.vserver = vserver;
        }
        public String getJobId()
        {
            return jobId;
        }
        public void setJobId(String jobId)
        {
            this.jobId = jobId;
        }
        public NetAppVolume getnewVolume()
        {
            return newVolume;
        }
        public void setnewVolume(NetAppVolume newVolume)
        {
            this.newVolume = newVolume;
        }    
    }
}
