/*
 * Holds one resource allocation's settings as a mutable bean. Each field has a plain getter and
 * setter that reads or writes it directly, with no checks, defaults or conversions, so whatever a
 * caller sets is exactly what later readers get back.
 */
package com.melrotra.dp.xsb.hypervprovider.type.wmi;

public class CimResourceAllocationSettingData {
	/**
	 * Fields have package access, so other classes in this package can read or write them without
	 * the accessors below. A change made through either route is seen by both.
	 */
	String ElementName;
	String InstanceID;
	/**
	 * Primitive fields start at zero or false when never set. A reader therefore cannot tell an
	 * unset ResourceType, quantity, weight or flag from one explicitly set to 0 or false.
	 */
	short ResourceType;
	String OtherResourceType;
	String ResourceSubType;
	String PoolID;

	short ConsumerVisibility;
	/**
	 * The two array fields start as null, not as empty arrays.
	 */
	String HostResource[];
	String AllocationUnits;
	long VirtualQuantity;
	long Reservation;
	long Limit;
	int Weight;
	boolean AutomaticAllocation;
	boolean AutomaticDeallocation;
	String Parent;
	String Connection[];
	String Address;
	short MappingBehavior;

	public String getElementName() {
		return ElementName;
	}

	public void setElementName(String elementName) {
		ElementName = elementName;
	}

	public String getInstanceID() {
		return InstanceID;
	}

	public void setInstanceID(String instanceID) {
		InstanceID = instanceID;
	}

	public short getResourceType() {
		return ResourceType;
	}

	public void setResourceType(short resourceType) {
		ResourceType = resourceType;
	}

	public String getOtherResourceType() {
		return OtherResourceType;
	}

	public void setOtherResourceType(String otherResourceType) {
		OtherResourceType = otherResourceType;
	}

	public String getResourceSubType() {
		return ResourceSubType;
	}

	public void setResourceSubType(String resourceSubType) {
		ResourceSubType = resourceSubType;
	}

	public String getPoolID() {
		return PoolID;
	}

	public void setPoolID(String poolID) {
		PoolID = poolID;
	}

	public short getConsumerVisibility() {
		return ConsumerVisibility;
	}

	public void setConsumerVisibility(short consumerVisibility) {
		ConsumerVisibility = consumerVisibility;
	}

	public String[] getHostResource() {
		return HostResource;
	}

	/**
	 * Keeps the caller's array itself rather than a copy. Later edits to that array show up here
	 * and in what getHostResource returns; setConnection behaves the same way.
	 */
	public void setHostResource(String[] hostResource) {
		HostResource = hostResource;
	}

	public String getAllocationUnits() {
		return AllocationUnits;
	}

	public void setAllocationUnits(String allocationUnits) {
		AllocationUnits = allocationUnits;
	}

	public long getVirtualQuantity() {
		return VirtualQuantity;
	}

	public void setVirtualQuantity(long virtualQuantity) {
		VirtualQuantity = virtualQuantity;
	}

	public long getReservation() {
		return Reservation;
	}

	public void setReservation(long reservation) {
		Reservation = reservation;
	}

	public long getLimit() {
		return Limit;
	}

	public void setLimit(long limit) {
		Limit = limit;
	}

	public int getWeight() {
		return Weight;
	}

	public void setWeight(int weight) {
		Weight = weight;
	}

	public boolean isAutomaticAllocation() {
		return AutomaticAllocation;
	}

	public void setAutomaticAllocation(boolean automaticAllocation) {
		AutomaticAllocation = automaticAllocation;
	}

	public boolean isAutomaticDeallocation() {
		return AutomaticDeallocation;
	}

	public void setAutomaticDeallocation(boolean automaticDeallocation) {
		AutomaticDeallocation = automaticDeallocation;
	}

	public String getParent() {
		return Parent;
	}

	public void setParent(String parent) {
		Parent = parent;
	}

	public String[] getConnection() {
		return Connection;
	}

	public void setConnection(String[] connection) {
		Connection = connection;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public short getMappingBehavior() {
		return MappingBehavior;
	}

	public void setMappingBehavior(short mappingBehavior) {
		MappingBehavior = mappingBehavior;
	}
}
