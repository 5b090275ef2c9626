package com.melrotra.dp.xsb.persistence.dto;

/**
 * One "type:id" element of a resource path, e.g. "vm:42". Equal when type and id are equal.
 */
public class Entity {

	private String type;
	private String id;

	public Entity(String type, String id) {
		this.type = type;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public boolean isType(String type) {
		return this.type != null && this.type.equalsIgnoreCase(type);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Entity)) {
			return false;
		}
		Entity e = (Entity) o;
		return java.util.Objects.equals(type, e.type) && java.util.Objects.equals(id, e.id);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(type, id);
	}

	/**
	 * The path element form, "type:id".
	 */
	@Override
	public String toString() {
		return type + ":" + id;
	}
}
