/*
 * Reports which kinds of hypervisor resource groups the current session can see.
 * getResourceGroupInfo walks the session's pool entities and skips pools whose id is not a number
 * above 1001. It counts the entity paths that match the host, VM, tag-category and tag patterns
 * into a four-key map. getRgTypesInfo turns each nonzero count into a type name and returns empty
 * when no count is above zero.
 */
package com.melrotra.dp.xsb.service.commons.rg;

import com.melrotra.dp.xsb.persistence.dto.PoolEntityDTO;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelperImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of ResourceGroupChecker
 *
 */
@Component
public class ResourceGroupCheckerImpl implements ResourceGroupChecker{
	
	/**
	 * Source of the session data; its pool entities, keyed by pool id string, are what gets
	 * counted.
	 */
	@Autowired
	private SecurityHelperImpl securityHelperImpl;
	
	/**
	 * Each path must start at the hypervisor root and end in one typed segment, e.g.
	 * root:0/hypervisor.all:0/dc1/cluster/vhost:42, with \S+ allowing any depth between. Because
	 * \w+ cannot hold a slash, the last segment decides the match, so a path matches at most one
	 * of the four patterns.
	 */
	private static Pattern hypHostRgPattern = Pattern
			.compile("^root:0/hypervisor.all:0/\\S+/vhost:\\w+$");
	private static Pattern hypVmRgPattern = Pattern
			.compile("^root:0/hypervisor.all:0/\\S+/vm:\\w+$");
	private static Pattern hypTagCategoryRgPattern = Pattern
			.compile("^root:0/hypervisor.all:0/\\S+/vtagcategory:\\w+$");
	private static Pattern hypTagRgPattern = Pattern
			.compile("^root:0/hypervisor.all:0/\\S+/vtag:\\w+$");
	
	/**
	 * Keys shared by both methods; getResourceGroupInfo always writes all four, so the unboxing in
	 * getRgTypesInfo never meets null.
	 */
	private static final String RESOURCE_GROUP_COUNT_HYPERVISOR_HOST = "hostRGroupCount";
	private static final String RESOURCE_GROUP_COUNT_HYPERVISOR_VM = "vmRGroupCount";
	private static final String RESOURCE_GROUP_COUNT_HYPERVISOR_TAGCATEGORY = "tagCategoryRGroupCount";
	private static final String RESOURCE_GROUP_COUNT_HYPERVISOR_TAG = "tagRGroupCount";

    @Override
    public Optional<Set<String>> getRgTypesInfo(){
        Map<String,Integer> resourcePoolInfo = getResourceGroupInfo();
        Set<String> poolTypes = new HashSet<String>();
        // Example: counts host 2, vm 0, tagcategory 0, tag 1 give {host, tag}; the set is a
        // HashSet, so it has no order.
        if (resourcePoolInfo.get(RESOURCE_GROUP_COUNT_HYPERVISOR_HOST) > 0) {
			poolTypes.add("host");
        }
        if (resourcePoolInfo.get(RESOURCE_GROUP_COUNT_HYPERVISOR_VM) > 0) {
			poolTypes.add("vm");
        }
    	if (resourcePoolInfo.get(RESOURCE_GROUP_COUNT_HYPERVISOR_TAGCATEGORY) > 0) {
			poolTypes.add("tagcategory");
	    }
	    if (resourcePoolInfo.get(RESOURCE_GROUP_COUNT_HYPERVISOR_TAG) > 0) {
	    	poolTypes.add("tag");
	    }
	    if(poolTypes.isEmpty()) {
	    	return Optional.empty();
	    }
	    return Optional.of(poolTypes);
    }

    private Map<String,Integer> getResourceGroupInfo() {
    	Map<String,Integer> returnMap = new HashMap<>();
    	int hypHostRgCount = 0;
    	int hypVmRgCount = 0;
    	int hypTagCategoryRgCount = 0;
    	int hypTagRgCount = 0;
    	
    	Map<String, List<PoolEntityDTO>> resourcePoolMap = securityHelperImpl.getSessionData().getPoolEntities();
    	for(Map.Entry<String,List<PoolEntityDTO>> entry : resourcePoolMap.entrySet()){
    		String poolId = entry.getKey();
    		try {
    			// A non-numeric or out-of-range id throws NumberFormatException, and the catch
    			// below then skips that pool.
    			long lPoolId = Long.parseLong(poolId);
    			// only pools with an id above 1001 are counted
    			if(lPoolId > Long.parseLong("1001")){
    				for(PoolEntityDTO dto: entry.getValue()){
    					String path = dto.getPath();
    					Matcher hypHostRgMatcher = hypHostRgPattern.matcher(path);
    					Matcher hypVmRgMatcher = hypVmRgPattern.matcher(path);
    					Matcher hypTagCategoryRgMatcher = hypTagCategoryRgPattern.matcher(path);
    					Matcher hypTagRgMatcher = hypTagRgPattern.matcher(path);
    					if (hypHostRgMatcher.find()){
    						hypHostRgCount++;
    					}
    					if (hypVmRgMatcher.find()){
    						hypVmRgCount++;
    					}
    					if (hypTagCategoryRgMatcher.find()){
    						hypTagCategoryRgCount++;
    					}
    					if (hypTagRgMatcher.find()){
    						hypTagRgCount++;
    					}
    				}
    			}
    		} catch (NumberFormatException nfe) {
   				continue;
    		}
    	}
    	returnMap.put(RESOURCE_GROUP_COUNT_HYPERVISOR_HOST, hypHostRgCount);
    	returnMap.put(RESOURCE_GROUP_COUNT_HYPERVISOR_VM, hypVmRgCount);
    	returnMap.put(RESOURCE_GROUP_COUNT_HYPERVISOR_TAGCATEGORY, hypTagCategoryRgCount);
        returnMap.put(RESOURCE_GROUP_COUNT_HYPERVISOR_TAG, hypTagRgCount);
    	return returnMap;
    }



}
