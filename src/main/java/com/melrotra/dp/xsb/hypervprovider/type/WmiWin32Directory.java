/*
 * Carries one folder's properties from the code that reads them to the code that uses them, with
 * no logic of its own: each setter stores its argument as given and each getter returns it
 * unchanged. Every field is a reference type, so a property that was never set or never reported
 * stays null instead of taking a default such as false or 0. Timestamps are kept as raw strings,
 * not parsed dates.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * Win32_Directory: a folder on the host.
 */
public class WmiWin32Directory {

	/**
	 * Boxed Integer, so a missing value stays null; the bits are neither checked nor interpreted
	 * here.
	 */
	private Integer accessMask;
	private Boolean archive;
	private String caption;
	private Boolean compressed;
	private String compressionMethod;
	private String creationClassName;
	/**
	 * Date and time fields in this class are plain Strings, kept in whatever text form the source
	 * gives. Unlike the java.util.Date fields in the wmi package holders, they must be parsed by
	 * the caller before they can be ordered or compared as times.
	 */
	private String creationDate;
	private String csCreationClassName;
	private String csName;
	private String description;
	private String drive;
	private String eightDotThreeFileName;
	private Boolean encrypted;
	private String encryptionMethod;
	private String extension;
	private String fileName;
	/**
	 * Long rather than Integer, so a size above Integer.MAX_VALUE (2147483647), for example
	 * 5000000000, fits without overflow.
	 */
	private Long fileSize;
	private String fileType;
	private String fsCreationClassName;
	private String fsName;
	private Boolean hidden;
	private String installDate;
	private Long inUseCount;
	private String lastAccessed;
	private String lastModified;
	/**
	 * name and path are separate fields; setting one never updates the other, so a caller that
	 * needs both must set both.
	 */
	private String name;
	private String path;
	private Boolean readable;
	private String status;
	/**
	 * The Boolean flags in this class use get-prefixed getters (getSystem, getHidden and so on),
	 * not is-prefixed ones.
	 */
	private Boolean system;
	private Boolean writeable;

	/**
	 * Returns the boxed value. Assigning it to an int when it is null throws NullPointerException,
	 * so check for null first.
	 */
	public Integer getAccessMask() {
		return accessMask;
	}

	public void setAccessMask(Integer accessMask) {
		this.accessMask = accessMask;
	}

	public Boolean getArchive() {
		return archive;
	}

	public void setArchive(Boolean archive) {
		this.archive = archive;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Boolean getCompressed() {
		return compressed;
	}

	public void setCompressed(Boolean compressed) {
		this.compressed = compressed;
	}

	public String getCompressionMethod() {
		return compressionMethod;
	}

	public void setCompressionMethod(String compressionMethod) {
		this.compressionMethod = compressionMethod;
	}

	public String getCreationClassName() {
		return creationClassName;
	}

	public void setCreationClassName(String creationClassName) {
		this.creationClassName = creationClassName;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getCsCreationClassName() {
		return csCreationClassName;
	}

	public void setCsCreationClassName(String csCreationClassName) {
		this.csCreationClassName = csCreationClassName;
	}

	public String getCsName() {
		return csName;
	}

	public void setCsName(String csName) {
		this.csName = csName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDrive() {
		return drive;
	}

	public void setDrive(String drive) {
		this.drive = drive;
	}

	public String getEightDotThreeFileName() {
		return eightDotThreeFileName;
	}

	public void setEightDotThreeFileName(String eightDotThreeFileName) {
		this.eightDotThreeFileName = eightDotThreeFileName;
	}

	public Boolean getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(Boolean encrypted) {
		this.encrypted = encrypted;
	}

	public String getEncryptionMethod() {
		return encryptionMethod;
	}

	public void setEncryptionMethod(String encryptionMethod) {
		this.encryptionMethod = encryptionMethod;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	/**
	 * There is no range check: a negative size or null is stored exactly as passed.
	 */
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFsCreationClassName() {
		return fsCreationClassName;
	}

	public void setFsCreationClassName(String fsCreationClassName) {
		this.fsCreationClassName = fsCreationClassName;
	}

	public String getFsName() {
		return fsName;
	}

	public void setFsName(String fsName) {
		this.fsName = fsName;
	}

	/**
	 * Like the other Boolean getters, this may return null, so a test such as if (dir.getHidden())
	 * throws NullPointerException on an unset flag. Boolean.TRUE.equals(dir.getHidden()) treats
	 * null as false.
	 */
	public Boolean getHidden() {
		return hidden;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public String getInstallDate() {
		return installDate;
	}

	public void setInstallDate(String installDate) {
		this.installDate = installDate;
	}

	public Long getInUseCount() {
		return inUseCount;
	}

	public void setInUseCount(Long inUseCount) {
		this.inUseCount = inUseCount;
	}

	public String getLastAccessed() {
		return lastAccessed;
	}

	public void setLastAccessed(String lastAccessed) {
		this.lastAccessed = lastAccessed;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Boolean getReadable() {
		return readable;
	}

	public void setReadable(Boolean readable) {
		this.readable = readable;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getSystem() {
		return system;
	}

	public void setSystem(Boolean system) {
		this.system = system;
	}

	public Boolean getWriteable() {
		return writeable;
	}

	/**
	 * None of the setters validates or normalises its argument, and none touches any field but its
	 * own.
	 */
	public void setWriteable(Boolean writeable) {
		this.writeable = writeable;
	}
}
