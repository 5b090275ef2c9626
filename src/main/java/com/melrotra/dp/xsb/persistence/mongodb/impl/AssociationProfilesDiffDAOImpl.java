/*
 * Spring repository that binds the association-diff DAO behaviour of AbstractAssociationDiffDAO to
 * association profiles diff records through DTOType.ASSOCIATION_PROFILES_DIFF.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.AssociationProfilesDiffDAO;
import com.melrotra.dp.xsb.persistence.dto.AssociationProfilesDiffDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import org.springframework.stereotype.Repository;

@Repository
public class AssociationProfilesDiffDAOImpl extends AbstractAssociationDiffDAO<AssociationProfilesDiffDTO> implements AssociationProfilesDiffDAO{

	public AssociationProfilesDiffDAOImpl(){
		super(DTOType.ASSOCIATION_PROFILES_DIFF);
	}
}
