package com.melrotra.dp.xsb.api.commons.web;

import com.melrotra.dp.xsb.commons.annotations.BaseView;

/**
 * View情報を含んだオブジェクト
 * 
 *
 */
public interface ViewAware {
	
	/**
	 * View Class
	 * @return View Class
	 */
	Class<? extends BaseView> getView();
	
	/**
	 * Object
	 * @return Object
	 */
	Object getObject();
}
