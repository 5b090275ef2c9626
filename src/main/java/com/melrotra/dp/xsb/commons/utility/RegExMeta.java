/*
 * Holds regex metacharacters as char constants, plus string fragments: ".*" matches any run of
 * characters and "." matches any single character; the class cannot be instantiated.
 */
package com.melrotra.dp.xsb.commons.utility;

/**
 * RegExMeta
 * 
 *  contains list of String representation of RegEx Meta Characters
 * 
 *
 */
public final class RegExMeta {

	static final char CARET='^';
	static final char STAR='*';
	/**
	 * Wrapped around a pattern, these form a negative lookahead anchored at the start: "^(?!" +
	 * "tmp" + ")" gives "^(?!tmp)".
	 */
	static final String EXCLUSIONSTART="^(?!";
	static final String EXCLUSIONEND=")";
	static final String REGEXSTAR=".*";
	static final char QUESTION='?';
	static final String REGEXQUESTION=".";
	static final char RIGHTSQUAREBRACKET='[';
	static final char LEFTSQUAREBRACKET=']';
	static final char DOLLAR='$';
	static final char DOT='.';
	static final char PLUS='+';
	static final char LEFTCURLYBRACKET='{';
	static final char RIGHTCURLYBRACKET='}';
	static final char PIPE='|';
	static final char LEFTPAREN= '(';
	static final char RIGHTPAREN= ')';
	static final char SLASH='\\';
	
	private RegExMeta(){
		
	}

}
