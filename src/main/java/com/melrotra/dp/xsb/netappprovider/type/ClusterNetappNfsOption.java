/*
 * Holds one NFS options record as a flat, mutable bean: a few strings, Long and Integer numbers,
 * and a long run of wrapper Boolean flags. Each field has a getter that returns it as stored and a
 * setter that replaces it. No field depends on another and no setter checks its argument, so calls
 * can come in any order and the object keeps whatever mix of values it was given. All fields start
 * as null, which callers must tell apart from false or zero.
 */
package com.melrotra.dp.xsb.netappprovider.type;

/**
 * Every flag here is read through a get prefix, including the getIsX readers. Each reader and its
 * setIsX writer therefore share the JavaBeans property name isX, so tools that map bean properties
 * see each flag as one readable and writable property. No equals, hashCode or toString is
 * overridden, so instances compare by identity.
 */
public class ClusterNetappNfsOption {
    /**
     * Text settings are stored verbatim. Nothing restricts them to a fixed set of values, so an
     * unknown or misspelled mode string is kept and returned as it came in.
     */
    private String             chownMode;
    private String             nfsv41ImplementationIdDomain;
    private String             nfsv41ImplementationIdName;
    private String             ntfsUnixSecurityOps;
    private String             nfsv4IdDomain;

    /**
     * Time and count settings are boxed Long or Integer with no range check. Zero and negative
     * values are stored as given, and a value that was never set throws NullPointerException when
     * unboxed.
     */
    private Long               nfsv4GraceSeconds;
    private Long               nfsv4LeaseSeconds;
    /**
     * The Integer fields hold at most 2147483647. A caller starting from a long must narrow it
     * before calling the matching setter, and values past that limit cannot be represented here.
     */
    private Integer            nfsv4xSessionSlotReplyCacheSize;
    private Integer            nfsv4AclMaxAces;
    private Integer            nfsv41ImplementationIdTime;
    private Integer            nfsv4xSessionNumSlots;
    private Long               rpcsecCtxHigh;
    private Long               rpcsecCtxIdle;

    /**
     * Each flag has three states: true, false and null. Boolean.TRUE.equals(getIsNfsv3Enabled())
     * reads an unset flag as false without throwing, whereas if (getIsNfsv3Enabled()) would throw
     * NullPointerException on null.
     */
    private Boolean            enableEjukebox;
    private Boolean            isMountRootonlyEnabled;
    private Boolean            isNfsAccessEnabled;
    private Boolean            isNfsRootonlyEnabled;
    private Boolean            isNfsv2Enabled;
    private Boolean            isNfsv3ConnectionDropEnabled;
    private Boolean            isNfsv3Enabled;
    private Boolean            isNfsv3FsidChangeEnabled;
    private Boolean            isNfsv4FsidChangeEnabled;
    private Boolean            isNfsv4NumericIdsEnabled;
    private Boolean            isNfsv40AclEnabled;
    private Boolean            isNfsv40Enabled;
    private Boolean            isNfsv40MigrationEnabled;
    private Boolean            isNfsv40ReadDelegationEnabled;
    private Boolean            isNfsv40ReferralsEnabled;
    private Boolean            isNfsv40ReqOpenConfirmEnabled;
    private Boolean            isNfsv40WriteDelegationEnabled;
    private Boolean            isNfsv41AclEnabled;
    private Boolean            isNfsv41AclPreserveEnabled;
    private Boolean            isNfsv41Enabled;
    private Boolean            isNfsv41MigrationEnabled;
    private Boolean            isNfsv41PnfsEnabled;
    private Boolean            isNfsv41PnfsStripedVolumesEnabled;
    private Boolean            isNfsv41ReadDelegationEnabled;
    private Boolean            isNfsv41ReferralsEnabled;
    private Boolean            isNfsv41StateProtectionEnabled;
    private Boolean            isNfsv41WriteDelegationEnabled;
    private Boolean            isVstorageEnabled;
    /**
     * vserver is an independent value like the rest; nothing inside this class ties the other
     * options to it, or checks that it was set before they were.
     */
    private String             vserver;

