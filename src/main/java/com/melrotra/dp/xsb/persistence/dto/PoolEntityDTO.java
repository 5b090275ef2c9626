package com.melrotra.dp.xsb.persistence.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Pool entity, defined by its path of type:id elements. Include/exclude is defined here.
 */
public class PoolEntityDTO {

	/** Entity attributes. */
	private Map<String, String> metadata;

	/** True if included, false if explicitly excluded. */
	private boolean include = true;
	
	/** The entity type. */
	private String type;

	/** The entity id. */
	private String id;

	/** Entity path - all type:id elements to the root. */
	private String path = "";
	
	/** True if this is a custom entity. */
	private boolean custom = false;

	/** List of ancestors. */
	private List<Entity> ancestors;

	/**
	 * Initialize a new pool entity.
	 */
	private void initialize() {
		
		// Create the ancestors list.
		assert path != null && ! path.isEmpty();
		// The path is "type:id" elements joined by "/". For example, "root:0/host:7/vm:42" gives
		// ancestors [root:0, host:7] with type "vm" and id "42".
		ancestors = new ArrayList<Entity>();
		
		for (String entityString : path.split("/")) {
			// Each element needs a ":"; otherwise comps[1] throws ArrayIndexOutOfBoundsException.
			// A leading "/" produces an empty first element, which also throws. Parts after a
			// second ":" are ignored.
			String[] comps = entityString.split(":");
			String type = comps[0];
			String id = comps[1];
			ancestors.add(new Entity(type, id));
		}
		
		// The last item is the type and id of the object.
		Entity entity = ancestors.remove(ancestors.size() - 1);
		this.type = entity.getType();
		this.id = entity.getId();
	}

	/**
	 * Construct a new PoolEntity.
	 */
	public PoolEntityDTO(String path, boolean include, Map<String, String> metadata) {
		this.include = include;
		this.path = path;
		this.metadata = metadata;
		// Parses the path right away, so a null path throws here even when assertions are off.
		initialize();
	}

	/**
	 * Construct a new PoolEntity.
	 * 
	 * @param path
	 *            pool entity path
	 */
	public PoolEntityDTO(String path) {
		this(path, true, new HashMap<String, String>());
	}

	/**
	 * Construct a new PoolEntity.
	 */
	public PoolEntityDTO() {
	}
	
	/**
	 * Update path.
	 *
	 * @param path the path
	 */
	public void updatePath(String path) {
		// Unlike setPath, this recomputes type, id and ancestors from the new path.
		this.path = path;
		initialize();
	}

	/**
	 * Get pool entity attributes.
	 *
	 * @return pool attributes
	 */
	public Map<String, String> getMetadata() {
		return metadata;
	}

	/**
	 * Set the entity metadata.
	 * 
	 * @param metadata
	 *            the pool metadata.
	 */
	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}
	
	/**
	 * Checks if is the entity included with "IN" or explicitly "excluded".
	 *
	 * @return true, if included
	 */
	public boolean isInclude() {
		return include;
	}

	/**
	 * Sets the include indicator.
	 *
	 * @param include the new include indicator
	 */
	public void setInclude(boolean include) {
		this.include = include;
	}

	/**
	 * Get entity type.
	 *
	 * @return the entity type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Get the type id (the last entity in the path/ancestors list). 
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get the path of this pool entity.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Set the path.
	 *
	 * @param path the path
	 */
	public void setPath(String path) {
		assert path != null && ! path.isEmpty();
		// Only stores the path. Type, id and ancestors keep their previous values until updatePath
		// is called.
		this.path = path;
	}

	/**
	 * Get ancestors.
	 *
	 * @return ancestors.
	 */
	public List<Entity> getAncestors() {
		// Null for an entity built with the no-argument constructor until updatePath runs.
		return ancestors;
	}
	
	@Override
	public String toString() {
		// Excluded entities get an ":exc" suffix, for example "vm:42:exc". getEntityStr never adds
		// it.
		String data = type + ":" + id;
		if ( ! include) {
			data = data + ":exc";
		}
		return data;
	}

	public String getEntityStr() {
		return type + ":" + id;
	}
	
	public Entity asEntity() {
		return new Entity(type, id);
	}

	/**
	 * Indicates if this entity is a custom entity. 
	 *
	 * @return true, if custom
	 */
	public boolean isCustom() {
		return custom;
	}

	/**
	 * Set if the entity is a custom entity.
	 *
	 * @param custom the new custom indicator
	 */
	public void setCustom(boolean custom) {
		this.custom = custom;
	}
}
