/*
 * Holds one CIFS configuration record as a mutable bag of values: strings for names and statuses,
 * wrapper Boolean flags, Long and Integer numbers, and a string array. Each field has a getter
 * that returns it as stored and a setter that overwrites it. No setter checks its argument or
 * touches another field, so calls can come in any order, and the values are only as consistent as
 * whoever fills the object makes them. Every field starts as null, which a reader must treat as
 * not set rather than as false, zero or empty.
 */
package com.melrotra.dp.xsb.netappprovider.type;

/**
 * No equals, hashCode or toString is overridden, so two instances holding the same values compare
 * unequal and print as the default object text. The class has no synchronization of its own, so
 * one instance written from several threads needs locking outside it.
 */
public class ClusterNetappCifsConfig {
    private String             vserver;
    private String             authType;
    private String             domain;
    private String             defaultUnixUser;
    private String             cifsServer;
    private String             domainWorkgroup;

    /**
     * Flags use the wrapper Boolean, so each has three states: true, false, and null for never
     * set. A bare if (cfg.isSigningRequired()) on an unset flag unboxes null and throws
     * NullPointerException, while Boolean.TRUE.equals(cfg.isSigningRequired()) reads null as
     * false.
     */
    private Boolean            isPasswordComplexityRequired;
    private Boolean            isSigningRequired;
    private Boolean            isExportpolicyEnabled;
    private Boolean            isLocalAuthEnabled;
    private Boolean            isLocalUsersAndGroupsEnabled;
    private Boolean            isReferralEnabled;
    private Boolean            isShadowcopyEnabled;
    private Boolean            isSmb2Enabled;

    /**
     * Numbers are boxed for the same reason, and nothing here limits their range: zero and
     * negative values are stored as given. Unboxing one that was never set into a long or int
     * throws NullPointerException.
     */
    private Long               kerberosClockSkew;
    private Long               kerberosRenewAge;
    private Long               kerberosTicketAge;
    private String             administrativeStatus;
    private Boolean            isSmb3Enabled;
    private Boolean            isUseJunctionsAsReparsePointsEnabled;
    private Integer            maxMpx;
    private Boolean            readGrantsExecute;
    private Long               shadowcopyDirDepth;
    private Boolean            isCopyOffloadEnabled;
    private String             defaultUnixGroup;
    /**
     * The array is kept by reference: setWinsServers stores the caller's array and getWinsServers
     * returns that same array. An element changed through either side therefore shows up in this
     * object and in every other holder of the array.
     */
    private String[]             winsServers;


