package com.melrotra.dp.xsb.api.endeavour.policy.controller;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.util.PolicySpecUtility;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyNameAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyRecordDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyStore;
import com.melrotra.dp.xsb.api.endeavour.policy.resource.PolicyDetailResource;
import com.melrotra.dp.xsb.api.endeavour.policy.resource.PolicyDetailResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.policy.resource.PolicyTypeResource;
import com.melrotra.dp.xsb.api.endeavour.policy.resource.PolicyTypeResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.policy.resource.PolicyTypesResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.policy.resource.PolicysResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dto.PolicyType;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.policy.domain.Policy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * This controller provides request route mapping for Policy spec. This controller
 * calls services available in PolicyStore to provide desired output. A
 * PolicyDetailResource is constructed for each Policy and returned to the
 * Dispatcher.
 *
 */
@Controller
public class PolicyController {
	
	@Autowired
	private PolicyTypesResourceAssembler policyTypesResourceAssembler;
	
	@Autowired
	private PolicyTypeResourceAssembler policyTypeResourceAssembler;
	
	@Autowired
	private PolicyStore policyStore;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	private PolicysResourceAssembler policysResourceAssembler;
	
	@Autowired
	private PolicyDetailResourceAssembler policyDetailResourceAssembler;
	
	/**
	 * Value is not referenced in the code shown here.
	 */
	public static final String AGGREGATE = "aggregate";
	
	/**
	 * Filled once at startup and only read afterwards; it stays empty if the policy type file is
	 * missing or cannot be parsed.
	 */
	private List<PolicyType> policyTypes = new ArrayList<PolicyType>();
	
	/**
	 * Initialization method that loads the policy types whose display names
	 * are assigned to policies by service id.
	 */
	@PostConstruct
	public void init() {
		
		getDisplayNameForJobs();
	
	}
	
