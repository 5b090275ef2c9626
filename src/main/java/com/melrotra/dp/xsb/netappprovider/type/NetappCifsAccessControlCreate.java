/*
 * Describes a request to add one CIFS share access entry, for either a user or a unix group, and
 * can check its own completeness.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappCifsAccessControlCreate {
	
	    private String share;
		private String userName;
	    private NetAppCifsAccessRights accessRights;
	    private Boolean isUnixGroup;
	    private String unixGroupName;

	    /**
	     * Requires share and accessRights, then unixGroupName when isUnixGroup is TRUE and
	     * userName otherwise. The null test before unboxing avoids a NullPointerException and
	     * makes a null flag count as a user entry: share s, rights set, flag null, userName u
	     * gives true.
	     */
	    public boolean isValid(){
	    	if (share != null && accessRights != null) {
	    		// a unix group entry needs a group name, otherwise a user name is required
	    		if (isUnixGroup != null && isUnixGroup)
	    			return unixGroupName != null;
	    		return userName != null;
	    	}
	    	return false;}
		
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
		public Boolean getIsUnixGroup() {
			return isUnixGroup;
		}
		public void setIsUnixGroup(Boolean isUnixGroup) {
			this.isUnixGroup = isUnixGroup;
		}
		public String getUnixGroupName() {
			return unixGroupName;
		}
		public void setUnixGroupName(String unixGroupName) {
			this.unixGroupName = unixGroupName;
		}
			
}
