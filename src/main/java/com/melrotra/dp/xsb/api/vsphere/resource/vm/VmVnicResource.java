/*
 * Holds the JSON-facing state of one virtual NIC as plain bean properties. Assemblers fill most
 * fields by copying from a VsphereVnic through ResourceUtility. They then set vsphereId and links
 * themselves, and for the detail view they also set rbacPath. Every field except resourceType has
 * a matching getter and setter.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Map;

/**
 * Links are stored through the setLinks method inherited from BaseResourceSupport.
 */
public class VmVnicResource extends BaseResourceSupport {

    private String id;
    private String name;
    private String addressType;
    private String macAddress;
    /**
     * This field is boxed, so it stays null when never set, unlike the boolean flags below, which
     * default to false.
     */
    private Boolean wakeOnLanEnabled;
    /**
     * These int fields read as 0 when never copied, so a real 0 cannot be told apart from a
     * missing value.
     */
    private int controllerKey;
    private int key;
    private int unitNumber;
    /**
     * Free-form nested data; the setters keep whatever map reference they are given.
     */
    private Map<String, Object> deviceInfo;
    private Map<String, Object> backing;
    private String vsphereId;
    private String adapterType;
    private String networkType;
    /**
     * This id is passed to the assemblers' buildLinks call along with the VM and vnic ids.
     */
    private String networkId;
    /**
     * VmVnicDetailResourceAssembler sets this field; VmVnicResourceAssembler leaves it null.
     */
    private String rbacPath;
    private boolean startConnected;
    private boolean connected;
    
    /**
     * A constant tag with a getter and no setter, so every instance reports "vnic" as its type.
     */
    private final String resourceType = "vnic";
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Boolean getWakeOnLanEnabled() {
        return wakeOnLanEnabled;
    }

    public void setWakeOnLanEnabled(Boolean wakeOnLanEnabled) {
        this.wakeOnLanEnabled = wakeOnLanEnabled;
    }

    public int getControllerKey() {
        return controllerKey;
    }

    public void setControllerKey(int controllerKey) {
        this.controllerKey = controllerKey;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(int unitNumber) {
        this.unitNumber = unitNumber;
    }

    public Map<String, Object> getDeviceInfo() {
        return deviceInfo;
    }
    
    public void setDeviceInfo(Map<String, Object> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public Map<String, Object> getBacking() {
        return backing;
    }

    public void setBacking(Map<String, Object> backing) {
        this.backing = backing;
    }

    public String getVsphereId() {
        return vsphereId;
    }

    public void setVsphereId(String vsphereId) {
        this.vsphereId = vsphereId;
    }

    public String getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(String adapterType) {
        this.adapterType = adapterType;
    }
    
    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
    
    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }
            
    public String getResourceType() {
        return resourceType;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    public boolean isStartConnected() {
        return startConnected;
    }

    public void setStartConnected(boolean startConnected) {
        this.startConnected = startConnected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    
}
