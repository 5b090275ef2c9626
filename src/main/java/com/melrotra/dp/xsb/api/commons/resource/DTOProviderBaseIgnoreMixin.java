/*
 * Jackson mix-in signatures: on a DTO type it is registered against, the JsonIgnore getters keep
 * internal bookkeeping such as ids, creator, flags and deletion markers out of the JSON, and the
 * primary key is written as "id".
 */
package com.melrotra.dp.xsb.api.commons.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public interface DTOProviderBaseIgnoreMixin {

	@JsonIgnore
	String getObjectType();

	@JsonIgnore
	String getParentPrimaryKey();

	@JsonIgnore
	String getProviderUniqueId();

	/**
	 * The numeric id has to stay hidden because getPrimaryKey is renamed to "id"; showing both
	 * would put two properties under the same JSON name.
	 */
	@JsonIgnore
	Long getId();

	@JsonIgnore
	String getUUID();

	@JsonIgnore
	Long getCreatorId();

	@JsonIgnore
	Date getCreationTime();

	@JsonIgnore
	Long getFlags();

	@JsonIgnore
	boolean isAutoAddedEntity();

	@JsonIgnore
	boolean isLogicalDelete();

	// annotated with "id" instead of default "primaryKey"
	@JsonProperty("id")
	String getPrimaryKey();
}
