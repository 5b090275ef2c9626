/*
 * Declares generic persistence access for AWSDTO records keyed by Long ids.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AWSDTO;

public interface AWSDAO extends GenericDAO<Long, AWSDTO> {

}
