/*
 * Holds the attributes of one vFiler as a plain bean: identity, admin host, IP space and status.
 * It also holds arrays of network interfaces, storage units and protocols, plus a single DNS
 * entry. The value types live in non-static inner classes, so each instance belongs to an
 * enclosing NetappVfiler and is created as vfiler.new NetappVfilerVnetInfo(). No accessor copies
 * its argument; arrays and nested objects are shared with the caller.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class NetappVfiler extends DTOProviderBase {

    private String adminHost;
    private String ipspace;    
    private String uuid;
    private String vFilerStatus;
    /**
     * Arrays rather than lists, so their length is fixed once set, and null means no data was
     * supplied.
     */
    private NetappVfilerVnetInfo[] vnets;
    private NetappVfilerVfstoreInfo[] vfstores;
    /**
     * Unlike the network and storage data, DNS is a single object; its server names sit inside it
     * as an array.
     */
    private NetappVfilerDnsInfo dnss;
    private NetappVfilerProtocol[] allowedProtocols;
    private NetappVfilerProtocol[] disallowedProtocols;


    /**
     * Non-static inner class: constructing it needs an enclosing NetappVfiler instance, and each
     * instance keeps a reference to that vFiler.
     */
    public class NetappVfilerVnetInfo {
        /**
         * The field and its accessors use the spelling interFace.
         */
        private String interFace;
        private String ipaddress;
        private String netmask;

        public String getInterFace() { return interFace; }
        public void setInterFace(String interFace) {this.interFace = interFace;}

        public String getIpaddress() { return ipaddress; }
        public void setIpaddress(String ipaddress) { this.ipaddress = ipaddress; }

        public String getNetmask() {
            return netmask;
        }
        
        public void setNetmask(String netmask) {this.netmask = netmask;}
    }


    /**
     * One storage path of the vFiler with its status, and a flag for whether it is the etc store.
     */
    public class NetappVfilerVfstoreInfo {
        private Boolean isEtc;
        private String path;
        private String status;

        /**
         * The getter returns a Boolean wrapper under the "is" prefix, while the setter is named
         * setIsEtc, so the pair does not follow one bean naming pattern.
         */
        public Boolean isEtc() {
            return isEtc;
        }
        public void setIsEtc(Boolean isEtc) {this.isEtc=isEtc;}

        public String getPath() { return path; }
        public void setPath(String path) {this.path=path;}

        public String getStatus() {return status;}
        public void setStatus(String status) {this.status=status;}
    }


    public class NetappVfilerDnsInfo {
        private String dnsDomainName;
        private String[] servers;

        public String getDnsDomainName() { return dnsDomainName; }
        public void setDnsDomainName(String dnsDomainName) {this.dnsDomainName = dnsDomainName;}

        public String[] getServers() {
            return servers;
        }
        /**
         * The array is stored by reference, so later changes by the caller show through
         * getServers.
         */
        public void setServers(String[] servers) {this.servers = servers;}
    }

    /**
     * Also a non-static inner class. It wraps a single aggregate name and needs an enclosing
     * NetappVfiler to be created.
     */
    public class NetappVfilerAggrName {
        
        private String aggrName;

        public String getAggrName() {
            return aggrName;
        }

        public void setAggrName(String aggrName) {
            this.aggrName = aggrName;
        }
        
    }


    public String getIpspace() { return ipspace; }
    public void setIpspace(String ipspace) {this.ipspace = ipspace;}

    /**
     * These accessors read and write the field uuid, despite the different name in the method.
     */
    public String getVfilerUuid() {return uuid;}
    public void setVfilerUuid(String uuid) {this.uuid = uuid;}

    public String getAdminHost() {return adminHost;}
    public void setAdminHost(String adminHost) {this.adminHost = adminHost;}

    /**
     * Getter and setter share the array directly; replacing an element through either side changes
     * what the other sees.
     */
    public NetappVfilerVnetInfo[] getVnets() {
        return vnets;
    }
    public void setVnets(NetappVfilerVnetInfo[] vnets) {this.vnets = vnets;}

    public NetappVfilerVfstoreInfo[] getVfstores() {
       return vfstores;
    }
    public void setVfstores(NetappVfilerVfstoreInfo[] vfstores) {this.vfstores = vfstores;}

    /**
     * The setter parameter is named status but writes the field vFilerStatus.
     */
    public String getVFilerStatus() {return vFilerStatus;}
    public void setVFilerStatus(String status) {this.vFilerStatus=status;}

    public NetappVfilerDnsInfo getDnss() {
        return dnss;
    }
    public void setDnss(NetappVfilerDnsInfo dnss) {this.dnss = dnss;}

    /**
     * Allowed and disallowed protocols are kept as two separate arrays, and nothing here checks
     * that they do not overlap.
     */
    public NetappVfilerProtocol[] getAllowedProtocols() {
        return allowedProtocols;
    }

    public void setAllowedProtocols(NetappVfilerProtocol[] allowedProtocols) {
        this.allowedProtocols = allowedProtocols;
    }

    public NetappVfilerProtocol[] getDisallowedProtocols() {
        return disallowedProtocols;
    }
    
    public void setDisallowedProtocols(NetappVfilerProtocol[] disallowedProtocols) {
        this.disallowedProtocols = disallowedProtocols;
    }
    
}
