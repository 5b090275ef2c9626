/*
 * Declares LDAP entry storage over GenericDAO with Object as the first type argument. Entries are
 * fetched by Long id, name or uuid, searched and deleted by LdapSearchCriteria, and summarized
 * through aggregate.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapSearchCriteria;

import java.util.List;

public interface LdapDAO extends GenericDAO<Object, LdapDTO> {

	long getTotalLdapCount();
	
	long delete(LdapSearchCriteria filter);
	
	LdapDTO addLdap(LdapDTO ldap);

	LdapDTO getLdap(Long ldapId);
	
	LdapDTO getLdapByName(String name);
	
	LdapDTO getLdapByUuid(String uuid);
	
	void deleteLdap(Long ldapId);

	LdapDTO updateLdap(Long ldapId, LdapDTO ldap);
	
	List<LdapDTO> searchLdaps(LdapSearchCriteria filter);

	AggregationDTO aggregate(String filter, String countBy, String groupBy, String sortBy, Long skip, Long limit);
	
}
