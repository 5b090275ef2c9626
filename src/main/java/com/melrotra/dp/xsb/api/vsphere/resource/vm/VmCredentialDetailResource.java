/*
 * Subclass of the credential resource that adds no fields or behavior.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

public class VmCredentialDetailResource extends VmCredentialResource{
	
	
}
