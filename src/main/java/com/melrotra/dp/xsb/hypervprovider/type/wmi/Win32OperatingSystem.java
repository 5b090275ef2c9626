/*
 * Holds three strings read from a host's operating system record, each null until set. Setters
 * store values as given, and no field is derived from another or from the same-named fields of
 * Win32ComputerSystem.
 */
package com.melrotra.dp.xsb.hypervprovider.type.wmi;

/**
 * Plain holder for the Win32_OperatingSystem properties read from a host.
 */
public class Win32OperatingSystem
{
    private String caption;
    private String csName;
    private String osArchitecture;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCsName() {
        return csName;
    }

    public void setCsName(String csName) {
        this.csName = csName;
    }

    public String getOsArchitecture() {
        return osArchitecture;
    }

    public void setOsArchitecture(String osArchitecture) {
        this.osArchitecture = osArchitecture;
    }
}
