/*
 * Holds a user account: password and lock or expiry state, login counters and timestamps,
 * source-directory links, permissions, personas and metadata, with id, name, type and flags kept
 * in the inherited DTOBase fields. There are two kinds of writers: plain setters only change a
 * field, while each update method also records the new value in the transient updates map under a
 * UserUpdatableField key, giving callers a record of just the changed fields. A separate transient
 * credentialsUpdated flag is raised by the setters for user name, password and password
 * expiration. Credentials are exposed as a one-element CredentialDTO list built from the current
 * fields.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.translation.Translatable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class UserDTO extends DTOBase {

	/**
	 * Bit masks tested and set against the inherited flags value: bit 0 marks a changed default
	 * password and bit 1 marks a config admin, so flags 0x03 has both set.
	 */
	public static final long CONFIGADMIN_DEFAULT_PASSWORD_CHANGED = 0x01L;
	public static final long USER_IS_CONFIGADMIN = 0x02L;
	public static final String SYSADMIN = "SYSADMIN";

	public static enum UserType implements Translatable {
		UNKNOWN, GENERIC, NATIVE_USER, LDAP_USER, LDAP_GROUP, SYSTEM_EVENT;
		
		/**
		 * Builds the translation key from the constant name, so LDAP_GROUP yields
		 * USER_TYPE_LDAP_GROUP.
		 */
		@Override
		public String getTranslationKey() 
		{
			return "USER_TYPE_" + name();
		}
	}
	
	/**
	 * Keys of the updates map; each constant carries the field name string of the property it
	 * stands for, returned by getFieldName.
	 */
	public static enum UserUpdatableField {
		USERPASSWORD("userPassword"), SOURCEUSER("sourceUser"), SOURCEPROVIDER("sourceProvider"), NAME("name"), ALIASUSER(
				"aliasUser"), HIDDEN("hidden"), SOURCEUSERDN("sourceUserDN"), UIPREFS("uiPrefs"), ACCOUNTDISABLED(
						"accountDisabled"), USERNAMEEXPIRED(
								"usernameExpired"), PASSWORDEXPIRED("passwordExpired"), LOGINCOUNT(
										"loginCount"), FAILEDLOGIN("failedLogin"), ACCOUNTLOCKED(
												"accountLocked"), LASTLOGIN("lastLogin"), LASTFAILEDLOGIN(
														"lastFailedLogin"), LASTPASSWORDUPDATE(
																"lastPasswordUpdate"), PASSWORDAGE(
																		"passwordAge"), PASSWOREXPIRESAT(
																				"passwordExpiresAt"), PERMISSIONS(
																						"permissions");

		private String fieldName;

		private UserUpdatableField(String value) {
			this.fieldName = value;
		}

		public String getFieldName() {
			return fieldName;
		}
	}

	/**
	 * Bean validation requires a non-null password of at least 8 characters, checked only when a
	 * validator runs on this object.
	 */
	@NotNull
	@Size(min = 8)
	private String userPassword; 

	private Boolean accountDisabled = false;
	private Boolean accountLocked = false;
	private Boolean passwordExpired = false;
	private Boolean usernameExpired = false;

	private Integer loginCount = 0;
	private Integer failedLogin = 0;

        private Integer passwordAge = null;
        private Long passwordExpiresAt = null;

	private Long lastLogin;
	private Long lastFailedLogin;
	private Long lastPasswordUpdate;

	private Date passwordExpiration;
	private String uiPrefs;

	private String sourceUser;
	private String sourceProvider;
	private String sourceUserDN;
	private String aliasUser;

	private Set<Long> personas;

	private Map<String, Object> metadata;

	private Boolean tenantAdmin = false;
	private Boolean hidden = false;

	@ECJsonIgnoreNullValue
	private Long tenantId;

	/**
	 * Transient, so left out of Java serialization; set true by setUserName, setUserPassword and
	 * setPasswordExpiration, which includes updateUserName and both branches of setCredentials,
	 * and copied as is by copyTo.
	 */
	private transient Boolean credentialsUpdated = false;

	private List<PermissionAssignment> permissions;

	/**
	 * Changed-field record filled by the update methods; a second update of the same field
	 * replaces the earlier value, and setUpdates replaces the whole map.
	 */
	private transient Map<UserUpdatableField, Object> updates = new HashMap<UserUpdatableField, Object>();

	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	public String getSourceUserDN() {
		return sourceUserDN;
	}

	public void setSourceUserDN(String sourceUserDN) {
		this.sourceUserDN = sourceUserDN;
	}

	public String getAliasUser() {
		return this.aliasUser;
	}

	public void setAliasUser(String aliasUser) {
		this.aliasUser = aliasUser;
	}

	public List<PermissionAssignment> getPermissions() {

		// A null list yields a fresh empty list that is not stored, so items added to that result
		// are lost; addPermission is what starts the list.
		if (this.permissions == null) {
			return new ArrayList<PermissionAssignment>();
		} else {
			return permissions;
		}

	}

	public void setPermissions(List<PermissionAssignment> permissions) {
		this.permissions = permissions;
	}

	public void addPermission(PermissionAssignment permission) {
		// Null permissions are ignored; the list is created on first use.
		if (permission != null) {
			if (permissions == null) {
				permissions = new ArrayList<PermissionAssignment>();
			}
			permissions.add(permission);
		}
	}

	/**
	 * With handleResourcePermissions true the given list replaces everything; otherwise entries
	 * whose isPool is true are dropped and the given list is appended, e.g. existing [pool A,
	 * non-pool B] plus [C] gives [B, C]. The argument must be non-null in that branch, since
	 * addAll throws on null, and neither branch records in updates.
	 */
	public void updatePermissions(List<PermissionAssignment> permissions, boolean handleResourcePermissions) {
		if (handleResourcePermissions) {
			setPermissions(permissions);
			return;
		}
		List<PermissionAssignment> newPermissions = new ArrayList<PermissionAssignment>();
		for (PermissionAssignment pa : getPermissions()) {
			if (!pa.isPool()) {   // Not a pool grant, add it in
				newPermissions.add(pa);
			}
		}
		// Add in any new grants
		newPermissions.addAll(permissions);
		// And set 
		setPermissions(newPermissions);
	}

	public Map<UserUpdatableField, Object> getUpdates() {
		return updates;
	}

	public void setUpdates(Map<UserUpdatableField, Object> updates) {
		this.updates = updates;
	}

	/**
	 * Like each update method below, assigns the field and records the value under its key; unlike
	 * setUserPassword this does not raise credentialsUpdated.
	 */
	public void updateUserPassword(String userPassword) {
		this.userPassword = userPassword;
		updates.put(UserUpdatableField.USERPASSWORD, userPassword);
	}

	public void updateAliasUser(String aliasUser) {
		this.aliasUser = aliasUser;
		updates.put(UserUpdatableField.ALIASUSER, aliasUser);
	}

	public void updateUserName(String userName) {
		// Goes through setUserName, so unlike the other update methods it also raises
		// credentialsUpdated.
		setUserName(userName);
		updates.put(UserUpdatableField.NAME, userName);
	}

	public void updateHiddenUser(boolean hidden) {
		this.hidden = hidden;
		updates.put(UserUpdatableField.HIDDEN, hidden);
	}

	public void updateSourceUser(String sourceUser) {
		this.sourceUser = sourceUser;
		updates.put(UserUpdatableField.SOURCEUSER, sourceUser);
	}

	public void updateSourceProvider(String sourceProvider) {
		this.sourceProvider = sourceProvider;
		updates.put(UserUpdatableField.SOURCEPROVIDER, sourceProvider);
	}

	public void updateSourceUserDN(String sourceUserDN) {
		this.sourceUserDN = sourceUserDN;
		updates.put(UserUpdatableField.SOURCEUSERDN, sourceUserDN);
	}

	public void updateUiPrefs(String uiPrefs) {
		this.uiPrefs = uiPrefs;
		updates.put(UserUpdatableField.UIPREFS, uiPrefs);
	}

	/**
	 * Stores the list by reference and records that same list in updates, so later changes to it
	 * show in both places.
	 */
	public void updatePermissions(List<PermissionAssignment> permissions) {
		this.permissions = permissions;
		updates.put(UserUpdatableField.PERMISSIONS, permissions);
	}

	public void updateAccountDisabled(Boolean accountDisabled) {
		this.accountDisabled = accountDisabled;
		updates.put(UserUpdatableField.ACCOUNTDISABLED, accountDisabled);
	}

	public void updateAccountLocked(Boolean accountLocked) {
		this.accountLocked = accountLocked;
		updates.put(UserUpdatableField.ACCOUNTLOCKED, accountLocked);
	}

	public void updatePasswordExpired(Boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
		updates.put(UserUpdatableField.PASSWORDEXPIRED, passwordExpired);
	}

	public void updateUsernameExpired(Boolean usernameExpired) {
		this.usernameExpired = usernameExpired;
		updates.put(UserUpdatableField.USERNAMEEXPIRED, usernameExpired);
	}

	public void updateLoginCount(Integer loginCount) {
		this.loginCount = loginCount;
		updates.put(UserUpdatableField.LOGINCOUNT, loginCount);
	}

	public void updateFailedLogin(Integer failedLogin) {
		this.failedLogin = failedLogin;
		updates.put(UserUpdatableField.FAILEDLOGIN, failedLogin);
	}

                public void updatePasswordAge(Integer passwordAge) {
                        this.passwordAge = passwordAge;
                        updates.put(UserUpdatableField.PASSWORDAGE, passwordAge);
                }


                public void updatePasswordExpiresAt(Long passwordExpiresAt) {
                        this.passwordExpiresAt = passwordExpiresAt;
                        updates.put(UserUpdatableField.PASSWOREXPIRESAT, passwordExpiresAt);
                }

	public void updateLastLogin(Long lastLogin) {
		this.lastLogin = lastLogin;
		updates.put(UserUpdatableField.LASTLOGIN, lastLogin);
	}

	public void updateLastFailedLogin(Long lastFailedLogin) {
		this.lastFailedLogin = lastFailedLogin;
		updates.put(UserUpdatableField.LASTFAILEDLOGIN, lastFailedLogin);
	}

	public void updateLastPasswordUpdate(Long lastPasswordUpdate) {
		this.lastPasswordUpdate = lastPasswordUpdate;
		updates.put(UserUpdatableField.LASTPASSWORDUPDATE, lastPasswordUpdate);
	}

	//----------------------------------------------------

	public Long getUserId() { return super.getId(); }
	/**
	 * User id and user name are views of the inherited id and name fields.
	 */
	public void setUserId(Long id) { super.setId(id); }

	public String getUserName() { return super.getName(); }
	public void setUserName(String name) { 
		super.setName(name); 
		credentialsUpdated = true;
	}

	/**
	 * Null maps to UNKNOWN; any other value must match a constant name exactly, so "ldap_user"
	 * makes valueOf throw IllegalArgumentException.
	 */
	public static UserType convertToEnumType(String type) {
		UserType rVal = null;
		if (type == null) {
			rVal = UserType.UNKNOWN;
		} else {
			rVal = UserType.valueOf(type);
		}
		return rVal;
	}

	@Override
	public void setType(String type) {
		// Applies the same mapping as convertToEnumType and stores the constant name through
		// setUserType.
		if (type == null) {
			setUserType(UserType.UNKNOWN);
		} else {
			UserType userType = UserType.valueOf(type);
			setUserType(userType);
		}
	}

	public boolean isNativeUser() {
		return getUserType() == UserType.NATIVE_USER;
	}

	public Boolean isNativeAdminUser() {
		// Nonzero when the USER_IS_CONFIGADMIN bit is set in the inherited flags: flags 0x02 or
		// 0x03 give true, 0x01 gives false.
		return (super.getFlags() & USER_IS_CONFIGADMIN) != 0L;
	}

	public boolean isTenantAdmin() {
		return this.tenantAdmin;
	}

	public UserType getUserType() {
		// Parses the stored type string on each call; a null or unrecognised type makes valueOf
		// throw instead of returning UNKNOWN.
		return UserType.valueOf(super.getType());
	}

	public void setUserType(UserType type) {
		this.type = type.name();
	}

        // ----- USER CREDENTIAL FIELDS ------

	public String getUserPassword() { return userPassword; }
	public void setUserPassword(String userPassword) { 
		this.userPassword = userPassword; 
		credentialsUpdated = true;
	}

	public Boolean getAccountDisabled() { return accountDisabled; }
	public Boolean isAccountDisabled() { return accountDisabled; }
	public void setAccountDisabled(Boolean accountDisabled) { this.accountDisabled = accountDisabled; }

	public Boolean isAccountLocked() { return accountLocked; }
	public void setAccountLocked(Boolean accountLocked) { this.accountLocked = accountLocked; }

	public Boolean isPasswordExpired() { return passwordExpired; }
	public void setPasswordExpired(Boolean passwordExpired) { this.passwordExpired = passwordExpired; }

	public Boolean isUsernameExpired() { return usernameExpired; }
	public void setUsernameExpired(Boolean usernameExpired) { this.usernameExpired = usernameExpired; }

	public Boolean getTenantAdmin() { return tenantAdmin; }
	public void setTenantAdmin(Boolean tenantAdmin) { this.tenantAdmin = tenantAdmin; }

	public Boolean isHidden() { return hidden; }
	public void setHidden(Boolean hidden) { this.hidden = hidden; }

	public Integer getLoginCount() { return loginCount; }
	public void setLoginCount(Integer loginCount) { this.loginCount = loginCount; }

	/**
	 * Unboxes and reboxes the counter, so a null count set through setLoginCount throws
	 * NullPointerException; the increment is not recorded in updates.
	 */
	public void incLoginCount() { this.loginCount += 1; }

	public Integer getFailedLogin() { return failedLogin; }
	public void setFailedLogin(Integer failedLogin) { this.failedLogin = failedLogin; }

	public void incFailedLogin() { this.failedLogin += 1; }

                public Integer getPasswordAge() { return passwordAge; }
                public void setPasswordAge(Integer passwordAge) { this.passwordAge = passwordAge; }

                public Long getPasswordExpiresAt() { return passwordExpiresAt; }
                public void setPasswordExpiresAt(Long passwordExpiresAt) { this.passwordExpiresAt = passwordExpiresAt; }

	public Long getLastLogin() { return lastLogin; }
	public void setLastLogin(Long lastLogin) { this.lastLogin = lastLogin; }

	public Long getLastFailedLogin() { return lastFailedLogin; }
	public void setLastFailedLogin(Long lastFailedLogin) { this.lastFailedLogin = lastFailedLogin; }

	public Long getLastPasswordUpdate() { return lastPasswordUpdate; }
	public void setLastPasswordUpdate(Long lastPasswordUpdate) { this.lastPasswordUpdate = lastPasswordUpdate; }

	public Date getPasswordExpiration() { return passwordExpiration; }
	public void setPasswordExpiration(Date passwordExpiration) { 
		this.passwordExpiration = passwordExpiration; 
		credentialsUpdated = true;
	}

	public String getUiPrefs() { return uiPrefs; }
	public void setUiPrefs(String uiPrefs) { this.uiPrefs = uiPrefs; }

	/**
	 * Null-tolerant comparison, so a null flag reads as false.
	 */
	public boolean isCredentialsUpdated() { return Boolean.TRUE.equals(credentialsUpdated); }


	// ----- SOURCE LDAP -> NATIVEUSER FIELDS ------

	public void setSourceProvider(String sourceProvider) { this.sourceProvider = sourceProvider; }
	public String getSourceProvider() { return this.sourceProvider; }

	public void setSourceUser(String sourceUser) { this.sourceUser = sourceUser; }
	public String getSourceUser() { return this.sourceUser; }


	// ------ CREDENTIAL ---------

	public List<CredentialDTO> getCredentials() {
		// Builds a new single PRIMARY CredentialDTO from the current id, name, password and
		// expiration on every call, so setting fields on the returned credential does not change
		// this user.
		List<CredentialDTO> credentialList = new ArrayList<>();

		CredentialDTO credential = new CredentialDTO();
		credential.setCredentialType(CredentialDTO.CredentialType.PRIMARY);
		credential.setResourceId(getUserId());
		credential.setResourceType(DTOType.USER.name());
		credential.setUserName(getUserName());
		credential.setUserPassword(getUserPassword());
		credential.setPasswordExpiration(getPasswordExpiration());

		credentialList.add(credential);

		return credentialList;
	}

	public void setCredentials(List<CredentialDTO> credentials) {

		// Only the first credential is read and the rest are ignored; a null or empty list clears
		// password and expiration. Either way the setters raise credentialsUpdated.
		int count = (credentials == null) ? 0 : credentials.size();
		if (count == 0) {
			setUserPassword(null);
			setPasswordExpiration(null);
			return;
		}

		CredentialDTO credential = credentials.get(0);
		setUserPassword(credential.getUserPassword());
		setPasswordExpiration(credential.getPasswordExpiration());
	}

	// ------------------------- ACCESSORS / CONVENIENCE METHODS -------------------------------------

	/**
	 * CONFIGADMIN_DEFAULT_PASSWORD_CHANGED flag is true when the default "configadmin" XSB admin password
	 * is modified.
	 */
	public Boolean isConfigAdminDefaultPasswordChanged() {
		// Masking leaves 0 or 1, so the greater-than-zero test means the bit is set; flags 0x03
		// gives true.
		long flags = super.getFlags() & CONFIGADMIN_DEFAULT_PASSWORD_CHANGED;
		return flags > 0;
	}

	public void setConfigAdminDefaultPasswordChanged() {
		// Sets the bit with OR and leaves the other flag bits as they are; nothing here clears it.
		long flags = super.getFlags() | CONFIGADMIN_DEFAULT_PASSWORD_CHANGED;
		super.setFlags(flags);
	}

	public void copyTo(UserDTO target) {
		// Copies the base fields, then only the listed user fields; account lock, expiry flags,
		// failedLogin, password age, permissions and personas are not copied here.
		super.copyTo(target);
		target.setAccountDisabled(getAccountDisabled());
		// This step only ever sets the bit on the target, never clears it.
		if (isConfigAdminDefaultPasswordChanged()) {
			target.setConfigAdminDefaultPasswordChanged();
		}
		target.setLoginCount(getLoginCount());
		target.setPasswordExpiration(getPasswordExpiration());
		target.setUiPrefs(getUiPrefs());
		target.setUserPassword(getUserPassword()); // Use local version.
		// Must come after the setters above, which raise the target's flag; this assignment
		// replaces that with the source's own value.
		target.credentialsUpdated = this.credentialsUpdated;
	}

	public Set<String> getAllRoleIds() {
		// Union of role ids over all permission entries, with duplicates collapsed; empty when
		// there are no permissions.
		Set<String> roleIds = new HashSet<>();
		if (this.permissions != null) {
			for (PermissionAssignment pa : this.permissions) {
				roleIds.addAll(pa.getRoleIds());
			}
		}
		return roleIds;
	}

	public Set<Long> getPersonas()
	{
		return this.personas;
	}

	public boolean addPersona(Long personaId)
	{
		// Creates the set on first use; returns false when the id is already present.
		if (this.personas == null)
			this.personas = new HashSet<>();
		return this.personas.add(personaId);
	}

	public boolean removePersona(Long personaId)
	{
		// No set yet means there is nothing to remove, so it returns false without creating one.
		if (this.personas == null)
			return false;
		return this.personas.remove(personaId);
	}

	public void setPersonas(Set<Long> personas)
	{
		this.personas = personas;
	}

	public Map<String, Object> getMetadata() { return this.metadata; }

	public void setMetadata(Map<String, Object> metadata) {
		this.metadata = metadata;
	}

}
