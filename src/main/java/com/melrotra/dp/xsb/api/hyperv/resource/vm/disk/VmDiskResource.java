package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * HATEOAS Representation of the disk resource assigned to a Hyper-V virtual machine.
 * This can be returned with additional representation detail since it presents a 
 * 1:1 mapping of the HypervVmDisk bean.
 *
 */
public class VmDiskResource extends BaseResourceSupport {

	/*
	 * Resource properties
	 */
	private final String resourceType = "disk";
	/**
	 * Caller-supplied host id. It is copied into the body so that a client holding only the disk
	 * can identify its host.
	 */
	private String hypervId;
	/**
	 * Disk id from the WMI record. The same value, encoded, is the last path segment of the self
	 * and detach links.
	 */
	private String id;
	/**
	 * Filled from the WMI ElementName.
	 */
	private String name;
	private String connection;
	private String parent;

	/*
	 * Common RASD object class properties
	 */
	private short hypervResourceType;
	/**
	 * Numeric WMI resource type. It is kept apart from resourceType, which is final, has no setter
	 * and always serializes as "disk".
	 */
	private String resourceSubType;
	private String caption;
	private String description;
	private String otherResourceType;
	private String poolID;
	/**
	 * Primitive fields cannot be null. A value the assemblers do not copy reads as 0, or as false
	 * for booleans, and so looks the same as a reported zero.
	 */
	private short consumerVisibility;
	private String hostResource;
	/**
	 * Unit string exactly as reported. Nothing here converts it, and it applies to the numeric
	 * quantities in this group.
	 */
	private String allocationUnits;
	private long virtualQuantity;
	private long reservation;
	/**
	 * Passed through unchanged from the record. No range check or unit conversion is done.
	 */
	private long limit;
	private int weight;
	private boolean automaticAllocation;
	private boolean automaticDeallocation;
	private String address;
	/**
	 * Numeric code copied as reported. This class gives it no meaning of its own.
	 */
	private short mappingBehavior;
	private String virtualSystemIdentifiers;

	/*
	 * Virtualization management vendor specific
	 */
	private String addressOnParent;
	
	/*
	 * Virtual Disk Properties
	 */
	private long virtualResourceBlockSize;
	/**
	 * Unit string as reported. It must be read together with virtualResourceBlockSize; neither is
	 * converted here.
	 */
	private String virtualQuantityUnits;
	/**
	 * Numeric access code copied unchanged from the record.
	 */
	private short access;
	private long hostResourceBlockSize;
	private long hostExtentStartingAddress;
	private String hostExtentName;
	/**
	 * The numeric format and the free-text otherHostExtentNameFormat below are copied side by
	 * side. Neither is derived from the other.
	 */
	private short hostExtentNameFormat;
	private String otherHostExtentNameFormat;
	/**
	 * Same pairing as the format fields: the numeric namespace plus the free-text
	 * otherHostExtentNameNamespace.
	 */
	private short hostExtentNameNamespace;
	private String otherHostExtentNameNamespace;
	/**
	 * The lower-case i in the accessor names gives a derived bean property name of iOPSLimit.
	 * Renaming the accessors to getIOPSLimit would change the property name that bean-based
	 * serializers produce. The same applies to the two fields below.
	 */
	private long iOPSLimit;
	private long iOPSReservation;
	private String iOPSAllocationUnits;
	/**
	 * Boolean with an is-getter. It reads false when the value was never set.
	 */
	private boolean persistentReservationsSupported;

	/**
	 * GetId
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * SetId
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * GetName
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * SetName
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * GetCaption
	 * @return
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * SetCaption
	 * @param caption
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * GetDescription
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * SetDescription
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * GetHypervResourceType
	 * @return
	 */
	public short getHypervResourceType() {
		return hypervResourceType;
	}

	/**
	 * SetHypervResourceType
	 * @param hypervResourceType
	 */
	public void setHypervResourceType(short hypervResourceType) {
		this.hypervResourceType = hypervResourceType;
	}

	/**
	 * GetOtherResourceType
	 * @return
	 */
	public String getOtherResourceType() {
		return otherResourceType;
	}

	/**
	 * SetOtherResourceType
	 * @param otherResourceType
	 */
	public void setOtherResourceType(String otherResourceType) {
		this.otherResourceType = otherResourceType;
	}

	/**
	 * GetPoolID
	 * @return
	 */
	public String getPoolID() {
		return poolID;
	}

	/**
	 * SetPoolID
	 * @param poolID
	 */
	public void setPoolID(String poolID) {
		this.poolID = poolID;
	}

	/**
	 * GetConsumerVisibility
	 * @return
	 */
	public short getConsumerVisibility() {
		return consumerVisibility;
	}

	/**
	 * SetConsumerVisibility
	 * @param consumerVisibility
	 */
	public void setConsumerVisibility(short consumerVisibility) {
		this.consumerVisibility = consumerVisibility;
	}

	/**
	 * GetHostResource
	 * @return
	 */
	public String getHostResource() {
		return hostResource;
	}

