/*
 * Mutable bean with one private field and a getter/setter pair per property of a VM network
 * adapter's settings; values are only stored and returned, with no checks or conversions.
 * Primitive fields (short, int, long, boolean) default to 0 or false, so an unset value reads the
 * same as a real zero or false, while String and array fields default to null. Array fields keep
 * the very instance the caller passed, so changing that array after the set call also changes this
 * bean.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * A network adapter of a VM: its Ethernet port allocation setting data.
 */
public class HypervNetwork {

	private String elementName;
	private String instanceID;
	/**
	 * Held as a Java short, range -32768 to 32767; reads 0 when never set.
	 */
	private short resourceType;
	private String otherResourceType;
	private String resourceSubType;
	private String poolID;
	private short consumerVisibility;
	/**
	 * Array of host resource references, null until set; unlike HypervVmDisk, which keeps
	 * hostResource as a single String.
	 */
	private String[] hostResource;
	private String allocationUnits;
	/**
	 * Quantity, reservation and limit are longs that read 0 until set; no unit conversion happens
	 * here, the units live in the separate allocationUnits and virtualQuantityUnits strings.
	 */
	private long virtualQuantity;
	private long reservation;
	private long limit;
	/**
	 * Plain int, so a weight of 0 cannot be told apart from one never set.
	 */
	private int weight;
	private boolean automaticAllocation;
	private boolean automaticDeallocation;
	private String parent;
	/**
	 * Array here, whereas HypervVmDisk holds connection as a single String, so moving values
	 * between the two needs a choice of element.
	 */
	private String[] connection;
	private String address;
	private short mappingBehavior;
	private String caption;
	private String description;
	/**
	 * Booleans default to false, so an unset flag reads the same as an explicit false.
	 */
	private boolean staticMacAddress;
	private boolean clusterMonitored;
	private String addressOnParent;
	private String virtualQuantityUnits;
	private short desiredVLANEndpointMode;
	private String otherEndpointMode;
	/**
	 * Array of identifiers, null until set and kept by reference like the other array fields.
	 */
	private String[] virtualSystemIdentifiers;

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}

	public short getResourceType() {
		return resourceType;
	}

	public void setResourceType(short resourceType) {
		this.resourceType = resourceType;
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

	/**
	 * Returns the stored array itself, not a copy; writing to its elements changes this bean.
	 */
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

	/**
	 * Boolean getters use the is prefix, which JavaBeans introspection recognises for primitive
	 * boolean properties.
	 */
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

	/**
	 * Returns the stored array itself; null if setConnection was never called.
	 */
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

	public boolean isClusterMonitored() {
		return clusterMonitored;
	}

	public void setClusterMonitored(boolean clusterMonitored) {
		this.clusterMonitored = clusterMonitored;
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

	/**
	 * Returns the same array instance last passed to setVirtualSystemIdentifiers, or null.
	 */
	public String[] getVirtualSystemIdentifiers() {
		return virtualSystemIdentifiers;
	}

	public void setVirtualSystemIdentifiers(String[] virtualSystemIdentifiers) {
		this.virtualSystemIdentifiers = virtualSystemIdentifiers;
	}
}
