package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AssociationProfilesDiffDTO;

/**
 * DAO layer for Association Profiles Diff.
 * 
 */
public interface AssociationProfilesDiffDAO extends AssociationDiffDAO<AssociationProfilesDiffDTO> {

}