	/**
	 * SetHostResource
	 * @param hostResource
	 */
	public void setHostResource(String hostResource) {
		this.hostResource = hostResource;
	}

	/**
	 * GetAllocationUnits
	 * @return
	 */
	public String getAllocationUnits() {
		return allocationUnits;
	}

	/**
	 * SetAllocationUnits
	 * @param allocationUnits
	 */
	public void setAllocationUnits(String allocationUnits) {
		this.allocationUnits = allocationUnits;
	}

	/**
	 * GetVirtualQuantity
	 * @return
	 */
	public long getVirtualQuantity() {
		return virtualQuantity;
	}

	/**
	 * SetVirtualQuantity
	 * @param virtualQuantity
	 */
	public void setVirtualQuantity(long virtualQuantity) {
		this.virtualQuantity = virtualQuantity;
	}

	/**
	 * GetReservation
	 * @return
	 */
	public long getReservation() {
		return reservation;
	}

	/**
	 * SetReservation
	 * @param reservation
	 */
	public void setReservation(long reservation) {
		this.reservation = reservation;
	}

	/**
	 * GetLimit
	 * @return
	 */
	public long getLimit() {
		return limit;
	}

	/**
	 * SetLimit
	 * @param limit
	 */
	public void setLimit(long limit) {
		this.limit = limit;
	}

	/**
	 * GetWeight
	 * @return
	 */
	public int getWeight() {
		return weight;
	}

	/**
	 * SetWeight
	 * @param weight
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * IsAutomaticAllocation
	 * @return
	 */
	public boolean isAutomaticAllocation() {
		return automaticAllocation;
	}

	/**
	 * SetAutomaticAllocation
	 * @param automaticAllocation
	 */
	public void setAutomaticAllocation(boolean automaticAllocation) {
		this.automaticAllocation = automaticAllocation;
	}

	/**
	 * IsAutomaticDeallocation
	 * @return
	 */
	public boolean isAutomaticDeallocation() {
		return automaticDeallocation;
	}

	/**
	 * SetAutomaticDeallocation
	 * @param automaticDeallocation
	 */
	public void setAutomaticDeallocation(boolean automaticDeallocation) {
		this.automaticDeallocation = automaticDeallocation;
	}

	/**
	 * GetAddress
	 * @return
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * SetAddress
	 * @param address
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * GetMappingBehavior
	 * @return
	 */
	public short getMappingBehavior() {
		return mappingBehavior;
	}

	/**
	 * SetMappingBehavior
	 * @param mappingBehavior
	 */
	public void setMappingBehavior(short mappingBehavior) {
		this.mappingBehavior = mappingBehavior;
	}

	/**
	 * GetVirtualSystemIdentifiers
	 * @return
	 */
	public String getVirtualSystemIdentifiers() {
		return virtualSystemIdentifiers;
	}

	/**
	 * SetVirtualSystemIdentifiers
	 * @param virtualSystemIdentifiers
	 */
	public void setVirtualSystemIdentifiers(String virtualSystemIdentifiers) {
		this.virtualSystemIdentifiers = virtualSystemIdentifiers;
	}

	/**
	 * GetAddressOnParent
	 * @return
	 */
	public String getAddressOnParent() {
		return addressOnParent;
	}

	/**
	 * SetAddressOnParent
	 * @param addressOnParent
	 */
	public void setAddressOnParent(String addressOnParent) {
		this.addressOnParent = addressOnParent;
	}

	/**
	 * GetVirtualResourceBlockSize
	 * @return
	 */
	public long getVirtualResourceBlockSize() {
		return virtualResourceBlockSize;
	}

	/**
	 * SetVirtualResourceBlockSize
	 * @param virtualResourceBlockSize
	 */
	public void setVirtualResourceBlockSize(long virtualResourceBlockSize) {
		this.virtualResourceBlockSize = virtualResourceBlockSize;
	}

	/**
	 * GetVirtualQuantityUnits
	 * @return
	 */
	public String getVirtualQuantityUnits() {
		return virtualQuantityUnits;
	}

	/**
	 * SetVirtualQuantityUnits
	 * @param virtualQuantityUnits
	 */
	public void setVirtualQuantityUnits(String virtualQuantityUnits) {
		this.virtualQuantityUnits = virtualQuantityUnits;
	}

	/**
	 * GetAccess
	 * @return
	 */
	public short getAccess() {
		return access;
	}

	/**
	 * SetAccess
	 * @param access
	 */
	public void setAccess(short access) {
		this.access = access;
	}

	/**
	 * GetHostResourceBlockSize
	 * @return
	 */
	public long getHostResourceBlockSize() {
		return hostResourceBlockSize;
	}

	/**
	 * SetHostResourceBlockSize
	 * @param hostResourceBlockSize
	 */
	public void setHostResourceBlockSize(long hostResourceBlockSize) {
		this.hostResourceBlockSize = hostResourceBlockSize;
	}

	/**
	 * GetHostExtentStartingAddress
	 * @return
	 */
	public long getHostExtentStartingAddress() {
		return hostExtentStartingAddress;
	}

