/*
 * Pairs each comparison with an SQL-style label and a short operator code, and looks a constant up
 * by its label, falling back to NOT_SUPPORTED.
 */
package com.melrotra.dp.xsb.commons;

public enum XSBFilterOp
{

    /**
     * EQUAL and NOT_SUPPORTED carry no code, so getOperator returns null for them.
     */
    EQUAL("=", null),
    NOT_EQUAL("<>","ne"),
    LESS_THAN("<","lt"),
    GREATER_THAN(">","gt"),
    LESS_THAN_OR_EQUAL("<=","lte"),
    GREATER_THAN_OR_EQUAL(">=","gte"),
    IN("IN","in"),
    NOT_IN("NOT IN","nin"),
    EXISTS("EXISTS","exists"),
    NOT_EXISTS("NOT EXISTS","exists"),
    NOT_SUPPORTED("NOT SUPPORTED",null);

    private final String name;
    private final String operator;

    private XSBFilterOp( String label, String operator )
    {
        this.name = label;
        this.operator = operator;
    }

    public String getName()
    {
        return this.name;
    }

    public String getOperator()
    {
        return operator;
    }

    /**
     * Matching is on the label, not the code: "<=" gives LESS_THAN_OR_EQUAL, while "lte", null or
     * any unknown text gives NOT_SUPPORTED.
     */
    public static XSBFilterOp getFilterOp( String operator )
    {
        if ( operator != null )
        {
            for ( XSBFilterOp op : XSBFilterOp.values() )
                if ( op.getName().equals( operator ) )
                    return op;
        }

        return NOT_SUPPORTED;
    }

}
