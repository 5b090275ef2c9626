/*
 * Describes one file-system entry, such as a file, directory, qtree or LUN, with its location IDs,
 * sizes, owner, group and times, on top of the inherited id, UUID, name and type. Setting the name
 * also derives two lowercase search keys, one of them reversed. Times are held as epoch
 * milliseconds and handed out as new Date objects, and file and change types are stored as enum
 * names. Plain setters only change fields. The update* methods also record each new value in a map
 * keyed by UpdatableField, so a caller reading getUpdates sees which fields were changed that way.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FileDetailDTO extends DTOProviderBase {
    /**
     * Kinds of entries; the inherited type field holds one of these names, and getFileType parses
     * it back with valueOf.
     */
    public enum FileType {
                          UNKNOWN,
                          FILE,
                          DIR,
                          BLKDEV,
                          CHRDEV,
                          SYMLINK,
                          SOCKET,
                          FIFO,
                          STREAM,
                          LUN,
                          QTREE,
    }

    /**
     * Change states; changeType holds one of these names and starts as UNKNOWN.
     */
    public enum ChangeType {
                            UNKNOWN,
                            CREATE,
                            MODIFY,
                            DELETE,
                            EXISTS}

    /**
     * Fields the update* methods can record; getFieldName gives the camel-case property name, e.g.
     * FILESIZE gives "fileSize" and VIRTUALMACHINEID gives "virtualMachineID".
     */
    public enum UpdatableField {SNAPSHOTID("snapshotId"), 
                              FILESIZE("fileSize"),
                              USEDFILESIZE("usedFileSize"),
                              FILESIZEUSED("fileSizeUsed"),
                              VIRTUALMACHINEID("virtualMachineID"),
                              VIRTUALSERVERID("virtualServerId"),
                              DATACENTERID("dataCenterId"),
                              DATASTOREID("dataStoreId"),
                              MTIME("mtime"),
                              ATIME("atime"),
                              CTIME("ctime"),
                              CHANGETYPE("changeType"),
                              TYPE("type");

        private String fieldName;

        UpdatableField(String f) {
            fieldName = f;
        }
        
        public String getFieldName()
        {
            return fieldName;
        }
    };


    /**
     * key and rkey change only through setFileName; a null name leaves the earlier keys in place.
     */
    private String key; // search field with lowercase transformation for case
                        // insensitive match support
    private String rkey; // search field with reverse lowercase string

    private String changeType = FileDetailDTO.ChangeType.UNKNOWN.name();
    private Long   nodeId;
    private Long   volumeId;
    private Long   snapshotId;
    private Long virtualMachineID;
    private Long qtreeId;
    private Long virtualServerId;
    private Long dataCenterId;
    private Long dataStoreId;
    private String parentPath;
    
    private String fileExtension = "";
    /**
     * Starts at 0, while usedFileSize and fileSizeUsed start as null.
     */
    private Long fileSize = 0L;
    private Long usedFileSize;
    private Long fileSizeUsed;
    private String userId;
    private String groupId;
    /**
     * Times are kept as epoch milliseconds, and the Date getters build a fresh Date from the
     * stored number on each call.
     */
    private Long mtime;
    private Long atime;
    private Long ctime;
    private String node;
    private String vol;
    
    /**
     * Values recorded by the update* methods, keyed by field; a later update of the same field
     * replaces the earlier entry. Being transient, it is left out of default Java serialization.
     */
    private transient Map<UpdatableField, Object> updates;
    private String uniqueFilename;

    /**
     * Each new instance starts with type UNKNOWN and an empty updates map; subclasses reach this
     * through their implicit super() call.
     */
    public FileDetailDTO() {
        type = FileDetailDTO.FileType.UNKNOWN.name();
        updates = new HashMap<UpdatableField, Object>();
    }

    public Long getFileId() {
        return super.getId();
    }

    public void setFileId(Long id) {
        super.setId(id);
    }

    public Object getFileUUID() {
        return super.getUUID();
    }

    public void setFileUUID(String uuid) {
        super.setUUID(uuid);
    }

    public String getFileName() {
        return super.getName();
    }

    /**
     * Besides the inherited name, stores key as the lowercased name and rkey as that key reversed:
     * "Report.TXT" gives key "report.txt" and rkey "txt.troper".
     */
    public void setFileName(String name) {
        super.setName(name);
        if (name != null) {
            key = name.toLowerCase();
            rkey = new StringBuilder(key).reverse().toString();
        }
    }

    public String getKey() {
        return key;
    }

    public String getRKey() {
        return rkey;
    }

    /**
     * Accepts only exact FileType constant names, and null maps to UNKNOWN; valueOf throws
     * IllegalArgumentException for anything else, e.g. "dir" or "Link".
     */
    @Override
    public void setType(String type) {
        if (type == null) {
            setFileType(FileDetailDTO.FileType.UNKNOWN);
        } else {
            FileDetailDTO.FileType x = FileDetailDTO.FileType.valueOf(type);
            setFileType(x);
        }
    }
    
    
    /**
     * Parses the stored type name back into the enum with valueOf.
     */
    public FileDetailDTO.FileType getFileType() {
        return FileDetailDTO.FileType.valueOf(super.getType());
    }

    /**
     * type must be non-null, since its name() is taken directly.
     */
    public void setFileType(FileDetailDTO.FileType type) {
        this.type = type.name();
    }
    
    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(Long volumeId) {
        this.volumeId = volumeId;
    }

    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public Long getVirtualServerId() {
        return virtualServerId;
    }

    public void setVirtualServerId(Long virtualServerId) {
        this.virtualServerId = virtualServerId;
    }

    public Long getDataCenterId() {
        return dataCenterId;
    }

    public void setDataCenterId(Long dataCenterId) {
        this.dataCenterId = dataCenterId;
    }

    public Long getDataStoreId() {
        return dataStoreId;
    }

    public void setDataStoreId(Long dataStoreId) {
        this.dataStoreId = dataStoreId;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Date getMtime() {
        return new Date(mtime);
    }

    /**
     * Stores the epoch milliseconds of the Date, and null clears the stored time; setAtime and
     * setCtime follow the same rule.
     */
    public void setMtime(Date mtime) {
        if(mtime != null){
            this.mtime = mtime.getTime();
        }else{
            this.mtime = null;
        }
    }

    public Date getAtime() {
        return new Date(atime);
    }

    public void setAtime(Date atime) {
        if(atime != null){
            this.atime = atime.getTime();
        }else{
            this.atime = null;
        }
    }

    public Date getCtime() {
        return new Date(ctime);
    }

    public void setCtime(Date ctime) {
        if(ctime != null){
            this.ctime = ctime.getTime();
        }else{
            this.ctime = null;
        }
    }

    public String getChangeType() {
        return changeType;
    }

    /**
     * Case-sensitive check against the ChangeType names: "MODIFY" is stored, while "modify", an
     * unknown name or null leaves the current value unchanged without any error.
     */
    public void setChangeType(String changeType) {
        for(ChangeType ct : FileDetailDTO.ChangeType.values()){
            if(ct.toString().equals(changeType)){
                this.changeType = changeType;
                break;
            }
        }
    }

    public void setChangeType(FileDetailDTO.ChangeType changeType) {
        this.changeType = changeType.toString();
    }

    public Long getVirtualMachineID() {
        return virtualMachineID;
    }

    public void setVirtualMachineID(Long virtualMachineID) {
        this.virtualMachineID = virtualMachineID;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Takes a whole file name, not an extension, and keeps the lowercased text after the last dot:
     * "archive.TAR.GZ" gives "gz" and ".bashrc" gives "bashrc". With no dot ("README") or a
     * trailing dot ("notes."), the previous value, initially "", stays. fileName must be non-null.
     */
    public void setFileExtension(String fileName) {
        int lastDotinFileName = fileName.lastIndexOf(".");
        if(lastDotinFileName != -1 && fileName.length() > lastDotinFileName + 1)
        {
            fileExtension = fileName.substring(lastDotinFileName + 1).toLowerCase();
        }
    }

    public Long getUsedFileSize() {
        return usedFileSize;
    }

    public void setUsedFileSize(Long usedFileSize) {
        this.usedFileSize = usedFileSize;
    }

    public Long getQtreeId() {
        return qtreeId;
    }

    public void setQtreeId(Long qtreeId) {
        this.qtreeId = qtreeId;
    }

    /**
     * Returns the live map, not a copy, so any change a caller makes to it is seen by this object.
     */
    public Map<UpdatableField, Object> getUpdates() {
        return this.updates;
    }

    /**
     * Each update* method sets the field like its setter and also records the value under its
     * UpdatableField key; unlike the time methods below, a null value is recorded too.
     */
    public void updateSnapshotId(Long snapshotId){
        this.snapshotId = snapshotId;
        this.updates.put(UpdatableField.SNAPSHOTID, snapshotId);
    }
    
    public void updateFileSize(Long fileSize){
        this.fileSize = fileSize;
        this.updates.put(UpdatableField.FILESIZE, fileSize);
    }

    public void updateUsedFileSize(Long usedFileSize){
        this.usedFileSize = usedFileSize;
        this.updates.put(UpdatableField.USEDFILESIZE, usedFileSize);
    }

    public void updateFileSizeUsed(Long fileSizeUsed){
        this.fileSizeUsed = fileSizeUsed;
        this.updates.put(UpdatableField.FILESIZEUSED, fileSizeUsed);
    }
    
    public void updateVirtualMachineId(Long virtualMachineID){
        this.virtualMachineID = virtualMachineID;
        this.updates.put(UpdatableField.VIRTUALMACHINEID, virtualMachineID);
    }
    
    public void updateVirtualServerId(Long virtualServerId){
        this.virtualServerId = virtualServerId;
        this.updates.put(UpdatableField.VIRTUALSERVERID, virtualServerId);
    }

    public void updateDataCenterId(Long dataCenterId){
        this.dataCenterId = dataCenterId;
        this.updates.put(UpdatableField.DATACENTERID, dataCenterId);
    }
    
    public void updateDataStoreId(Long dataStoreId){
        this.dataStoreId = dataStoreId;
        this.updates.put(UpdatableField.DATASTOREID, dataStoreId);
    }
    
    /**
     * A null Date changes nothing, neither the field nor the map, unlike setMtime, which clears
     * the time. The map gets epoch milliseconds as a Long. updateAtime and updateCtime behave the
     * same way.
     */
    public void updateMtime(Date mtime){
        if(mtime != null){
            this.mtime = mtime.getTime();
            this.updates.put(UpdatableField.MTIME, mtime.getTime());
        }
    }

    public void updateAtime(Date atime){
        if(atime != null){
            this.atime = atime.getTime();
            this.updates.put(UpdatableField.ATIME, atime.getTime());
        }
    }

    public void updateCtime(Date ctime){
        if(ctime != null){
            this.ctime = ctime.getTime();
            this.updates.put(UpdatableField.CTIME, ctime.getTime());
        }
    }
    
    /**
     * Records the enum's name, matching how setChangeType stores it; changeType must be non-null.
     */
    public void updateChangeType(FileDetailDTO.ChangeType changeType){
        this.changeType = changeType.name();
        this.updates.put(UpdatableField.CHANGETYPE, changeType.name());
    }

    public Long getFileSizeUsed() {
        return fileSizeUsed;
    }

    public void setFileSizeUsed(Long fileSizeUsed) {
        this.fileSizeUsed = fileSizeUsed;
    }
    
    /**
     * The map receives the FileType constant itself while the type field gets its name, so readers
     * of getUpdates see an enum here but a string for CHANGETYPE.
     */
    public void updateFileType(FileDetailDTO.FileType type){
        this.type = type.name();
        this.updates.put(UpdatableField.TYPE, type);
    }
    
    public String getUniqueFilename() {
        return uniqueFilename;
    }

    public void setUniqueFilename(String uniqueFilename) {
        this.uniqueFilename = uniqueFilename;
    }

    public String getNode()
    {
        return node;
    }

    public void setNode(String node)
    {
        this.node = node;
    }

    public String getVol()
    {
        return vol;
    }

    public void setVol(String vol)
    {
        this.vol = vol;
    }

}