    public String getChownMode() {
        return chownMode;
    }
    public void setChownMode( String chownMode ) {
        this.chownMode = chownMode;
    }
    public Boolean getEnableEjukebox() {
        return enableEjukebox;
    }
    public void setEnableEjukebox( Boolean enableEjukebox ) {
        this.enableEjukebox = enableEjukebox;
    }
    public Boolean getIsMountRootonlyEnabled() {
        return isMountRootonlyEnabled;
    }
    public void setIsMountRootonlyEnabled( Boolean isMountRootonlyEnabled ) {
        this.isMountRootonlyEnabled = isMountRootonlyEnabled;
    }
    public Boolean getIsNfsAccessEnabled() {
        return isNfsAccessEnabled;
    }
    public void setIsNfsAccessEnabled( Boolean isNfsAccessEnabled ) {
        this.isNfsAccessEnabled = isNfsAccessEnabled;
    }
    public Boolean getIsNfsRootonlyEnabled() {
        return isNfsRootonlyEnabled;
    }
    public void setIsNfsRootonlyEnabled( Boolean isNfsRootonlyEnabled ) {
        this.isNfsRootonlyEnabled = isNfsRootonlyEnabled;
    }
    public Boolean getIsNfsv2Enabled() {
        return isNfsv2Enabled;
    }
    public void setIsNfsv2Enabled( Boolean isNfsv2Enabled ) {
        this.isNfsv2Enabled = isNfsv2Enabled;
    }
    public Boolean getIsNfsv3ConnectionDropEnabled() {
        return isNfsv3ConnectionDropEnabled;
    }
    public void setIsNfsv3ConnectionDropEnabled( Boolean isNfsv3ConnectionDropEnabled ) {
        this.isNfsv3ConnectionDropEnabled = isNfsv3ConnectionDropEnabled;
    }
    /**
     * Turning the NFSv3 flag off leaves the v3 connection-drop and fsid-change flags as they were.
     * This class keeps no rule between a version flag and its related flags.
     */
    public Boolean getIsNfsv3Enabled() {
        return isNfsv3Enabled;
    }
    public void setIsNfsv3Enabled( Boolean isNfsv3Enabled ) {
        this.isNfsv3Enabled = isNfsv3Enabled;
    }
    public Boolean getIsNfsv3FsidChangeEnabled() {
        return isNfsv3FsidChangeEnabled;
    }
    public void setIsNfsv3FsidChangeEnabled( Boolean isNfsv3FsidChangeEnabled ) {
        this.isNfsv3FsidChangeEnabled = isNfsv3FsidChangeEnabled;
    }
    public Boolean getIsNfsv4FsidChangeEnabled() {
        return isNfsv4FsidChangeEnabled;
    }
    public void setIsNfsv4FsidChangeEnabled( Boolean isNfsv4FsidChangeEnabled ) {
        this.isNfsv4FsidChangeEnabled = isNfsv4FsidChangeEnabled;
    }
    public Boolean getIsNfsv4NumericIdsEnabled() {
        return isNfsv4NumericIdsEnabled;
    }
    public void setIsNfsv4NumericIdsEnabled( Boolean isNfsv4NumericIdsEnabled ) {
        this.isNfsv4NumericIdsEnabled = isNfsv4NumericIdsEnabled;
    }
    public Boolean getIsNfsv40AclEnabled() {
        return isNfsv40AclEnabled;
    }
    public void setIsNfsv40AclEnabled( Boolean isNfsv40AclEnabled ) {
        this.isNfsv40AclEnabled = isNfsv40AclEnabled;
    }
    /**
     * Setting the NFSv4.0 enable flag to false does not clear the 4.0 ACL, delegation, migration,
     * referral or open-confirm flags. They keep their last stored values, and readers must apply
     * any such dependency themselves.
     */
    public Boolean getIsNfsv40Enabled() {
        return isNfsv40Enabled;
    }
    public void setIsNfsv40Enabled( Boolean isNfsv40Enabled ) {
        this.isNfsv40Enabled = isNfsv40Enabled;
    }
    public Boolean getIsNfsv40MigrationEnabled() {
        return isNfsv40MigrationEnabled;
    }
    public void setIsNfsv40MigrationEnabled( Boolean isNfsv40MigrationEnabled ) {
        this.isNfsv40MigrationEnabled = isNfsv40MigrationEnabled;
    }
    public Boolean getIsNfsv40ReadDelegationEnabled() {
        return isNfsv40ReadDelegationEnabled;
    }
    public void setIsNfsv40ReadDelegationEnabled( Boolean isNfsv40ReadDelegationEnabled ) {
        this.isNfsv40ReadDelegationEnabled = isNfsv40ReadDelegationEnabled;
    }
    public Boolean getIsNfsv40ReferralsEnabled() {
        return isNfsv40ReferralsEnabled;
    }
    public void setIsNfsv40ReferralsEnabled( Boolean isNfsv40ReferralsEnabled ) {
        this.isNfsv40ReferralsEnabled = isNfsv40ReferralsEnabled;
    }
    public Boolean getIsNfsv40ReqOpenConfirmEnabled() {
        return isNfsv40ReqOpenConfirmEnabled;
    }
    public void setIsNfsv40ReqOpenConfirmEnabled( Boolean isNfsv40ReqOpenConfirmEnabled ) {
        this.isNfsv40ReqOpenConfirmEnabled = isNfsv40ReqOpenConfirmEnabled;
    }
    public Boolean getIsNfsv40WriteDelegationEnabled() {
        return isNfsv40WriteDelegationEnabled;
    }
    public void setIsNfsv40WriteDelegationEnabled( Boolean isNfsv40WriteDelegationEnabled ) {
        this.isNfsv40WriteDelegationEnabled = isNfsv40WriteDelegationEnabled;
    }
    public Boolean getIsNfsv41AclEnabled() {
        return isNfsv41AclEnabled;
    }
    public void setIsNfsv41AclEnabled( Boolean isNfsv41AclEnabled ) {
        this.isNfsv41AclEnabled = isNfsv41AclEnabled;
    }
    public Boolean getIsNfsv41AclPreserveEnabled() {
        return isNfsv41AclPreserveEnabled;
    }
    public void setIsNfsv41AclPreserveEnabled( Boolean isNfsv41AclPreserveEnabled ) {
        this.isNfsv41AclPreserveEnabled = isNfsv41AclPreserveEnabled;
    }
    /**
     * The NFSv4.1 enable flag is likewise independent of the 4.1 ACL, pNFS, delegation, migration,
     * referral and state-protection flags, so a false here can sit beside true sub-flags.
     */
    public Boolean getIsNfsv41Enabled() {
        return isNfsv41Enabled;
    }
    public void setIsNfsv41Enabled( Boolean isNfsv41Enabled ) {
        this.isNfsv41Enabled = isNfsv41Enabled;
    }
    public Boolean getIsNfsv41MigrationEnabled() {
        return isNfsv41MigrationEnabled;
    }
    public void setIsNfsv41MigrationEnabled( Boolean isNfsv41MigrationEnabled ) {
        this.isNfsv41MigrationEnabled = isNfsv41MigrationEnabled;
    }
    /**
     * The pNFS flag and the striped-volumes flag are stored separately.
     * getIsNfsv41PnfsStripedVolumesEnabled can return true while this one returns false or null.
     */
    public Boolean getIsNfsv41PnfsEnabled() {
        return isNfsv41PnfsEnabled;
    }
    public void setIsNfsv41PnfsEnabled( Boolean isNfsv41PnfsEnabled ) {
        this.isNfsv41PnfsEnabled = isNfsv41PnfsEnabled;
    }
    public Boolean getIsNfsv41PnfsStripedVolumesEnabled() {
        return isNfsv41PnfsStripedVolumesEnabled;
    }
    public void setIsNfsv41PnfsStripedVolumesEnabled( Boolean isNfsv41PnfsStripedVolumesEnabled ) {
        this.isNfsv41PnfsStripedVolumesEnabled = isNfsv41PnfsStripedVolumesEnabled;
    }
    public Boolean getIsNfsv41ReadDelegationEnabled() {
        return isNfsv41ReadDelegationEnabled;
    }
    public void setIsNfsv41ReadDelegationEnabled( Boolean isNfsv41ReadDelegationEnabled ) {
        this.isNfsv41ReadDelegationEnabled = isNfsv41ReadDelegationEnabled;
    }
    public Boolean getIsNfsv41ReferralsEnabled() {
        return isNfsv41ReferralsEnabled;
    }
    public void setIsNfsv41ReferralsEnabled( Boolean isNfsv41ReferralsEnabled ) {
        this.isNfsv41ReferralsEnabled = isNfsv41ReferralsEnabled;
    }
    public Boolean getIsNfsv41StateProtectionEnabled() {
        return isNfsv41StateProtectionEnabled;
    }
    public void setIsNfsv41StateProtectionEnabled( Boolean isNfsv41StateProtectionEnabled ) {
        this.isNfsv41StateProtectionEnabled = isNfsv41StateProtectionEnabled;
    }
    public Boolean getIsNfsv41WriteDelegationEnabled() {
        return isNfsv41WriteDelegationEnabled;
    }
    public void setIsNfsv41WriteDelegationEnabled( Boolean isNfsv41WriteDelegationEnabled ) {
        this.isNfsv41WriteDelegationEnabled = isNfsv41WriteDelegationEnabled;
    }
    public Boolean getIsVstorageEnabled() {
        return isVstorageEnabled;
    }
    public void setIsVstorageEnabled( Boolean isVstorageEnabled ) {
        this.isVstorageEnabled = isVstorageEnabled;
    }
    public Integer getNfsv4AclMaxAces() {
        return nfsv4AclMaxAces;
    }
    public void setNfsv4AclMaxAces( Integer nfsv4AclMaxAces ) {
        this.nfsv4AclMaxAces = nfsv4AclMaxAces;
    }
    public String getNfsv4IdDomain() {
        return nfsv4IdDomain;
    }
    public void setNfsv4IdDomain( String nfsv4IdDomain ) {
        this.nfsv4IdDomain = nfsv4IdDomain;
    }
    /**
     * Grace and lease times are separate fields, and no ordering between them is kept. For
     * example, a grace of 10 with a lease of 30 is stored just as readily as the reverse.
     */
    public Long getNfsv4GraceSeconds() {
        return nfsv4GraceSeconds;
    }
    public void setNfsv4GraceSeconds( Long nfsv4GraceSeconds ) {
        this.nfsv4GraceSeconds = nfsv4GraceSeconds;
    }
    public Long getNfsv4LeaseSeconds() {
        return nfsv4LeaseSeconds;
    }
    public void setNfsv4LeaseSeconds( Long nfsv4LeaseSeconds ) {
        this.nfsv4LeaseSeconds = nfsv4LeaseSeconds;
    }

