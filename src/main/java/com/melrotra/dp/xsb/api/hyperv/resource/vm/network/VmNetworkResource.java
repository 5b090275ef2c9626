/*
 * Holds the properties of one VM network adapter as a resource that carries links through
 * BaseResourceSupport. Each field has a plain getter and setter, except resourceType, which is
 * fixed to "network" and has only a getter. Because of that, the provider's numeric resource type
 * lives in hypervResourceType instead. VmNetworkDetailResourceAssembler fills most of the fields
 * from a HypervNetwork. caption and virtualQuantityUnits start with defaults that any call to
 * their setters replaces.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.network;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class VmNetworkResource extends BaseResourceSupport {

	/**
	 * This field is final and set inline, so every instance reports "network" whatever the
	 * provider returns, and no setter can change it.
	 */
	private final String resourceType = "network";

	/**
	 * The host id comes from the request path, not from the provider; the detail assembler copies
	 * it from its hypervId argument.
	 */
	private String hypervId;

	private String name;

	private String instanceID;

	/**
	 * A short holding the provider's resource type code, kept apart from the string resourceType
	 * above.
	 */
	private short hypervResourceType;

	private String otherResourceType;

	private String resourceSubType;

	private String poolID;

	/**
	 * Short and boolean fields that are never set stay 0 or false, so an unset value looks the
	 * same as a real zero.
	 */
	private short consumerVisibility;

	/**
	 * Array fields such as hostResource, connection and virtualSystemIdentifiers are stored and
	 * returned by reference. A caller that changes the array also changes this resource.
	 */
	private String[] hostResource;

	private String allocationUnits;

	/**
	 * The long quantities virtualQuantity, reservation and limit read 0 when not set.
	 */
	private long virtualQuantity;

	private long reservation;

	private long limit;

	private int weight;

	private boolean automaticAllocation;

	private boolean automaticDeallocation;

	private String parent;

	/**
	 * connection is not filled by VmNetworkDetailResourceAssembler, so on that path it stays null.
	 */
	private String[] connection;

	private String address;

	private short mappingBehavior;

	/**
	 * This default holds only while setCaption is never called. The detail assembler always calls
	 * it, even with a null value.
	 */
	private String caption = "Ethernet Port";

	private String description;

	private boolean staticMacAddress;

	private String addressOnParent;

	/**
	 * Like caption, "count" holds only until setVirtualQuantityUnits is called.
	 */
	private String virtualQuantityUnits = "count";

	/**
	 * This field is not set by the detail assembler, so on that path it stays 0.
	 */
	private short desiredVLANEndpointMode;

	private String otherEndpointMode;

	private String[] virtualSystemIdentifiers;

	private boolean clusterMonitored;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}

	public short getHypervResourceType() {
		return hypervResourceType;
	}

	public void setHypervResourceType(short hypervResourceType) {
		this.hypervResourceType = hypervResourceType;
	}

	public String getOtherResourceType() {
		return otherResourceType;
	}

	public void setOtherResourceType(String otherResourceType) {
		this.otherResourceType = otherResourceType;
	}

	public String getResourceSubType() {
		return resourceSubType;
	}

	public void setResourceSubType(String resourceSubType) {
		this.resourceSubType = resourceSubType;
	}

	public String getPoolID() {
		return poolID;
	}

	public void setPoolID(String poolID) {
		this.poolID = poolID;
	}

	public short getConsumerVisibility() {
		return consumerVisibility;
	}

	public void setConsumerVisibility(short consumerVisibility) {
		this.consumerVisibility = consumerVisibility;
	}

	public String[] getHostResource() {
		return hostResource;
	}

	public void setHostResource(String[] hostResource) {
		this.hostResource = hostResource;
	}

	public String getAllocationUnits() {
		return allocationUnits;
	}

	public void setAllocationUnits(String allocationUnits) {
		this.allocationUnits = allocationUnits;
	}

	public long getVirtualQuantity() {
		return virtualQuantity;
	}

	public void setVirtualQuantity(long virtualQuantity) {
		this.virtualQuantity = virtualQuantity;
	}

	public long getReservation() {
		return reservation;
	}

	public void setReservation(long reservation) {
		this.reservation = reservation;
	}

	public long getLimit() {
		return limit;
	}

	public void setLimit(long limit) {
		this.limit = limit;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public boolean isAutomaticAllocation() {
		return automaticAllocation;
	}

	public void setAutomaticAllocation(boolean automaticAllocation) {
		this.automaticAllocation = automaticAllocation;
	}

	public boolean isAutomaticDeallocation() {
		return automaticDeallocation;
	}

	public void setAutomaticDeallocation(boolean automaticDeallocation) {
		this.automaticDeallocation = automaticDeallocation;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String[] getConnection() {
		return connection;
	}

	public void setConnection(String[] connection) {
		this.connection = connection;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public short getMappingBehavior() {
		return mappingBehavior;
	}

	public void setMappingBehavior(short mappingBehavior) {
		this.mappingBehavior = mappingBehavior;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isStaticMacAddress() {
		return staticMacAddress;
	}

	public void setStaticMacAddress(boolean staticMacAddress) {
		this.staticMacAddress = staticMacAddress;
	}

	public String getAddressOnParent() {
		return addressOnParent;
	}

	public void setAddressOnParent(String addressOnParent) {
		this.addressOnParent = addressOnParent;
	}

	public String getVirtualQuantityUnits() {
		return virtualQuantityUnits;
	}

	public void setVirtualQuantityUnits(String virtualQuantityUnits) {
		this.virtualQuantityUnits = virtualQuantityUnits;
	}

	public short getDesiredVLANEndpointMode() {
		return desiredVLANEndpointMode;
	}

	public void setDesiredVLANEndpointMode(short desiredVLANEndpointMode) {
		this.desiredVLANEndpointMode = desiredVLANEndpointMode;
	}

	public String getOtherEndpointMode() {
		return otherEndpointMode;
	}

	public void setOtherEndpointMode(String otherEndpointMode) {
		this.otherEndpointMode = otherEndpointMode;
	}

	public String[] getVirtualSystemIdentifiers() {
		return virtualSystemIdentifiers;
	}

	public void setVirtualSystemIdentifiers(String[] virtualSystemIdentifiers) {
		this.virtualSystemIdentifiers = virtualSystemIdentifiers;
	}

	public boolean isClusterMonitored() {
		return clusterMonitored;
	}

	public void setClusterMonitored(boolean clusterMonitored) {
		this.clusterMonitored = clusterMonitored;
	}

	public String getHypervId() {
		return hypervId;
	}

	public void setHypervId(String hypervId) {
		this.hypervId = hypervId;
	}

}
