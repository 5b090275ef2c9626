/*
 * Checks SCRIPT policy specs by binding the raw map to a definition object and then binding its
 * option map to an option object. A spec passes only when it has an option section that names a
 * main command. Mapping errors are thrown as XSBException rather than returned as false, and no
 * associated resources are reported.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.script;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.association.Vertex;
import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpec;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Policy spec for SCRIPT policies.
 */
@Component("serviceprovider.script")
public class SCRIPTPolicySpec implements PolicySpec {

	
	/**
	 * The version argument is never consulted; the result depends only on the spec's option
	 * section.
	 */
	public boolean validateSpecJSON(Map<String, Object> spec, String version){
		SCRIPTPolicySpecDefinition definition = specJsonToObject(spec);
		
		if (spec == null || definition == null)
			return false;
		else if (definition.getOption() == null)
			return false;
		else {
			SCRIPTPolicySpecDefinitionOption optionSection = specJsonToObjectOption(definition.getOption());
			
			if (optionSection.getMainCommand() == null)
				return false;
		}
			

		return true;
	}
	 private SCRIPTPolicySpecDefinition specJsonToObject(Map<String, Object> spec){
		  ObjectMapper mapper = new ObjectMapper();
		  SCRIPTPolicySpecDefinition definition = null;
	
		  try{
			  // Round-trips the map through a JSON string so that Jackson binds its keys onto the
			  // definition's properties.
			  String specInString = mapper.writeValueAsString(spec);
			  definition = mapper.readValue(specInString, new TypeReference<SCRIPTPolicySpecDefinition>() {
				
				});
		  }
		  catch(Exception e){
				throw new XSBException(e.getLocalizedMessage(), e);
			}
		  
		  return definition;
	 }
	 
	 /**
	  * Uses the same round-trip as specJsonToObject, applied to the nested option map.
	  */
	 private SCRIPTPolicySpecDefinitionOption specJsonToObjectOption(Map<String, Object> specOption){
		  ObjectMapper mapper = new ObjectMapper();
		  SCRIPTPolicySpecDefinitionOption optionSection = null;
	
		  try{
			  String specInString = mapper.writeValueAsString(specOption);
			  optionSection = mapper.readValue(specInString, new TypeReference<SCRIPTPolicySpecDefinitionOption>() {
				});
		  }
		  catch(Exception e){
				throw new XSBException(e.getLocalizedMessage(), e);
			}
		  
		  return optionSection;
	 }
	 
	@Override
	public List<Vertex> getAssociatedResources(Map<String, Object> spec) {
		// An empty list means a SCRIPT policy links to no other vertices.
		return Collections.emptyList();
	}

}
