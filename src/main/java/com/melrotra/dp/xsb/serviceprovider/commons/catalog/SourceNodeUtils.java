/*
 * Reads the "source" node list from the job's policy snapshot spec and gives index-based access to
 * it. Callers such as the catalog executor pick one node by job index.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.catalog;

import com.melrotra.dp.xsb.job.TaskContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SourceNodeUtils {
	
	public static int getNumberOfNodes(TaskContext taskContext){
		return getNodes(taskContext).size();
	}
	
	public static String getNodeName(TaskContext taskContext, int index){
		List<Map<String, Object>> nodes = getNodes(taskContext);
		// An index at or past the end yields a placeholder name instead of throwing.
		if(index>=nodes.size()){
			return "_UKNOWN_NODE_NAME_";
		}
		return (String)nodes.get(index).get("name");
	}
	
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getNodes(TaskContext taskContext){
		List<Map<String, Object>> srcNodes = (List<Map<String, Object>>) taskContext.getJobsessionContext().getPolicySnapshot().getSpec().get("source");
		// A missing (null) source entry yields an empty immutable list, so the count is zero.
		if(srcNodes instanceof List){
			return srcNodes;
		}else{
			return Collections.emptyList();
		}
	}
	
	public static Map<String, Object> getNode(TaskContext taskContext, int index){
		List<Map<String, Object>> nodes = getNodes(taskContext);
		// Past the end yields null, which callers must handle.
		if(index>=nodes.size()){
			return null;
		}
		return nodes.get(index);
	}

}
