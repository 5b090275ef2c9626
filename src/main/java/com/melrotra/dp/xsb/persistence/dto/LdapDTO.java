/*
 * Holds one LDAP directory configuration record: the endpoint (connection, host, port, ssl), base
 * DN, a user reference, a tenant id, a set of deprecated credential and encryption fields, and two
 * string-keyed maps for user and group mapping settings. Named user and group accessors read and
 * write entries in those maps under fixed keys, casting stored values to String. The update
 * methods set a field and also record the new value in a separate change map keyed by
 * LdapUpdatableField, so callers can tell which fields were changed; the plain setters record
 * nothing.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.HashMap;
import java.util.Map;

public class LdapDTO extends DTOBase {
    /**
     * Fields whose changes the update methods record; each constant carries a camel-case field
     * name string, for example BASEDN returns "baseDn" from getFieldName.
     */
    public enum LdapUpdatableField {
        CONNECTION("connection"),
        HOST("host"),
        PORT("port"),
        USER("user"),
        BASEDN("baseDn"),
        SSL("ssl"),
        USERMAP("userMap"),
        GROUPMAP("groupMap");

        private String fieldName;

        LdapUpdatableField(String value) {
            this.fieldName = value;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    /**
     * Fixed keys into userMap and groupMap; UM_FILTER and GM_FILTER share the value "filter" but
     * live in different maps, so they never collide.
     */
    private static final String UM_NAME           = "user name";
    private static final String UM_ATTR           = "attribute";
    private static final String UM_FILTER         = "filter";
    private static final String UM_EMAIL          = "email";
    private static final String UM_RDN            = "rdn";
    private static final String GM_GROUP          = "group";
    private static final String GM_GROUPRDN       = "grouprdn";
    private static final String GM_MEMBER         = "member";
    private static final String GM_DESCRIPTION    = "description";
    private static final String GM_FILTER         = "filter";
    
    /**
     * Appended to a group name to build that group's role key, so group "admins" stores its role
     * under "admins role" in groupMap.
     */
    private static final String GM_ROLE_POSTFIX   = " role";

    /**
     * Marked transient, so default Java serialization skips it. It starts empty and only the
     * update methods add entries; updating the same field twice keeps only the latest value. Every
     * update method requires this map to be non-null after setUpdates.
     */
    private transient Map<LdapUpdatableField,Object> updates = new HashMap<>();// list of updates made

    private String uuid;
    private String connection;
    private String host;
    /**
     * Port is kept as a String, not parsed or range-checked here.
     */
    private String port;
    private ObjWithHref user;
    @Deprecated
    private String bindDn;
    @Deprecated
    private String bindDnPassword;
    private String baseDn;
    @Deprecated
    private String encSalt;
    @Deprecated
    private String encIv;
    @Deprecated
    private String encPassword;
    @Deprecated
    private Boolean propEncrypted;
    /**
     * Primitive, so it defaults to false, unlike the Boolean propEncrypted, which can be null.
     */
    private boolean ssl;
    /**
     * Holds both the named user entries and any extra keys written through setUserInfo.
     */
    private Map<String,Object> userMap = new HashMap<>();
    private Map<String,Object> groupMap = new HashMap<>();

    @ECJsonIgnoreNullValue
    private Long tenantId;

    public LdapDTO() {
    }

    @Override
    public String toString() { return "LDAP (" + getName() + ")"; }

	/**
	 * Stores the given string directly in the inherited type field with no validation; null is
	 * accepted.
	 */
	@Override
	public void setType(String type) {
		super.type = type;
	}

    /**
     * Returns the live map, so changes made by the caller affect this object.
     */
    public Map<LdapUpdatableField, Object> getUpdates() {
        return updates;
    }

    public void setUpdates(Map<LdapUpdatableField,Object> updates) {
        this.updates = updates;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public ObjWithHref getUser() {
        return user;
    }

    public void setUser(ObjWithHref user) {
        this.user = user;
    }

	public String getBindDn() {
		return bindDn;
	}

	public void setBindDn(String bindDn) {
		this.bindDn = bindDn;
	}

	public String getBindDnPassword() {
		return bindDnPassword;
	}

	public void setBindDnPassword(String bindDnPassword) {
		this.bindDnPassword = bindDnPassword;
	}

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    /**
     * Returns null when the key is absent.
     */
    public Object getUserInfo(String key) {
        return userMap.get(key);
    }

    public void setUserInfo(String key, Object value) {
        this.userMap.put(key, value);
    }

    /**
     * The cast throws ClassCastException if a non-String value was stored under this key through
     * setUserInfo or setUserMap; the other named getters behave the same way.
     */
    public String getUserName() {
        return (String) userMap.get(UM_NAME);
    }

    public void setUserName(String userName) {
        userMap.put(UM_NAME, userName);
    }

    public String getUserNameAttr() {
        return (String) userMap.get(UM_ATTR);
    }

    public void setUserNameAttr(String userNameAttr) {
        userMap.put(UM_ATTR, userNameAttr);
    }

    public String getUserFilter() {
        return (String) userMap.get(UM_FILTER);
    }

    public void setUserFilter(String userFilter) {
        userMap.put(UM_FILTER, userFilter);
    }

    public String getUserEmail() {
        return (String) userMap.get(UM_EMAIL);
    }

    public void setUserEmail(String userEmail) {
        userMap.put(UM_EMAIL, userEmail);
    }

    public String getUserRdn() {
        return (String) userMap.get(UM_RDN);
    }

    public void setUserRdn(String userRdn) {
        userMap.put(UM_RDN, userRdn);
    }

    public Map<String, Object> getUserMap() {
        return userMap;
    }

    /**
     * Keeps the given map instance, so the caller and this object share it; a null map makes every
     * named user accessor throw NullPointerException.
     */
    public void setUserMap(Map<String, Object> userMap) {
        this.userMap = userMap;
    }

    /**
     * Clears whatever map is current, including one the caller passed to setUserMap.
     */
    public void clearUserMap() {
        this.userMap.clear();
    }

	public String getEncSalt() {
		return encSalt;
	}

	public String getEncIv() {
		return encIv;
	}

	public void setEncIv(String encIv) {
		this.encIv = encIv;
	}

	public void setEncSalt(String encSalt) {
		this.encSalt = encSalt;
	}

    public String getEncPassword() {
        return encPassword;
    }

    public void setEncPassword(String encPassword) {
        this.encPassword = encPassword;
    }

    public String getGroupName() {
        return (String) groupMap.get(GM_GROUP);
    }

    public void setGroupName(String group) {
        groupMap.put(GM_GROUP, group);
    }

    public String getGroupRdn() {
        return (String) groupMap.get(GM_GROUPRDN);
    }

    public void setGroupRdn(String groupRdn) {
        groupMap.put(GM_GROUPRDN, groupRdn);
    }

    public String getGroupMember() {
        return (String) groupMap.get(GM_MEMBER);
    }

    public void setGroupMember(String groupMember) {
        groupMap.put(GM_MEMBER, groupMember);
    }

    public String getGroupDescription() {
        return (String) groupMap.get(GM_DESCRIPTION);
    }

    public void setGroupDescription(String groupDescription) {
        groupMap.put(GM_DESCRIPTION, groupDescription);
    }

    public String getGroupFilter() {
        return (String) groupMap.get(GM_FILTER);
    }

    public void setGroupFilter(String groupFilter) {
        groupMap.put(GM_FILTER, groupFilter);
    }

    /**
     * Looks up groupName plus " role"; a null groupName gives the key "null role".
     */
    public String getGroupRole(String groupName) {
        return (String) groupMap.get(groupName + GM_ROLE_POSTFIX);
    }

    public void setGroupRole(String groupName, String role) {
        groupMap.put(groupName + GM_ROLE_POSTFIX, role);
    }

    public Object getGroupInfo(String key) {
        return groupMap.get(key);
    }

    public void setGroupInfo(String key, Object value) {
        this.groupMap.put(key, value);
    }

    public Map<String, Object> getGroupMap() {
        return groupMap;
    }

    public void setGroupMap(Map<String, Object> groupMap) {
        this.groupMap = groupMap;
    }

    public void clearGroupMap() {
        this.groupMap.clear();
    }

    /**
     * Can return null, because the field is a Boolean that is never initialized.
     */
    public Boolean isPropEncrypted() {
        return propEncrypted;
    }

    public void setPropEncrypted(Boolean propEncrypted) {
        this.propEncrypted = propEncrypted;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    /**
     * Unlike setConnection, this also records the value under CONNECTION in the change map; the
     * other update methods follow the same pattern.
     */
    public void updateConnection(String connection) {
        setConnection(connection);
        this.updates.put(LdapUpdatableField.CONNECTION, connection);
    }

    public void updateHost(String host) {
        setHost(host);
        this.updates.put(LdapUpdatableField.HOST, host);
    }

    public void updatePort(String port) {
        setPort(port);
        this.updates.put(LdapUpdatableField.PORT, port);
    }

    public void updateUser(ObjWithHref user) {
        setUser(user);
        this.updates.put(LdapUpdatableField.USER, user);
    }

    /**
     * Records the value under BASEDN.
     */
    public void updateBasedDn(String baseDn) {
        setBaseDn(baseDn);
        this.updates.put(LdapUpdatableField.BASEDN, baseDn);
    }

    /**
     * The same map instance becomes both userMap and the recorded change value, so later named
     * setters such as setUserName also change what was recorded.
     */
    public void updateUserMap(HashMap<String, Object> userMap) {
        setUserMap(userMap);
        this.updates.put(LdapUpdatableField.USERMAP, userMap);
    }

    public void updateGroupMap(HashMap<String, Object> groupMap) {
        setGroupMap(groupMap);
        this.updates.put(LdapUpdatableField.GROUPMAP, groupMap);
    }

    /**
     * The boolean is autoboxed to Boolean when stored in the change map.
     */
    public void updateSsl(boolean ssl) {
        setSsl(ssl);
        this.updates.put(LdapUpdatableField.SSL, ssl);
    }

    public Long getTenantId() { return tenantId; }

    public void setTenantId(Long tenantId) { this.tenantId = tenantId; }
}
