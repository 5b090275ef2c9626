package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Fields have no access modifier, so other classes in this package can read and write them
 * directly, bypassing the accessors.
 */
@SuppressWarnings("unused")
public class NetappNetInterface extends DTOProviderBase {

	/**
	 * The top-level ipAddress and macAddress are separate from the macAddress and addresses held
	 * in NetworkInterfaceInfo. No code here keeps them in step.
	 */
	String ipAddress;
	String macAddress;
	ClusterNetworkInterfaceInfo clusterNetInterface;
	NetworkInterfaceInfo netInterface;

	/**
	 * This is a non-static inner class. Each instance holds a hidden reference to an enclosing
	 * NetappNetInterface and can only be created as outer.new NetworkInterfaceInfo(). Reflection
	 * through a no-argument constructor cannot build it.
	 */
	@SuppressWarnings("all")
	public class NetworkInterfaceInfo
	{
		private Integer dupIpv6Detection;
		private String flowControl;
		private String name;
		private String ipSpaceName;
		private Boolean isAdminStatusEnabled;
		private Boolean isNetFailOverConfigured;
		
		@ECSchemaProperty(promptText = "Is Window Enabled")
		private Boolean isWinsEnabled;
		
		@ECSchemaProperty(promptText = "MAC address")
		private String macAddress;
		
		@ECSchemaProperty(promptText = "Ethernet media type")
		private String ethMediaType;
		
		@ECSchemaProperty(promptText = "Maximum Transmission Unit(MTU) Size")
		private Integer mtuSize;
		
		@ECSchemaProperty(promptText = "CFO partner")
		private String cfoPartner;
		/**
		 * v4Primary, v6Primary and primary are independent fields. Setting one neither fills nor
		 * clears the others, and any of them may be null.
		 */
		private IpAddress v4Primary;
		private IpAddress v6Primary;
		
		private IpAddress primary;
		/**
		 * getAliases hands back the stored list itself, so a caller's changes show up in this
		 * object and in toString.
		 */
		private List<IpAddress> aliases;
		
		public Integer getDupIpv6Detection() {
			return dupIpv6Detection;
		}
		public void setDupIpv6Detection(Integer dupIpv6Detection) {
			this.dupIpv6Detection = dupIpv6Detection;
		}
		public String getFlowControl() {
			return flowControl;
		}
		public void setFlowControl(String flowControl) {
			this.flowControl = flowControl;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getIpSpaceName() {
			return ipSpaceName;
		}
		public void setIpSpaceName(String ipSpaceName) {
			this.ipSpaceName = ipSpaceName;
		}
		public String getMacAddress() {
			return macAddress;
		}
		public void setMacAddress(String macAddress) {
			this.macAddress = macAddress;
		}
		public String getEthMediaType() {
			return ethMediaType;
		}
		public void setEthMediaType(String ethMediaType) {
			this.ethMediaType = ethMediaType;
		}
		public Integer getMtuSize() {
			return mtuSize;
		}
		public void setMtuSize(Integer mtuSize) {
			this.mtuSize = mtuSize;
		}
		public String getCfoPartner() {
			return cfoPartner;
		}
		public void setCfoPartner(String cfoPartner) {
			this.cfoPartner = cfoPartner;
		}
		public IpAddress getV4Primary() {
			return v4Primary;
		}
		public void setV4Primary(IpAddress v4Primary) {
			this.v4Primary = v4Primary;
		}
		public IpAddress getV6Primary() {
			return v6Primary;
		}
		public void setV6Primary(IpAddress v6Primary) {
			this.v6Primary = v6Primary;
		}
		/**
		 * This is a Boolean wrapper, so null means the value was never set. Under java.beans rules
		 * an is-prefixed getter counts only for primitive boolean, and setIsAdminStatusEnabled
		 * maps to a property named isAdminStatusEnabled. Renaming either method changes what a
		 * bean-based mapper sees.
		 */
		public Boolean isAdminStatusEnabled() {
			return isAdminStatusEnabled;
		}
		public void setIsAdminStatusEnabled(Boolean isAdminStatusEnabled) {
			this.isAdminStatusEnabled = isAdminStatusEnabled;
		}
		public Boolean isNetFailOverConfigured() {
			return isNetFailOverConfigured;
		}
		public void setIsNetFailOverConfigured(Boolean isNetFailOverConfigured) {
			this.isNetFailOverConfigured = isNetFailOverConfigured;
		}
		public Boolean isWinsEnabled() {
			return isWinsEnabled;
		}
		public void setIsWinsEnabled(Boolean isWinsEnabled) {
			this.isWinsEnabled = isWinsEnabled;
		}
		@Override
		public String toString() {
			
			// reflectionToString skips field names containing '$'. The hidden reference to the
			// enclosing object is therefore left out, and printing does not recurse into it.
			return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
		}
		public IpAddress getPrimary() {
			return primary;
		}
		public void setPrimary(IpAddress primary) {
			this.primary = primary;
		}
		public List<IpAddress> getAliases() {
			return aliases;
		}
		public void setAliases(List<IpAddress> aliases) {
			this.aliases = aliases;
		}
	}
	
