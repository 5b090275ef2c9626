/*
 * Gathers the inputs for creating a CIFS share in one mutable holder, with a getter and setter per
 * option plus isValid, which checks that path and shareName are both set. Unlike NetappCifsShare,
 * the share name here is an ordinary field. Several option names are spelled differently from the
 * share type (forcegroup, isAccessBasedEnum, isVscanread, symlinkProperties), so copying values
 * between the two types means mapping names by hand. Every option other than path and shareName
 * may stay null.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappCifsShareCreate 
{	
    /**
     * An Integer that stays null when unset, so callers must tell "not given" apart from zero.
     */
    private Integer attributeCacheTtl;
	private String comment;
	private Integer dirUmask;
	private Integer fileUmask;
	private String offlineFilesMode;
	private String path;
    private String shareName;
    /**
     * Both arrays are stored by reference, so changes the caller makes after setting them are seen
     * here.
     */
    private String[] shareProperties;
    private String[] symlinkProperties;
    private String vscanFileopProfile;
    private String caching;
	private String forcegroup;
    /**
     * Boxed Booleans give three states (null, true, false); only the caller decides what an unset
     * flag means.
     */
    private Boolean isAccessBasedEnum;
    private Boolean isBrowse;
    private Boolean isNamespaceCachingAllowed;
    private Boolean isSymlinkStrictSecurity;
    private Boolean isVscan;
    private Boolean isVscanread;
    private Boolean isWidelink;
    private Integer maxUsers;
    private Integer umask;
	
	/**
	 * Checks for null only: an empty path still passes, e.g. path "" with shareName "data" returns
	 * true. No other field is consulted, so setting just these two is enough for true.
	 */
	public boolean isValid() {
		return(path != null && shareName != null);
	}
	
	public Integer getAttributeCacheTtl() {
		return attributeCacheTtl;
	}
	
	public void setAttributeCacheTtl(Integer attributeCacheTtl) {
		this.attributeCacheTtl = attributeCacheTtl;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public Integer getDirUmask() {
		return dirUmask;
	}
	
	public void setDirUmask(Integer dirUmask) {
		this.dirUmask = dirUmask;
	}
	
	public Integer getFileUmask() {
		return fileUmask;
	}
	
	public void setFileUmask(Integer fileUmask) {
		this.fileUmask = fileUmask;
	}
	
	public String getOfflineFilesMode() {
		return offlineFilesMode;
	}
	
	public void setOfflineFilesMode(String offlineFilesMode) {
		this.offlineFilesMode = offlineFilesMode;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getShareName() {
		return shareName;
	}
	
	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
	
	public String[] getShareProperties() {
		return shareProperties;
	}
	
	public void setShareProperties(String[] shareProperties) {
		this.shareProperties = shareProperties;
	}
	
	public String[] getSymlinkProperties() {
		return symlinkProperties;
	}
	
	public void setSymlinkProperties(String[] symlinkProperties) {
		this.symlinkProperties = symlinkProperties;
	}
	
	public String getVscanFileopProfile() {
		return vscanFileopProfile;
	}
	
	public void setVscanFileopProfile(String vscanFileopProfile) {
		this.vscanFileopProfile = vscanFileopProfile;
	}
	
	public String getCaching() {
		return caching;
	}
	
	public void setCaching(String caching) {
		this.caching = caching;
	}
	
	public String getForcegroup() {
		return forcegroup;
	}
	
	public void setForcegroup(String forcegroup) {
		this.forcegroup = forcegroup;
	}
	
	public Boolean  getIsAccessBasedEnum() {
		return isAccessBasedEnum;
	}
	
	public void setIsAccessBasedEnum(Boolean  isAccessBasedEnum) {
		this.isAccessBasedEnum = isAccessBasedEnum;
	}
	
	public Boolean  getIsBrowse() {
		return isBrowse;
	}
	
	public void setIsBrowse(Boolean  isBrowse) {
		this.isBrowse = isBrowse;
	}
	
	public Boolean  getIsNamespaceCachingAllowed() {
		return isNamespaceCachingAllowed;
	}
	
	public void setIsNamespaceCachingAllowed(Boolean  isNamespaceCachingAllowed) {
		this.isNamespaceCachingAllowed = isNamespaceCachingAllowed;
	}
	
	public Boolean  getIsSymlinkStrictSecurity() {
		return isSymlinkStrictSecurity;
	}
	
	public void setIsSymlinkStrictSecurity(Boolean  isSymlinkStrictSecurity) {
		this.isSymlinkStrictSecurity = isSymlinkStrictSecurity;
	}
	
	public Boolean  getIsVscan() {
		return isVscan;
	}
	
	public void setIsVscan(Boolean  isVscan) {
		this.isVscan = isVscan;
	}
	
	public Boolean  getIsVscanread() {
		return isVscanread;
	}
	
	public void setIsVscanread(Boolean  isVscanread) {
		this.isVscanread = isVscanread;
	}
	
	public Boolean  getIsWidelink() {
		return isWidelink;
	}
	
	public void setIsWidelink(Boolean  isWidelink) {
		this.isWidelink = isWidelink;
	}
	
	public Integer getMaxUsers() {
		return maxUsers;
	}
	
	/**
	 * The parameter maxusers is stored in maxUsers unchanged, null included.
	 */
	public void setMaxUsers(Integer maxusers) {
		this.maxUsers = maxusers;
	}
	
	public Integer getUmask() {
		return umask;
	}
	
	/**
	 * The last setter; like the others it does no range check.
	 */
	public void setUmask(Integer umask) {
		this.umask = umask;
	}	 
}
