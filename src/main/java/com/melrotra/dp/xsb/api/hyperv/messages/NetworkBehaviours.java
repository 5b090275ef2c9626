/*
 * Three constants naming network actions: create, delete and modify.
 */
package com.melrotra.dp.xsb.api.hyperv.messages;

public enum NetworkBehaviours {
	HV_CREATE_NETWORK,
	HV_DELETE_NETWORK,
	HV_MODIFY_NETWORK;
}
