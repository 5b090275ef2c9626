/*
 * Base for resolvers that load DTOs from a catalog provider and file them into a shared RootTree.
 * Each query builds a JSON filter for one field, either the primary key or the metadata path. The
 * filter depends on the operator: "REGEX" joins the values into one alternation, "=" uses only the
 * first value, and any other operator passes the whole collection. When the regex is too long, the
 * query is retried on halves of the values. Subclasses must insert paths into suffixTree before
 * adding DTOs, because RootTree only adds DTOs to nodes that already exist. getFromNode then reads
 * a node's DTO map.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common.resource;

import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ResourceResolver {

	private static final Logger logger = LoggerFactory.getLogger(ResourceResolver.class);
	

	protected static final String METADATAPATH="metadataPath";
	protected static final String PRIMARYKEY="pk";
	
	/**
	 * Shared by the add and get helpers below. Nodes are keyed by the last "type:id" segment of a
	 * path, not by the full path.
	 */
	protected RootTree suffixTree = new RootTree();
	private Long storageProfileId;

	public ResourceResolver(Long spid) {
		super();
		storageProfileId = spid;
	}
	public Long getStorageProfileId() {
		return storageProfileId;
	}
	

	/**
	 * Wraps each value in parentheses and joins them with "|". For example, ["/a:1", "/b:2"] gives
	 * "(/a:1)|(/b:2)". Values are inserted unescaped, so any regex characters in them keep their
	 * regex meaning. A null or empty collection returns null.
	 */
	protected String buildMetadataPathRegex(Collection<String> metadataPaths) {
		if (metadataPaths != null && !metadataPaths.isEmpty()) {
	        StringBuilder sb = new StringBuilder();
	        sb.append("(");
	        sb.append(StringUtils.join(metadataPaths.iterator(), ")|("));
	        sb.append(")");
	        return sb.toString();
		} else {
			return null;
		}
    }

	
	@SuppressWarnings("unchecked")
	protected <T extends DTOProviderBase> List<T> getDTOObjectsFromPks(Collection<String> metadataPaths,
			Class<T> dtoClass, DTOCatalogProvider catalogprovider, String mongoOP) {
		return getDTOObjectsFromFieldValues(metadataPaths, dtoClass, catalogprovider, mongoOP, PRIMARYKEY, null);
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends DTOProviderBase> List<T> getDTOObjectsFromMetadataPaths(Collection<String> metadataPaths,
			Class<T> dtoClass, DTOCatalogProvider catalogprovider, String mongoOP) {
		return getDTOObjectsFromFieldValues(metadataPaths, dtoClass, catalogprovider, mongoOP, METADATAPATH, null);
	}
	
	protected <T extends DTOProviderBase> List<T> getDTOObjectsFromFieldValues(Collection<String> metadataPaths,
			Class<T> dtoClass, DTOCatalogProvider catalogprovider, String mongoOP, String field) {
		return getDTOObjectsFromFieldValues(metadataPaths, dtoClass, catalogprovider, mongoOP, field, null);
	}
	
	/**
	 * If metadataPaths is empty under "=", iterator().next() throws NoSuchElementException. The
	 * catch block below then logs it and returns an empty list.
	 */
	protected <T extends DTOProviderBase> List<T> getDTOObjectsFromFieldValues(Collection<String> metadataPaths,
			Class<T> dtoClass, DTOCatalogProvider catalogprovider, String mongoOP, String field, String copyType) {
		String combinedPath="";
		try {
			String jsonFilterData =null;
			if ("REGEX".equals(mongoOP)) {
				combinedPath = buildMetadataPathRegex(metadataPaths);
				jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec(field,mongoOP,combinedPath));
				
			} else if ("=".equals(mongoOP)) {
				jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec(field,mongoOP,metadataPaths.iterator().next()));
			} else {
				jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec(field,mongoOP,metadataPaths));
			}
			// Queries with a fresh instance of dtoClass, so the class must be instantiable through
			// newInstance. Any reflection failure lands in the catch block. A null result from the
			// provider becomes an empty list.
			List<T> dtoList = catalogprovider.query(dtoClass.newInstance(),jsonFilterData,null,0,32768, copyType);
			return dtoList != null ? dtoList : Collections.emptyList();
		} catch (Exception e) {
			logger.info("Query failed", e);
    		String message = e.getMessage();
    		// When the combined regex is too long, the paths are halved and each half is queried
    		// recursively, and the results are concatenated. The halves keep shrinking on repeated
    		// failures; when a split leaves a half empty, the failure is treated like any other.
    		// Any other failure is logged and returns an empty list.
    		if (message != null && message.contains("Regular expression is too long")) {
    			logger.info("The query is too long combinedPath.length()="+combinedPath.length()+ ", retry with split metadata paths");
    			Map<Boolean,List<String>> splitMetadataPaths = splitCollection(metadataPaths);
    			// The retry runs only when both halves are non-empty. A single value that still
    			// produces a regex that is too long therefore falls through to the error log and
    			// returns an empty list.
    			if (!splitMetadataPaths.get(true).isEmpty() && !splitMetadataPaths.get(false).isEmpty()) {
    				List<T> dtoList = new LinkedList<T>(); 
    				for(Collection<String> subMetadataPaths:splitMetadataPaths.values()) {
    					dtoList.addAll(getDTOObjectsFromFieldValues(subMetadataPaths, dtoClass, catalogprovider, mongoOP, field, copyType));
    				}
    				return dtoList;
    			}
    		}
			// The error is logged only when dtoClass is known. Every failure that is not split
			// returns a new, mutable, empty list.
			if(dtoClass != null ) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR,null,LogMessages.FAILED_GET_INSTANCE_QUERY_MONGO, new Object[]{dtoClass.getSimpleName(),e});		
			}
			return new ArrayList<T>();
		}
	}

	/**
	 * Partitions by position: elements at index size/2 or later go under true, and the rest go
	 * under false. With 5 items, i is 2, so false gets the first two and true gets the last three.
	 * indexOf finds the first occurrence, so a duplicate lands with its first copy. In ["a", "b",
	 * "a"], i is 1, both "a" go under false, and "b" goes under true.
	 */
	public static <T> Map<Boolean, List<T>> splitCollection(Collection<T> col) {
	    List<T> list = (col instanceof List<?>) ? (List<T>) col : new ArrayList<T>(col);
	    final int i = col.size()/2;
	    return list.stream().collect(Collectors.partitioningBy(s -> list.indexOf(s) >= i));
	}


	/**
	 * A failed insert is logged and swallowed, so the caller continues without that node.
	 */
	protected void addMetadataPathToSuffixTree(String metadataPath,  boolean exclusion ) {
		try {
			suffixTree.insert(metadataPath, exclusion);
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_INSERT_SUFFIXTREE, new Object[]{metadataPath, e});
		}
	}
	/**
	 * Keys by the last segment of metadataPath. If that node was never inserted, nothing is stored
	 * and no error is raised.
	 */
	protected void addToNode(DTOProviderBase dto, String metadataPath) {
		suffixTree.addToNode(dto, metadataPath);
	}
	protected void addToNode(DTOProviderBase dto) {
		suffixTree.addToNode(dto, dto.getMetadataPath());
	}
	/**
	 * Adds the DTO to every inserted node along its own metadata path, so ancestors as well as the
	 * DTO's own node receive it.
	 */
	protected void addToParent(DTOProviderBase dto) {
		suffixTree.addToParent(dto, dto.getMetadataPath());
	}
	

	/**
	 * When no node matches, this returns the root tree's own dtoObjects map, which is empty unless
	 * something filled it.
	 */
	protected Map<String,? extends DTOProviderBase> getFromNode(String pk) {
		return suffixTree.getNode(pk);
	}

	

}
