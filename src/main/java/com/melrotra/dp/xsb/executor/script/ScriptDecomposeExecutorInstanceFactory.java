/*
 * Serves policies of type "SCRIPT", matched ignoring case. getDecomposeExecutor ignores its
 * argument and always returns the injected executor, so callers depend on acceptType to filter
 * types.
 */
package com.melrotra.dp.xsb.executor.script;

import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutor;
import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutorInstanceFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A factory of {@link ScriptDecomposeExecutor}
 *
 */
@Component
public class ScriptDecomposeExecutorInstanceFactory implements DecomposeExecutorInstanceFactory {

	private static final String POLICY_TYPE = "SCRIPT";
	
	@Autowired
	ScriptDecomposeExecutor decomposeExecutor;

	@Override
	public DecomposeExecutor getDecomposeExecutor(String type) {
		// Spring's default singleton scope means the same instance is shared across every call.
		return decomposeExecutor;
	}

	@Override
	public boolean acceptType(String type) {
		return type.equalsIgnoreCase(POLICY_TYPE);
	}

}
