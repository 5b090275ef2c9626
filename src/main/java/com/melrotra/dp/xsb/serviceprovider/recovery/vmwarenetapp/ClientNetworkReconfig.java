/*
 * Describes a client network reconfiguration as Jackson data, and unknown JSON properties are
 * ignored. It holds a list of per-interface entries, each pairing source and destination MAC
 * addresses with source and destination IP settings. It also holds a list of subnet mappings from
 * a source subnet to destination settings. Both lists start empty. The add methods append to the
 * current list, and the setters replace the list reference outright.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientNetworkReconfig {
    private ArrayList<mapNetworkInterface> networkInterfaces;
    private ArrayList<mapIPConfiguration> ipMappings = new ArrayList<mapIPConfiguration>();
    /**
     * Both lists are non-null after construction, so the add methods work without a setter being
     * called first.
     */
    ClientNetworkReconfig() {
        this.networkInterfaces = new ArrayList<mapNetworkInterface>();
    }

    public ArrayList<mapIPConfiguration> getIpMappings() {
	return ipMappings;
    }

    /**
     * Replaces the list itself; passing null makes a later addIPMapping throw
     * NullPointerException.
     */
    public void setIpMappings(ArrayList<mapIPConfiguration> ipmappings) {
	this.ipMappings = ipmappings;
    }

    public void addInterface(mapNetworkInterface networkInterface) {
	this.networkInterfaces.add(networkInterface);
    }

    public void addIPMapping(mapIPConfiguration ipmapping) {
	this.ipMappings.add(ipmapping);
    }

    /**
     * One entry per network interface. The state field starts as "Requested", and every string
     * starts empty.
     */
    public static class mapNetworkInterface {
	private String src_mac = "";
    	String dst_mac = "";
    	String state = "Requested";
	String description = "";

    	mapNetworkInterface() {}

        /**
         * Every field starts as an empty string or an empty array, so an unset configuration
         * serializes empty values, not nulls.
         */
        public static class Configuration {
	    Configuration() {}

	    String ipaddress = "";
	    String subnetmask = "";
	    String bootproto = "";
	    String gateway = "";
	    String[] dnslist = {};

	    public String getIpaddress() {
		return ipaddress;
	    }

	    public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	    }

	    public String getSubnetmask() {
		return subnetmask;
	    }

	    public void setSubnetmask(String subnetmask) {
		this.subnetmask = subnetmask;
	    }

	    public String getBootproto() {
		return bootproto;
	    }

	    public void setBootproto(String bootproto) {
		this.bootproto = bootproto;
	    }

	    public String getGateway() {
		return gateway;
	    }

	    public void setGateway(String gateway) {
		this.gateway = gateway;
	    }

	    public String[] getDnslist() {
		return dnslist;
	    }

	    public void setDnslist(String[] dnslist) {
		this.dnslist = dnslist;
	    }
    	}

    	/**
    	 * Each entry gets its own Configuration objects, so the getters return non-null values
    	 * unless a setter was given null.
    	 */
    	Configuration src_config = new Configuration();

    	Configuration dst_config = new Configuration();

    	public String getSrc_mac() {
    	    return src_mac;
    	}
    	/**
    	 * Stored upper-cased, so "00:50:56:ab:cd:ef" becomes "00:50:56:AB:CD:EF". A null argument
    	 * throws NullPointerException.
    	 */
    	public void setSrc_mac(String src_mac) {
    	    this.src_mac = src_mac.toUpperCase();
    	}
    	public String getDst_mac() {
    	    return dst_mac;
    	}
    	public void setDst_mac(String dst_mac) {
    	    this.dst_mac = dst_mac.toUpperCase();
    	}
    	public String getState() {
    	    return state;
    	}
    	public void setState(String state) {
    	    this.state = state;
    	}
    	public String getDescription() {
    	    return description;
    	}
    	public void setDescription(String description) {
    	    this.description = description;
    	}
        public Configuration getDstConfig() { return dst_config; }
        public void setDstConfig(Configuration config) {
            this.dst_config = config;
        }
        public void setSrcConfig(Configuration config) {
            this.src_config = config;
        }
        public Configuration getSrcConfig() {
            return this.src_config;
        }
    }
    /**
     * The source side carries only a subnet. The destination side carries a subnet plus mask, boot
     * protocol, gateway and DNS list.
     */
    public static class mapIPConfiguration {
	SrcConfig src_config = new SrcConfig();
        DstConfig dst_config = new DstConfig();

        public SrcConfig getSrc_config() {
	    return src_config;
	}

	public void setSrc_config(SrcConfig src_config) {
	    this.src_config = src_config;
	}

	public DstConfig getDst_config() {
	    return dst_config;
	}

	public void setDst_config(DstConfig dst_config) {
	    this.dst_config = dst_config;
	}

	mapIPConfiguration() {}

        /**
         * SrcConfig and DstConfig are inner (non-static) classes, so each instance needs an
         * enclosing mapIPConfiguration, as in outer.new DstConfig().
         */
        public class SrcConfig {
 	    String subnet = "";
	    public String getSubnet() {
		return subnet;
	    }

	    public void setSubnet(String subnet) {
		this.subnet = subnet;
	    }
        }

        public class DstConfig {
	    String subnet = "";
	    public String getSubnet() {
	        return subnet;
	    }

	    public void setSubnet(String subnet) {
		this.subnet = subnet;
	    }

	    public String getSubnetmask() {
		return subnetmask;
	    }

	    public void setSubnetmask(String subnetmask) {
		this.subnetmask = subnetmask;
	    }

	    public String getBootproto() {
		return bootproto;
	    }

	    public void setBootproto(String bootproto) {
		this.bootproto = bootproto;
	    }

	    public String getGateway() {
		return gateway;
	    }

	    public void setGateway(String gateway) {
		this.gateway = gateway;
	    }

	    public String[] getDnslist() {
		return dnslist;
	    }

	    public void setDnslist(String[] dnslist) {
		this.dnslist = dnslist;
	    }

	    String subnetmask = "";
            String bootproto = "";
            String gateway = "";
            /**
             * Starts null, so getDnslist() returns null until it is set, unlike the empty array in
             * Configuration.
             */
            String[] dnslist;
        }
    }
    public ArrayList<mapNetworkInterface> getNetworkInterfaces() {
	return networkInterfaces;
    }
    /**
     * Replaces the list reference; later addInterface calls append to the list passed in here.
     */
    public void setNetworkInterfaces(ArrayList<mapNetworkInterface> networkinterfaces) {
	this.networkInterfaces = networkinterfaces;
    }
}
