/*
 * Binds XSBServiceFactory's type parameter to RoleService and adds no members.
 */
package com.melrotra.dp.xsb.service.role;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

public interface RoleServiceFactory extends XSBServiceFactory<RoleService> {}
