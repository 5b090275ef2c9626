/*
 * Holds one filter condition as a property, an operator and a value, and converts arrays of such
 * filters to and from JSON, into a request URI, and into XSBFilterWithOp objects. A null operator
 * passed to setOp becomes FilterOperator.EQUAL's string. The three-argument constructor, copy and
 * deSerialize all route through setOp, so filters made those ways carry an operator. The lookup
 * helpers scan an array by exact, case-sensitive property name in array order.
 */
package com.melrotra.dp.xsb.restclient.filter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class FilterWithOp 
{
	
	public static final String OPSTR 			= "op";
	public static final String FILTER_STRING 	= "filter";
	public static final String FILTER_WITH_OP_FORMAT =  "{\"property\":\"%s\",\"op\":\"%s\",\"value\":\"%s\"}";
	
	private String 	property;
	private String  op;
	private String	value;    
	
	/**
	 * @return the property
	 */
	public String getProperty() 
	{
		return property;
	}
	/**
	 * @param property the property to set
	 */
	public void setProperty(String property) 
	{
		this.property = property;
	}
	/**
	 * @return the operator
	 */
	public String getOp() 
	{
		return op;
	}
	/**
	 * @param op the operator to set
	 */
	public void setOp(String op) 
	{
		// Null maps to the EQUAL operator, so callers that omit an operator get an equality test
		// rather than a null op.
		if( op == null )
		{
			this.op = FilterOperator.EQUAL.toString();
		}
		else 
		{
			this.op = op;
		}
	}
	/**
	 * @return the value
	 */
	public String getValue() 
	{
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) 
	{
		this.value = value;
	}

	public FilterWithOp()
	{	
	}
	
	/**
	 * The operator goes through setOp, so a null operator becomes EQUAL here, while the
	 * no-argument constructor leaves op null until it is set.
	 */
	public FilterWithOp( String property , String operator , String value )
	{	
		this.property 	= property;
		this.setOp(operator);		
		this.value 		= value;		
	}
	
	/**
	 * Passing this.op back through the constructor means a copy of a filter whose op is still null
	 * comes out with EQUAL.
	 */
	public FilterWithOp copy()
	{
		return new FilterWithOp( this.property , this.op , this.value );
	}
	
    /**
     * Shared by deSerialize and toURIString; Jackson's ObjectMapper can be reused across threads
     * once configured.
     */
    private static ObjectMapper mapper = new ObjectMapper();     
    /**
     * Deserialize string into object array
     * @param filterString
     * @return FilterWithOp[]
     */
    public static FilterWithOp[] deSerialize( String filterString ) throws XSBException 
	{
		FilterWithOp[] filters = null;
		try 
		{
			filters =  mapper.readValue( filterString , (FilterWithOp[].class) );
		} 
		catch ( Exception e ) 
		{		
			throw new XSBException( "Filter deSerialization Failure", e);
		}	    
		// A JSON element without an "op" key never triggers setOp, so op stays null; calling
		// setOp(null) here applies the EQUAL default.
		for( FilterWithOp filter : filters )
		{
			if( filter.getOp() == null )
			{
				filter.setOp(null);
			}
		}  
		return filters;
	}
	
	/**
	 * Builds the controller's base URL from its request mapping, appends filterTypeString as a URI
	 * template and fills it with the filters serialized as a JSON array.
	 */
	public static String toURIString( Class<?> className , String filterTypeString , FilterWithOp[] filters ) throws XSBException
	{	
		String  				controllerURL 	= WebMvcLinkBuilder.linkTo( className ).toUri().toString();
		UriComponents 			comp 			= null;
		try 
		{
			// buildAndExpand fills template variables in order, so only the first variable in
			// filterTypeString receives the JSON; with no variable the filters do not appear in
			// the result.
			comp = UriComponentsBuilder
							.fromUriString( controllerURL + filterTypeString )
							.buildAndExpand( mapper.writeValueAsString(filters) );
		} 
		catch (Exception e) 
		{

			throw new XSBException( className.getName() + ":toURIString" , e);
		}		
		return comp.toString(); 
	}
	
	/**
	 * Searches list of filters for a filter based on the property provided. 
	 * 
	 * @param filters
	 * @param property
	 * @return FilterBooleanType  - TRUE if the first matching filter has a true value and an equal 
	 * operator, FALSE if it is found otherwise, NULL if the property was not found in the filters
	 */
	public static FilterBooleanType isPropertyTrue( FilterWithOp[] filters , String  property )
	{
		// Only the first filter with a matching property decides the answer; later filters for the
		// same property are ignored.
		for( FilterWithOp filter : filters )
		{
			if( filter.getProperty().equals(property) )
			{
				if( FilterBooleanType.isTrue(filter.getValue()) && FilterOperator.EQUAL.isEqaul( filter.getOp()) )
					return FilterBooleanType.TRUE;
				else
					return FilterBooleanType.FALSE ;
			}
		}
		return FilterBooleanType.NULL;
	}
	
	/*
	 * return value of property , if no property found return NULL
	 */
	public static String getFilterOpValue( FilterWithOp[] filters , String  filterStr )
	{
		for( FilterWithOp filter : filters )
		{
			if( filter.getProperty().equals(filterStr) )
			{
				return filter.getValue();
			}			
		}
		// The not-found result is the text of FilterBooleanType.NULL, so a filter whose value
		// equals that text looks the same as a missing property.
		return FilterBooleanType.NULL.toString();
	}
	
	/**
	 * Uses no instance state; returns every match in array order, or an empty list when nothing
	 * matches.
	 */
	public List<FilterWithOp> getFilterOpList( FilterWithOp[] filters , String  filterStr )
	{
		List<FilterWithOp> matches = new ArrayList<FilterWithOp>();
		for( FilterWithOp filter : filters )
		{
			if( filter.getProperty().equals(filterStr) )
			{
				matches.add(filter);
			}
		}
		
		return matches;
	}
	
	@Override
	public final String toString() 
	{
		// For example new FilterWithOp("status", "gt", "5") gives
		// {"property":"status","op":"gt","value":"5"}; a null field is written as the text null
		// inside the quotes.
		return String.format( FilterWithOp.FILTER_WITH_OP_FORMAT , this.getProperty(), this.getOp(), this.getValue()  );
	}
	
	/**
	 * The counter only decides whether a comma goes before an element; an empty array yields "[]".
	 */
	public static final String toString(FilterWithOp[] filterWithOps )
	{
		StringBuffer 		sb 						= new StringBuffer();
		int 				counter 				= 0;
		sb.append("[");
		for( FilterWithOp filterWithOp : filterWithOps )
		{
			if( counter > 0 )
				sb.append(",");
			sb.append( filterWithOp.toString()   );
			counter++;
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	
	public static XSBFilterWithOp[] convertToXSBFilterOp(FilterWithOp[] filterWithOps)
	{
		// A null array yields an empty array; otherwise the result has the same length and order,
		// with fields copied one by one.
		if ( filterWithOps == null )
			return new XSBFilterWithOp[0];
		XSBFilterWithOp[] xsbFilterWithOps = new XSBFilterWithOp[filterWithOps.length];		
		for ( int i = 0 ; i < filterWithOps.length ; i++ )
		{
			xsbFilterWithOps[i] = new XSBFilterWithOp( filterWithOps[i].getProperty() , filterWithOps[i].getOp() , filterWithOps[i].getValue() );
		}
		
		return xsbFilterWithOps;
	}
}
