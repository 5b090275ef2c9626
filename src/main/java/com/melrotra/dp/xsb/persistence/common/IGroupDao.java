/*
 * Adds listing a group's member items, typed N, to the generic DAO.
 */
package com.melrotra.dp.xsb.persistence.common;

import java.util.List;

public interface IGroupDao<K, E, N> extends IDao<K, E> {
	public List<N> listItems(K groupNameOrId);
}