    public String getVserver() {
        return vserver;
    }
    public void setVserver( String vserver ) {
        this.vserver = vserver;
    }
    public String getDomain() {
        return domain;
    }
    public void setDomain( String domain ) {
        this.domain = domain;
    }
    public String getDefaultUnixUser() {
        return defaultUnixUser;
    }
    public void setDefaultUnixUser( String defaultUnixUser ) {
        this.defaultUnixUser = defaultUnixUser;
    }
    public String getDomainWorkgroup() {
        return domainWorkgroup;
    }
    public void setDomainWorkgroup( String domainWorkgroup ) {
        this.domainWorkgroup = domainWorkgroup;
    }
    public String getCifsServer() {
        return cifsServer;
    }
    public void setCifsServer( String cifsServer ) {
        this.cifsServer = cifsServer;
    }
    /**
     * Flag readers here use the is prefix while their writers use setIs. readGrantsExecute is the
     * one flag read through a get prefix, so a new flag added to this class must pick which of the
     * two patterns to follow.
     */
    public Boolean isPasswordComplexityRequired() {
        return isPasswordComplexityRequired;
    }
    public void setIsPasswordComplexityRequired( Boolean isPasswordComplexityRequired ) {
        this.isPasswordComplexityRequired = isPasswordComplexityRequired;
    }
    public Boolean isSigningRequired() {
        return isSigningRequired;
    }
    public void setIsSigningRequired( Boolean isSigningRequired ) {
        this.isSigningRequired = isSigningRequired;
    }
    public Boolean isExportpolicyEnabled() {
        return isExportpolicyEnabled;
    }
    public void setIsExportpolicyEnabled( Boolean isExportpolicyEnabled ) {
        this.isExportpolicyEnabled = isExportpolicyEnabled;
    }
    public Boolean isLocalAuthEnabled() {
        return isLocalAuthEnabled;
    }
    public void setIsLocalAuthEnabled( Boolean isLocalAuthEnabled ) {
        this.isLocalAuthEnabled = isLocalAuthEnabled;
    }
    public Boolean isLocalUsersAndGroupsEnabled() {
        return isLocalUsersAndGroupsEnabled;
    }
    public void setIsLocalUsersAndGroupsEnabled( Boolean isLocalUsersAndGroupsEnabled ) {
        this.isLocalUsersAndGroupsEnabled = isLocalUsersAndGroupsEnabled;
    }
    public Boolean isReferralEnabled() {
        return isReferralEnabled;
    }
    public void setIsReferralEnabled( Boolean isReferralEnabled ) {
        this.isReferralEnabled = isReferralEnabled;
    }
    public Boolean isShadowcopyEnabled() {
        return isShadowcopyEnabled;
    }
    public void setIsShadowcopyEnabled( Boolean isShadowcopyEnabled ) {
        this.isShadowcopyEnabled = isShadowcopyEnabled;
    }
    public Boolean isSmb2Enabled() {
        return isSmb2Enabled;
    }
    public void setIsSmb2Enabled( Boolean isSmb2Enabled ) {
        this.isSmb2Enabled = isSmb2Enabled;
    }
    public Long getKerberosClockSkew() {
        return kerberosClockSkew;
    }
    public void setKerberosClockSkew( Long kerberosClockSkew ) {
        this.kerberosClockSkew = kerberosClockSkew;
    }
    public Long getKerberosRenewAge() {
        return kerberosRenewAge;
    }
    public void setKerberosRenewAge( Long kerberosRenewAge ) {
        this.kerberosRenewAge = kerberosRenewAge;
    }
    public Long getKerberosTicketAge() {
        return kerberosTicketAge;
    }
    public void setKerberosTicketAge( Long kerberosTicketAge ) {
        this.kerberosTicketAge = kerberosTicketAge;
    }
    public String getAdministrativeStatus() {
        return administrativeStatus;
    }
    public void setAdministrativeStatus( String administrativeStatus ) {
        this.administrativeStatus = administrativeStatus;
    }
    public String getAuthType() {
        return authType;
    }
    public void setAuthType( String authType ) {
        this.authType = authType;
    }
    public Boolean isSmb3Enabled() {
        return isSmb3Enabled;
    }
    public void setIsSmb3Enabled( Boolean isSmb3Enabled ) {
        this.isSmb3Enabled = isSmb3Enabled;
    }
    public Boolean isUseJunctionsAsReparsePointsEnabled() {
        return isUseJunctionsAsReparsePointsEnabled;
    }
    public void setIsUseJunctionsAsReparsePointsEnabled( Boolean isUseJunctionsAsReparsePointsEnabled ) {
        this.isUseJunctionsAsReparsePointsEnabled = isUseJunctionsAsReparsePointsEnabled;
    }
    /**
     * maxMpx is the only Integer among the numbers, so it cannot hold values above 2147483647, and
     * a long must be narrowed before it is passed in.
     */
    public Integer getMaxMpx() {
        return maxMpx;
    }
    public void setMaxMpx( Integer maxMpx ) {
        this.maxMpx = maxMpx;
    }
    public Boolean getReadGrantsExecute() {
        return readGrantsExecute;
    }
    public void setReadGrantsExecute( Boolean readGrantsExecute ) {
        this.readGrantsExecute = readGrantsExecute;
    }
    public Long getShadowcopyDirDepth() {
        return shadowcopyDirDepth;
    }
    public void setShadowcopyDirDepth( Long shadowcopyDirDepth ) {
        this.shadowcopyDirDepth = shadowcopyDirDepth;
    }
    public Boolean isCopyOffloadEnabled() {
        return isCopyOffloadEnabled;
    }
    public void setIsCopyOffloadEnabled( Boolean isCopyOffloadEnabled ) {
        this.isCopyOffloadEnabled = isCopyOffloadEnabled;
    }
    public String getDefaultUnixGroup() {
        return defaultUnixGroup;
    }
    public void setDefaultUnixGroup( String defaultUnixGroup ) {
        this.defaultUnixGroup = defaultUnixGroup;
    }
    /**
     * Returns null, not an empty array, until setWinsServers is called, so a caller looping over
     * the result must check for null first.
     */
    public String[] getWinsServers() {
        return winsServers;
    }
    public void setWinsServers( String[] winsServers ) {
        this.winsServers = winsServers;
    }
}
