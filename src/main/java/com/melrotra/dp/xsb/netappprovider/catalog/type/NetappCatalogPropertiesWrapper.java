package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogPropertiesWrapper<T> {

	private String parentPk;
	private String pk;

	/**
	 * Because this is unwrapped, T's fields are read from the same JSON level as pk and parentPk.
	 * They are not read from a nested "item" object.
	 */
	@JsonUnwrapped
	private T item;

	/**
	 * @return the parentPk
	 */
	public String getParentPk() {
		return parentPk;
	}

	/**
	 * @param parentPk
	 *            the parentPk to set
	 */
	public void setParentPk(String parentPk) {
		this.parentPk = parentPk;
	}

	/**
	 * @return the pk
	 */
	public String getPk() {
		return pk;
	}

	/**
	 * @param pk
	 *            the pk to set
	 */
	public void setPk(String pk) {
		this.pk = pk;
	}

	/**
	 * @return the item
	 */
	public T getItem() {
		return item;
	}

	/**
	 * @param item
	 *            the item to set
	 */
	public void setItem(T item) {
		this.item = item;
	}

}
