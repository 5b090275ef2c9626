/*
 * Declares an audit log search that returns entries translated into the given locale.
 */
package com.melrotra.dp.xsb.service.log.audit;

import com.melrotra.dp.xsb.commons.search.SearchResults;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;

public interface AuditLogSearcher {
	
	SearchResults<TranslatedAuditLogEntry> search( LogQueryCriteria criteria, String locale );

}
