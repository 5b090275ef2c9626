/*
 * Holds one stored login (username, password, OS type, key id, realm, properties) and keeps its
 * kind in the inherited type field as the lowercase name of an IdentityUserType constant.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class IdentityUserDTO  extends DTOBase {
	
	
	private String username;
	private String password;
	private String ostype;
	private String keyid;
	private String realm;
	private String properties;
	
	
	public enum IdentityUserType {
		SYSTEM,SQL,ORACLE,SAPHANA,ARCHIVE,VADP
	}
	
	/**
	 * Null defaults to SYSTEM. Other text matches case-insensitively, so "Oracle" is stored as
	 * "oracle", while a name outside the enum makes valueOf throw IllegalArgumentException.
	 */
	@Override
    public void setType(String type) {
        if(type == null) {
            setIdentityUserType(IdentityUserType.SYSTEM);
        }
        else {
            IdentityUserType x = IdentityUserType.valueOf(type.toUpperCase());
            setIdentityUserType(x);
        }
    }

	/**
	 * Reverses the lowercase storage by uppercasing the inherited type; if getType returns null,
	 * toUpperCase throws NullPointerException.
	 */
	public com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO.IdentityUserType getIdentityUserType() {
		return IdentityUserType.valueOf(super.getType().toUpperCase());
	}

	
    public void setIdentityUserType(IdentityUserType type) {
        this.type = type.name().toLowerCase();
    }
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getOstype() {
		return ostype;
	}
	public void setOstype(String ostype) {
		this.ostype = ostype;
	}
	public String getKeyid() {
		return keyid;
	}
	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}
	public String getRealm() {
		return realm;
	}
	public void setRealm(String realm) {
		this.realm = realm;
	}
	public String getProperties() {
		return properties;
	}
	public void setProperties(String properties) {
		this.properties = properties;
	}
	
	  
}