    public String getNfsv41ImplementationIdDomain() {
        return nfsv41ImplementationIdDomain;
    }
    public void setNfsv41ImplementationIdDomain( String nfsv41ImplementationIdDomain ) {
        this.nfsv41ImplementationIdDomain = nfsv41ImplementationIdDomain;
    }
    public String getNfsv41ImplementationIdName() {
        return nfsv41ImplementationIdName;
    }
    public void setNfsv41ImplementationIdName( String nfsv41ImplementationIdName ) {
        this.nfsv41ImplementationIdName = nfsv41ImplementationIdName;
    }
    /**
     * Unlike the grace and lease times, this time value is an Integer, so it shares the Integer
     * limit rather than the Long range.
     */
    public Integer getNfsv41ImplementationIdTime() {
        return nfsv41ImplementationIdTime;
    }
    public void setNfsv41ImplementationIdTime( Integer nfsv41ImplementationIdTime ) {
        this.nfsv41ImplementationIdTime = nfsv41ImplementationIdTime;
    }
    /**
     * The slot count and the per-slot reply cache size are set independently; nothing here
     * combines them or checks one against the other.
     */
    public Integer getNfsv4xSessionNumSlots() {
        return nfsv4xSessionNumSlots;
    }
    public void setNfsv4xSessionNumSlots( Integer nfsv4xSessionNumSlots ) {
        this.nfsv4xSessionNumSlots = nfsv4xSessionNumSlots;
    }
    public Integer getNfsv4xSessionSlotReplyCacheSize() {
        return nfsv4xSessionSlotReplyCacheSize;
    }
    public void setNfsv4xSessionSlotReplyCacheSize( Integer nfsv4xSessionSlotReplyCacheSize ) {
        this.nfsv4xSessionSlotReplyCacheSize = nfsv4xSessionSlotReplyCacheSize;
    }
    public String getNtfsUnixSecurityOps() {
        return ntfsUnixSecurityOps;
    }
    public void setNtfsUnixSecurityOps( String ntfsUnixSecurityOps ) {
        this.ntfsUnixSecurityOps = ntfsUnixSecurityOps;
    }
    /**
     * The high and idle values are two separate Longs with no relation enforced. For example, an
     * idle value larger than the high value is accepted unchanged.
     */
    public Long getRpcsecCtxHigh() {
        return rpcsecCtxHigh;
    }
    public void setRpcsecCtxHigh( Long rpcsecCtxHigh ) {
        this.rpcsecCtxHigh = rpcsecCtxHigh;
    }
    public Long getRpcsecCtxIdle() {
        return rpcsecCtxIdle;
    }
    public void setRpcsecCtxIdle( Long rpcsecCtxIdle ) {
        this.rpcsecCtxIdle = rpcsecCtxIdle;
    }
    /**
     * Returns null until setVserver is called. Because no other getter consults it, the rest of
     * the record can be filled and read without a vserver ever being set.
     */
    public String getVserver() {
        return vserver;
    }
    public void setVserver( String vserver ) {
        this.vserver = vserver;
    }
}
