package com.melrotra.dp.xsb.persistence.mongodb;

import com.mongodb.DBObject;

/**
 * Turns a raw DBObject read from Mongo into an entity of type T.
 */
public interface DBObjectMapper<T> {
	public static final String INTERFACE_VERSION_1_0 = "1.0";
	/*
	 * Mapper for mongo db entity
	 */
	public T mapObject(DBObject xObj);
}
