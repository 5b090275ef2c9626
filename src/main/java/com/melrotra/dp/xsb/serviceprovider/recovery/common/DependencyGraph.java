package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What each object of a recovery job (a VM, a datastore, a snapshot) depends on, by key, and which
 * have failed: an object fails with any object it depends on. It is saved with the job context.
 */
public class DependencyGraph {

	/** An object of a recovery job that adds its dependencies to the job context's graph. */
	public interface Dependent<T extends RecoveryJobContext> {

		void addDependency(T jobContext);

		String getDependencyKey();
	}

	@JsonProperty
	private Map<String, Set<String>> dependencies = new HashMap<String, Set<String>>();
	/** Whether a failure of the object fails the job (true) or leaves it partial (false); none when unset. */
	@JsonProperty
	private Map<String, Boolean> blocking = new HashMap<String, Boolean>();
	@JsonProperty
	private Set<String> failed = new HashSet<String>();
	@JsonProperty
	private Set<String> succeeded = new HashSet<String>();

	/** Every dependent adds its dependencies; the keys given as failed start failed. */
	public static <T extends RecoveryJobContext> void setDependencies(T jobContext,
			List<? extends Dependent<T>> dependents, List<String> failedKeys) {
		for (Dependent<T> dependent : dependents) {
			dependent.addDependency(jobContext);
		}
		for (String key : failedKeys) {
			jobContext.getDependencyGraph().setFailed(key);
		}
	}

	public void add(String key, Set<String> keys, Boolean isBlocking) {
		dependencies.put(key, new HashSet<String>(keys));
		blocking.put(key, isBlocking);
	}

	public void setFailed(String key) {
		failed.add(key);
	}

	public void setSucceeded(String key) {
		succeeded.add(key);
	}

	public boolean isSucceeded(String key) {
		return succeeded.contains(key);
	}

	public boolean isBlocking(String key) {
		return Boolean.TRUE.equals(blocking.get(key));
	}

	public boolean isFailed(String key) {
		return isFailed(key, new HashSet<String>());
	}

	private boolean isFailed(String key, Set<String> visited) {
		if (failed.contains(key)) {
			return true;
		}
		if (!visited.add(key)) {
			return false;
		}
		Set<String> keys = dependencies.get(key);
		if (keys != null) {
			for (String dependency : keys) {
				if (isFailed(dependency, visited)) {
					return true;
				}
			}
		}
		return false;
	}
}
