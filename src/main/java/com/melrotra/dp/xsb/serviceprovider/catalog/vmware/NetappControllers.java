/*
 * Jackson binding for a JSON list of storage controllers. Each controller carries a name, a type
 * and a links object whose self link gives the controller's own URL, and unknown JSON fields are
 * ignored at every level.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mapper class for the REST response listing NetApp controllers.
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappControllers 
{
	@JsonProperty
	private List<Controller> netapps;
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Controller
	{
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private String name;
		
		@JsonProperty
		private String type;
		
		/**
		 * Unlike the other fields it has no JsonProperty annotation and is the only one with a
		 * setter.
		 */
		private String address;
		
		/**
		 * Follows links.self.href, the URL that NetappInfoCollector uses to fetch the controller's
		 * node details.
		 */
		public String getHRef()
        {
            return links.self.href;
        }

        public String getName()
        {
            return name;
        }
        
        public String getType()
        {
            return type;
        }
        
        public String getAddress() 
        {
            return address;
        }

        public void setAddress(String address) 
        {
            this.address = address;
        }
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links 
	{
		@JsonProperty
    	protected Link self;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link 
	{
		@JsonProperty
		protected String rel;
		
		@JsonProperty
		protected String href;
	}
	
	public List<Controller> getControllers()
	{
		return netapps;
	}

}
