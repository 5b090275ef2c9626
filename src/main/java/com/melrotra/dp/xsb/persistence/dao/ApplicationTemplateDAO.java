/*
 * Declares generic persistence access for ApplicationTemplateDTO records keyed by Long ids.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ApplicationTemplateDTO;

public interface ApplicationTemplateDAO extends GenericDAO<Long, ApplicationTemplateDTO> {

}
