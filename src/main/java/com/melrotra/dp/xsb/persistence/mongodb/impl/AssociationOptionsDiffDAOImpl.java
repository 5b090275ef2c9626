/*
 * Spring repository that binds the association-diff DAO behaviour of AbstractAssociationDiffDAO to
 * association options diff records through DTOType.ASSOCIATION_OPTIONS_DIFF.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.AssociationOptionsDiffDAO;
import com.melrotra.dp.xsb.persistence.dto.AssociationOptionsDiffDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import org.springframework.stereotype.Repository;

@Repository
public class AssociationOptionsDiffDAOImpl extends AbstractAssociationDiffDAO<AssociationOptionsDiffDTO> implements AssociationOptionsDiffDAO{

	public AssociationOptionsDiffDAOImpl(){
		super(DTOType.ASSOCIATION_OPTIONS_DIFF);
	}
}
