/*
 * Holds a set of CIFS-related settings as plain mutable fields, with a getter and setter for each
 * and no logic, validation or defaults of its own. Most settings are kept as Strings rather than
 * Booleans, including those named with Enable, so whatever text a caller sets comes back
 * unchanged. Any reading of those values is left to the code that uses them. Only idleTimeout and
 * restrictAnonymous are Integers, and every field is null until its setter is called.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;

/**
 * Unlike the session, share and peer types in this package, this class extends nothing, so the
 * only name-like values it carries are its own NetBIOS fields.
 */
public class NetappCifsConfig 
{
	private String netBIOSServerName;
	/**
	 * The promptText on this annotation is the only per-field metadata in the class; fields
	 * without the annotation carry no label at all.
	 */
	@ECSchemaProperty(promptText = "Authentication Type")
	private String authType;
	private String securityStyle;
	private String netBIOSDomainName;
	private String windowsType;
	private String enableShareBrowsing;
	@ECSchemaProperty(promptText = "Home directory name style")
	private String homeDirNamestyle;
	@ECSchemaProperty(promptText = "Home directorys public for administration")
	private String homeDirsPublicForAdmin;
	/**
	 * Stored as text, so a value such as "true" is kept as that exact string, and the class never
	 * checks it against a set of allowed values.
	 */
	private String ipv6Enable;
	@ECSchemaProperty(promptText = "Net BIOS Over TCP enable")
	private String netbiosOverTcpEnable;
	private String nfsRootIgnoreAcl;
	private String oplocksEnable;
	private String perClientStatsEnable;
	private String permCheckUseGid;
	private String preserveUnixSecurity;
	private String restrictAnonymousEnable;
	private String showDotfiles;
	private String showSnapshot;
	@ECSchemaProperty(promptText = "Symbolic links cycle guard")
	private String symlinksCycleguard;
	@ECSchemaProperty(promptText = "Symbolic links enable")
	private String symlinksEnable;
	/**
	 * A boxed Integer, so null means never set and is distinct from zero; unboxing it into an int
	 * while unset throws NullPointerException.
	 */
	private Integer idleTimeout;
	/**
	 * Kept beside the String restrictAnonymousEnable; the class never derives one of the two from
	 * the other, so they can disagree.
	 */
	private Integer restrictAnonymous;
	
	public String getNetBIOSServerName() {
		return netBIOSServerName;
	}

	public void setNetBIOSServerName(String netBIOSServerName) {
		this.netBIOSServerName = netBIOSServerName;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getSecurityStyle() {
		return securityStyle;
	}

	public void setSecurityStyle(String securityStyle) {
		this.securityStyle = securityStyle;
	}

	public String getNetBIOSDomainName() {
		return netBIOSDomainName;
	}

	public void setNetBIOSDomainName(String netBIOSDomainName) {
		this.netBIOSDomainName = netBIOSDomainName;
	}

	public String getWindowsType() {
		return windowsType;
	}

	public void setWindowsType(String windowsType) {
		this.windowsType = windowsType;
	}

	public String getEnableShareBrowsing() {
		return enableShareBrowsing;
	}

	public void setEnableShareBrowsing(String enableShareBrowsing) {
		this.enableShareBrowsing = enableShareBrowsing;
	}

	public String getHomeDirNamestyle() {
		return homeDirNamestyle;
	}

	public void setHomeDirNamestyle(String homeDirNamestyle) {
		this.homeDirNamestyle = homeDirNamestyle;
	}

	public String getHomeDirsPublicForAdmin() {
		return homeDirsPublicForAdmin;
	}

	public void setHomeDirsPublicForAdmin(String homeDirsPublicForAdmin) {
		this.homeDirsPublicForAdmin = homeDirsPublicForAdmin;
	}

	/**
	 * Returns null, not a default such as 0, when setIdleTimeout was never called.
	 */
	public Integer getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(Integer idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public String getIpv6Enable() {
		return ipv6Enable;
	}

	public void setIpv6Enable(String ipv6Enable) {
		this.ipv6Enable = ipv6Enable;
	}

	public String getNetbiosOverTcpEnable() {
		return netbiosOverTcpEnable;
	}

	public void setNetbiosOverTcpEnable(String netbiosOverTcpEnable) {
		this.netbiosOverTcpEnable = netbiosOverTcpEnable;
	}

	public String getNfsRootIgnoreAcl() {
		return nfsRootIgnoreAcl;
	}

	public void setNfsRootIgnoreAcl(String nfsRootIgnoreAcl) {
		this.nfsRootIgnoreAcl = nfsRootIgnoreAcl;
	}

	public String getOplocksEnable() {
		return oplocksEnable;
	}

	public void setOplocksEnable(String oplocksEnable) {
		this.oplocksEnable = oplocksEnable;
	}

	public String getPerClientStatsEnable() {
		return perClientStatsEnable;
	}

	public void setPerClientStatsEnable(String perClientStatsEnable) {
		this.perClientStatsEnable = perClientStatsEnable;
	}

	public String getPermCheckUseGid() {
		return permCheckUseGid;
	}

	public void setPermCheckUseGid(String permCheckUseGid) {
		this.permCheckUseGid = permCheckUseGid;
	}

	public String getPreserveUnixSecurity() {
		return preserveUnixSecurity;
	}

	public void setPreserveUnixSecurity(String preserveUnixSecurity) {
		this.preserveUnixSecurity = preserveUnixSecurity;
	}

	/**
	 * Like idleTimeout, this may be null, so callers must check before unboxing.
	 */
	public Integer getRestrictAnonymous() {
		return restrictAnonymous;
	}

	public void setRestrictAnonymous(Integer restrictAnonymous) {
		this.restrictAnonymous = restrictAnonymous;
	}

	public String getRestrictAnonymousEnable() {
		return restrictAnonymousEnable;
	}

	/**
	 * Accepts any string, including null, with no check that it agrees with restrictAnonymous.
	 */
	public void setRestrictAnonymousEnable(String restrictAnonymousEnable) {
		this.restrictAnonymousEnable = restrictAnonymousEnable;
	}

	public String getShowDotfiles() {
		return showDotfiles;
	}

	public void setShowDotfiles(String showDotfiles) {
		this.showDotfiles = showDotfiles;
	}

	public String getShowSnapshot() {
		return showSnapshot;
	}

	public void setShowSnapshot(String showSnapshot) {
		this.showSnapshot = showSnapshot;
	}

	public String getSymlinksCycleguard() {
		return symlinksCycleguard;
	}

	public void setSymlinksCycleguard(String symlinksCycleguard) {
		this.symlinksCycleguard = symlinksCycleguard;
	}

	public String getSymlinksEnable() {
		return symlinksEnable;
	}

	/**
	 * The last accessor pair; like the others it only stores and returns the reference it is
	 * given.
	 */
	public void setSymlinksEnable(String symlinksEnable) {
		this.symlinksEnable = symlinksEnable;
	}	
}
