/*
 * Holds one filter condition as property, operator and value, and converts arrays of them to and
 * from JSON with one shared Jackson ObjectMapper. Deserialized filters get EQUAL when they carry
 * no operator, and static helpers scan an array by property name to read a boolean state, a value
 * or all matches. A separate toString renders an array as JSON-like text without Jackson.
 */
package com.melrotra.dp.xsb.commons;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class XSBFilterWithOp {
    public static final String OPSTR = "op";
    public static final String FILTER_STRING = "filter";
    public static final String FILTER_WITH_OP_FORMAT = "{\"property\":\"%s\",\"op\":\"%s\",\"value\":\"%s\"}";

    private String property;
    private String op;
    private Object value;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getOp() {
        return op;
    }

    /**
     * A null operator is stored as "=", so the getter returns null only when the field was never
     * set through this method.
     */
    public void setOp(String op) {
        if (op == null) {
            this.op = XSBFilterOperator.EQUAL.toString();
        } else {
            this.op = op;
        }
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public XSBFilterWithOp() {
    }

    /**
     * XSBFilterWithOp. A null operator defaults to EQUAL.
     * 
     * @param property
     * @param operator
     * @param value
     */
    public XSBFilterWithOp(String property, String operator, Object value) {
        this.property = property;
        this.setOp(operator);
        this.value = value;
    }

    /**
     * Only the fields are copied; the new object holds the same value reference.
     */
    public XSBFilterWithOp copy() {
        return new XSBFilterWithOp(property, op, value);
    }

    /**
     * Shared by deSerialize and serialize; deSerialize reapplies its two lenient parser features
     * on every call.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    public static XSBFilterWithOp[] deSerialize( String filterString ) throws XSBException {
        XSBFilterWithOp[] filters = null;
        try {

            mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
            mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);

            // Any Jackson or argument error is wrapped in an XSBException with the original as
            // cause.
            filters = mapper.readValue( filterString, XSBFilterWithOp[].class );

        } catch ( Exception e ) {
            throw new XSBException( "Filter deSerailization", e );
        }

        // filters without an operator default to EQUAL
        for ( XSBFilterWithOp filter : filters ) {
            // Jackson leaves op null when the JSON has no "op" key, so this sets it to "="; for
            // example {"property":"a","value":1} ends with op "=".
            if ( filter.getOp() == null )
                filter.setOp( null );
        }

        return filters;
    }

    public static String serialize( XSBFilterWithOp[] filters ) {
        String res;
        // jasonize the result
        StringWriter writer = new StringWriter();
        try {
            mapper.writeValue( writer, filters );
        } catch ( Exception e ) {
            throw new XSBException( "Filter serialization", e );
        }

        res = writer.toString();
        return res;
    }

    public static XSBFilterBooleanType isPropertyTrue( XSBFilterWithOp[] filters, String property ) {
        for ( XSBFilterWithOp filter : filters ) {
            // Only the first filter on the property decides: value true or "true" with op "="
            // gives TRUE, any other value or operator gives FALSE, and no match gives NULL.
            if ( filter.getProperty().equals( property ) )
            	if ( ( XSBFilterBooleanType.isTrue( String.valueOf( filter.getValue() ) ) )
            			&&	(XSBFilterOperator.EQUAL.isEqaul(filter.getOp())) )
           		return XSBFilterBooleanType.TRUE;
            	else
            		return XSBFilterBooleanType.FALSE;
        }

        return XSBFilterBooleanType.NULL;
    }

    public static Object getFilterOpValue( XSBFilterWithOp[] filters, String filterStr ) {
        for ( XSBFilterWithOp filter : filters ) {
            if ( filter.getProperty().equals( filterStr ) ) {
                return filter.getValue();
            }
        }

        // With no match the text "null" is returned, not a null reference.
        return XSBFilterBooleanType.NULL.toString();

    }
    
    /**
     * Although an instance method, it reads only its arguments; matches keep the array's order.
     */
    public List<XSBFilterWithOp> getFilterOpList( XSBFilterWithOp[] filters, String filterStr )
    {
    	List<XSBFilterWithOp> matches =  new ArrayList<XSBFilterWithOp>();
        for ( XSBFilterWithOp filter : filters ) {
            if ( filter.getProperty().equals( filterStr ) ) {
                matches.add(filter);
            }
        }

        return matches;
    }
    

    public static final String toString( XSBFilterWithOp[] filterWithOps ) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int counter = 0;
		for (XSBFilterWithOp filterWithOp : filterWithOps) {
			if (counter > 0) {
				sb.append(",");
			}

			// Every value is printed through %s inside quotes, so a value 5 with property "a" and
			// op "=" appears as {"property":"a","op":"=","value":"5"}.
			sb.append(String.format(FILTER_WITH_OP_FORMAT, filterWithOp.getProperty(),
					filterWithOp.getOp(), filterWithOp.getValue()));
			counter++;
		}
		sb.append("]");
		return sb.toString();
    }
}
