/*
 * Declares the calls the service providers make against one storage system, most of them scoped to
 * a vserver, with a data holder for job status. Three getters identify the system and its provider
 * node and declare no checked exceptions; every other method declares NetAppCreateSessionException
 * beside its own failure types, so callers must handle a failed session as well as a failed
 * operation.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetAggregatesException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetIGroupException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetJobStatusException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetNetInterfacesException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVServersException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppVolumeNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;

/**
 * One registered storage system as the service providers see it: its volumes, aggregates,
 * interfaces, igroups, vservers and the state of its jobs.
 */
public interface NetApp {

    String getName();

    String getId();

    NetAppProviderNode getNode();

    /**
     * A separate not-found exception lets callers tell a volume absent from that vserver apart
     * from a failed read.
     */
    NetAppVolume getVolume(String volume, String vserver)
            throws NetAppCreateSessionException, NetAppGetVolumeException, NetAppVolumeNotFoundException;

    /**
     * Declares the same exceptions as getVolume and no resize-specific failure type.
     */
    long resizeVolume(String volume, String vserver, long newSize)
            throws NetAppCreateSessionException, NetAppVolumeNotFoundException, NetAppGetVolumeException;

    NetAppVolume createVolume(String vserver, NetAppAggregate agg, String name, long size, String type,
            String languageCode) throws NetAppCreateSessionException, NetAppCreateVolumeException;

    /**
     * Needs the vserver as well as the job id; the answer fills the NetAppJobStatus class below.
     */
    NetAppJobStatus getJobStatus(String jobId, String vserver)
            throws NetAppGetJobStatusException, NetAppCreateSessionException;

    /**
     * Scoped by a vFiler name, not a vserver, unlike the neighbouring calls.
     */
    NetAppNetInterface[] getNetInterfaces(String vFilerName)
            throws NetAppCreateSessionException, NetAppGetNetInterfacesException;

    NetAppAggregate[] getAggregates(String vserver) throws NetAppCreateSessionException, NetAppGetAggregatesException;

    NetAppIGroup[] getIGroups(String vserver, String vfiler) throws NetAppCreateSessionException, NetAppGetIGroupException;

    /**
     * Creation failures use NetAppGetIGroupException, the same type as listing, so a catch cannot
     * tell the two apart.
     */
    NetAppIGroup createIGroup(String vserver, String vfiler, String name, String iScsiInit)
            throws NetAppCreateSessionException, NetAppGetIGroupException;

    /**
     * Declares only the session exception, so a failed service query has no checked type of its
     * own.
     */
    boolean isNfsServiceEnabled(String vserver) throws NetAppCreateSessionException;

    boolean isIscsiServiceEnabled(String vserver) throws NetAppCreateSessionException;

    /**
     * Takes no vserver, as it is the call that lists them.
     */
    String[] getVServers() throws NetAppCreateSessionException, NetAppGetVServersException;

    /**
     * The state of a job on the storage system, copied from the provider's job status.
     */
    class NetAppJobStatus {

        private String id;
        private String name;
        private String node;
        private String vserver;
        private String state;
        /**
         * Boxed like the times below, so it stays null until set.
         */
        private Long statusCode;
        private String completion;
        /**
         * Times are Integer values; this class fixes no unit or epoch for them.
         */
        private Integer startTime;
        private Integer endTime;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }

        public String getNode() { return node; }
        public void setNode(String node) { this.node = node; }

        public String getVserver() { return vserver; }
        public void setVserver(String vserver) { this.vserver = vserver; }

        public String getState() { return state; }
        public void setState(String state) { this.state = state; }

        public Long getStatusCode() { return statusCode; }
        public void setStatusCode(Long statusCode) { this.statusCode = statusCode; }

        public String getCompletion() { return completion; }
        public void setCompletion(String completion) { this.completion = completion; }

        public Integer getStartTime() { return startTime; }
        public void setStartTime(Integer startTime) { this.startTime = startTime; }

        public Integer getEndTime() { return endTime; }
        public void setEndTime(Integer endTime) { this.endTime = endTime; }
    }
}
