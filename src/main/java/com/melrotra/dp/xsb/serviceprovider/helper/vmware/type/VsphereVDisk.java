/*
 * Holds one virtual disk: its ESX server, its vim25 VirtualDisk info, the owning VM's name, its
 * datastore name and key, its disk type, its bus number, a backing uuid and two extra ids. Every
 * method only stores or returns a field, with no checks.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.VirtualDisk;

public class VsphereVDisk extends DTOProviderBase {

    @ECSchemaProperty (promptText = "ESX Server")
    private String     esxServer;

    /**
     * The vim25 disk object is kept by reference. Changes to it after setInfo show through
     * getInfo.
     */
    private VirtualDisk info;

    @ECSchemaProperty (promptText = "Virtual Machine Name")
    private String     vm;                  //vm name

    @ECSchemaProperty (promptText = "Datastore")
    private String     dataStore;
    @ECJsonIgnoreNullValue
    private String     dataStorePk;
    /**
     * Null until set. Otherwise one of VRDM, PRDM or NON_RDM.
     */
    private VDiskType  diskType;
    /**
     * A primitive int, so it reads 0 until set. That cannot be told apart from a disk actually on
     * bus 0.
     */
    private int        busNumber;

    private String     fcmId;
    private String     fcmBackupId;

    private String     backingUuid;

    public static enum VDiskType { VRDM, PRDM, NON_RDM }

    public String getEsxServer() {
        return esxServer;
    }

    public void setEsxServer(String esxServerName) {
        esxServer = esxServerName;
    }

    public VirtualDisk getInfo() {
        return info;
    }

    public void setInfo(VirtualDisk info) {
        this.info = info;
    }

    public String getVm() {
        return vm;
    }

    public void setVm(String vm) {
        this.vm = vm;
    }

    public String getDataStore() {
        return dataStore;
    }

    public void setDataStore(String dataStore) {
        this.dataStore = dataStore;
    }

    public String getDataStorePrimaryKey() {
        return dataStorePk;
    }

    public void setDataStorePrimaryKey(String dataStorePk) {
        this.dataStorePk = dataStorePk;
    }

    public VDiskType getDiskType() {
        return diskType;
    }

    public void setDiskType(VDiskType diskType) {
        this.diskType = diskType;
    }

    public String getFcmId() {
        return fcmId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    public String getFcmBackupId() {
        return fcmBackupId;
    }

    public void setFcmBackupId(String fcmBackupId) {
        this.fcmBackupId = fcmBackupId;
    }

    public int getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(int busNumber) {
        this.busNumber = busNumber;
    }

    public String getBackingUuid() {
        return backingUuid;
    }

    public void setBackingUuid(String backingUuid) {
        this.backingUuid = backingUuid;
    }
}
