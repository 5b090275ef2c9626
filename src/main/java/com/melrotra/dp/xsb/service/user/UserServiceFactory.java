/*
 * Binds the generic service factory contract to UserService, adding no members.
 */
package com.melrotra.dp.xsb.service.user;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

public interface UserServiceFactory extends XSBServiceFactory<UserService> {

}
