/*
 * Generic data-access contract for entities E keyed by K, adding name-based lookup and deletion.
 */
package com.melrotra.dp.xsb.persistence.common;

import java.util.List;

public interface IDao<K, E> {
	public long create(E entity);

	public void update(E entity);

	public E read(K id);

	public void delete(K id);

	public void deleteByName(String name);

	public E getByName(String name);

	public List<E> listAll();
}
