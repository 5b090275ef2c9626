/*
 * Models one sort instruction, a property name and an ASC or DESC direction, and offers static
 * helpers over Sorter arrays: JSON parsing through a shared Jackson mapper, JSON text output and
 * lookups by property. isPropertyTrue and getSorterDirection stop at the first matching property,
 * while getSorterList collects all of them.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;
import com.wordnik.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@ApiModel(value = "Sorter", description = "Object describing the property and direction to sort by.")
public class Sorter {

    public static final String ASC = "ASC";
    public static final String DESC = "DESC";
	public static final String SORT = "sort";
	public static final String SORTER_FORMAT = "{\"property\":\"%s\",\"direction\":\"%s\"}";
	
	/**
	 * The no-argument constructor and setters let Jackson build instances when parsing.
	 */
	public Sorter() {}
	
    public Sorter(String property, String direction) {
        this.property = property;
        this.direction = direction;
    }

    private String property;
    private String direction;

    public String getProperty() {
        return property;
    }
    public void setProperty(String property) {
        this.property = property;
    }
    public String getDirection() {
        return direction;
    }
    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Exact, case-sensitive match: a direction of asc or null yields false here and in
     * checkIfDesc.
     */
    public boolean checkIfAsc(){
        return ASC.equals(this.direction);
    }

    public boolean checkIfDesc(){
        return DESC.equals(this.direction);
    }
    
    private static ObjectMapper mapper = new ObjectMapper();

    public Sorter copy(){
        return new Sorter(this.property, this.direction);
    }

    /**
     * Expects a JSON array such as [{"property":"name","direction":"ASC"}]; any parse or mapping
     * failure is rethrown as XSBException with the cause attached.
     */
    public static Sorter[] deSerialize(String sorterString) throws XSBException {
        Sorter[] sorters = null;
        try {
            sorters = mapper.readValue(sorterString, Sorter[].class);
            return sorters;
        } catch (Exception e) {
            throw new XSBException("Sorter deSerailization", e);
        }
    }

    /**
     * Takes the controller's URL from WebMvcLinkBuilder and expands its URI template variables
     * with the sorters serialized as JSON; serialization or expansion failures become an
     * XSBException named after the controller class.
     */
    public static String toURIString(Class<?> className, Sorter[] sorters) throws XSBException {
        String controllerURL = WebMvcLinkBuilder.linkTo(className).toUri().toString();
        UriComponents comp = null;
        try {
            comp = UriComponentsBuilder.fromUriString(controllerURL).buildAndExpand(mapper.writeValueAsString(sorters));
        } catch (Exception e) {
            throw new XSBException(className.getName()+":toURIString", e);
        }
        return comp.toString();
    }

    /**
     * Returns TRUE or FALSE from the first sorter whose property matches, according to
     * SorterBooleanType.isTrue on its direction, and NULL when none matches.
     */
    public static SorterBooleanType isPropertyTrue(Sorter[] sorters, String property){
        for(Sorter sorter: sorters) {
            if(sorter.getProperty().equals(property)){
                if(SorterBooleanType.isTrue(sorter.getDirection())){
                    return SorterBooleanType.TRUE;
                }
                else{
                    return SorterBooleanType.FALSE;
                }
            }
        }
        return SorterBooleanType.NULL;
    }

    public static String getSorterDirection(Sorter[] sorters, String sorterStr){
        for(Sorter sorter: sorters) {
            if(sorter.getProperty().equals(sorterStr)){
            	return sorter.getDirection();
            }
        }
        // With no match the text of SorterBooleanType.NULL is returned instead of a direction.
        return SorterBooleanType.NULL.toString();
    }

    public List<Sorter> getSorterList(Sorter[] sorters, String sorterStr) {
        List<Sorter> matches = new ArrayList<>();

        for(Sorter sorter: sorters) {
            if(sorter.getProperty().equals(sorterStr)){
                matches.add(sorter);
            }
        }

        return matches;
    }
    
    /**
     * Writes each sorter with SORTER_FORMAT, joined by commas, so one sorter name/ASC gives
     * [{"property":"name","direction":"ASC"}] and an empty array gives [].
     */
    public static final String toString(Sorter[] sorters){
    	StringBuffer sb = new StringBuffer();
    	int counter = 0;
    	sb.append("[");
    	for(Sorter sorter : sorters){
    		if(counter > 0){
    			sb.append(",");
    		}
    		sb.append(String.format(SORTER_FORMAT, sorter.getProperty(), sorter.getDirection()));
    		counter++;
    	}
    	sb.append("]");
    	return sb.toString();
    }
}
