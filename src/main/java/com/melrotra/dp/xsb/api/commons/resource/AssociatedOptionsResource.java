/*
 * Holds an options response: option values keyed by name, a ResponseMessage, and, per key, a set
 * of collisions that pair a value with the source that supplied it. The outer class is a mutable
 * bean set through setters, while the nested collision and source types are fixed once by their
 * constructors.
 */
package com.melrotra.dp.xsb.api.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.type.ResponseMessage;

import java.util.Map;
import java.util.Set;

public class AssociatedOptionsResource extends BaseResourceSupport {
	
	private Map<String, Object> options;

	private ResponseMessage responseMessage;

	/**
	 * Each key maps to a set, but the nested collision type does not override equals or hashCode,
	 * so the set keeps distinct instances even when their source and value match.
	 */
	private Map<String, Set<AssociatedOptionsCollisionResource>> collisions;

	public Map<String, Object> getOptions() {
		return options;
	}

	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}

	public ResponseMessage getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(ResponseMessage responseMessage) {
		this.responseMessage = responseMessage;
	}

	public Map<String, Set<AssociatedOptionsCollisionResource>> getCollisions() {
		return collisions;
	}

	public void setCollisions(Map<String, Set<AssociatedOptionsCollisionResource>> collisions) {
		this.collisions = collisions;
	}

	/**
	 * One value for an option as seen from one source.
	 */
	public static class AssociatedOptionsCollisionResource {
		private final CollisionSourceResource source;
		private final Object value;

		public AssociatedOptionsCollisionResource(CollisionSourceResource source, Object value) {
			this.source = source;
			this.value = value;
		}

		public CollisionSourceResource getSource() {
			return source;
		}

		public Object getValue() {
			return value;
		}

		/**
		 * Identifies where a colliding value came from by name, pk, type and metadata path.
		 */
		public static class CollisionSourceResource {
			private final String name;
			private final String pk;
			private final String type;
			private final String metadataPath;

			public CollisionSourceResource(String name, String pk, String type, String metadataPath) {
				this.name = name;
				this.pk = pk;
				this.type = type;
				this.metadataPath = metadataPath;
			}

			public String getName() {
				return name;
			}

			public String getPk() {
				return pk;
			}

			public String getType() {
				return type;
			}

			public String getMetadataPath() {
				return metadataPath;
			}
		}
	}
}