	/**
	 * Reads the policy type file, relative to the working directory, into policyTypes. A parse or
	 * I/O failure is printed and then ignored, so startup continues with an empty list.
	 */
	private void getDisplayNameForJobs() {
		
		String policyTypesJsonPath = "repository/usr/com.melrotra.dp.xsb.api.endeavour.policy.policytype.json";
		File policyTypesJsonFile = new File(policyTypesJsonPath);
		
		if (policyTypesJsonFile.exists()) {
		
			PolicyType[] policyTypeFromJson = {};
			ObjectMapper mapper = new ObjectMapper();
			try {
				// Types are added only after the whole file parses, so a malformed file adds none
				// of them.
				policyTypeFromJson = mapper.readValue(policyTypesJsonFile, PolicyType[].class);
				for (PolicyType policyType : policyTypeFromJson ) {
					policyTypes.add(policyType);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Method to list Policys, supports query by sorting, filtering and
	 * embedding.
	 * 
	 * @param filters
	 *		  HTTP parameter filter.
	 * @param sort
	 * 		  	  HTTP parameter sort.
	 * @param embed
	 * 		  	  HTTP parameter embed. 
	 * @param logicalDelete
	 * 		  HTTP parameter to include deleted entities in response.
	 * @param requestParams
	 * 		  HTTP parameters..
	 *							
	 * @return Wrapped Json with all values needed to respond to caller.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/")
	public HttpEntity<JsonNode> getPolicys( 
			@RequestParam(value="filter",required = false) String filters,
			@RequestParam(value="sort",required = false) Sorters sort,
			@RequestParam(value="embed",required = false) Embed embed,
			@RequestParam(required=false) boolean logicalDelete,
			@RequestParam(required = false) Map<String,Object> requestParams
	){		
		// Without a filter parameter, null is passed on to XSBFilters.
		XSBFilterWithOp[] filterOps = null;
		if(filters != null) {
			
			filterOps = XSBFilterWithOp.deSerialize(filters);
		}		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		// The plain filter slot is cleared because the filter string is applied only through the
		// parsed xfilters.
		queryOptions.setFilters(null);
		queryOptions.setXfilters(new XSBFilters(filterOps));
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		JsonNode resource = policysResourceAssembler.toResource(policyStore,logicalDelete,queryOptions);

		return new ResponseEntity<>(resource,HttpStatus.OK);
	}
	
	
	
	/**
	 * Method to save a new Policy.
	 *
	 * @param  policy
	 *
	 * @return Wrapped Json with all values needed to respond to caller.<br>
	 * 			
	 * 			1. The Policy Created.<br>
	 * 			2. The Location in Header<br>
	 */
	@RequestMapping(method=RequestMethod.POST, value="/")
	public HttpEntity<PolicyDetailResource> createPolicy(
			@RequestBody @Valid Policy policy
	){
		try {
			// Tenant always comes from the session and replaces any tenant in the request body.
			policy.setTenantId(securityHelper.getSessionData().getTenantId() );
			
			// Display name is taken from the first policy type whose name equals the service id,
			// ignoring case. For example, service id "ABC" matches type name "abc". With no match,
			// the name from the request body is kept.
			String serviceId = policy.getServiceId();
			if (serviceId != null) {
				for (PolicyType policyType : policyTypes) {
					if (serviceId.equalsIgnoreCase(policyType.getName())) {
						policy.setDisplayName(policyType.getDisplayName());
						break;
					}
				}
			}
			
			// Both duplicate-record exceptions are rethrown below as
			// PolicyNameAlreadyExistException, which the exception handler turns into 400.
			Policy policyAdded = policyStore.create(policy);
			
			PolicyDetailResource resource = policyDetailResourceAssembler.toResource(policyAdded);
			// Let's set the HATEOAS link to newly created object on Headers.
			HttpHeaders headers = new HttpHeaders();
			// Location is the controller base path with the new id appended.
			headers.setLocation(WebMvcLinkBuilder.linkTo(PolicyController.class).slash(policyAdded.getId()).toUri());

			return new ResponseEntity<>(resource,headers,HttpStatus.CREATED);
		} catch (XSBRecordAlreadyExistException | XSBDuplicateRecordException e) {
			PolicyNameAlreadyExistException ex = new PolicyNameAlreadyExistException(e.getMessage(), e);
	        throw ex;
		}
	}
	
	/**
	 * Method to get particular Policy with given policyId.
	 *
	 * @param policyId
	 *
	 * @param logicalDelete
	 *							
	 * @return Wrapped Json with all values needed to respond to caller.
	 * 			<br> The policy Data
	 * 
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{policyId}")
	public HttpEntity<PolicyDetailResource> getPolicy(
				@PathVariable String policyId,
				@RequestParam(required=false) boolean logicalDelete
	){
		// Set before the read so the store has the request URL when it reads.
		policyStore.setIncomingURLToController(PolicySpecUtility.getIncomingURLFromController(PolicyController.class));
		Policy policy = policyStore.read(policyId);
		
		// Logically deleted policies are hidden unless the caller passes logicalDelete=true. A
		// null flag counts as not deleted.
		if (!logicalDelete) {
			if ((policy.getLogicalDelete()!=null) && (policy.getLogicalDelete())) {
				// Message is empty. The policy id goes in params, and the exception handler passes
				// params into a 404 error message.
				PolicyRecordDoesNotExistException ex = new PolicyRecordDoesNotExistException("");
	            String[] params= { policyId.toString() };
	            ex.setParams(params);
	            throw ex;
			}
		}
		PolicyDetailResource resource = policyDetailResourceAssembler.toResource(policy);

		return new ResponseEntity<>(resource,HttpStatus.OK);
		
	}

	/**
	 * Method to update Policy with given policyId.
	 * 
	 * @param policy 
	 *							
	 * @param policyId
	 *
	 * @return Wrapped Json with all values needed to respond to caller.
	 * <br> The updated policy data.
	 * 
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{policyId}")
	public HttpEntity<PolicyDetailResource> updatePolicy(
			@RequestBody @Valid Policy policy,
			@PathVariable String policyId){
		// Unlike getPolicy, no flag exposes a logically deleted policy here, so it can never be
		// updated.
		Policy policyExisting=policyStore.read(policyId);
		if ((policyExisting.getLogicalDelete()!=null) && (policyExisting.getLogicalDelete())) {
			PolicyRecordDoesNotExistException ex = new PolicyRecordDoesNotExistException("");
            String[] params= { policyId.toString() };
            ex.setParams(params);
            throw ex;
		}
		String serviceId = policy.getServiceId();
		// Unlike create, the lookup runs only when the body has no display name, so a
		// client-supplied name is kept.
		if ((policy.getDisplayName()==null) && (serviceId != null)) {
			for (PolicyType policyType : policyTypes) {
				if (serviceId.equalsIgnoreCase(policyType.getName())) {
					policy.setDisplayName(policyType.getDisplayName());
					break;
				}
			}
			
		}
		Policy policyUpdated=policyStore.update(policy, policyId);
		PolicyDetailResource resource = policyDetailResourceAssembler.toResource(policyUpdated);
		return new ResponseEntity<>(resource,HttpStatus.OK);
	}
	
	/**
	 * Method to logically delete Policy with given policyId.
	 * 
	 * @param   policyId
	 *
	 */
	@RequestMapping(value="/{policyId}", method=RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public void deletePolicy(@PathVariable String policyId){
		// Only marks the record deleted. purgePolicy removes it.
		policyStore.logicalDelete(policyId);
	}
	
	/**
	 * Method to list PolicyTypes, supports query by sorting, filtering and
	 * embedding.
	 * 
	 * @param filters
	 *		  HTTP parameter filter.
	 * @param sort
	 * 		  	  HTTP parameter sort.
	 * @param embed
	 * 		  	  HTTP parameter embed. 
	 * @param requestParams
	 * 		  HTTP parameters..
	 *							
	 * @return Wrapped Json with all values needed to respond to caller.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/types")
	public HttpEntity<JsonNode> getPolicyTypes( 
			@RequestParam(value="filter",required = false) Filters filters,
			@RequestParam(value="sort",required = false) Sorters sort,
			@RequestParam(value="embed",required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
	){
		// Unlike getPolicys, filters here go in the plain filter slot and no xfilters are set.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		return new ResponseEntity<>(policyTypesResourceAssembler.toResource(queryOptions),HttpStatus.OK);
				
	}
	
	
	/**
	 * Method to get the details of a particular PolicyType
	 * 
	 * @param policyTypeId
	 *							
	 * @return Wrapped Json with all values needed to respond to caller.
	 * 			<br> The policyType Data
	 * 
	 */
	
	@RequestMapping( method=RequestMethod.GET, value="/types/{policyTypeId}")
	public HttpEntity<PolicyTypeResource> getPolicyTypeId(
		@PathVariable String policyTypeId
	) throws JsonParseException, JsonMappingException{

		PolicyTypeResource specificPolicyType;

		try {
			specificPolicyType = policyTypeResourceAssembler.readPolicyType(policyTypeId);
		} catch (IOException e) {
			// Only IOException is wrapped. The declared Jackson exceptions propagate to the caller
			// unchanged.
			throw new XSBException("There has been an I/O Exception ", e);
		}

		return new ResponseEntity<>(policyTypeResourceAssembler.toResource(specificPolicyType),HttpStatus.OK);

	}
	/**
	 * Method to purge Policy with given policyId.
	 * 
	 * @param   policyId
	 *
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{policyId}", params = { "action=purge" })
	@ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public void purgePolicy(
			@PathVariable String policyId){
		// Physical removal, as opposed to the logical delete above.
		policyStore.delete(policyId);
	}
	/**
	 * Method to give a list of available HTTP methods. 
	 *
	 */
	@SuppressWarnings("rawtypes")
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest( )
    {	
        final HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
        return new ResponseEntity(headers, HttpStatus.OK);
    }
	
}
