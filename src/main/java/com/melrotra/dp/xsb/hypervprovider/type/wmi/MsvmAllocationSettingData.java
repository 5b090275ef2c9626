/*
 * Models one allocation setting as a mutable bean and renders it as a CIM-XML INSTANCE string. The
 * constructor fixes the class name written on the root element. Callers then fill fields through
 * setters and call toInstanceXml, which reads the getters in alphabetical property order. It hands
 * each scalar to createVHDSDPropertyElement and each array to createVHDSDPropertyArrayElement.
 * Null or empty strings and empty arrays become properties without a value, while unset primitives
 * are written as 0 or false. Any failure while building or serialising is printed and yields an
 * empty string.
 */
package com.melrotra.dp.xsb.hypervprovider.type.wmi;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MsvmAllocationSettingData {

	// CIM_ManagedElement
	String InstanceID;
	String Caption;
	String Description;
	String ElementName;

	// CIM_ResourceAllocationSettingData
	short ResourceType;
	String ResourceSubType;
	String PoolID;
	short ConsumerVisibility;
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
	String OtherResourceType;
	/**
	 * Held and exposed through accessors only; toInstanceXml does not write this field.
	 */
	long VirtualResourceBlockSize;
	/**
	 * This is the only field with an initializer. Unless it is replaced, the serialised
	 * VirtualQuantityUnits property carries the value count; setting it to null or an empty string
	 * drops the VALUE element instead.
	 */
	String VirtualQuantityUnits = "count";
	String AddressOnParent;

	/**
	 * Access through PersistentReservationsSupported are kept in memory and reachable through
	 * their accessors, but toInstanceXml emits none of them.
	 */
	short Access;
	long HostResourceBlockSize;
	long HostExtentStartingAddress;
	String HostExtentName;
	short HostExtentNameFormat;
	String OtherHostExtentNameFormat;
	short HostExtentNameNamespace;
	String OtherHostExtentNameNamespace;
	long IOPSLimit;
	long IOPSReservation;
	String IOPSAllocationUnits;
	boolean PersistentReservationsSupported;	
	/**
	 * Becomes the CLASSNAME attribute of the INSTANCE root, so it decides which class the
	 * generated XML describes.
	 */
	String AllocationDataType;

	public long getVirtualResourceBlockSize() {
		return VirtualResourceBlockSize;
	}

	public void setVirtualResourceBlockSize(long virtualResourceBlockSize) {
		VirtualResourceBlockSize = virtualResourceBlockSize;
	}

	public short getAccess() {
		return Access;
	}

	public void setAccess(short access) {
		Access = access;
	}

	public long getHostResourceBlockSize() {
		return HostResourceBlockSize;
	}

	public void setHostResourceBlockSize(long hostResourceBlockSize) {
		HostResourceBlockSize = hostResourceBlockSize;
	}

	public long getHostExtentStartingAddress() {
		return HostExtentStartingAddress;
	}

	public void setHostExtentStartingAddress(long hostExtentStartingAddress) {
		HostExtentStartingAddress = hostExtentStartingAddress;
	}

	public String getHostExtentName() {
		return HostExtentName;
	}

	public void setHostExtentName(String hostExtentName) {
		HostExtentName = hostExtentName;
	}

	public short getHostExtentNameFormat() {
		return HostExtentNameFormat;
	}

	public void setHostExtentNameFormat(short hostExtentNameFormat) {
		HostExtentNameFormat = hostExtentNameFormat;
	}

	public String getOtherHostExtentNameFormat() {
		return OtherHostExtentNameFormat;
	}

	public void setOtherHostExtentNameFormat(String otherHostExtentNameFormat) {
		OtherHostExtentNameFormat = otherHostExtentNameFormat;
	}

	public short getHostExtentNameNamespace() {
		return HostExtentNameNamespace;
	}

	public void setHostExtentNameNamespace(short hostExtentNameNamespace) {
		HostExtentNameNamespace = hostExtentNameNamespace;
	}

	public String getOtherHostExtentNameNamespace() {
		return OtherHostExtentNameNamespace;
	}

	public void setOtherHostExtentNameNamespace(String otherHostExtentNameNamespace) {
		OtherHostExtentNameNamespace = otherHostExtentNameNamespace;
	}

	public long getIOPSLimit() {
		return IOPSLimit;
	}

	public void setIOPSLimit(long iOPSLimit) {
		IOPSLimit = iOPSLimit;
	}

	public long getIOPSReservation() {
		return IOPSReservation;
	}

	public void setIOPSReservation(long iOPSReservation) {
		IOPSReservation = iOPSReservation;
	}

	public String getIOPSAllocationUnits() {
		return IOPSAllocationUnits;
	}

	public void setIOPSAllocationUnits(String iOPSAllocationUnits) {
		IOPSAllocationUnits = iOPSAllocationUnits;
	}

	public boolean isPersistentReservationsSupported() {
		return PersistentReservationsSupported;
	}

	public void setPersistentReservationsSupported(boolean persistentReservationsSupported) {
		PersistentReservationsSupported = persistentReservationsSupported;
	}

	/**
	 * Both setWeight overloads store the same int field. An int argument selects this one and a
	 * short argument selects the one below; either way toInstanceXml writes the decimal text, e.g.
	 * 100 becomes VALUE 100, typed uint32.
	 */
	public void setWeight(int weight) {
		Weight = weight;
	}

	public void setAllocationDataType(String type) {
		AllocationDataType = type;
	}

	/**
	 * This is the only constructor, so every instance gets its class name at creation while every
	 * other field keeps its default until set.
	 */
	public MsvmAllocationSettingData(String type) {
		AllocationDataType = type;
	}
	
	public String getAllocationDataType() {
		return AllocationDataType;
	}

	public String getInstanceID() {
		return InstanceID;
	}

	public void setInstanceID(String InstanceID) {
		this.InstanceID = InstanceID;
	}

	public String getElementName() {
		return ElementName;
	}

	public void setElementName(String elementName) {
		ElementName = elementName;
	}

	public String getCaption() {
		return Caption;
	}

	public void setCaption(String Caption) {
		this.Caption = Caption;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public short getResourceType() {
		return ResourceType;
	}

	public void setResourceType(short ResourceType) {
		this.ResourceType = ResourceType;
	}

	public String getResourceSubType() {
		return ResourceSubType;
	}

	public void setResourceSubType(String ResourceSubType) {
		this.ResourceSubType = ResourceSubType;
	}

	public String getPoolID() {
		return PoolID;
	}

	public void setPoolID(String PoolID) {
		this.PoolID = PoolID;
	}

	public short getConsumerVisibility() {
		return ConsumerVisibility;
	}

	public void setConsumerVisibility(short ConsumerVisibility) {
		this.ConsumerVisibility = ConsumerVisibility;
	}

	public String[] getHostResource() {
		return HostResource;
	}

	public void setHostResource(String[] HostResource) {
		this.HostResource = HostResource;
	}

	public String getAllocationUnits() {
		return AllocationUnits;
	}

	public void setAllocationUnits(String AllocationUnits) {
		this.AllocationUnits = AllocationUnits;
	}

	public long getVirtualQuantity() {
		return VirtualQuantity;
	}

	public void setVirtualQuantity(long VirtualQuantity) {
		this.VirtualQuantity = VirtualQuantity;
	}

	public int getWeight() {
		return Weight;
	}

	public void setWeight(short Weight) {
		this.Weight = Weight;
	}

	/**
	 * Returns a primitive boolean. toInstanceXml boxes it into the Object parameter, so it is
	 * always written as true or false and never omitted.
	 */
	public boolean getAutomaticAllocation() {
		return AutomaticAllocation;
	}

	public void setAutomaticAllocation(boolean AutomaticAllocation) {
		this.AutomaticAllocation = AutomaticAllocation;
	}

	public boolean getAutomaticDeallocation() {
		return AutomaticDeallocation;
	}

	public void setAutomaticDeallocation(boolean AutomaticDeallocation) {
		this.AutomaticDeallocation = AutomaticDeallocation;
	}

	public String getParent() {
		return Parent;
	}

	public void setParent(String Parent) {
		this.Parent = Parent;
	}

	public String[] getConnection() {
		return Connection;
	}

	public void setConnection(String Connection[]) {
		this.Connection = Connection;
	}

	public long getLimit() {
		return Limit;
	}

	public void setLimit(long Limit) {
		this.Limit = Limit;
	}

	public long getReservation() {
		return Reservation;
	}

	public void setReservation(long Reservation) {
		this.Reservation = Reservation;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String Address) {
		this.Address = Address;
	}

	public short getMappingBehavior() {
		return MappingBehavior;
	}

	public void setMappingBehavior(short MappingBehavior) {
		this.MappingBehavior = MappingBehavior;
	}

	public String getAddressOnParent() {
		return AddressOnParent;
	}

	public void setAddressOnParent(String AddressOnParent) {
		this.AddressOnParent = AddressOnParent;
	}

	public String getVirtualQuantityUnits() {
		return VirtualQuantityUnits;
	}

	public void setVirtualQuantityUnits(String VirtualQuantityUnits) {
		this.VirtualQuantityUnits = VirtualQuantityUnits;
	}

	public String getOtherResourceType() {
		return OtherResourceType;
	}

	public void setOtherResourceType(String OtherResourceType) {
		this.OtherResourceType = OtherResourceType;
	}

	/**
	 * Builds one PROPERTY element whose children are, in order: a CIMTYPE qualifier holding the
	 * type text, a key qualifier when the name is InstanceID, and a VALUE when there is something
	 * to write. NAME, CLASSORIGIN and TYPE attributes are always set.
	 */
	private Element createVHDSDPropertyElement(Document doc, String classorigin, String name, boolean propagated, String type, Object value)
			throws Throwable {
		// All candidate nodes are created up front, but qualifier_node and value_node are attached
		// only when their conditions below hold; otherwise they stay detached and do not appear in
		// the output.
		Element property = doc.createElement("PROPERTY");
		Element value_node = doc.createElement("VALUE");
		Element qualifier_node = doc.createElement("QUALIFIER");
		Element value_cimtype = doc.createElement("QUALIFIER");
		Element q_value_cimtype = doc.createElement("VALUE");

		// Appending the CIMTYPE qualifier before anything else puts it first among the property's
		// children, ahead of any key qualifier or VALUE.
		property.appendChild(value_cimtype);
		value_cimtype.setAttribute("NAME", "CIMTYPE");
		value_cimtype.setAttribute("PROPAGATED", "true");
		value_cimtype.setAttribute("TYPE", "string");
		value_cimtype.setAttribute("TOINSTANCE", "true");
		value_cimtype.appendChild(q_value_cimtype);
		q_value_cimtype.setTextContent(type);

		// The comparison ignores case, so a name such as instanceid also gets the key qualifier,
		// whose VALUE text is TRUE.
		if (name.equalsIgnoreCase("InstanceID")) {
			property.appendChild(qualifier_node);
			qualifier_node.setAttribute("NAME", "key");
			qualifier_node.setAttribute("PROPAGATED", "true");
			qualifier_node.setAttribute("TYPE", "boolean");
			qualifier_node.setAttribute("OVERRIDABLE", "false");
			qualifier_node.setAttribute("TOINSTANCE", "true");
			Element key_value = doc.createElement("VALUE");
			qualifier_node.appendChild(key_value);
			key_value.setTextContent("TRUE");
		}

		// PROPAGATED is only ever added as true; when the flag is false the attribute is absent
		// rather than written as false.
		if (propagated == true) {
			property.setAttribute("PROPAGATED", "true");
		}

		property.setAttribute("NAME", name);
		property.setAttribute("CLASSORIGIN", classorigin);
		property.setAttribute("TYPE", type);

		// A VALUE child is skipped only for null or a zero-length String. Any other object is
		// written, including numeric zero, false, or a string of spaces. For example, a fresh
		// instance's Limit of 0 yields VALUE 0.
		if (value != null && !(value instanceof String && ((String) value).isEmpty())) {
			property.appendChild(value_node);
			// String concatenation turns the boxed value into text through its toString, e.g. a
			// short 3 becomes 3 and a Boolean false becomes false.
			value_node.setTextContent(value + "");
		}

		return property;
	}

	/**
	 * Array counterpart of createVHDSDPropertyElement. It produces PROPERTY.ARRAY with the same
	 * CIMTYPE qualifier and attributes, and wraps the values in a VALUE.ARRAY. It never adds a key
	 * qualifier.
	 */
	private Element createVHDSDPropertyArrayElement(Document doc, String classorigin, String name, boolean Propagated, String type, Object value[])
			throws Throwable {
		Element vm_property_array = doc.createElement("PROPERTY.ARRAY");

		vm_property_array.setAttribute("CLASSORIGIN", classorigin);
		vm_property_array.setAttribute("NAME", name);

		Element cimtype_node = doc.createElement("QUALIFIER");
		Element cimtype_value_node = doc.createElement("VALUE");

		vm_property_array.appendChild(cimtype_node);
		cimtype_node.setAttribute("NAME", "CIMTYPE");
		cimtype_node.setAttribute("PROPAGATED", "true");
		cimtype_node.setAttribute("TYPE", "string");
		cimtype_node.setAttribute("TOINSTANCE", "true");
		cimtype_node.appendChild(cimtype_value_node);
		cimtype_value_node.setTextContent(type);

		// As with scalars, PROPAGATED appears only when the flag is true.
		if (Propagated == true) {
			vm_property_array.setAttribute("PROPAGATED", "true");
		}
		vm_property_array.setAttribute("TYPE", type);

		// A null or zero-length array still yields the property element, just without a
		// VALUE.ARRAY child, so both cases serialise identically.
		if (value != null && value.length != 0) {
			Element value_array = doc.createElement("VALUE.ARRAY");

			// One VALUE per entry, in array order. A null entry is concatenated into the text null
			// rather than skipped, so an array of two entries always gives two VALUE children.
			for (int i = 0; i < value.length; i++) {
				Element node = doc.createElement("VALUE");
				node.setTextContent(value[i] + "");
				value_array.appendChild(node);
			}
			vm_property_array.appendChild(value_array);
		}
		return vm_property_array;
	}

	/**
	 * Builds a new DOM document on every call from the current field values, so it keeps no state
	 * between calls. It returns the serialised INSTANCE element, or an empty string if anything
	 * fails.
	 */
	public String toInstanceXml() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document document = db.newDocument();
			Element root = document.createElement("INSTANCE");
			// If the constructor or setAllocationDataType supplied null, this step is where that
			// shows up, before any property is added.
			root.setAttribute("CLASSNAME", getAllocationDataType());
			document.appendChild(root);

			// Properties are appended in alphabetical order of name, which fixes the order of
			// elements in the returned XML.
			Element node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "Address", true, "string", getAddress());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "AddressOnParent", true, "string", getAddressOnParent());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "AllocationUnits", false, "string", getAllocationUnits());
			root.appendChild(node);

			// The boolean getters are boxed here, so both AutomaticAllocation flags always carry a
			// VALUE even when false.
			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "AutomaticAllocation", false, "boolean",
					getAutomaticAllocation());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "AutomaticDeallocation", false, "boolean",
					getAutomaticDeallocation());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ManagedElement", "Caption", false, "string", getCaption());
			root.appendChild(node);

			// Connection and HostResource go through the array helper. When either field is still
			// null, its PROPERTY.ARRAY has no values.
			Element node_array = createVHDSDPropertyArrayElement(document, "CIM_ResourceAllocationSettingData", "Connection", true, "string",
					getConnection());
			root.appendChild(node_array);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "ConsumerVisibility", false, "uint16", getConsumerVisibility());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ManagedElement", "Description", false, "string", getDescription());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ManagedElement", "ElementName", false, "string", getElementName());
			root.appendChild(node);

			node_array = createVHDSDPropertyArrayElement(document, "CIM_ResourceAllocationSettingData", "HostResource", true, "string", getHostResource());
			root.appendChild(node_array);

			// Because the name is InstanceID, this property is the only one that receives the key
			// qualifier.
			node = createVHDSDPropertyElement(document, "CIM_ManagedElement", "InstanceID", false, "string", getInstanceID());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "Limit", false, "uint64", getLimit());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "MappingBehavior", true, "uint16", null);
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "OtherResourceType", true, "string", getOtherResourceType());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "Parent", true, "string", getParent());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "PoolID", false, "string", getPoolID());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "Reservation", false, "uint64", getReservation());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "ResourceSubType", false, "string", getResourceSubType());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "ResourceType", false, "uint16", getResourceType());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "VirtualQuantity", false, "uint64", getVirtualQuantity());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "VirtualQuantityUnits", false, "string", getVirtualQuantityUnits());
			root.appendChild(node);

			node = createVHDSDPropertyElement(document, "CIM_ResourceAllocationSettingData", "Weight", false, "uint32", getWeight());
			root.appendChild(node);

			// Serialises the finished document into an in-memory StringWriter instead of a file or
			// stream.
			DOMSource source = new DOMSource(document);
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			TransformerFactory tFactory = TransformerFactory.newInstance();
			// The factory-level indent-number attribute is set before the transformer is created,
			// so the transformer is built from a factory that already carries it.
			tFactory.setAttribute("indent-number", new Integer(2));
			Transformer transformer = tFactory.newTransformer();
			// No XML declaration, no indentation, UTF-8 encoding: the returned text begins
			// directly with the INSTANCE start tag on a single line.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");

			transformer.transform(source, result);
			return sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		// Reached only after a failure, so an empty string is the sole signal a caller gets that
		// serialisation did not succeed.
		return "";
	}
}
