/*
 * Group DAO redeclaring listItems unchanged; it adds no operation beyond IGroupDao.
 */
package com.melrotra.dp.xsb.persistence.common.entities;

import com.melrotra.dp.xsb.persistence.common.IGroupDao;

import java.util.List;

public interface INodeGroupDao<K, E, N>
		extends IGroupDao<K, E, N> {
	public List<N> listItems(K key);
}
