/*
 * Extends the ONTAP element type with chaining helpers, so request trees can be built in one
 * expression; each helper returns the element to continue from.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import netapp.manage.NaElement;

public class NetappElementBuilder extends NaElement{
	
	public NetappElementBuilder(String elemName) {
		super(elemName);
	}
	
	/**
	 * Returns the parent, not this element, so chaining continues one level up.
	 */
	public NetappElementBuilder addParentElement(NetappElementBuilder parentElement) {
		parentElement.addChildElem(this);
		return parentElement;
	}
	
	public NetappElementBuilder addNestedElement(NetappElementBuilder nestedElement) {
		addChildElem(nestedElement);
		return this;
	}
	
	public NetappElementBuilder addChildElement(String attr, String value) {
		super.addNewChild(attr, value);
		return this; 
	}

}
