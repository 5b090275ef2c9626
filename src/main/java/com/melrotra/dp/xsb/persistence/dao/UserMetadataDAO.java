package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.UserMetadataDTO;

import java.util.Map;

/**
 * Interface for Data Access Object for UI User Metadata.
 * Mapping against UserMetadataDTO object, which is associated with the existing {@link UserDTO}, but stored in xsbd.
 *
 */
public interface UserMetadataDAO extends GenericDAO<Object, UserMetadataDTO>
{
	/**
	 * Gets the metadata associated specifically with a user.
	 * @param username
	 * @return
	 */
	public UserMetadataDTO getMetadata(String username);

	/**
	 * Sets the metadata associated specifically with a user.
	 * @param metadata, a map of metadata key-(naive)values pairs
	 * @param username
	 * @return
	 */
	public UserMetadataDTO setMetadata(Map<String, Object> metadata, String username);

	/**
	 * Adds a new metadata (key-value pair set) associated specifically with a user, or modifies an existing metadata set.
	 * @param key
	 * @param value
	 * @param username
	 * @return
	 */
	public UserMetadataDTO updateMetadata(String key, Object value, String username);

	/**
	 * Updates the metadata map with a new one.
	 * @param metadata
	 * @param username
	 * @return
	 */
	public UserMetadataDTO updateMetadata(Map<String, Object> metadata, String username);

	/**
	 * Removes a user's metadata key-values pair.
	 * @param username
	 */
	public void removeMetadata(String username);
}
