/*
 * Shares MongoDB persistence among report DTO types, querying the collection named after myDTO.
 * Writes go through create, which reuses an existing record with the same name instead of
 * inserting a duplicate. Filtered reads and deletes share queryBuilder, which turns XSB filter
 * objects into Criteria combined by AND or OR, XSB sorters into a Sort, and page start and size
 * strings into skip and limit.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.XSBFilterType;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBOperatorNotSupportedException;
import com.melrotra.dp.xsb.commons.XSBSorter;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public abstract class ReportBaseDAOImpl<T extends DTOBase> extends DBEntityDAOImpl<T> {
	

 	public List<String> getColumnNames() {
 		return getColumnNames(myDTO.name());
 	}
 	
 	public Long create(T domainObj){
 		 
 		try {
			// If this lookup throws XSBRecordDoesNotExistException, control goes to the insert
			// branch below; otherwise the stored id is copied onto the DTO so update targets the
			// existing document.
			DTOBase result = readByName(domainObj.getName());

			//Report already exists, just update the existing data
			domainObj.setId(result.getId());
			update(domainObj);

			//Just return the ID
			return result.getId();
		}catch (XSBRecordDoesNotExistException e){
			return createWithLongId(domainObj);
		}
	}
 	
 	public void update(T domainObj) { 		
		updateExistingDocument(domainObj);
	}
 	
 	public T read(Long id) { 		
		return readByDocumentId(id,"entityId");
	}
 	
 	public T readByName(String name) { 
		return readByDocumentName(name);
  	}

 	public void delete(Long id) { 		
 	    deleteByDocumentId(id,"entityId");
	}

 	public void deleteByName(String name) { 		
 	 	deleteByDocumentName(name);
	}
 	
	public List<T> listAll() {
 		return listAllDocuments();
	}
	
 	
	public List<T> list(String filterType, XSBFilterWithOp[] filterWithOps, XSBSorter[] sorters, String pageStart,  String pageSize, Class<T> classT) {
		// pageStart and pageSize arrive as strings and are parsed with Integer.parseInt, so a
		// non-numeric value throws NumberFormatException. Null leaves 0, which queryBuilder treats
		// as no skip and no limit; for example, pageStart "20" with pageSize "10" returns the
		// third page of ten.
		int skip = 0;
		
		if (pageStart != null)
			skip = Integer.parseInt(pageStart);
		
		int count = 0;
		
		if (pageSize != null)
			count = Integer.parseInt(pageSize);
		
		Query query = queryBuilder(filterType, filterWithOps, sorters, skip, count);
							
		return executeQuery(query,classT);
	}

	protected Query queryBuilder(String filterType, XSBFilterWithOp[] filterWithOps,  
			XSBSorter[] sorters, int skip, int count){
		
		Criteria criteria = null;
		Query query = new Query();
		// filterWithOps must not be null, and an empty array adds no criteria. When isAllType
		// accepts filterType, every filter must match; any other type needs only one to match.
		if (filterWithOps.length > 0){
			
			if(XSBFilterType.isAllType(filterType)){
				criteria = criteriaAndBuilder(filterWithOps);
			} else {
				criteria = criteriaOrBuilder(filterWithOps);
			}
		}
		
		// A null or empty sorters array leaves the query unsorted, since sortBuilder returns null
		// when it has no elements.
		org.springframework.data.domain.Sort sort = null;
		if (sorters != null) {
			sort = sortBuilder(sorters);
		}

		if (sort != null) {
			query.with(sort);
		}

		if (skip > 0) {
			query.skip(skip);
		}

		if (count > 0) {
			query.limit(count);
		}

		if (criteria != null) {
			query.addCriteria(criteria);
		}		
		
		return query;
		
	}
	 
	
	private org.springframework.data.domain.Sort sortBuilder(XSBSorter[] sorters) {
		org.springframework.data.domain.Sort sort = null;
		
		for (XSBSorter sorter : sorters) {

			org.springframework.data.domain.Sort newSort = 
					org.springframework.data.domain.Sort.by(
							sorter.getDirection().equals("ASC") ?
									org.springframework.data.domain.Sort.Direction.ASC : org.springframework.data.domain.Sort.Direction.DESC,
							sorter.getKey());
			// Earlier sorters take priority: name ASC followed by date DESC sorts by name and
			// breaks ties by date.
			if (sort == null) {
				sort = newSort;
			} else {
				// Sort is immutable, and() returns the combined sort
				sort = sort.and(newSort);
			}
		}

		return sort;
	}

	
	private Criteria buildCriteria(XSBFilterWithOp filterWithOp) { 
		Criteria criteria = Criteria.where(filterWithOp.getProperty());
		XSBFilterOperator filterOperator = XSBFilterOperator.getOperator(filterWithOp.getOp());
		switch (filterOperator) {

		case EQUAL:
			criteria.is(filterWithOp.getValue());
			break;
		case LESS_THAN:
			criteria.lt(filterWithOp.getValue());
			break;
		case LESS_OR_EQUAL:
			criteria.lte(filterWithOp.getValue());
			break;

		case LARGER_THAN:
			criteria.gt(filterWithOp.getValue());
			break;
		case LARGER_OR_EQUAL:
			criteria.gte(filterWithOp.getValue());
			break;
		case NOT_EQUAL:
			criteria.ne(filterWithOp.getValue());
			break;
		// An operator without a case here is rejected with XSBOperatorNotSupportedException
		// carrying the operator's name.
		default:
			throw new XSBOperatorNotSupportedException(filterOperator.name());
		}
		return criteria;
	}
 
	
	private Criteria criteriaOrBuilder(XSBFilterWithOp[] filterWithOps) {
		Criteria criteria = null;
		for (XSBFilterWithOp filterWithOp : filterWithOps) {
			if (criteria == null){
				criteria = buildCriteria(filterWithOp);
			} else {
				// Nests left to right, so filters a, b, c give or(or(a, b), c); a single filter is
				// used as it is.
				criteria = new Criteria().orOperator(criteria, buildCriteria(filterWithOp));
			}			
		}
  		return criteria;
 	}
	 
	
	private Criteria criteriaAndBuilder(XSBFilterWithOp[] filterWithOps ) { 		
		Criteria criteria = null;	
		for (XSBFilterWithOp filterWithOp : filterWithOps) {
			if (criteria == null){
				criteria = buildCriteria(filterWithOp);
			} else {
				// Uses the same nesting as the OR builder: filters a, b, c give and(and(a, b), c).
				criteria = new Criteria().andOperator(criteria, buildCriteria(filterWithOp));
			}			
		}

		return criteria;
 	}
	
 
	protected List<T> executeQuery(Query query, Class<T> classT) {
		
 		try {
			// Any failure is rethrown as XSBDAOException tagged with myDTO, so callers see one
			// exception type.
			return mongoOps.find(query, classT, myDTO.name());
 	    	} catch (Exception e) {
 	    	XSBDAOException daoException = new XSBDAOException(e.toString(), e);
			daoException.setType(myDTO);
			throw daoException;
		}
	}

 
	public void delete(String filterType, XSBFilterWithOp[] filterWithOps) {
		
		// No sort, skip or limit is applied, so every document the criteria match is removed; an
		// empty filter array yields a query with no criteria.
		Query query = queryBuilder(filterType, filterWithOps, null, 0, 0);
		
	    deleteByDocumentQuery(query);
	}

}
