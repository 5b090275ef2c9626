/*
 * Spring component that tells the generic service factory base class which bean it produces.
 */
package com.melrotra.dp.xsb.service.role.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.role.RoleService;
import com.melrotra.dp.xsb.service.role.RoleServiceFactory;

import org.springframework.stereotype.Component;

@Component
public class RoleServiceFactoryImpl extends XSBServiceFactoryImpl<RoleService> implements RoleServiceFactory {
	private static final String ROLE_SERVICE_BEANID = "roleService";

	@Override
	public String getBeanID() {
		return ROLE_SERVICE_BEANID;
	}

}
