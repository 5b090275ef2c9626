package com.melrotra.dp.xsb.persistence.dao;

/**
 * Returns names and formatted names (ID + name combos) for entities
 *
 *
 */
public class EntityNameUtil {

    /**
     * Takes three slots in order: type label, entity name, id. A null id prints as "null".
     */
    private final String FORMAT = "%s (%s; %s)";
    /**
     * Each DAO is injected through its setter. A getter or formatter called before that setter
     * throws NullPointerException.
     */
    private NodeDAO nodeDAO;
    private VolumeDAO volumeDAO;
    private SnapshotDAO snapshotDAO;
    private ReportDAO reportDAO;
    private PolicyDAO policyDAO;

    public void setPolicyDAO(final PolicyDAO policyDAO) {
        this.policyDAO = policyDAO;
    }

    /**
     * Gets the policy name by id.
     *
     * @param policyId
     * @return
     */
    public String getPolicyName(final Long policyId) {

        // Throws NullPointerException if read returns null for this id.
        return policyDAO.read(policyId).getPolicyName();

    }

    /**
     * Formats a policy name by id (e.g., "policy (prod_daily; 55001)").
     *
     * @param policyId
     * @return
     */
    public String formatPolicyName(final Long policyId) {

        // The name is looked up before formatting, so a failed lookup throws here and no partial
        // string is built.
        return String.format(FORMAT, "policy", getPolicyName(policyId), policyId);
    }

    public void setNodeDAO(final NodeDAO nodeDAO) {

        this.nodeDAO = nodeDAO;
    }

    /**
     * Gets the node name by id.
     *
     * @param nodeId
     * @return
     */
    public String getNodeName(final Long nodeId) {

        // Throws NullPointerException if read returns null for this id.
        return nodeDAO.read(nodeId).getNodeName();

    }

    /**
     * Formats a node name by id (e.g., "node (prod-dp1; 44234)").
     *
     * @param nodeId
     * @return
     */
    public String formatNodeName(final Long nodeId) {

        return String.format(FORMAT, "node", getNodeName(nodeId), nodeId);

    }

    /**
     * Formats a Vinode name by id (e.g., "virtual machine (prod-vm1; 44234)").
     *
     * @param nodeId
     * @return
     */
    public String formatVmName(final Long nodeId) {

        // Uses the same nodeDAO lookup as formatNodeName; only the label differs.
        return String.format(FORMAT, "virtual machine", getNodeName(nodeId), nodeId);

    }

    public void setVolumeDAO(final VolumeDAO volDAO) {

        this.volumeDAO = volDAO;
    }

    /**
     * Gets volume name by id.
     *
     * @param volId
     * @return
     */
    public String getVolumeName(final Long volId) {

        // Throws NullPointerException if read returns null for this id.
        return volumeDAO.read(volId).getVolumeName();

    }

    /**
     * Formats a volume name by id (e.g., "volume (/dev/sdb1; 33017)").
     *
     * @param volId
     * @return
     */
    public String formatVolumeName(final Long volId) {

        return String.format(FORMAT, "volume", getVolumeName(volId), volId);
    }

    public void setSnapshotDAO(final SnapshotDAO ssDAO) {

        this.snapshotDAO = ssDAO;
    }

    /**
     * Gets snapshot name by id.
     *
     * @param ssId
     * @return
     */
    public String getSnapshotName(final Long ssId) {

        // Throws NullPointerException if read returns null for this id.
        return snapshotDAO.read(ssId).getSnapshotName();

    }

    /**
     * Formats a snapshot name by id (e.g., "snapshot (prod_snap; 65427)").
     *
     * @param ssId
     * @return
     */
    public String formatSnapshotName(final Long ssId) {

        return String.format(FORMAT, "snapshot", getSnapshotName(ssId), ssId);
    }

    public void setReportDAO(final ReportDAO repDAO) {

        this.reportDAO = repDAO;
    }

    /**
     * Gets report name by id.
     *
     * @param repId
     * @return
     */
    public String getReportName(final Long repId) {

        // Throws NullPointerException if read returns null for this id.
        return reportDAO.read(repId).getReportName();
    }

    /**
     * Formats a report name by id (e.g., "report (Monthly_money_report; 98165)").
     *
     * @param repId
     * @return
     */
    public String formatReportName(final Long repId) {

        return String.format(FORMAT, "report", getReportName(repId), repId);
    }
}
