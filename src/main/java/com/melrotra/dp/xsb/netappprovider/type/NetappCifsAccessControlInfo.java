/*
 * Holds one CIFS share access entry as read back, with share, user or unix group name, vserver,
 * winsid and parsed access rights.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappCifsAccessControlInfo {
	private String share;

	private String userName;

	private NetAppCifsAccessRights accessRights;

    private String unixGroupName;

    private String vserver;
    
    private String winsid;
    
	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}


	public NetAppCifsAccessRights getAccessRights() {
		return accessRights;
	}

	public void setAccessRights(NetAppCifsAccessRights accessRights) {
		this.accessRights = accessRights;
	}
	
	/**
	 * Three setters write the same field: this one parses with fromString and setAccessRights7m
	 * parses with fromString7m, so the caller picks which parser applies and the last call wins.
	 * Because both setAccessRights overloads take a reference, calling setAccessRights with a
	 * literal null is ambiguous and does not compile.
	 */
	public void setAccessRights(String accessRights) {
		this.accessRights = NetAppCifsAccessRights.fromString(accessRights);
	}
    
    public void setAccessRights7m(String accessRights) {
        this.accessRights = NetAppCifsAccessRights.fromString7m(accessRights);
    } 
    
	public String getUnixGroupName() {
		return unixGroupName;
	}

	public void setUnixGroupName(String unixGroupName) {
		this.unixGroupName = unixGroupName;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getWinsid() {
		return winsid;
	}

	public void setWinsid(String winsid) {
		this.winsid = winsid;
	}
	
}
