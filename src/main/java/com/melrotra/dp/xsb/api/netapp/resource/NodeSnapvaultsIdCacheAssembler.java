/*
 * Keeps an in-memory map from snapvault id to the relationship's source and destination systems
 * and paths. The snapvault list assembler fills it, and callers read it back by id.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.springframework.stereotype.Component;

@Component
public class NodeSnapvaultsIdCacheAssembler {
	/**
	 * Immutable value with the four endpoints of one relationship. Its constructor is
	 * package-private, so entries are created through add.
	 */
	public static class SnapvaultAttribute {
		private final String sourceSystem;
		private final String sourcePath;
		private final String destinationSystem;
		private final String destinationPath;
		
		SnapvaultAttribute(String sourceSystem, String sourcePath, String destinationSystem, String destinationPath) {
			this.sourceSystem=sourceSystem;
			this.sourcePath=sourcePath;
			this.destinationSystem=destinationSystem;
			this.destinationPath=destinationPath;
		}

		public String getSourceSystem() {
			return sourceSystem;
		}

		public String getSourcePath() {
			return sourcePath;
		}

		public String getDestinationSystem() {
			return destinationSystem;
		}

		public String getDestinationPath() {
			return destinationPath;
		}
	}
	
	/**
	 * ConcurrentHashMap lets concurrent requests add and read. A null id throws
	 * NullPointerException, add for an existing id replaces the old entry, entries are never
	 * removed, and get on an unknown id returns null.
	 */
	private Map<String, SnapvaultAttribute> idCache=new ConcurrentHashMap<String, SnapvaultAttribute>();
	
	public void add(String id, String sourceSystem, String sourcePath, String destinationSystem, String destinationPath) {
		idCache.put(id, new SnapvaultAttribute(sourceSystem, sourcePath, destinationSystem, destinationPath));
	}
	
	public SnapvaultAttribute get(String id) {
		return idCache.get(id);
	}
}
