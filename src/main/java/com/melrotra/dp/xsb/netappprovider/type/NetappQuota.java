package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Quota object.
 * 
 */
public class NetappQuota extends DTOProviderBase {
	/**
	 * All usage and limit values are held as strings, exactly as received. Nothing here parses or
	 * compares them, so callers must convert them and handle null or non-numeric text themselves.
	 */
	private String quotaType;
	private String quotaTarget;
	private String volume;
	private String qtree;
	private String diskUsed;
	private String diskLimit;
	private String softDiskLimit;
	private String threshold;
	private String filesUsed;
	private String fileLimit;
	private String softFileLimit;
	/**
	 * Both vserver and vfiler are kept, and nothing here requires one or forbids both.
	 */
	private String vserver;
	private String vfiler;

	/**
	 * Non-static inner class, so every instance is tied to an enclosing NetappQuota. Outside this
	 * class it must be created as quota.new NetappQuotaUser(); a plain new NetappQuotaUser() will
	 * not compile there.
	 */
	public class NetappQuotaUser {
		private String quotaUserType;
		private String quotaUserId;
		private String quotaUserName;

		public String getQuotaUserType() {
			return quotaUserType;
		}

		public void setQuotaUserType(String quotaUserType) {
			this.quotaUserType = quotaUserType;
		}

		public String getQuotaUserId() {
			return quotaUserId;
		}

		public void setQuotaUserId(String quotaUserId) {
			this.quotaUserId = quotaUserId;
		}

		public String getQuotaUserName() {
			return quotaUserName;
		}

		public void setQuotaUserName(String quotaUserName) {
			this.quotaUserName = quotaUserName;
		}
	}

	/**
	 * Null until setQuotaUsers is called. The array is stored and returned by reference, not
	 * copied.
	 */
	private NetappQuotaUser[] quotaUsers;

	/**
	 * Gets the quota type
	 * 
	 * @return quota type string
	 */
	public String getQuotaType() {
		return quotaType;
	}

	/**
	 * Sets the quota type
	 * 
	 * @param quotaType
	 *            quota type string
	 */
	public void setQuotaType(String quotaType) {
		this.quotaType = quotaType;
	}

	/**
	 * Gets the quota target
	 * 
	 * @return quota target string
	 */
	public String getQuotaTarget() {
		return quotaTarget;
	}

	/**
	 * Sets the quota target
	 * 
	 * @param quotaTarget
	 *            quota target string
	 */
	public void setQuotaTarget(String quotaTarget) {
		this.quotaTarget = quotaTarget;
	}

	/**
	 * Gets the volume
	 * 
	 * @return volume string
	 */
	public String getVolume() {
		return volume;
	}

	/**
	 * Sets the volume
	 * 
	 * @param volume
	 *            volume string
	 */
	public void setVolume(String volume) {
		this.volume = volume;
	}

	/**
	 * Gets the qtree
	 * 
	 * @return qtree string
	 */
	public String getQtree() {
		return qtree;
	}

	/**
	 * Sets the qtree
	 * 
	 * @param qtree
	 *            qtree string
	 */
	public void setQtree(String qtree) {
		this.qtree = qtree;
	}

	/**
	 * Gets the disk used
	 * 
	 * @return disk used string
	 */
	public String getDiskUsed() {
		return diskUsed;
	}

	/**
	 * Sets the disk used
	 * 
	 * @param diskUsed
	 *            disk used string
	 */
	public void setDiskUsed(String diskUsed) {
		this.diskUsed = diskUsed;
	}

	/**
	 * Gets the disk limit
	 * 
	 * @return disk limit string
	 */
	public String getDiskLimit() {
		return diskLimit;
	}

	/**
	 * Sets the disk limit
	 * 
	 * @param diskLimit
	 *            disk limit string
	 */
	public void setDiskLimit(String diskLimit) {
		this.diskLimit = diskLimit;
	}

	/**
	 * Gets the soft disk limit
	 * 
	 * @return soft disk limit string
	 */
	public String getSoftDiskLimit() {
		return softDiskLimit;
	}

	/**
	 * Sets the soft disk limit
	 * 
	 * @param softDiskLimit
	 *            soft disk limit string
	 */
	public void setSoftDiskLimit(String softDiskLimit) {
		this.softDiskLimit = softDiskLimit;
	}

	/**
	 * Gets the threshold
	 * 
	 * @return threshold string
	 */
	public String getThreshold() {
		return threshold;
	}

	/**
	 * Sets the threshold
	 * 
	 * @param threshold
	 *            threshold string
	 */
	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	/**
	 * Gets the files used
	 * 
	 * @return files used string
	 */
	public String getFilesUsed() {
		return filesUsed;
	}

	/**
	 * Sets the files used
	 * 
	 * @param filesUsed
	 *            files used string
	 */
	public void setFilesUsed(String filesUsed) {
		this.filesUsed = filesUsed;
	}

	/**
	 * Gets the file limit
	 * 
	 * @return file limit string
	 */
	public String getFileLimit() {
		return fileLimit;
	}

	/**
	 * Sets the file limit
	 * 
	 * @param fileLimit
	 *            file limit string
	 */
	public void setFileLimit(String fileLimit) {
		this.fileLimit = fileLimit;
	}

	/**
	 * Gets the soft file limit
	 * 
	 * @return soft file limit string
	 */
	public String getSoftFileLimit() {
		return softFileLimit;
	}

	/**
	 * Sets the soft file limit
	 * 
	 * @param softFileLimit
	 *            soft file limit string
	 */
	public void setSoftFileLimit(String softFileLimit) {
		this.softFileLimit = softFileLimit;
	}

	/**
	 * Gets the vserver
	 */
	public String getVserver() {
		return vserver;
	}

	/**
	 * Sets the vserver
	 * 
	 * @param vserver
	 *            vserver string
	 */
	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	/**
	 * Gets the vfiler
	 */
	public String getVfiler() {
		return vfiler;
	}

	/**
	 * Sets the vfiler
	 * 
	 * @param vfiler
	 *            vfiler string
	 */
	public void setVfiler(String vfiler) {
		this.vfiler = vfiler;
	}

	/**
	 * Gets the quota users (mappings to unix/windows id names)
	 * 
	 * @return array of quota users
	 */
	public NetappQuotaUser[] getQuotaUsers() {
		return quotaUsers;
	}

	/**
	 * Sets the quota users
	 * 
	 * @param quotaUsers
	 *            quota users.
	 */
	public void setQuotaUsers(NetappQuotaUser[] quotaUsers) {
		this.quotaUsers = quotaUsers;
	}

}
