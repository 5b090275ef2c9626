package com.melrotra.dp.xsb.service.jobmanager.sb;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Container of ChunkExecutor
 * It is responsible of keep all the executors the Spring-Batch jobs needs to perform the tasklet chunk phase
 */
public final class ExecutorContainer
{
	private ExecutorContainer() { }
	/**
	 * One map for the whole JVM, keyed by executor id. ConcurrentHashMap rejects null keys and
	 * values.
	 */
	private static ConcurrentHashMap<String, Object> maps = new ConcurrentHashMap<String, Object>();
	public static void storeExecutor(String key, Object c)
	{
		// Rejects a key already present; updateExecutor replaces instead.
		if (maps.containsKey(key))
		{
			throw new ExecutorKeyAlreadyUsedException(key);
		}
		maps.put(key, c);
	}
	public static Object getExecutor(String id)
	{
		return maps.get(id);
	}
	public static void removeExecutor(String id)
	{
		maps.remove(id);
	}
	public static void updateExecutor(String id, Object obj)
	{
		maps.put(id, obj);
	}

}
