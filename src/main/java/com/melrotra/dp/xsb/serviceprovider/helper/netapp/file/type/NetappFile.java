/*
 * Describes one file entry as a DTO, with each field annotated by ECSchemaProperty to give its
 * prompt text and, for some fields, a type, unit or minimum. Numeric fields are boxed, so a value
 * that was never set stays null instead of reading as 0. The file type can be set from the enum,
 * from a name string, or from a numeric code, and the overloads differ in how they normalise
 * synonyms. Three path setters take a full slash-separated path and derive the extension, the
 * parent directory or the inherited name from it.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaClass;
import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

@ECSchemaClass(version = "1.0")
public class NetappFile extends DTOProviderBase {
	/**
	 * Numeric type codes read only by setfType(int). Any value outside 1 to 7 maps to UNKNOWN.
	 */
	private static final int TYPE_FILE = 1;
	private static final int TYPE_DIR = 2;
	private static final int TYPE_BLKDEV = 3;
	private static final int TYPE_CHRDEV = 4;
	private static final int TYPE_SYMLINK = 5;
	private static final int TYPE_SOCKET = 6;
	private static final int TYPE_FIFO = 7;

	/**
	 * Several values are synonym pairs: DIR/DIRECTORY, BLKDEV/BLOCKDEV and CHRDEV/CHARDEV. The
	 * setters fold the two device spellings into the long forms but keep DIR and DIRECTORY apart,
	 * which is why isDirectory tests for both.
	 */
	public static enum FileType {
		UNKNOWN, FILE, DIR, DIRECTORY, BLKDEV, BLOCKDEV, CHRDEV, CHARDEV, SYMLINK, SOCKET, FIFO, STREAM, LUN
	}

	/**
	 * The three times carry a minimum of 0 in the schema, while chgTime below has no minimum.
	 */
	@ECSchemaProperty(promptText = "Last Accessed Time", type = "unixdate", minValue = "0")
	private Long aTime; // last access time
	@ECSchemaProperty(promptText = "Creation Time", type = "unixdate", minValue = "0")
	private Long cTime; // created time
	@ECSchemaProperty(promptText = "Last Modified Time", type = "unixdate", minValue = "0")
	private Long mTime; // last modified time

	@ECSchemaProperty(promptText = "Change Type")
	private ChangeType chgType; // changed type

	public static enum ChangeType {
		/** Object type unknown. */
		UNKNOWN,
		/** Object was created. */
		CREATE,
		/** Object was modified in some manner. */
		MODIFY,
		/** Object is going away. */
		DELETE,
		/** Object exists but didn't change. */
		EXISTS
	};

	@ECSchemaProperty(promptText = "Last Changed Time", type = "unixdate")
	private Long chgTime; // changed time

	@ECSchemaProperty(promptText = "DOS Bits")
	private Integer dosBits; // DOS bits
	@ECSchemaProperty(promptText = "Attributes")
	private Integer attr; // Attributes
	@ECSchemaProperty(promptText = "File Type")
	private FileType fType; // file type
	@ECSchemaProperty(promptText = "Group ID")
	private Integer gID; // Group ID
	@ECSchemaProperty(promptText = "INode")
	private Long inode; // File inode
	@ECSchemaProperty(promptText = "Link Count")
	private Integer links; // Number of links
	@ECSchemaProperty(promptText = "File Size (bytes)", unit = "byte", minValue = "0")
	private Long size;    // Length in bytes
	@ECSchemaProperty(promptText = "User ID")
	private Integer uID; // User ID
	@ECSchemaProperty(promptText = "File Extension")
	private String fExt; // file extension
	@ECSchemaProperty(promptText = "Volume")
	private String volume;
	@ECSchemaProperty(promptText = "VServer")
	private String vserver;
	@ECSchemaProperty(promptText = "Host ID")
	private String hostId;
	@ECSchemaProperty(promptText = "Volume ID")
	private String volId;
	@ECSchemaProperty(promptText = "Snapshot Name")
	private String snap;
	@ECSchemaProperty(promptText = "Parent Path")
	private String pPath;
	@ECSchemaProperty(promptText = "vserver ID")
	private String vserverId;
	@ECSchemaProperty(promptText = "Owner")
	private String owner;
	@ECSchemaProperty(promptText = "OwnerId")
	private String sid;
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@ECSchemaProperty(promptText = "Owner Group")
	private List<String>  groups;
	@ECSchemaProperty(promptText = "Acl")
	private List<String> acl;
	

	public List<String> getAcl() {
		return acl;
	}

	public void setAcl(List<String> acl) {
		this.acl = acl;
	}

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Long getaTime() {
		return aTime;
	}

	public void setaTime(Long aTime) {
		this.aTime = aTime;
	}

	public Long getcTime() {
		return cTime;
	}

	public void setcTime(Long cTime) {
		this.cTime = cTime;
	}

	public Long getmTime() {
		return mTime;
	}

	public void setmTime(Long mTime) {
		this.mTime = mTime;
	}

	public ChangeType getChgType() {
		return chgType;
	}

	public void setChgType(ChangeType chgType) {
		this.chgType = chgType;
	}

	public Long getChgTime() {
		return chgTime;
	}

	public void setChgTime(Long chgTime) {
		this.chgTime = chgTime;
	}

	public Integer getDosBits() {
		return dosBits;
	}

	public void setDosBits(Integer dosBits) {
		this.dosBits = dosBits;
	}

	public Integer getAttr() {
		return attr;
	}
	

	public void setAttr(Integer attr) {
		this.attr = attr;
	}

	public FileType getfType() {
		return fType;
	}

	/**
	 * Stores the value exactly as given, so DIR, BLKDEV or CHRDEV can end up here even though the
	 * other overloads never produce the last two.
	 */
	public void setfType(FileType fType) {
		this.fType = fType;
	}

	/**
	 * Matching ignores case, and both spellings of a device type map to the long form: "blkdev"
	 * gives BLOCKDEV and "Chrdev" gives CHARDEV. "dir" stays DIR and "directory" stays DIRECTORY.
	 * Any other text, including an empty string, gives UNKNOWN. A null argument throws
	 * NullPointerException at the first comparison.
	 */
	public void setfType(String fType) {
		if (fType.equalsIgnoreCase(FileType.FILE.name()))
			this.fType = FileType.FILE;
		else if (fType.equalsIgnoreCase(FileType.DIR.name()))
			this.fType = FileType.DIR;
		else if (fType.equalsIgnoreCase(FileType.DIRECTORY.name()))
			this.fType = FileType.DIRECTORY;
		else if (fType.equalsIgnoreCase(FileType.BLKDEV.name()))
			this.fType = FileType.BLOCKDEV;
		else if (fType.equalsIgnoreCase(FileType.BLOCKDEV.name()))
			this.fType = FileType.BLOCKDEV;
		else if (fType.equalsIgnoreCase(FileType.CHRDEV.name()))
			this.fType = FileType.CHARDEV;
		else if (fType.equalsIgnoreCase(FileType.CHARDEV.name()))
			this.fType = FileType.CHARDEV;
		else if (fType.equalsIgnoreCase(FileType.SYMLINK.name()))
			this.fType = FileType.SYMLINK;
		else if (fType.equalsIgnoreCase(FileType.SOCKET.name()))
			this.fType = FileType.SOCKET;
		else if (fType.equalsIgnoreCase(FileType.FIFO.name()))
			this.fType = FileType.FIFO;
		else if (fType.equalsIgnoreCase(FileType.STREAM.name()))
			this.fType = FileType.STREAM;
		else if (fType.equalsIgnoreCase(FileType.LUN.name()))
			this.fType = FileType.LUN;
		else
			this.fType = FileType.UNKNOWN;
	}

	public void setfType(int fType) {

		// Code 2 always gives DIRECTORY, never DIR. For example, 5 gives SYMLINK, while 0 or 8
		// fall to UNKNOWN.
		switch (fType) {

		case TYPE_FILE:
			this.fType = FileType.FILE;
			break;
		case TYPE_DIR:
			this.fType = FileType.DIRECTORY;
			break;
		case TYPE_BLKDEV:
			this.fType = FileType.BLOCKDEV;
			break;
		case TYPE_CHRDEV:
			this.fType = FileType.CHARDEV;
			break;
		case TYPE_SYMLINK:
			this.fType = FileType.SYMLINK;
			break;
		case TYPE_SOCKET:
			this.fType = FileType.SOCKET;
			break;
		case TYPE_FIFO:
			this.fType = FileType.FIFO;
			break;
		default:
			this.fType = FileType.UNKNOWN;
			break;
		}
	}

	/**
	 * Checks both directory spellings because the string and enum setters can store DIR while the
	 * numeric setter stores DIRECTORY.
	 */
	public boolean isDirectory() {
		return fType == FileType.DIRECTORY || fType == FileType.DIR;
	}

	public Integer getgID() {
		return gID;
	}

	public void setgID(Integer gID) {
		this.gID = gID;
	}

	public Long getInode() {
		return inode;
	}

	public void setInode(Long inode) {
		this.inode = inode;
	}

	public Integer getLinks() {
		return links;
	}

	public void setLinks(Integer links) {
		this.links = links;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Integer getuID() {
		return uID;
	}

	public void setuID(Integer uID) {
		this.uID = uID;
	}

	public String getfExt() {
		return fExt;
	}

	/**
	 * Expects the full path, not the extension. For example, "/vol/a/Report.PDF" gives "pdf", and
	 * "/vol/a/.bashrc" gives "bashrc". If the path has no slash, ends in a slash, or its last part
	 * has no dot or ends in a dot, the previous fExt is left unchanged rather than cleared.
	 */
	public void setfExt(String file) {
		int lastSlashinFile = file.lastIndexOf("/");

		// This guard keeps substring from producing an empty file name when the path ends in "/".
		if (lastSlashinFile != -1 && file.length() > lastSlashinFile + 1) {
			String fileName = file.substring(lastSlashinFile + 1);
			int lastDotinFileName = fileName.lastIndexOf(".");
			if (lastDotinFileName != -1 && fileName.length() > lastDotinFileName + 1) {
				this.fExt = fileName.substring(lastDotinFileName + 1).toLowerCase();
			}
		}

	}
	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getVolId() {
		return volId;
	}

	public void setVolId(String volId) {
		this.volId = volId;
	}

	public String getSnap() {
		return snap;
	}

	public void setSnap(String snap) {
		this.snap = snap;
	}

	public String getpPath() {
		return pPath;
	}

	/**
	 * Takes the full file path and keeps everything before the last slash. For example,
	 * "/vol/a/f.txt" gives "/vol/a", and "/f.txt" gives "/", because the cut would otherwise leave
	 * an empty string.
	 */
	public void setpPath(String path) {
		int lastSlashinFile = path.lastIndexOf("/");

		if (lastSlashinFile != -1 && path.length() > lastSlashinFile + 1) {
			if (lastSlashinFile == 0)
				this.pPath = "/";
			else
				this.pPath = path.substring(0, lastSlashinFile);
		} else {
			// Reached when there is no slash or the path ends in one, so "f.txt" and "/vol/a/" are
			// stored unchanged.
			this.pPath = path;
		}
	}

	/**
	 * Passes the part after the last slash to the inherited setName. For example, "/vol/a/f.txt"
	 * gives "f.txt", while a path with no slash or a trailing slash is passed whole.
	 */
	public void setNameFromPath(String path) {
		int lastSlashinFile = path.lastIndexOf("/");

		if (lastSlashinFile != -1 && path.length() > lastSlashinFile + 1) {
			String name = path.substring(lastSlashinFile + 1);
			setName(name);
		}
		else
			setName(path);
	}

	public String getVserverId() {
		return vserverId;
	}

	public void setVserverId(String vserverId) {
		this.vserverId = vserverId;
	}
}
