/*
 * Holds the policy sources that resolved to one NetApp node: the node itself plus the Spec
 * entries, each recording a source's id, URI, resource type and include flag. analyzePolicy builds
 * one of these per node and stores them keyed by node id.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;

import java.util.ArrayList;
import java.util.List;

public class PolicySpec {
	
	public static class Spec{
		private String id;
		private String uri;
		private String resourceType;
		private boolean include = true;
		private boolean isPolicyVersionOne = false;
		
		public Spec(String id, String uri, String resourceType, Boolean include){
			this.id=id;
			this.uri=uri;
			this.resourceType=resourceType;
			// A null include leaves include at its default of true and marks the Spec as a
			// version-one policy instead.
			if(include==null) this.isPolicyVersionOne = true;
			else this.include = include;
		}
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getUri() {
			return uri;
		}
		public void setUri(String uri) {
			this.uri = uri;
		}
		public String getResourceType() {
			return resourceType;
		}
		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}
		public boolean isInclude() {
			return include;
		}
		public void setInclude(boolean include) {
			this.include = include;
		}
		
		public boolean isPolicyVersionOne(){
			return this.isPolicyVersionOne;
		}
	}
	
	

	private NetAppProviderNode node;
	/**
	 * Starts empty. addSpec appends entries in call order, and getSpecs returns this same list, so
	 * any change a caller makes to it affects the spec.
	 */
	private List<Spec> nodeSpecs = new ArrayList<PolicySpec.Spec>();

	public PolicySpec(NetAppProviderNode node){
		this.node = node;
	}
	
	public NetAppProviderNode getNode() {
		return node;
	}
	public List<Spec> getSpecs(){
		return nodeSpecs;
	}
	public void addSpec(Spec nodeSpec){
		nodeSpecs.add(nodeSpec);
	}

	
}
