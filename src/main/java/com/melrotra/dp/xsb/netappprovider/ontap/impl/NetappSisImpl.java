/*
 * Sends sis commands for a volume (enable, disable, start, stop and configuration), each as a
 * single API call through the session. Volume names become /vol/ paths through getVolumeNamePath.
 * Every operation except setConfig first calls actionSupported, which refuses a cluster session
 * not bound to a vserver. Bad input or an unsupported session raises NetappInvalidInputException
 * before anything is sent.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.type.NetappSisConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappSisStart;

import netapp.manage.NaElement;

public class NetappSisImpl {

    private NetappSessionImpl session = null;

    public NetappSisImpl(NetappSession session) {
        this.session = (NetappSessionImpl) session;
    }

    /**
     * A null or empty name and an unsupported session raise the same exception, so the caller
     * cannot tell them apart by type.
     */
    public void enable(String volumeName) {
        if (volumeName != null && !volumeName.isEmpty() && actionSupported()) {
            NaElement cmd = new NaElement("sis-enable");
            cmd.addNewChild("path", getVolumeNamePath(volumeName));
            session.callAPIForXML(cmd);
        } else {
            throw new NetappInvalidInputException();
        }
    }

    public void disable(String volumeName) {
        if (volumeName != null && !volumeName.isEmpty() && actionSupported()) {
            NaElement cmd = new NaElement("sis-disable");
            cmd.addNewChild("path", getVolumeNamePath(volumeName));
            session.callAPIForXML(cmd);
        } else {
            throw new NetappInvalidInputException();
        }
    }

    /**
     * Sends sis-set-config with only the enable-compression flag; a null flag counts as invalid
     * input.
     */
    public void setCompression(String volumeName, Boolean isCompression) {
        if (volumeName != null && !volumeName.isEmpty() && isCompression != null && actionSupported()) {
            NaElement cmd = new NaElement("sis-set-config");
            cmd.addNewChild("path", getVolumeNamePath(volumeName));
            cmd.addNewChild("enable-compression", isCompression.toString());
            session.callAPIForXML(cmd);
        } else {
            throw new NetappInvalidInputException();
        }
    }

    /**
     * Only the volume name is required; each optional setting is added to the request only when it
     * is non-null.
     */
    public void start(NetappSisStart args) {
        if (args != null && args.getVolumeName() != null && !args.getVolumeName().isEmpty() && actionSupported()) {
            NaElement cmd = new NaElement("sis-start");
            if (args.getBuildMetadata() != null) {
                cmd.addNewChild("build-metadata", args.getBuildMetadata().toString());
            }
            if (args.getDeleteCheckpoint() != null) {
                cmd.addNewChild("delete-checkpoint", args.getDeleteCheckpoint().toString());
            }
            cmd.addNewChild("path", getVolumeNamePath(args.getVolumeName()));
            if (args.getQosPolicy() != null) {
                cmd.addNewChild("qos-policy", args.getQosPolicy());
            }
            if (args.getQueueOperation() != null) {
                cmd.addNewChild("queue-operation", args.getQueueOperation().toString());
            }
            if (args.getRestartCheckpoint() != null) {
                cmd.addNewChild("restart-checkpoint", args.getRestartCheckpoint().toString());
            }
            if (args.getScan() != null) {
                cmd.addNewChild("scan", args.getScan().toString());
            }
            if (args.getScanAll() != null) {
                cmd.addNewChild("scan-all", args.getScanAll().toString());
            }
            session.callAPIForXML(cmd);
        } else {
            throw new NetappInvalidInputException();
        }
    }

    /**
     * all-operations is left off the request when allOperations is null.
     */
    public void stop(String volumeName, Boolean allOperations) {
        if (volumeName != null && !volumeName.isEmpty() && actionSupported()) {
            NaElement cmd = new NaElement("sis-stop");
            cmd.addNewChild("path", getVolumeNamePath(volumeName));
            if (allOperations != null) {
                cmd.addNewChild("all-operations", allOperations.toString());
            }
            session.callAPIForXML(cmd);
        } else {
            throw new NetappInvalidInputException();
        }
    }

    /**
     * Uses the same command as setCompression but can send any combination of settings, leaving
     * off each null one; it does not call actionSupported.
     */
    public void setConfig(String volumeName, NetappSisConfig sisConfig) {
        if (volumeName != null && !volumeName.isEmpty()) {
            NaElement cmd = new NaElement("sis-set-config");
            cmd.addNewChild("path", getVolumeNamePath(volumeName));
            if (sisConfig.getIsCompression() != null) {
                cmd.addNewChild("enable-compression", String.valueOf(sisConfig.getIsCompression()));
            }
            if (sisConfig.getIsIdd() != null) {
                cmd.addNewChild("enable-idd", String.valueOf(sisConfig.getIsIdd()));
            }
            if (sisConfig.getIsInlineCompression() != null) {
                cmd.addNewChild("enable-inline-compression", String.valueOf(sisConfig.getIsInlineCompression()));
            }
            if (sisConfig.getPolicy() != null) {
                cmd.addNewChild("policy-name", sisConfig.getPolicy());
            }
            if (sisConfig.getQuickCheckSize() != null) {
                cmd.addNewChild("quick-check-fsize", String.valueOf(sisConfig.getQuickCheckSize()));
            }
            if (sisConfig.getSchedule() != null) {
                cmd.addNewChild("schedule", sisConfig.getSchedule());
            }
            session.callAPIForXML(cmd);
        } else {
            throw new NetappInvalidInputException();
        }
    }

    /**
     * "vol1" becomes "/vol/vol1" and "/vol/vol1" is kept; a name such as "vol/x" without the
     * leading slash still gets the prefix.
     */
    private String getVolumeNamePath(String volumeName) {
        String prefix = "/vol/";
        if (volumeName.startsWith("/vol/")) {
            return volumeName;
        } else {
            return prefix + volumeName;
        }
    }

    /**
     * Returns false only for a cluster session with no vserver set.
     */
    private boolean actionSupported() {
        if (session.isCluster() && session.getVserver() == null) {
            return false;
        } else {
            return true;
        }
    }
}
