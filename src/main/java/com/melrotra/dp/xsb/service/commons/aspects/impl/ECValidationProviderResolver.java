package com.melrotra.dp.xsb.service.commons.aspects.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import javax.validation.ValidationProviderResolver;
import javax.validation.spi.ValidationProvider;

/**
 * Finds the Bean Validation providers with the class loader of this part rather than the
 * thread's context class loader.
 */
public class ECValidationProviderResolver implements ValidationProviderResolver {

	@Override
	public List<ValidationProvider<?>> getValidationProviders() {
		List<ValidationProvider<?>> providers = new ArrayList<ValidationProvider<?>>();
		for (ValidationProvider<?> provider : ServiceLoader.load(ValidationProvider.class,
				ECValidationProviderResolver.class.getClassLoader())) {
			providers.add(provider);
		}
		return providers;
	}
}
