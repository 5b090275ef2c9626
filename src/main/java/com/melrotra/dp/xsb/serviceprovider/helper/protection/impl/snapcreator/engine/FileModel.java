package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**************************************************************************
 * Java class for the following complex type.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="FileModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="fileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="filePath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="isFile" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="fileType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="fileSize" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileModel", propOrder = { "fileName", "filePath", "isFile",
		"fileType", "fileSize" })
public class FileModel {

	// The string fields are optional and may be null. fileSize is text, so parse it before doing
	// any arithmetic.
	protected String fileName;
	protected String filePath;
	// Required in the schema and held as a primitive, so it reads false when the element is
	// absent. It cannot tell an absent value from false.
	protected boolean isFile;
	protected String fileType;
	protected String fileSize;

	/**
	 * @return the fileName instance
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param value the fileName to set
	 */
	public void setFileName(String value) {
		this.fileName = value;
	}

	/**
	 * @return the filePath instance
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param value the filePath to set
	 */
	public void setFilePath(String value) {
		this.filePath = value;
	}

	/**
	 * @return the isFile instance
	 */
	public boolean isIsFile() {
		// With FIELD access the XML binds to the field itself, so this accessor's unusual name has
		// no effect on the wire format.
		return isFile;
	}

	/**
	 * @param value the isFile to set
	 */
	public void setIsFile(boolean value) {
		this.isFile = value;
	}

	/**
	 * @return the fileType instance
	 */
	public String getFileType() {
		return fileType;
	}

	/**
	 * @param value the fileType to set
	 */
	public void setFileType(String value) {
		this.fileType = value;
	}

	/**
	 * @return the fileSize instance
	 */
	public String getFileSize() {
		return fileSize;
	}

	/**
	 * @param value the fileSize to set
	 */
	public void setFileSize(String value) {
		this.fileSize = value;
	}

}
