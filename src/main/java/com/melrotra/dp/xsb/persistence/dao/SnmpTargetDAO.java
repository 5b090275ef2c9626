package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.SnmpTargetDTO;

/**
 * Type of SnmpTarget may be of primitive type therefore keeping Key as object.
 * Value as DTO object.
 */
public interface SnmpTargetDAO extends GenericDAO<Object, SnmpTargetDTO>
{
}
