/*
 * Models one file-system entry as a provider DTO whose annotated getters bind to the elements of a
 * file-info XML record. Because the accessor type is NONE, only getters carrying @XmlElement are
 * bound, so the parent path, path info and resource type stay out of the XML. The setters
 * normalise their input: the file type is folded onto a canonical enum name and mirrored into the
 * inherited type field, and the path helpers split a slash-separated path into a name and a
 * parent.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "file-info")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappFile extends DTOProviderBase {
	/**
	 * Value the constructor gives resourceType; no other code writes resourceType, so every
	 * instance reports "file".
	 */
	private String FILE_TYPE = "file";
	/**
	 * Accepted file-type spellings; DIR, BLKDEV and CHRDEV are aliases that setFileType rewrites
	 * to DIRECTORY, BLOCKDEV and CHARDEV, so those three are never stored.
	 */
	public enum FileType {
		UNKNOWN,
		FILE,
		DIR,
		DIRECTORY,
		BLKDEV,
		BLOCKDEV,
		CHRDEV,
		CHARDEV,
		SYMLINK,
		SOCKET,
		FIFO,
		STREAM,
		LUN
	}


	private Long accessedTimeStamp;
	private Long createTimeStamp;
	private Long modifiedTimeStamp;
	private Long changedTimeStamp;
	private String perm;
	private String fileType;
	private Integer groupId;
	private Long inodeNumber;
	private Boolean isEmpty;
	private Boolean isJunction;
	private Boolean isVmAligned;
	private Integer hardLinkCount;
	private Long size;
	private Integer ownerId;
	private String parentPath;
	private String aclType;
	private String resourceType;

	private String pathInfo;

	public NetappFile(){
		resourceType = FILE_TYPE;
	}

	@Override
	@XmlElement(name = "name")
	public String getName() {
		// Never returns null: a missing name is bound as an empty string.
		return super.getName() == null ? "" : super.getName();
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	@XmlElement(name = "acl-type")
	public String getAclType() {
		return aclType;
	}
	public void setAclType(String aclType) {
		this.aclType = aclType;
	}

	@XmlElement(name = "accessed-timestamp")
	public Long getAccessedTimeStamp() {
		return accessedTimeStamp;
	}
	public void setAccessedTimeStamp(Long accessedTimeStamp) {
		this.accessedTimeStamp = accessedTimeStamp;
	}

	@XmlElement(name = "creation-timestamp")
	public Long getCreateTimeStamp() {
		return createTimeStamp;
	}

	public void setCreateTimeStamp(Long createTimeStamp) {
		this.createTimeStamp = createTimeStamp;
	}

	@XmlElement(name = "modified-timestamp")
	public Long getModifiedTimeStamp() {
		return modifiedTimeStamp;
	}
	public void setModifiedTimeStamp(Long modifiedTimeStamp) {
		this.modifiedTimeStamp = modifiedTimeStamp;
	}

	@XmlElement(name = "changed-timestamp")
	public Long getChangedTimeStamp() {
		return changedTimeStamp;
	}
	public void setChangedTimeStamp(Long changedTimeStamp) {
		this.changedTimeStamp = changedTimeStamp;
	}

	@XmlElement(name = "perm")
	public String getPerm() {
		return perm;
	}
	public void setPerm(String perm) {
		this.perm = perm;
	}

	@XmlElement(name = "file-type")
	public String getFileType() {
		return fileType;
	}
	/**
	 * Matches the input against the enum names ignoring case, so "dir" stores "DIRECTORY" and
	 * "blkdev" stores "BLOCKDEV", while any unmatched text, including "unknown", stores "UNKNOWN".
	 * A null argument throws NullPointerException at the first comparison.
	 */
	public void setFileType(String fileType) {
		if (fileType.equalsIgnoreCase(FileType.FILE.name())) {
			this.fileType = FileType.FILE.name();
		} else if (fileType.equalsIgnoreCase(FileType.DIR.name())) {
			this.fileType =  FileType.DIRECTORY.name();
		} else if (fileType.equalsIgnoreCase(FileType.DIRECTORY.name())) {
			this.fileType =  FileType.DIRECTORY.name();
		} else if (fileType.equalsIgnoreCase(FileType.BLKDEV.name())) {
			this.fileType =  FileType.BLOCKDEV.name();
		} else if (fileType.equalsIgnoreCase(FileType.BLOCKDEV.name())) {
			this.fileType =  FileType.BLOCKDEV.name();
		} else if (fileType.equalsIgnoreCase(FileType.CHRDEV.name())) {
			this.fileType =  FileType.CHARDEV.name();
		} else if (fileType.equalsIgnoreCase(FileType.CHARDEV.name())) {
			this.fileType =  FileType.CHARDEV.name();
		} else if (fileType.equalsIgnoreCase(FileType.SYMLINK.name())) {
			this.fileType =  FileType.SYMLINK.name();
		} else if (fileType.equalsIgnoreCase(FileType.SOCKET.name())) {
			this.fileType =  FileType.SOCKET.name();
		} else if (fileType.equalsIgnoreCase(FileType.FIFO.name())) {
			this.fileType =  FileType.FIFO.name();
		} else if (fileType.equalsIgnoreCase(FileType.STREAM.name())) {
			this.fileType =  FileType.STREAM.name();
		} else if (fileType.equalsIgnoreCase(FileType.LUN.name())) {
			this.fileType =  FileType.LUN.name();
		} else {
			this.fileType =  FileType.UNKNOWN.name();
		}
		// Keeps the inherited type field in step with the normalised file type, so both hold the
		// same value after this call.
		type = this.fileType;
	}
	public Boolean isDirectory() {
		return fileType == FileType.DIRECTORY.name() || fileType == FileType.DIR.name();
	}

	@XmlElement(name = "group-id")
	public Integer getGroupId() {
		return groupId;
	}
	public void setGroupId(Integer gID) {
		this.groupId = gID;
	}

	@XmlElement(name = "inode-number")
	public Long getInodeNumber() {
		return inodeNumber;
	}

	public void setInodeNumber(Long inodeNumber) {
		this.inodeNumber = inodeNumber;
	}

	@XmlElement(name = "is-empty")
	public Boolean getIsEmpty() {
		return isEmpty;
	}

	public void setIsEmpty(Boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	@XmlElement(name = "is-junction")
	public Boolean getIsJunction() {
		return isJunction;
	}

	public void setIsJunction(Boolean isJunction) {
		this.isJunction = isJunction;
	}

	@XmlElement(name = "is-vm-aligned")
	public Boolean getIsVmAligned() {
		return isVmAligned;
	}

	public void setIsVmAligned(Boolean isVmAligned) {
		this.isVmAligned = isVmAligned;
	}

	@XmlElement(name = "hard-links-count")
	public Integer getHardLinkCount() {
		return hardLinkCount;
	}

	public void setHardLinkCount(Integer hardLinkCount) {
		this.hardLinkCount = hardLinkCount;
	}

	@XmlElement(name = "file-size")
	public Long getSize() {
		return this.size;
	}
	public void setSize(Long size) {
		this.size = size;
	}

	@XmlElement(name = "owner-id")
	public Integer getOwnerId() {
		return this.ownerId;
	}

	public void setOwnerId(Integer ownerId) {
		this.ownerId = ownerId;
	}

	public String getParentPath(){
		return this.parentPath;
	}
	/**
	 * Derives the parent by cutting at the last slash: "/vol/a/f.txt" gives "/vol/a" and "/f.txt"
	 * gives "/". The path must be non-null.
	 */
	public void setParentPath(String path){
		int lastSlashinFile = path.lastIndexOf("/");
		// Input with no slash ("f.txt") or with a trailing slash ("/vol/a/", where the last slash
		// is the final character) leaves the parent empty.
		if(lastSlashinFile == -1 || path.length() <= lastSlashinFile + 1){
			this.parentPath = "";
		}else{
			// A slash only at index 0 marks an entry at the root, so the parent is "/" rather than
			// the empty substring.
			if(lastSlashinFile == 0){
				this.parentPath = "/";
			}else{
				this.parentPath = path.substring(0,lastSlashinFile);
			}
		}
	}

	/**
	 * Takes the parent directory exactly as given instead of splitting it the way setParentPath
	 * does, and maps null to an empty string.
	 */
	public void setParentPathWithDir(String path){
		if (path != null) {
			this.parentPath = path;
		} else {
			this.parentPath = "";
		}
	}

	/**
	 * Sets the name to the text after the last slash and records the full path in pathInfo, so
	 * "/vol/a/f.txt" gives the name "f.txt". With no slash or a trailing slash, the whole path
	 * becomes the name. A null path throws NullPointerException.
	 */
	public void setNameFromPath(String path) {
		int lastSlashinFile = path.lastIndexOf("/");
		if(lastSlashinFile == -1 || path.length() <= lastSlashinFile + 1){
			this.setName(path);
		}else{
			this.setName(path.substring(lastSlashinFile+1));
		}
		this.setPathInfo(path);
	}


    public String getPathInfo() {
        return pathInfo;
    }

    public void setPathInfo(String pathInfo) {
        this.pathInfo = pathInfo;
    }

	public String getResourceType() {
		return resourceType;
	}
}
