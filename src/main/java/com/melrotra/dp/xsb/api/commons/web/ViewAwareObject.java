/*
 * Pairs a response body with the view class used to serialize it, and the getters return both
 * exactly as given to the constructor.
 */
package com.melrotra.dp.xsb.api.commons.web;

import com.melrotra.dp.xsb.commons.annotations.BaseView;

/**
 * ViewAware実装
 * 
 *
 */
public class ViewAwareObject implements ViewAware {

	private Object object;
	
	private Class<? extends BaseView> viewClass;
	
	/**
	 * Constructor
	 * @param object Object
	 * @param viewClass ViewClass
	 */
	public ViewAwareObject(Object object, Class<? extends BaseView> viewClass) {
		this.object = object;
		this.viewClass = viewClass;
	}

	@Override
	public Class<? extends BaseView> getView() {
		return this.viewClass;
	}

	@Override
	public Object getObject() {
		return this.object;
	}

}
