/*
 * Describes one CIFS share as a mutable DTOProviderBase subclass. The share name is not a field
 * here: getShareName and setShareName route through the inherited getName and setName, while the
 * other settings sit in fields with plain accessors. Access rights are an array of nested
 * user-name and rights-text pairs, and open sessions are an array of NetappCifsSession. Both
 * toString methods use commons-lang reflection to print the object's non-static fields, inherited
 * ones included, one per line, so new fields show up in the output without code changes.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class NetappCifsShare extends DTOProviderBase
{	
	private String actualPathname;
	/**
	 * Holds the array reference given to setAccessRights, not a copy, so edits to the caller's
	 * array are seen here.
	 */
	private NetappCifsAccessRightInfo[] accessRights;
	private String caching;
	private String forceGroup;
	@ECSchemaProperty(promptText = "CIFS share access path")
	private String accessPath;
	private String vfiler;
	@ECSchemaProperty(promptText = "Is Access Based Enumeration")
	private Boolean isABE;
	private Boolean isBrowse;
	private Boolean isNameSpaceCachingAllowed;
	private Boolean isSymlinkStrictSecurity;
	@ECSchemaProperty(promptText = "Is Volume Offline")
	private Boolean isVolOffline;
	@ECSchemaProperty(promptText = "Is Virus Scan")
	private Boolean isVScan;
	@ECSchemaProperty(promptText = "Is Virus Scan while Read Access")
	private Boolean isVScanRead;
	private Boolean isWideLink;
	/**
	 * The three umask values are separate Integers; the class never combines or converts them.
	 */
	private Integer dirUmask;
	private Integer fileUmask;
	@ECSchemaProperty(promptText = "Maximum Users")
	private Integer maxUsers;
	private Integer umask;
	/**
	 * The sessions are held as given; nothing here checks that they belong to this share.
	 */
	private NetappCifsSession[] session;
	private String cifsServer;
	private String volume;
	private String vserver;
	private String offlineFilesMode;
	private String vscanFileopProfile;
	/**
	 * Both property arrays are stored by reference and may be null or empty without any check.
	 */
	private String[] shareProperties;
	private String[] cifsShareSymLinkProperties;
	@ECSchemaProperty(promptText = "The lifetime of an entry in the file attribute in seconds")
	private Integer attributeCacheTtl;
	
	/**
	 * A non-static inner class, so creating one needs an enclosing share, as in share.new
	 * NetappCifsAccessRightInfo().
	 */
	public class NetappCifsAccessRightInfo 
	{		
		private String userName;
		private String accessRights;
		
		public String getUserName() 
		{
			return userName;
		}
		public void setUserName(String userName) 
		{
			this.userName = userName;
		}
		public String getAccessRights() 
		{
			return accessRights;
		}
		public void setAccessRights(String accessRights) 
		{
			this.accessRights = accessRights;
		}

		/**
		 * Prints userName and accessRights on separate lines through reflection; this is also how
		 * each entry appears when the outer share's toString expands the accessRights array.
		 */
		@Override
		public String toString() 
		{
			return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
		}
	}
	
    /**
     * Returns whatever the inherited getName returns; there is no separate share-name field.
     */
    public String getShareName() 
    {
		return super.getName();
	}


	public void setShareName(String shareName) {
		// Calls this.setName, so an override of setName in a subclass runs here, while
		// getShareName always calls the superclass getName directly.
		this.setName(shareName);
	}


	public NetappCifsAccessRightInfo[] getAccessRights() {
		return accessRights;
	}


	public void setAccessRights(NetappCifsAccessRightInfo[] accessRights) {
		this.accessRights = accessRights;
	}


	public Boolean  getIsABE() {
		return isABE;
	}


	public void setIsABE(Boolean  isABE) {
		this.isABE = isABE;
	}


	public String getCaching() {
		return caching;
	}


	public void setCaching(String caching) {
		this.caching = caching;
	}


	public String getForceGroup() {
		return forceGroup;
	}


	public void setForceGroup(String forceGroup) {
		this.forceGroup = forceGroup;
	}


	public Boolean  getIsNameSpaceCachingAllowed() {
		return isNameSpaceCachingAllowed;
	}


	public void setIsNameSpaceCachingAllowed(Boolean  isNameSpaceCachingAllowed) {
		this.isNameSpaceCachingAllowed = isNameSpaceCachingAllowed;
	}


	public Boolean  getIsSymlinkStrictSecurity() {
		return isSymlinkStrictSecurity;
	}


	public void setIsSymlinkStrictSecurity(Boolean  isSymlinkStrictSecurity) {
		this.isSymlinkStrictSecurity = isSymlinkStrictSecurity;
	}


	public Boolean  getIsVolOffline() {
		return isVolOffline;
	}


	public void setIsVolOffline(Boolean  isVolOffline) {
		this.isVolOffline = isVolOffline;
	}


	public Boolean  getIsVScan() {
		return isVScan;
	}


	public void setIsVScan(Boolean  isVScan) {
		this.isVScan = isVScan;
	}


	public Boolean  getIsVScanRead() {
		return isVScanRead;
	}


	public void setIsVScanRead(Boolean  isVScanRead) {
		this.isVScanRead = isVScanRead;
	}


	public Boolean  getIsWideLink() {
		return isWideLink;
	}


	public void setIsWideLink(Boolean  isWideLink) {
		this.isWideLink = isWideLink;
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


	public Integer getMaxUsers() {
		return maxUsers;
	}


	public void setMaxUsers(Integer maxUsers) {
		this.maxUsers = maxUsers;
	}


	public Boolean  getIsBrowse() {
		return isBrowse;
	}


	public void setIsBrowse(Boolean  isBrowse) {
		this.isBrowse = isBrowse;
	}


	public Integer getUmask() {
		return umask;
	}


	public void setUmask(Integer umask) {
		this.umask = umask;
	}


	public String getCifsServer() {
		return cifsServer;
	}


	public void setCifsServer(String cifsServer) {
		this.cifsServer = cifsServer;
	}


	public Integer getAttributeCacheTtl() {
		return attributeCacheTtl;
	}
	
	public void setAttributeCacheTtl(Integer attributeCacheTtl) {
		this.attributeCacheTtl = attributeCacheTtl;
	}

	public String[] getShareProperties() {
		return shareProperties;
	}
	public void setShareProperties(String[] shareProperties) {
		this.shareProperties = shareProperties;
	}

	public String[] getCifsShareSymLinkProperties() {
		return cifsShareSymLinkProperties;
	}

	public void setCifsShareSymLinkProperties(String[] cifsShareSymLinkProperties) {
		this.cifsShareSymLinkProperties = cifsShareSymLinkProperties;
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


	public NetappCifsSession[] getSession() {
		return session;
	}


	public void setSession(NetappCifsSession[] session) {
		this.session = session;
	}
	
    /**
     * Array fields are expanded element by element, so each access-right entry prints through its
     * own reflective toString, nested inside this output.
     */
    @Override
	public String toString() 
    {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}


	public String getAccessPath() {
		return accessPath;
	}


	public void setAccessPath(String accessPath) {
		this.accessPath = accessPath;
	}


	public String getVfiler() {
		return vfiler;
	}


	public void setVfiler(String vfiler) {
		this.vfiler = vfiler;
	}


	/**
	 * actualPathname and accessPath are independent fields; the class never derives one from the
	 * other.
	 */
	public String getActualPathname() {
		return actualPathname;
	}


	public void setActualPathname(String actualPathname) {
		this.actualPathname = actualPathname;
	}


	public String getOfflineFilesMode() {
		return offlineFilesMode;
	}


	public void setOfflineFilesMode(String offlineFilesMode) {
		this.offlineFilesMode = offlineFilesMode;
	}


	public String getVscanFileopProfile() {
		return vscanFileopProfile;
	}

	/**
	 * Stores the profile text unchanged, with no check against allowed values.
	 */
	public void setVscanFileopProfile(String vscanFileopProfile) {
		this.vscanFileopProfile = vscanFileopProfile;
	}
}
