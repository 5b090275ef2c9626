/*
 * Holds one volume's properties as a mutable record filled through setters; every field except the
 * drive letter is boxed or a string and starts null.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

public class WmiMsftVolume
{
    //Unique identifier and path for volume object
    private String objectId;
    
    //DriveLetter
    private char driveLetter;

    //Path
    private String path;

    //HealthStatus
    private Short healthStatus;

    //FileSystem
    private String fileSystem;

    //FileSystemLabel
    private String fileSystemLabel;

    //Size
    private Long size;
    
    //SizeRemaining
    private Long sizeRemaining;

    //DriveType
    private Integer driveType;
    
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public char getDriveLetter() {
		return driveLetter;
	}
	public void setDriveLetter(char driveLetter) {
		this.driveLetter = driveLetter;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public Short getHealthStatus() {
		return healthStatus;
	}
	public void setHealthStatus(Short healthStatus) {
		this.healthStatus = healthStatus;
	}
	public String getFileSystem() {
		return fileSystem;
	}
	public void setFileSystem(String fileSystem) {
		this.fileSystem = fileSystem;
	}
	public String getFileSystemLabel() {
		return fileSystemLabel;
	}
	public void setFileSystemLabel(String fileSystemLabel) {
		this.fileSystemLabel = fileSystemLabel;
	}
	public Long getSize() {
		return size;
	}
	public void setSize(Long size) {
		this.size = size;
	}
	/**
	 * sizeRemaining and size are stored independently, with no check that remaining is at most
	 * size; used space is left to the caller, so size 1000 and remaining 400 give 600.
	 */
	public Long getSizeRemaining() {
		return sizeRemaining;
	}
	public void setSizeRemaining(Long sizeRemaining) {
		this.sizeRemaining = sizeRemaining;
	}
	public Integer getDriveType() {
		return driveType;
	}
	public void setDriveType(Integer driveType) {
		this.driveType = driveType;
	}
	
    
}
