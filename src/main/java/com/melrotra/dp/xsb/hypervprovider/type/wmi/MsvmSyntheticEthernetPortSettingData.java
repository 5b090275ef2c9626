/*
 * Holds the settings of a synthetic Ethernet port and turns them, together with fields inherited
 * from CimResourceAllocationSettingData, into a CIM-XML INSTANCE string. The getters and setters
 * only hold state. toInstanceXml builds a DOM tree, calling createRasdPropertyElement for scalar
 * properties and createRasdPropertyArrayElement for array properties. It appends them to the
 * INSTANCE root in a fixed order and then serializes the tree with a Transformer. Any failure
 * while building or writing is printed, and the method returns an empty string instead of
 * throwing.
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

/**
 * Each property written by toInstanceXml comes from a getter of this class or of its parent, read
 * at the moment of the call.
 */
public class MsvmSyntheticEthernetPortSettingData extends CimResourceAllocationSettingData {

	/**
	 * Fields are package-private and use the same names as the properties written into the XML, so
	 * code in this package can set them without the setters.
	 */
	String Caption;
	String Description;
	String[] VirtualSystemIdentifiers;
	/**
	 * Primitive booleans default to false and cannot be null, so StaticMacAddress and
	 * ClusterMonitored always produce a VALUE of "true" or "false".
	 */
	boolean StaticMacAddress;
	String AddressOnParent;
	/**
	 * Defaults to "count", so the VirtualQuantityUnits property carries a VALUE unless a setter
	 * replaces it with null or an empty string.
	 */
	String VirtualQuantityUnits = "count";

	/**
	 * A short defaults to 0 and is boxed to a Short when serialized, so an unset mode still
	 * produces the VALUE "0".
	 */
	short DesiredVLANEndpointMode;
	String OtherEndpointMode;
	boolean ClusterMonitored;

	public String getCaption() {
		return Caption;
	}

