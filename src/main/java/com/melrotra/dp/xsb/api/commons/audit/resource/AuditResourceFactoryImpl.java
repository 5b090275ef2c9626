/*
 * Stateless AuditResourceFactory that builds each resource with a plain constructor call, so every
 * call returns a new object holding the given arguments.
 */
package com.melrotra.dp.xsb.api.commons.audit.resource;

public class AuditResourceFactoryImpl implements AuditResourceFactory {

	public AuditResourceFactoryImpl() {
	}

	@Override
	public TypedAndNamedAuditResource createTypedAndNamedAuditResource(String type, String name) {
		return new TypedAndNamedAuditResource(type, name);
	}

	@Override
	public TypedAuditResource createTypeAuditResource(String type, String id) {
		return new TypedAuditResource(type, id);
	}

}
