package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOBase;

/**
 * DAO layer for Association Diff.
 * 
 */
public interface AssociationDiffDAO<T extends DTOBase> extends GenericDAO<Long, T> {

}