	public void setCaption(String caption) {
		Caption = caption;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getAddressOnParent() {
		return AddressOnParent;
	}

	public void setAddressOnParent(String addressOnParent) {
		AddressOnParent = addressOnParent;
	}

	public String getVirtualQuantityUnits() {
		return VirtualQuantityUnits;
	}

	public void setVirtualQuantityUnits(String virtualQuantityUnits) {
		VirtualQuantityUnits = virtualQuantityUnits;
	}

	public short getDesiredVLANEndpointMode() {
		return DesiredVLANEndpointMode;
	}

	public void setDesiredVLANEndpointMode(short desiredVLANEndpointMode) {
		DesiredVLANEndpointMode = desiredVLANEndpointMode;
	}

	public String getOtherEndpointMode() {
		return OtherEndpointMode;
	}

	public void setOtherEndpointMode(String otherEndpointMode) {
		OtherEndpointMode = otherEndpointMode;
	}

	public String[] getVirtualSystemIdentifiers() {
		return VirtualSystemIdentifiers;
	}

	/**
	 * Stores the caller's array reference as given; later changes to that array show up in the
	 * next toInstanceXml call.
	 */
	public void setVirtualSystemIdentifiers(String[] virtualSystemIdentifiers) {
		VirtualSystemIdentifiers = virtualSystemIdentifiers;
	}

	public boolean isStaticMacAddress() {
		return StaticMacAddress;
	}

	public void setStaticMacAddress(boolean staticMacAddress) {
		StaticMacAddress = staticMacAddress;
	}

	public boolean isClusterMonitored() {
		return ClusterMonitored;
	}

	public void setClusterMonitored(boolean clusterMonitored) {
		ClusterMonitored = clusterMonitored;
	}
	
	/**
	 * Construct a property array element for RASD
	 */
    private Element createRasdPropertyArrayElement
    (
        Document doc, 
        String classorigin, 
        String name, 
        boolean Propagated,
        String type,
        Object[] value
    ) throws Throwable
    {
        // The CIMTYPE qualifier repeats the type argument as its VALUE text, so the same type
        // string appears both as the TYPE attribute and inside the qualifier.
        Element propertyArray = doc.createElement("PROPERTY.ARRAY");
        propertyArray.setAttribute("CLASSORIGIN", classorigin);
        propertyArray.setAttribute("NAME", name);
        Element qualifierNode = doc.createElement("QUALIFIER");
        Element qualifierValueNode = doc.createElement("VALUE");
        // The qualifier is appended before any VALUE.ARRAY, which keeps it as the first child of
        // the property.
        propertyArray.appendChild(qualifierNode);
        qualifierNode.setAttribute("NAME", "CIMTYPE");
        qualifierNode.setAttribute("PROPAGATED", "true");
        qualifierNode.setAttribute("TYPE", "string");
        qualifierNode.setAttribute("TOINSTANCE", "true");
        qualifierNode.appendChild(qualifierValueNode);
        qualifierValueNode.setTextContent(type);
        
        // PROPAGATED is only written when true; for false the attribute is absent rather than set
        // to "false".
        if( Propagated)
            propertyArray.setAttribute("PROPAGATED", "true");
        
        propertyArray.setAttribute("TYPE", type);
        
        // A null or zero-length array yields a PROPERTY.ARRAY holding only the CIMTYPE qualifier,
        // with no VALUE.ARRAY child at all.
        if( value == null || value.length == 0 )
        {
        	return propertyArray;
        }
    
        Element valueArray = doc.createElement("VALUE.ARRAY");

        for( int i=0; i<value.length; ++i )
        {
            Element tmp = doc.createElement("VALUE");
            // Each element is turned into text by string concatenation, so a number or boolean
            // prints in its Java form, e.g. an Integer 5 becomes "5".
            tmp.setTextContent(value[i]+"");
            valueArray.appendChild(tmp);
        }
        
        propertyArray.appendChild(valueArray);
        
        return propertyArray;
    }
    
    /**
     * Construct a property element for RASD
     */
    private Element createRasdPropertyElement
    (
        Document doc, 
        String classorigin, 
        String name, 
        boolean propagated,
        String type,
        Object value
    ) throws Throwable
    {
        // valueNode and qualifierKeyNode are created up front but only attached to the property
        // when their conditions below hold.
        Element property = doc.createElement("PROPERTY");
        Element valueNode = doc.createElement("VALUE");
        Element qualifierKeyNode = doc.createElement("QUALIFIER");
        Element qualifierNode = doc.createElement("QUALIFIER");
        Element qualifierValueNode = doc.createElement("VALUE");
        property.appendChild(qualifierNode);
        qualifierNode.setAttribute("NAME", "CIMTYPE");
        qualifierNode.setAttribute("PROPAGATED", "true");
        qualifierNode.setAttribute("TYPE", "string");
        qualifierNode.setAttribute("TOINSTANCE", "true");
        qualifierNode.appendChild(qualifierValueNode);
        qualifierValueNode.setTextContent(type);

        // Only a property named InstanceID, compared without regard to case, gets a second
        // qualifier marking it as the key; it is placed after the CIMTYPE qualifier.
        if( name.equalsIgnoreCase("InstanceID") )
        {
        	property.appendChild(qualifierKeyNode);
        	qualifierKeyNode.setAttribute("NAME", "key");
        	qualifierKeyNode.setAttribute("PROPAGATED", "true");
        	qualifierKeyNode.setAttribute("TYPE", "boolean");
        	qualifierKeyNode.setAttribute("OVERRIDABLE", "false");
        	qualifierKeyNode.setAttribute("TOINSTANCE", "true");
        	
            Element qualifierKeyValueNode = doc.createElement("VALUE");
            qualifierKeyNode.appendChild(qualifierKeyValueNode);
            qualifierKeyValueNode.setTextContent("TRUE");
        }

        if( propagated )
        	property.setAttribute("PROPAGATED", "true");

        property.setAttribute("NAME", name);
        property.setAttribute("CLASSORIGIN", classorigin);
        property.setAttribute("TYPE", type);
        
        // Only null or an empty String suppresses the VALUE child; boxed numbers and booleans
        // always get one, e.g. a Boolean false still yields VALUE "false".
        if( value == null || (value instanceof String && ((String)value).isEmpty() ) )
        {
        	return property;
        }
    
        property.appendChild(valueNode);
        // The VALUE text comes from the value's toString via concatenation, e.g. Long 1024 becomes
        // "1024".
        valueNode.setTextContent(value+"");
        
        return property;
    }

    /**
     * Convert a rasd object to rasd instance xml
     */
	public String toInstanceXml ()
	{
		try
		{
			// A new factory, builder and document are made on every call, so calls share no DOM
			// state.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document document = db.newDocument();

			// The root's CLASSNAME is fixed, whatever the CLASSORIGIN of the individual properties
			// below.
			Element root = document.createElement("INSTANCE");
			root.setAttribute("CLASSNAME", "Msvm_SyntheticEthernetPortSettingData");
			document.appendChild(root);


			// CLASSORIGIN records which CIM class declares each property; properties appear in the
			// output in exactly the order of these appendChild calls.
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"Address",
				true,
				"string",
				getAddress()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"AddressOnParent",
				true,
				"string",
				getAddressOnParent()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"Msvm_SyntheticEthernetPortSettingData",
				"AllocationUnits",
				false,
				"string",
				getAllocationUnits()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"Msvm_SyntheticEthernetPortSettingData",
				"Caption",
				false,
				"string",
				getCaption()
			));
			// Connection goes through the array builder, so each entry becomes its own VALUE
			// inside a VALUE.ARRAY.
			root.appendChild(createRasdPropertyArrayElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"Connection",
				true,
				"string",
				getConnection()
			));
			// The boolean result is autoboxed to Boolean, so this property always carries a VALUE.
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"AutomaticAllocation",
				false,
				"boolean",
				isAutomaticAllocation()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"AutomaticDeallocation",
				false,
				"boolean",
				isAutomaticDeallocation()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"ConsumerVisibility",
				false,
				"uint16",
				getConsumerVisibility()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"Msvm_SyntheticEthernetPortSettingData",
				"Description",
				false,
				"string",
				getDescription()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ManagedElement",
				"ElementName",
				false,
				"string",
				getElementName()
			));
			root.appendChild(createRasdPropertyArrayElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"HostResource",
				true,
				"string",
				getHostResource()
			));
			// The name InstanceID triggers the key qualifier inside createRasdPropertyElement;
			// nothing else here marks it.
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ManagedElement",
				"InstanceID",
				false,
				"string",
				getInstanceID()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"Limit",
				false,
				"uint64",
				getLimit()
			));
			// MappingBehavior is always passed null, so it is always written without a VALUE.
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"MappingBehavior",
				true,
				"uint16",
				null
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"OtherResourceType",
				true,
				"string",
				getOtherResourceType()
			));

			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"Parent",
				true,
				"string",
				getParent()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"PoolID",
				false,
				"string",
				getPoolID()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"Reservation",
				false,
				"uint64",
				getReservation()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"ResourceSubType",
				false,
				"string",
				getResourceSubType()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"ResourceType",
				false,
				"uint16",
				getResourceType()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"VirtualQuantity",
				false,
				"uint64",
				getVirtualQuantity()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"VirtualQuantityUnits",
				false,
				"string",
				getVirtualQuantityUnits()
			));
			// A null or empty VirtualSystemIdentifiers array gives a PROPERTY.ARRAY with only its
			// CIMTYPE qualifier.
			root.appendChild(createRasdPropertyArrayElement
			(
				document, 
				"Msvm_SyntheticEthernetPortSettingData",
				"VirtualSystemIdentifiers",
				true,
				"string",
				getVirtualSystemIdentifiers()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"CIM_ResourceAllocationSettingData",
				"Weight",
				false,
				"uint32",
				getWeight()
			));
			// The short is autoboxed to Short, so the VALUE text is its decimal form, e.g. 0
			// becomes "0".
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"Msvm_SyntheticEthernetPortSettingData",
				"DesiredVLANEndpointMode",
				false,
				"uint16",
				getDesiredVLANEndpointMode()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"Msvm_SyntheticEthernetPortSettingData",
				"OtherEndpointMode",
				false,
				"string",
				getOtherEndpointMode()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"Msvm_SyntheticEthernetPortSettingData",
				"StaticMacAddress",
				false,
				"boolean",
				isStaticMacAddress()
			));
			root.appendChild(createRasdPropertyElement
			(
				document, 
				"Msvm_SyntheticEthernetPortSettingData",
				"ClusterMonitored",
				false,
				"boolean",
				isClusterMonitored()
			));
			
			// Write the XML DOM structure to a string:
	        DOMSource source = new DOMSource(document);
	        // The transformer writes into this in-memory buffer, whose contents become the return
	        // value.
	        StringWriter sw = new StringWriter();
	        StreamResult result = new StreamResult(sw);
	
	        TransformerFactory tFactory = TransformerFactory.newInstance();
	        // JAXP lets a factory reject an attribute it does not recognize with an
	        // IllegalArgumentException, which the Exception handler below would catch, leading to
	        // an empty result.
	        tFactory.setAttribute("indent-number", new Integer(2));
	        Transformer transformer = tFactory.newTransformer();
	        
	        // Leaving out the XML declaration makes the string start directly with the INSTANCE
	        // element.
	        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	        // With INDENT set to "no", the transformer adds no line breaks or indentation,
	        // whatever indent-number is.
	        transformer.setOutputProperty(OutputKeys.INDENT, "no");
	        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
	        transformer.transform(source, result);
	
	        return sw.toString();
		}
		catch (Exception e)
		{
			// Parser configuration and transformer errors land here; the stack trace and message
			// are printed, and control falls through to the empty-string return.
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		catch (Throwable e) 
		{
			// Covers the Throwable that both helper methods declare; only the stack trace is
			// printed.
			e.printStackTrace();
		}
		
		// An empty string is the only sign of failure that callers receive, since every exception
		// is caught above.
		return "";
	}
}
