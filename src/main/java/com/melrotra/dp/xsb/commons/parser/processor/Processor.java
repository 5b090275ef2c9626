/*
 * Base for line-driven parsers that read a BufferedReader and fill their own fields. Subclasses
 * supply property processors that match single lines, plus begin and end tests. process(reader)
 * gives each line to the property processors, then to callChildProcessors for nested sections,
 * until a line ends the section.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.parser.exception.XSBParserException;
import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Processor {
    
    private Map<String, String> objectMap = new HashMap<String, String>();
    
    /**
     * The non-greedy key stops at the first colon: "#PARAM OBJECT=a:b:c" stores key "a" with value
     * "b:c".
     */
    protected static final Pattern PATTERN_OBJECT = Pattern.compile("^#PARAM OBJECT=(\\S+?):(.*)$");
    
    public void processObjectParam(Matcher matcher) {
        objectMap.put(matcher.group(1), matcher.group(2));
    }
    
    public abstract List<PropertyProcessor> getPropertyProcessors(); 
    public abstract boolean isAtEnd(String line);
    public abstract boolean isAtBegin(String line);

    
    /**
     * Default for processors without nested sections: skips the unclaimed line and returns the
     * next one.
     */
    protected String callChildProcessors(String line, BufferedReader bufferedReader) {
        try {
            return bufferedReader.readLine();
        }
        catch (IOException e) {
            throw new XSBParserException(e.getMessage(), e);
        }
    }

    public boolean process(String input) {
        List<PropertyProcessor> processors = getPropertyProcessors();
        return process(processors, input);
    }
    
    public String process(BufferedReader reader) {
        List<PropertyProcessor> processors = getPropertyProcessors();
        return process(processors, reader);
    }

    /**
     * The first matching processor wins; returns false when none claims the line.
     */
    public boolean process(List<PropertyProcessor> processors, String input) {
        for (PropertyProcessor processor : processors) {
          if (processor.process(this, input)) {
            return true;
          }
        }
        return false;
      }
   
    /**
     * Returns the line that ended the section, still unprocessed, or null at end of input. A
     * claimed line is followed by a fresh read; otherwise callChildProcessors decides what to
     * consume and which line comes next.
     */
    public String process(List<PropertyProcessor> processors, BufferedReader reader) {
        try {
            String line = reader.readLine();
            
            while (line != null) {
              if (isAtEnd(line)) {
                return line;
              }
              
              if (!process(processors, line)) {
                line = callChildProcessors(line, reader);
              }
              else {
                line = reader.readLine();
              }
              
            }
        }
        catch (IOException e) {
          throw new XSBException(e.getMessage(), e);
        }
        return null;
     
    }

  public Map<String, String> getObjectMap() {
    return objectMap;
  }

  public void putObjectMap(String key, String value) {
    getObjectMap().put(key, value);
  }
}
