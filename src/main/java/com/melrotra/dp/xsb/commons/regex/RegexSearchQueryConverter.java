package com.melrotra.dp.xsb.commons.regex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts a search query string to the corresponding regex pattern based on the following rules:
 * Any escaped character in the search query is prefixed by two backslashes. In regex, two backslashes means one backslash character.
 * The * in the search query gets replaced by .* (any number of any characters) and the ? in the search query gets replaced by . (any single character).
 */
public class RegexSearchQueryConverter {
    
    private final List<String> escapedCharacters;
    
    public RegexSearchQueryConverter(List<String> escapedCharacters) {
        this.escapedCharacters = escapedCharacters;
    }
    
    public RegexSearchQueryConverter(String... escapedCharacters) {
        if (escapedCharacters == null) {
            this.escapedCharacters = new ArrayList<>();
        } else {
            this.escapedCharacters = new ArrayList<>(Arrays.asList(escapedCharacters));
        }
    }
    
    public String convert(String input) {
        
        // return for null and empty strings
        if (input == null || input.isEmpty()) {
            return input;
        }
        
        String convereted = input;
        
        // remove start and end quote
        convereted = convereted.replaceAll("^\"", "");
        convereted = convereted.replaceAll("\"$", "");

        convereted = convereted.replaceAll("^'", "");
        convereted = convereted.replaceAll("'$", "");
        
        // escaping
        for (String escapedCharacter : escapedCharacters) {
            if (escapedCharacter != null) {
                convereted = convereted.replace(escapedCharacter, "\\\\" + escapedCharacter);
            }
        }

        // replace any userinput * with .*
        convereted = convereted.replaceAll("\\*", ".*");
        
        // replace any userinput ? with .
        convereted = convereted.replaceAll("\\?", ".");

        return convereted;
    }
}
