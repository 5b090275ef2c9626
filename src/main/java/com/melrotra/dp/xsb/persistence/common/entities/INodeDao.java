/*
 * Specialises the generic DAO without adding any operation of its own.
 */
package com.melrotra.dp.xsb.persistence.common.entities;

import com.melrotra.dp.xsb.persistence.common.IDao;

public interface INodeDao<K, E>
		extends IDao<K, E> {	
}
