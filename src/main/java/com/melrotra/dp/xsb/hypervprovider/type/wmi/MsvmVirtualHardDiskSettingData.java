/*
 * Holds the settings of one virtual hard disk as plain fields with getters and setters, and turns
 * them into a single-line CIM-XML INSTANCE string. toInstanceXml builds a DOM document with an
 * INSTANCE root, calls createVHDSDPropertyElement once for each property it writes to get a
 * PROPERTY child carrying a CIMTYPE qualifier, and then serializes the tree into a StringWriter.
 * No state is shared beyond the fields, so they should all be set before toInstanceXml is called.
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
 * Holds Msvm_VirtualHardDiskSettingData fields and writes them as a CIM-XML INSTANCE. It does not
 * extend CimResourceAllocationSettingData.
 */
public class MsvmVirtualHardDiskSettingData 
{
	/**
	 * The fields have no access modifier, so code in the same package can read or write them
	 * directly without going through the setters.
	 */
	String InstanceID;
	String Caption;
	String Description;
	String ElementName;
	short Type;
	short Format;
	String Path;
	String ParentPath;
	/**
	 * Serialized as uint64 through string concatenation, so a value such as 10737418240 is written
	 * as the text "10737418240".
	 */
	long MaxInternalSize;
	int BlockSize;
	int LogicalSectorSize;
	int PhysicalSectorSize;
	String VirtualDiskId;
	
