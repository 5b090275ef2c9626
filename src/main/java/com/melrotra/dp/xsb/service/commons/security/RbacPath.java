package com.melrotra.dp.xsb.service.commons.security;

import com.melrotra.dp.xsb.persistence.dto.Entity;

import java.util.ArrayList;
import java.util.List;

public class RbacPath {
	private final List<Entity> entities = new ArrayList<Entity>();

	/**
	 * Keeps the given root-first order. Each component must be "type:id"; the assert runs only
	 * with assertions enabled.
	 */
	public RbacPath(String path) {
		assert(path != null && ! path.isEmpty());

		// Split by '/' as delimiter
		for (String entityString: path.split("/")) {
			// Split entityString by ':' as delimiter
			String[] comps = entityString.split(":");
			String type = comps[0];
			String id = comps[1];
			entities.add(new Entity(type, id));
		}
	}

	/**
	 * Returns the first non-zero id of that type, or -1 if there is none; a non-numeric id throws
	 * NumberFormatException.
	 */
	public long getSpecificResourceId(String resType) {
		assert (resType != null && ! resType.isEmpty());
		for (Entity entity: entities) {
			String type = entity.getType();
			if (type.equalsIgnoreCase(resType)) {
				long id = Long.valueOf(entity.getId());
				if (id != 0L) {
					return id;
				}
				
			}
		}
		
		// No specific id of this resource type in this RBAC path
		return -1L;
	}
}
