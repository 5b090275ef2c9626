package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AssociationOptionsDiffDTO;

/**
 * DAO layer for Association Options Diff.
 * 
 */
public interface AssociationOptionsDiffDAO extends AssociationDiffDAO<AssociationOptionsDiffDTO> {

}
