/*
 * Keys naming the vSphere API's log messages; the enum holds eleven constants and nothing else.
 */
package com.melrotra.dp.xsb.api.vsphere.messages;

public enum LogMessages {

	VS_UNUSED_MESSAGE,
	VS_LOGIN_VERIFY,
	VS_LOGIN_VERIFY_SUCCESS,
	VS_LOGIN_VERIFY_FAIL,
	VS_LOGIN_SUCCESSFUL,
	VS_LOGOUT,
	VS_PRODUCTTYPE_NOT_FOUND,
	VS_DECRYPT_FAILED,
	VS_UPDATE_CREATE_SNAP,
	VS_IN_USE,
	VS_ASSOC_EDGES_FOUND;
}
