package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Special type of returns, which includes the corresponding content (settings)
 * of a configuration or a global as string.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentResult", propOrder = { "contents" })
public class DocumentResult extends Result {

	// Written after the fields inherited from Result. Null omits the element entirely, which is
	// not the same as an empty container.
	protected DocumentResult.Contents contents;

	/**
	 * Get {@link #contents}.
	 * 
	 * @return The contents as string container.
	 */
	public DocumentResult.Contents getContents() {
		return contents;
	}

	/**
	 * Set {@link #contents}.
	 * 
	 * @param value
	 *            The new contents as string container.
	 */
	public void setContents(DocumentResult.Contents value) {
		this.contents = value;
	}

	/**
	 * Contents as string container.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "content" })
	public static class Contents {

		// The empty type name makes this an anonymous type, declared inline under the contents
		// element. Each string becomes one content element, in list order.
		protected List<String> content;

		/**
		 * Gets the value of the content property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the content property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getContent().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link String }
		 * 
		 * 
		 */
		public List<String> getContent() {
			// Created lazily, so callers never get null.
			if (content == null) {
				content = new ArrayList<String>();
			}
			return this.content;
		}

	}

}
