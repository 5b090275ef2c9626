package com.melrotra.dp.xsb.association.impl;

import com.melrotra.db.xsb.association.resourcerelationship.ResourceRelationshipImpl;
import com.melrotra.dp.xsb.association.ResourceRelationship;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The resource relationship bean; its class lies outside the scanned packages.
 */
@Configuration
public class AssociationConfig {

	@Bean
	public ResourceRelationship resourceRelationship() {
		return new ResourceRelationshipImpl();
	}
}
