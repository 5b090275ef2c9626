/*
 * Holds one CIFS symlink record as six plain strings: vserver, Unix path, CIFS path, share name,
 * destination CIFS server and locality, each read and written through its own getter and setter
 * pair. Nothing is validated, trimmed or derived from another field, and every value stays null
 * until its setter is called.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class ClusterNetappCifsSymlink {
    private String             vserver;
    private String             cifsPath;
    private String             destCifsServer;
    private String             locality;
    private String             shareName;
    private String             unixPath;

    public String getCifsPath() {
        return cifsPath;
    }
    public void setCifsPath( String cifsPath ) {
        this.cifsPath = cifsPath;
    }
    public String getDestCifsServer() {
        return destCifsServer;
    }
    public void setDestCifsServer( String destCifsServer ) {
        this.destCifsServer = destCifsServer;
    }
    public String getLocality() {
        return locality;
    }
    public void setLocality( String locality ) {
        this.locality = locality;
    }
    public String getShareName() {
        return shareName;
    }
    public void setShareName( String shareName ) {
        this.shareName = shareName;
    }
    public String getUnixPath() {
        return unixPath;
    }
    public void setUnixPath( String unixPath ) {
        this.unixPath = unixPath;
    }
    public String getVserver() {
        return vserver;
    }
    public void setVserver( String vserver ) {
        this.vserver = vserver;
    }


}
