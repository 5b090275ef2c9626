package com.melrotra.dp.xsb.api.commons.web;

import com.melrotra.dp.xsb.commons.annotations.BaseView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View class used to serialize the response of a handler method
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EcResponseView {
	/**
	 * RUNTIME retention lets the wrapper read it from the handler method.
	 */
	Class<? extends BaseView> value();
}
