package com.melrotra.dp.xsb.service.user.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.user.UserService;
import com.melrotra.dp.xsb.service.user.UserServiceFactory;

import org.springframework.stereotype.Component;

@Component
public class UserServiceFactoryImpl extends
		XSBServiceFactoryImpl<UserService> implements UserServiceFactory {

	/**
	 * Every call returns this same constant, so all instances of the factory resolve one bean
	 * name.
	 */
	private static final String USER_SERVICE_BEANID = "userService";

	@Override
	public String getBeanID() {
		return USER_SERVICE_BEANID;
	}

}
