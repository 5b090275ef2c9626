package com.melrotra.dp.xsb.netappprovider.type;

/**
 * Unlike the other types here, this class does not extend DTOProviderBase and does not override
 * toString. Printing it shows only the class name and hash.
 */
public class NetappNfsExportSecurityRuleInfo2
{

	//# An optional parameter that specifies the user ID to which anonymous users are mapped.
	private String anon;
	//# An optional parameter that specifies if the set UID on execution is disabled.
	private Boolean nosuid;
	//# Array of readonly security host names/IP addresses/netgroups. Can also be defined via subnet or subnet/netmask.
	private NetappNfsExportsHostnameInfo[] readOnly;
	//	# Array  of readwrite security host names/IP addresses/netgroups. Can also be defined via subnet or subnet/netmask.
	private NetappNfsExportsHostnameInfo[] readWrite;
	//# Array  of root security host names/IP addresses/netgroups. Can also be defined via subnet or subnet/netmask.
	private NetappNfsExportsHostnameInfo[] root;
	//# Contains list of exports-security-flavor is an authentication mechanism that takes predefined values like none, never, krb5(using V5 as the version of Kerberos), krb5i, krb5p, ntlm, sys, spnego and any.
	private String[] secFlavor;
	
	public String getAnon() {
		return anon;
	}
	public void setAnon(String anon) {
		this.anon = anon;
	}
	/**
	 * This is a Boolean wrapper: null means the optional setting was not given, which differs from
	 * false.
	 */
	public Boolean isNosuid() {
		return nosuid;
	}
	public void setNosuid(Boolean nosuid) {
		this.nosuid = nosuid;
	}
	/**
	 * The host arrays returned here are the stored ones, not copies, and any of them may be null.
	 */
	public NetappNfsExportsHostnameInfo[] getReadOnly() {
		return readOnly;
	}
	public void setReadOnly(NetappNfsExportsHostnameInfo[] readOnly) {
		this.readOnly = readOnly;
	}
	public NetappNfsExportsHostnameInfo[] getReadWrite() {
		return readWrite;
	}
	public void setReadWrite(NetappNfsExportsHostnameInfo[] readWrite) {
		this.readWrite = readWrite;
	}
	public NetappNfsExportsHostnameInfo[] getRoot() {
		return root;
	}
	public void setRoot(NetappNfsExportsHostnameInfo[] root) {
		this.root = root;
	}
	/**
	 * Flavor strings are stored unchecked, and no code here limits them to the values listed
	 * above.
	 */
	public String[] getSecFlavor() {
		return secFlavor;
	}
	public void setSecFlavor(String[] secFlavor) {
		this.secFlavor = secFlavor;
	}

}