	public String getInstanceID() {
		return InstanceID;
	}
	public void setInstanceID(String id) {
		this.InstanceID = id;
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
	public String getElementName() {
		return ElementName;
	}
	public void setElementName(String ElementName) {
		this.ElementName = ElementName;
	}
	public String getPath() {
		return Path;
	}
	public void setPath(String Path) {
		this.Path = Path;
	}
	public String getParentPath() {
		return ParentPath;
	}
	public void setParentPath(String ParentPath) {
		this.ParentPath = ParentPath;
	}
	public String getVirtualDiskId() {
		return VirtualDiskId;
	}
	public void setVirtualDiskId(String VirtualDiskId) {
		this.VirtualDiskId = VirtualDiskId;
	}
	public short getType() {
		return Type;
	}
	public void setType(short Type) {
		this.Type = Type;
	}
	public short getFormat() {
		return Format;
	}
	public void setFormat(short Format) {
		this.Format = Format;
	}
	public long getMaxInternalSize() {
		return MaxInternalSize;
	}
	public void setMaxInternalSize(long MaxInternalSize) {
		this.MaxInternalSize = MaxInternalSize;
	}
	public int getBlockSize() {
		return BlockSize;
	}
	public void setBlockSize(int BlockSize) {
		this.BlockSize = BlockSize;
	}
	public int getLogicalSectorSize() {
		return LogicalSectorSize;
	}
	public void setLogicalSectorSize(int LogicalSectorSize) {
		this.LogicalSectorSize = LogicalSectorSize;
	}
	public int getPhysicalSectorSize() {
		return PhysicalSectorSize;
	}
	public void setPhysicalSectorSize(int PhysicalSectorSize) {
		this.PhysicalSectorSize = PhysicalSectorSize;
	}
	
	
    /**
     * Builds a scalar PROPERTY with a CIMTYPE qualifier that holds the type name, plus a VALUE
     * child unless the value is null.
     */
    private Element createVHDSDPropertyElement
    (
        Document doc,
        String classorigin, 
        String name, 
        boolean Propagated,
        String type,
        Object value
    ) throws Throwable
    {
        // All five elements are created up front, but the key qualifier is attached only for
        // InstanceID and the VALUE element only for a non-null value; the unattached ones are
        // simply dropped.
        Element property = doc.createElement("PROPERTY");
        Element valueNode = doc.createElement("VALUE");
        Element qualifierKeyNode = doc.createElement("QUALIFIER");
        Element qualifierNode = doc.createElement("QUALIFIER");
        Element qualifierValueNode = doc.createElement("VALUE");
        
        // Children appear in the order they are appended, so the CIMTYPE qualifier always comes
        // first, then the key qualifier if present, then VALUE.
        property.appendChild(qualifierNode);
        qualifierNode.setAttribute("NAME", "CIMTYPE");
        qualifierNode.setAttribute("PROPAGATED", "true");
        qualifierNode.setAttribute("TYPE", "string");
        qualifierNode.setAttribute("TOINSTANCE", "true");
        qualifierNode.appendChild(qualifierValueNode);
        qualifierValueNode.setTextContent(type);

        // The match ignores case. Here the key qualifier for InstanceID carries attributes only
        // and has no VALUE child.
        if( name.equalsIgnoreCase("InstanceID") )
        {
        	property.appendChild(qualifierKeyNode);
        	qualifierKeyNode.setAttribute("NAME", "key");
        	qualifierKeyNode.setAttribute("PROPAGATED", "true");
        	qualifierKeyNode.setAttribute("TYPE", "boolean");
        	qualifierKeyNode.setAttribute("OVERRIDABLE", "false");
        	qualifierKeyNode.setAttribute("TOINSTANCE", "true");
        }
        
        // These attributes are set after the qualifiers are attached, but that does not change
        // where the children sit in the tree.
        property.setAttribute("CLASSORIGIN", classorigin);
        property.setAttribute("NAME", name);
        property.setAttribute("TYPE", type);
        
        // Only null leaves out VALUE, so an empty string still produces an empty VALUE element.
        // The numeric fields are primitives, so unset ones are written as "0".
        if( value == null )
            return property;
    
        property.appendChild(valueNode);
        // Concatenating with an empty string yields String.valueOf(value); a boxed Short 0 becomes
        // "0" and an Integer 512 becomes "512".
        valueNode.setTextContent(value+"");
        
        return property;
    }
    
	/**
	 * Returns the serialized INSTANCE, or an empty string if anything along the way throws.
	 */
	public String toInstanceXml ()
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document document = db.newDocument();

			Element root = document.createElement("INSTANCE");
			// The class name is fixed, regardless of which fields are set.
			root.setAttribute("CLASSNAME", "Msvm_VirtualHardDiskSettingData");
			document.appendChild(root);

			// InstanceID uses CIM_ManagedElement as its class origin while the other properties
			// use the class's own name; a null InstanceID gives a PROPERTY with no VALUE.
			root.appendChild(createVHDSDPropertyElement
			(
				document, 
				"CIM_ManagedElement",
				"InstanceID",
				false,
				"string",
				getInstanceID()
			));
			
			// Only InstanceID and the properties from Type through PhysicalSectorSize are written,
			// in this order. Caption, Description, ElementName and VirtualDiskId never appear in
			// the output.
			root.appendChild(createVHDSDPropertyElement(document,"Msvm_VirtualHardDiskSettingData","Type",false,"uint16",getType()));
			// The getters return primitives that are autoboxed to Short, Long or Integer, so these
			// values are never null and always get a VALUE child.
			root.appendChild(createVHDSDPropertyElement(document,"Msvm_VirtualHardDiskSettingData","Format",false,"uint16",getFormat()));
			root.appendChild(createVHDSDPropertyElement(document,"Msvm_VirtualHardDiskSettingData","Path",false,"string",getPath()));
			root.appendChild(createVHDSDPropertyElement(document,"Msvm_VirtualHardDiskSettingData","ParentPath",false,"string",getParentPath()));
			root.appendChild(createVHDSDPropertyElement(document,"Msvm_VirtualHardDiskSettingData","MaxInternalSize",false,"uint64",getMaxInternalSize()));
			root.appendChild(createVHDSDPropertyElement(document,"Msvm_VirtualHardDiskSettingData","BlockSize",false,"uint32",getBlockSize()));
			root.appendChild(createVHDSDPropertyElement(document,"Msvm_VirtualHardDiskSettingData","LogicalSectorSize",false,"uint32",getLogicalSectorSize()));
			root.appendChild(createVHDSDPropertyElement(document,"Msvm_VirtualHardDiskSettingData","PhysicalSectorSize",false,"uint32",getPhysicalSectorSize()));
			
	
			// Write the XML DOM structure to a string:
	        DOMSource source = new DOMSource(document);
	        StringWriter sw = new StringWriter();
	        StreamResult result = new StreamResult(sw);
	
	        TransformerFactory tFactory = TransformerFactory.newInstance();
	        // TransformerFactory.setAttribute throws IllegalArgumentException for an attribute the
	        // factory does not recognize; here that would be caught below, and the method would
	        // return an empty string.
	        tFactory.setAttribute("indent-number", new Integer(2));
	        Transformer transformer = tFactory.newTransformer();
	        
	        // With no declaration and no indentation, the INSTANCE is returned as a single string.
	        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	        transformer.setOutputProperty(OutputKeys.INDENT, "no");
	        // The result is written as characters into a StringWriter, and the declaration is
	        // omitted, so this setting does not turn the string into bytes.
	        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
	        transformer.transform(source, result);
	
	        return sw.toString();
		}
		catch (Throwable e)
		{
			// Catching Throwable also catches Errors; the stack trace and message are printed, and
			// the caller gets only the empty string with no exception.
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		
		return "";
	}
}
