/*
 * Mutable bean for one virtual hard disk attachment, with a getter/setter pair per field and no
 * checks or conversions. Primitive fields (short, long, boolean) read 0 or false until set, so an
 * unset value cannot be told from a real zero, while String fields start as null. Unlike
 * HypervNetwork, connection and hostResource are single Strings rather than arrays.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * A virtual hard disk attached to a VM: the storage allocation setting data with its image path.
 */
public class HypervVmDisk {

	/**
	 * Independent of elementName; nothing here links or derives one from the other.
	 */
	private String id;
	private String elementName;
	/**
	 * Single String, whereas HypervNetwork keeps connection as an array.
	 */
	private String connection;
	private String parent;
	private String resourceSubType;
	/**
	 * Held as a short, range -32768 to 32767; reads 0 when never set.
	 */
	private short resourceType;
	private String address;
	private String allocationUnits;
	private boolean automaticAllocation;
	private boolean automaticDeallocation;
	private String caption;
	private short consumerVisibility;
	private String description;
	/**
	 * Single String, unlike the String[] hostResource of HypervNetwork.
	 */
	private String hostResource;
	/**
	 * Long that reads 0 until set, so an unset limit looks the same as an explicit 0.
	 */
	private long limit;
	private short mappingBehavior;
	private String otherResourceType;
	/**
	 * Long block size, 0 until set; no unit is attached in this class.
	 */
	private long virtualResourceBlockSize;
	private String virtualQuantityUnits;
	private String addressOnParent;
	/**
	 * Short access code, 0 until set.
	 */
	private short access;
	private long hostResourceBlockSize;
	/**
	 * Long start address of the host extent; reads 0 when never set.
	 */
	private long hostExtentStartingAddress;
	private String hostExtentName;
	private short hostExtentNameNamespace;
	private short hostExtentNameFormat;
	private String otherHostExtentNameFormat;
	private String otherHostExtentNameNamespace;
	/**
	 * The three IOPS fields begin with a lower-case i followed by capitals, which shapes the
	 * accessor names below.
	 */
	private long iOPSLimit;
	private long iOPSReservation;
	private String iOPSAllocationUnits;
	/**
	 * Defaults to false, so an unset flag reads the same as an explicit false.
	 */
	private boolean persistentReservationsSupported;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getConnection() {
		return connection;
	}

	public void setConnection(String connection) {
		this.connection = connection;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getResourceSubType() {
		return resourceSubType;
	}

	public void setResourceSubType(String resourceSubType) {
		this.resourceSubType = resourceSubType;
	}

	public short getResourceType() {
		return resourceType;
	}

	public void setResourceType(short resourceType) {
		this.resourceType = resourceType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAllocationUnits() {
		return allocationUnits;
	}

	public void setAllocationUnits(String allocationUnits) {
		this.allocationUnits = allocationUnits;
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

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public short getConsumerVisibility() {
		return consumerVisibility;
	}

	public void setConsumerVisibility(short consumerVisibility) {
		this.consumerVisibility = consumerVisibility;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHostResource() {
		return hostResource;
	}

	public void setHostResource(String hostResource) {
		this.hostResource = hostResource;
	}

	public long getLimit() {
		return limit;
	}

	public void setLimit(long limit) {
		this.limit = limit;
	}

	public short getMappingBehavior() {
		return mappingBehavior;
	}

	public void setMappingBehavior(short mappingBehavior) {
		this.mappingBehavior = mappingBehavior;
	}

	public String getOtherResourceType() {
		return otherResourceType;
	}

	public void setOtherResourceType(String otherResourceType) {
		this.otherResourceType = otherResourceType;
	}

	public long getVirtualResourceBlockSize() {
		return virtualResourceBlockSize;
	}

	public void setVirtualResourceBlockSize(long virtualResourceBlockSize) {
		this.virtualResourceBlockSize = virtualResourceBlockSize;
	}

	public String getVirtualQuantityUnits() {
		return virtualQuantityUnits;
	}

	public void setVirtualQuantityUnits(String virtualQuantityUnits) {
		this.virtualQuantityUnits = virtualQuantityUnits;
	}

	public String getAddressOnParent() {
		return addressOnParent;
	}

	public void setAddressOnParent(String addressOnParent) {
		this.addressOnParent = addressOnParent;
	}

	public short getAccess() {
		return access;
	}

	public void setAccess(short access) {
		this.access = access;
	}

	public long getHostResourceBlockSize() {
		return hostResourceBlockSize;
	}

	public void setHostResourceBlockSize(long hostResourceBlockSize) {
		this.hostResourceBlockSize = hostResourceBlockSize;
	}

	public long getHostExtentStartingAddress() {
		return hostExtentStartingAddress;
	}

	public void setHostExtentStartingAddress(long hostExtentStartingAddress) {
		this.hostExtentStartingAddress = hostExtentStartingAddress;
	}

	public String getHostExtentName() {
		return hostExtentName;
	}

	public void setHostExtentName(String hostExtentName) {
		this.hostExtentName = hostExtentName;
	}

	public short getHostExtentNameNamespace() {
		return hostExtentNameNamespace;
	}

	public void setHostExtentNameNamespace(short hostExtentNameNamespace) {
		this.hostExtentNameNamespace = hostExtentNameNamespace;
	}

	public short getHostExtentNameFormat() {
		return hostExtentNameFormat;
	}

	public void setHostExtentNameFormat(short hostExtentNameFormat) {
		this.hostExtentNameFormat = hostExtentNameFormat;
	}

	public String getOtherHostExtentNameFormat() {
		return otherHostExtentNameFormat;
	}

	public void setOtherHostExtentNameFormat(String otherHostExtentNameFormat) {
		this.otherHostExtentNameFormat = otherHostExtentNameFormat;
	}

	public String getOtherHostExtentNameNamespace() {
		return otherHostExtentNameNamespace;
	}

	public void setOtherHostExtentNameNamespace(String otherHostExtentNameNamespace) {
		this.otherHostExtentNameNamespace = otherHostExtentNameNamespace;
	}

	/**
	 * Introspector.decapitalize leaves a name starting with two capitals unchanged, so bean tools
	 * see this property as IOPSLimit while the field is named iOPSLimit.
	 */
	public long getIOPSLimit() {
		return iOPSLimit;
	}

	public void setIOPSLimit(long iOPSLimit) {
		this.iOPSLimit = iOPSLimit;
	}

	public long getIOPSReservation() {
		return iOPSReservation;
	}

	public void setIOPSReservation(long iOPSReservation) {
		this.iOPSReservation = iOPSReservation;
	}

	public String getIOPSAllocationUnits() {
		return iOPSAllocationUnits;
	}

	public void setIOPSAllocationUnits(String iOPSAllocationUnits) {
		this.iOPSAllocationUnits = iOPSAllocationUnits;
	}

	/**
	 * Primitive boolean getter with the is prefix; returns false until the setter runs.
	 */
	public boolean isPersistentReservationsSupported() {
		return persistentReservationsSupported;
	}

	public void setPersistentReservationsSupported(boolean persistentReservationsSupported) {
		this.persistentReservationsSupported = persistentReservationsSupported;
	}
}