	/**
	 * This is also a non-static inner class, so the same enclosing-instance rule as
	 * NetworkInterfaceInfo applies.
	 */
	@SuppressWarnings("all")
	public class ClusterNetworkInterfaceInfo
	{
		// Defines address of the LIF
		private String address;
		private String addressFamily;
		// Administrative status of the LIF. The LIF is up if this value is 'up'
		private String administrativeStatus;
		// Current node on which this LIF resides
		private String currentNode;
		// Current port on which the LIF resides
		private String currentPort;
		// Data protocols associated with the LIF (Example values : nfs)
		private String[] dataProtocols;
		// Domain name of the LIF
		private String dnsDomainName;
		// Failover group name of the LIF
		private String failoverGroup;
		// Failover policy of the LIF
		private String failoverPolicy;
		// Firewallpolicy of the LIF
		private String firewallPolicy;
		// Home node of the LIF
		private String homeNode;
		// Home port of the LIF
		private String homePort;
		// Full name of the LIF
		private String name;
		// if true, enables failover of the LIF to the home port as soon as the port comes back up
		private Boolean isAutoRevert;
		// if true, returns LIFs that are home port of the interface
		private Boolean isHome;
		// if true, automatically enables a Link Local IPv4 address for the interface
		private Boolean isIpV4LinkLocal;
		// Netmask of the LIF
		private String netmask;
		// Netmask length of the LIF
		private Long netmaskLength;
		// Operational status of the LIF. The LIF is up if this value is 'up'.
		private String operationalStatus;
		// Role of the LIF (Examples values : cluster, data)
		private String role;
		// Routing group name of the LIF
		private String routingGroupName;
		// Specifies if a LIF uses a Failover group
		private String useFailoverGroup;
		// Name of the vserver that owns the LIF
		private String vServer;
		private String comment;
		// If true, it allows this LIF to accept client requests if DNS-zone lookup matches this LIF
		private Boolean isListenForDNSQuery;
		// The LIF identifier that will be used for clients to query LIFs for that vserver
		private String lifUUID;
		
		
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		
		public String getAdministrativeStatus() {
			return administrativeStatus;
		}
		public void setAdministrativeStatus(String administrativeStatus) {
			this.administrativeStatus = administrativeStatus;
		}
		public String getCurrentNode() {
			return currentNode;
		}
		public void setCurrentNode(String currentNode) {
			this.currentNode = currentNode;
		}
		public String getCurrentPort() {
			return currentPort;
		}
		public void setCurrentPort(String currentPort) {
			this.currentPort = currentPort;
		}
		/**
		 * This returns the array itself, not a copy, so writing into it changes this object.
		 */
		public String[] getDataProtocols() {
			return dataProtocols;
		}
		public void setDataProtocols(String[] dataProtocols) {
			this.dataProtocols = dataProtocols;
		}
		public String getDnsDomainName() {
			return dnsDomainName;
		}
		public void setDnsDomainName(String dnsDomainName) {
			this.dnsDomainName = dnsDomainName;
		}
		public String getFailoverGroup() {
			return failoverGroup;
		}
		public void setFailoverGroup(String failoverGroup) {
			this.failoverGroup = failoverGroup;
		}
		public String getFailoverPolicy() {
			return failoverPolicy;
		}
		public void setFailoverPolicy(String failoverPolicy) {
			this.failoverPolicy = failoverPolicy;
		}
		public String getFirewallPolicy() {
			return firewallPolicy;
		}
		public void setFirewallPolicy(String firewallPolicy) {
			this.firewallPolicy = firewallPolicy;
		}
		public String getHomeNode() {
			return homeNode;
		}
		public void setHomeNode(String homeNode) {
			this.homeNode = homeNode;
		}
		public String getHomePort() {
			return homePort;
		}
		public void setHomePort(String homePort) {
			this.homePort = homePort;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNetmask() {
			return netmask;
		}
		public void setNetmask(String netmask) {
			this.netmask = netmask;
		}
		public Long getNetmaskLength() {
			return netmaskLength;
		}
		public void setNetmaskLength(Long netmaskLength) {
			this.netmaskLength = netmaskLength;
		}
		public String getOperationalStatus() {
			return operationalStatus;
		}
		public void setOperationalStatus(String operationalStatus) {
			this.operationalStatus = operationalStatus;
		}
		public String getRole() {
			return role;
		}
		public void setRole(String role) {
			this.role = role;
		}
		public String getRoutingGroupName() {
			return routingGroupName;
		}
		public void setRoutingGroupName(String routingGroupName) {
			this.routingGroupName = routingGroupName;
		}
		/**
		 * This is kept as a String rather than a Boolean, so the value is passed through exactly
		 * as given.
		 */
		public String getUseFailoverGroup() {
			return useFailoverGroup;
		}
		public void setUseFailoverGroup(String useFailoverGroup) {
			this.useFailoverGroup = useFailoverGroup;
		}
		/**
		 * The lowercase v keeps the bean property name as vServer. A getter named getVServer would
		 * give the property VServer, because names whose first two letters are upper case are not
		 * decapitalized.
		 */
		public String getvServer() {
			return vServer;
		}
		public void setvServer(String vServer) {
			this.vServer = vServer;
		}
		/**
		 * The same wrapper and is-prefix rules as isAdminStatusEnabled apply here, and null means
		 * unset.
		 */
		public Boolean isAutoRevert() {
			return isAutoRevert;
		}
		public void setIsAutoRevert(Boolean isAutoRevert) {
			this.isAutoRevert = isAutoRevert;
		}
		public Boolean isHome() {
			return isHome;
		}
		public void setIsHome(Boolean isHome) {
			this.isHome = isHome;
		}
		public Boolean isIpV4LinkLocal() {
			return isIpV4LinkLocal;
		}
		public void setIsIpV4LinkLocal(Boolean isIpV4LinkLocal) {
			this.isIpV4LinkLocal = isIpV4LinkLocal;
		}
		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
		}
		public String getLifUUID() {
			return lifUUID;
		}
		public void setLifUUID(String lifUUID) {
			this.lifUUID = lifUUID;
		}
		public String getComment() {
			return comment;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}
		public Boolean isListenForDNSQuery() {
			return isListenForDNSQuery;
		}
		public void setIsListenForDNSQuery(Boolean isListenForDNSQuery) {
			this.isListenForDNSQuery = isListenForDNSQuery;
		}
		public String getAddressFamily() {
			return addressFamily;
		}
		public void setAddressFamily(String addressFamily) {
			this.addressFamily = addressFamily;
		}
	}
	
	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public ClusterNetworkInterfaceInfo getClusterNetInterface() {
		return clusterNetInterface;
	}

	public void setClusterNetInterface(
			ClusterNetworkInterfaceInfo clusterNetInterface) {
		this.clusterNetInterface = clusterNetInterface;
	}

	public NetworkInterfaceInfo getNetInterface() {
		return netInterface;
	}

	public void setNetInterface(NetworkInterfaceInfo netInterface) {
		this.netInterface = netInterface;
	}
	
}
