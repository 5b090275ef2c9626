package com.melrotra.dp.xsb.persistence.dao;

import java.util.List;

/**
 * N is the item type and is separate from the entity type E. listItems takes the group's key.
 */
public interface GenericGroupDAO<K, E, N> extends GenericDAO<K, E> {

	/**
	 * List the items of the group with the given key.
	 *
	 */
	public List<N> listItems(final K k);

}
