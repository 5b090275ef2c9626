/*
 * Holds one recovery point: the policy it was taken under, its sub-policy name and label, the
 * vSphere VM snapshots and NetApp snapshots it contains, the protection time and a vSphere URL.
 * Each accessor only stores or returns a field. Nothing is checked or filled in, so any field may
 * be null. The two snapshot arrays are kept by reference, not copied.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class RecoveryPoint extends DTOProviderBase {

    private String                 policyName;
    private Long                   policyId;
    private String                 policyType;
    /**
     * This array and netappSnapshots are set independently, and nothing here requires either to be
     * non-null or non-empty, or that they match in length. A recovery point may carry only one
     * kind of snapshot.
     */
    private VsphereVsnapShot[]     vmSnapshots;
    private NetappSnapshot[]       netappSnapshots;
    /**
     * A boxed Long, so it is null until set. Callers that unbox it must check for that first.
     */
    private Long                   protectionTime;
    private String                 vSphereURL;
    private String                 subPolicyName;
    private String                 subPolicyLabel;
    /**
     * @return the policyName
     */
    public String getPolicyName() {
        return policyName;
    }

    /**
     * @param policyName
     *            the policyName to set
     */
    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    /**
     * @return the policyId
     */
    public Long getPolicyId() {
        return policyId;
    }

    /**
     * @param policyId
     *            the policyId to set
     */
    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    /**
     * @return the policyType
     */
    public String getPolicyType() {
        return policyType;
    }

    /**
     * @param policyType
     *            the policyType to set
     */
    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    /**
     * @return the vmSnapshots
     */
    public VsphereVsnapShot[] getVmSnapshots() {
        return vmSnapshots;
    }

    /**
     * @param vmSnapshots
     *            the vmSnapshots to set
     */
    public void setVmSnapshots(VsphereVsnapShot[] vmSnapshots) {
        this.vmSnapshots = vmSnapshots;
    }

    public NetappSnapshot[] getNetappSnapshots() {
        return netappSnapshots;
    }

    public void setNetappSnapshots(NetappSnapshot[] netappSnapshots) {
        this.netappSnapshots = netappSnapshots;
    }

    /**
     * @return the protectionTime
     */
    public Long getProtectionTime() {
        return protectionTime;
    }

    /**
     * @param protectionTime
     *            the protectionTime to set
     */
    public void setProtectionTime(Long protectionTime) {
        this.protectionTime = protectionTime;
    }

    /**
     * The lowercase v after "get" follows the field name vSphereURL. Callers must use this exact
     * spelling.
     */
    public String getvSphereURL() {
        return vSphereURL;
    }

    public void setvSphereURL(String vSphereURL) {
        this.vSphereURL = vSphereURL;
    }

    public String getSubPolicyName() {
        return subPolicyName;
    }

    public void setSubPolicyName(String subPolicyName) {
        this.subPolicyName = subPolicyName;
    }

    public String getSubPolicyLabel() {
        return subPolicyLabel;
    }

    public void setSubPolicyLabel(String subPolicyLabel) {
        this.subPolicyLabel = subPolicyLabel;
    }
}