	/**
	 * SetHostExtentStartingAddress
	 * @param hostExtentStartingAddress
	 */
	public void setHostExtentStartingAddress(long hostExtentStartingAddress) {
		this.hostExtentStartingAddress = hostExtentStartingAddress;
	}

	/**
	 * GetHostExtentName
	 * @return
	 */
	public String getHostExtentName() {
		return hostExtentName;
	}

	/**
	 * SetHostExtentName
	 * @param hostExtentName
	 */
	public void setHostExtentName(String hostExtentName) {
		this.hostExtentName = hostExtentName;
	}

	/**
	 * GetHostExtentNameFormat
	 * @return
	 */
	public short getHostExtentNameFormat() {
		return hostExtentNameFormat;
	}

	/**
	 * SetHostExtentNameFormat
	 * @param hostExtentNameFormat
	 */
	public void setHostExtentNameFormat(short hostExtentNameFormat) {
		this.hostExtentNameFormat = hostExtentNameFormat;
	}

	/**
	 * GetOtherHostExtentNameFormat
	 * @return
	 */
	public String getOtherHostExtentNameFormat() {
		return otherHostExtentNameFormat;
	}

	/**
	 * SetOtherHostExtentNameFormat
	 * @param otherHostExtentNameFormat
	 */
	public void setOtherHostExtentNameFormat(String otherHostExtentNameFormat) {
		this.otherHostExtentNameFormat = otherHostExtentNameFormat;
	}

	/**
	 * GetHostExtentNameNamespace
	 * @return
	 */
	public short getHostExtentNameNamespace() {
		return hostExtentNameNamespace;
	}

	/**
	 * SetHostExtentNameNamespace
	 * @param hostExtentNameNamespace
	 */
	public void setHostExtentNameNamespace(short hostExtentNameNamespace) {
		this.hostExtentNameNamespace = hostExtentNameNamespace;
	}

	/**
	 * GetOtherHostExtentNameNamespace
	 * @return
	 */
	public String getOtherHostExtentNameNamespace() {
		return otherHostExtentNameNamespace;
	}

	/**
	 * SetOtherHostExtentNameNamespace
	 * @param otherHostExtentNameNamespace
	 */
	public void setOtherHostExtentNameNamespace(String otherHostExtentNameNamespace) {
		this.otherHostExtentNameNamespace = otherHostExtentNameNamespace;
	}

	/**
	 * GetIOPSLimit
	 * @return
	 */
	public long getiOPSLimit() {
		return iOPSLimit;
	}

	/**
	 * SetIOPSLimit
	 * @param iOPSLimit
	 */
	public void setiOPSLimit(long iOPSLimit) {
		this.iOPSLimit = iOPSLimit;
	}

	/**
	 * GetIOPSReservation
	 * @return
	 */
	public long getiOPSReservation() {
		return iOPSReservation;
	}

	/**
	 * SetIOPSReservation
	 * @param iOPSReservation
	 */
	public void setiOPSReservation(long iOPSReservation) {
		this.iOPSReservation = iOPSReservation;
	}

	/**
	 * GetIOPSAllocationUnits
	 * @return
	 */
	public String getiOPSAllocationUnits() {
		return iOPSAllocationUnits;
	}

	/**
	 * SetIOPSAllocationUnits
	 * @param iOPSAllocationUnits
	 */
	public void setiOPSAllocationUnits(String iOPSAllocationUnits) {
		this.iOPSAllocationUnits = iOPSAllocationUnits;
	}

	/**
	 * IsPersistentReservationsSupported
	 * @return
	 */
	public boolean isPersistentReservationsSupported() {
		return persistentReservationsSupported;
	}

	/**
	 * SetPersistentReservationsSupported
	 * @param persistentReservationsSupported
	 */
	public void setPersistentReservationsSupported(boolean persistentReservationsSupported) {
		this.persistentReservationsSupported = persistentReservationsSupported;
	}

	/**
	 * GetConnection
	 * @return
	 */
	public String getConnection() {
		return connection;
	}

	/**
	 * SetConnection
	 * @param connection
	 */
	public void setConnection(String connection) {
		this.connection = connection;
	}

	/**
	 * GetParent
	 * @return
	 */
	public String getParent() {
		return parent;
	}

	/**
	 * SetParent
	 * @param parent
	 */
	public void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * GetResourceSubType
	 * @return
	 */
	public String getResourceSubType() {
		return resourceSubType;
	}

	/**
	 * SetResourceSubType
	 * @param resourceSubType
	 */
	public void setResourceSubType(String resourceSubType) {
		this.resourceSubType = resourceSubType;
	}

	/**
	 * GetHypervId
	 * @return
	 */
	public String getHypervId() {
		return hypervId;
	}

	/**
	 * SetHypervId
	 * @param hypervId
	 */
	public void setHypervId(String hypervId) {
		this.hypervId = hypervId;
	}

	/**
	 * GetResourceType
	 * @return
	 */
	public String getResourceType() {
		// No setter exists and the field is final, so every instance reports "disk" whatever its
		// WMI type. The WMI type is in hypervResourceType.
		return resourceType;
	}

}
