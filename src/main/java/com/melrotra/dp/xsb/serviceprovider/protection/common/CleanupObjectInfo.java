package com.melrotra.dp.xsb.serviceprovider.protection.common;

import java.util.Objects;

/**
 * A snapshot or volume that a cleanup removed or failed to remove, by id and name; two are equal
 * when both match.
 */
public class CleanupObjectInfo {

	private final String id;
	private final String name;

	public CleanupObjectInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name);
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof CleanupObjectInfo)) {
			return false;
		}
		CleanupObjectInfo that = (CleanupObjectInfo) object;
		return Objects.equals(id, that.id) && Objects.equals(name, that.name);
	}
}
