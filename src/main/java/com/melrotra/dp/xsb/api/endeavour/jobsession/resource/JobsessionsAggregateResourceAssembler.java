/*
 * Runs a job-session aggregation query and wraps its output as a REST resource. toResource takes
 * the operation, grouping, sort, limit and skip from the aggregate parameters and the filter from
 * the filter parameters. It serializes the structured values to JSON text with Jackson and hands
 * everything to the job-session DAO. The DAO's results become a JSON value, paired with the total
 * count and one self link under the controller's aggregate path. processParam and the two instance
 * helpers are standalone utilities with no shared state.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;

import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONSerializer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class JobsessionsAggregateResourceAssembler {
	private static final String AGGR_OP="op";
	private static final String AGGR_GROUP="group";
	private static final String AGGR_SORT="sort";
	private static final String AGGR_LIMIT="recordlimit";
	private static final String AGGR_SKIP="skip";
	private static final String JOBSESSION_FILTER="filter";
	private static final String JOBSESSION_AGGREGATE="aggregate";
	/**
     * Jobsession Data Access Object
     */
    @Autowired private JobsessionDAO sessionDAO;
    
	//////////////////////////
	//Utility methods
	//////////////////////////
	public static String processParam(Map<String,Object>params,String paraName){
		if(params==null||paraName==null||!params.containsKey(paraName)) return null;
		return (String)params.get(paraName);
	}
	
	public String serializetoJSONString(Object op){
		ObjectMapper   mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(op);
		} catch (Exception e) {
			// Any Jackson failure is rethrown as XSBException with an empty message and the
			// original exception as cause.
			throw new XSBException("",e);
		}
	}
	
	
	/**
	 * whether a string consists of decimal digits only
	 */
	public boolean isNumber(String str) 
	{ 
		if(str==null) return false;
		for (int i = 0; i < str.length(); i++){
			// Accepts only the ASCII digits '0' (48) through '9' (57), so "25" passes while "-5"
			// or "2.5" fail.
			if (str.charAt(i) > 57||str.charAt(i) < 48){
				return false;
			}
			
		}
		return true;
	}
	
	
	public JobsessionsAggregateResource toResource( 
			Map<String,Object>filterProperties, 
			Map<String,Object>aggregateProperties,
			Locale locale
			) {
		JobsessionsAggregateResource jobsessionsAggregateResource=new JobsessionsAggregateResource();
		
		Object filterProperty=filterProperties.get(JOBSESSION_FILTER);
		
		Object op=aggregateProperties.get(AGGR_OP);
		if(op==null){
			// Without an operation or a grouping no query is run, and the caller gets null instead
			// of a resource.
			return null;
		}
		
		Object group=aggregateProperties.get(AGGR_GROUP);
		if(group==null){
			return null;
		}
		
		Object sort=aggregateProperties.get(AGGR_SORT);
		
		Object recordCount=aggregateProperties.get(AGGR_LIMIT);
		Long lRecordCount=0L;
		// Limit and skip default to 0 when absent or not all digits; for example "25" gives 25,
		// but "-5" stays 0 because '-' fails isNumber.
		if(recordCount!=null&&isNumber(recordCount.toString())){
			lRecordCount=Long.valueOf(recordCount.toString());
		}
		
		Object skipCount=aggregateProperties.get(AGGR_SKIP);
		Long lSkipCount=0L;
		if(skipCount!=null&&isNumber(skipCount.toString())){
			lSkipCount=Long.valueOf(skipCount.toString());
		}
		 
		
		AggregationDTO results=sessionDAO.aggregate(
				filterProperty!=null?filterProperty.toString():null, 
				group!=null?serializetoJSONString(group):null, 
				op!=null?serializetoJSONString(op):null, 
				sort!=null?serializetoJSONString(sort):null, 
				lSkipCount, 
				lRecordCount);
		
		//create self links; results are not paginated
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(JobsessionController.class);
		linkBuilder=linkBuilder.slash(JOBSESSION_AGGREGATE);
		jobsessionsAggregateResource.setLinks(LinkUtility.createResourceLinks(null,linkBuilder,filterProperties));
		jobsessionsAggregateResource.setResult(JSONSerializer.toJSON(results.getResults()));
		jobsessionsAggregateResource.setTotal(results.getTotal());
		return jobsessionsAggregateResource;
	}
}
