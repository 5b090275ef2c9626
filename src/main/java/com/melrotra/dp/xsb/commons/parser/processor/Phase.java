/*
 * Parses one phase section of a program log whose lines begin with tags such as #PHASE, #INFO,
 * #CHILD and #PARENT. isAtBegin takes a "#PHASE <name>" line and records the name. process(reader)
 * then matches each following line against the phase's property processors, and any line none of
 * them takes goes to callChildProcessors, which may start a Child, FlashCopy or Error
 * sub-processor. The phase ends at the first line that is not one of those tags, or in the VERIFY
 * phase only at the FMM0020I end-of-program line, and that line is returned to the caller.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.exception.XSBParserException;
import com.melrotra.dp.xsb.commons.parser.property.IntegerPropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.PropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Phase extends Processor {

  private String name;
  private String script;
  private Integer scriptReturnCode;
  private String cimVersion;
  private String flashCopyType;
  private Boolean snapshotSuccess;
  private List<Child> children = new ArrayList<Child>();
  private List<FlashCopy> flashCopies = new ArrayList<FlashCopy>(); 
  private List<Error> errors = new ArrayList<Error>();
    
  private static final String NAME_REGEX = "^#PHASE (\\S+)$";
  private static final String FMM4183I_REGEX = "^#INFO FMM4183I Performing (\\S+) (\\S+) of source volume (\\S+) to target volume (\\S+).$";
  private static final String FMM0357I_REGEX = "^#INFO FMM0357I FlashCopy type is '(\\S+)'.$";
  private static final String FMM4184I_REGEX = "^#INFO FMM4184I CIM Agent version for SVC: '(\\S+)'.$";
  private static final String FMM6959I_REGEX = "^#INFO FMM6959I Script '(.*)' returned with code (\\d+).$";
  private static final String SNAPSHOT_SUCCESSFUL_REGEX = "^#INFO FMM0143I Snapshot successful.$";
  /**
   * Lines matching this keep a non-VERIFY phase open; anything else, including an empty line or a
   * later "#PHASE NEXT", closes it and is handed back unconsumed.
   */
  private static final String NOT_END_REGEX = "^(#CHILD|#PARENT|#INFO) (.*)$";
  private static final String END_REGEX = "^#INFO FMM0020I End of program at: (.*)";
  private static final Pattern PATTERN_FMM4183I = Pattern.compile(FMM4183I_REGEX);
  private static final Pattern PATTERN_BEGIN = Pattern.compile(NAME_REGEX);
  private static final Pattern PATTERN_NOT_END = Pattern.compile(NOT_END_REGEX);
  private static final Pattern PATTERN_END = Pattern.compile(END_REGEX);
  

  
  /**
   * The list is rebuilt on each call. The base loop stops at the first processor that returns
   * true, so each line sets at most one property; "#PHASE VERIFY" sets name to "VERIFY".
   */
  public List<PropertyProcessor> getPropertyProcessors() {
    List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
    retVal.add(new StringPropertySetter("name", Pattern.compile(NAME_REGEX), 1));
    retVal.add(new StringPropertySetter("flashCopyType", Pattern.compile(FMM0357I_REGEX), 1));
    retVal.add(new ScriptPropertyProcessor());
    retVal.add(new StringPropertySetter("cimVersion", Pattern.compile(FMM4184I_REGEX), 1));
    retVal.add(new SnapshotSuccessfulPropertySetter());
    return retVal;
    
  }

  /**
   * Child, FlashCopy and Error are tried in that order, with fresh instances for each line, and
   * only the one whose isAtBegin matched is kept. Each sub-processor returns the line that ended
   * it, which the base loop then examines for this phase. Lines nobody claims are skipped by
   * reading the next one.
   */
  @Override
  protected String callChildProcessors(String line, BufferedReader reader) {
    Child child = new Child();
    FlashCopy flashCopy = new FlashCopy();
    Error error = new Error();
    String retVal;
    if (child.isAtBegin(line)) {
      retVal = child.process(reader);
      children.add(child);
    }
    else if (flashCopy.isAtBegin(line)) {
      retVal = flashCopy.process(reader);
      flashCopies.add(flashCopy);
    }
    else if (error.isAtBegin(line)) {
      retVal = error.process(reader);
      errors.add(error);
    }
    else {
      try { 
        retVal = reader.readLine();
      }
      catch (IOException e) {
        throw new XSBParserException(e.getMessage(), e);
      }     
    }
    return retVal;
  }
  
  /**
   * One FMM6959I line fills two properties: "#INFO FMM6959I Script 'pre run' returned with code
   * 4." gives script "pre run" (group 1 allows spaces) and feeds "4" from group 2 to
   * scriptReturnCode.
   */
  protected class ScriptPropertyProcessor implements PropertyProcessor {
    private Pattern pattern = Pattern.compile(FMM6959I_REGEX);
    private PropertyProcessor scriptProc = new StringPropertySetter("script", pattern, 1);
    private PropertyProcessor returnCodeProc = new IntegerPropertySetter("scriptReturnCode", pattern, 2);
    
    public boolean process(Object instance, String value) {
      Matcher matcher = pattern.matcher(value);
      if (matcher.matches()) {
        scriptProc.process(instance, value);
        returnCodeProc.process(instance, value);
        return true;
      }
      return false;
    }
    
  }
  
  /**
   * snapshotSuccess is set only when the FMM0143I line appears. processStringValue ignores the
   * matched text and yields true, so a phase without that line leaves the field null.
   */
  protected class SnapshotSuccessfulPropertySetter extends PropertySetter implements PropertyProcessor {
    private Pattern pattern = Pattern.compile(SNAPSHOT_SUCCESSFUL_REGEX);

    @Override
    public boolean process(Object instance, String value) {
      Matcher matcher = pattern.matcher(value);
      if (matcher.matches()) {
        set(instance, matcher.group(0));
        return true;
      }
      return false;
    }

    @Override
    protected Object processStringValue(String propertyValue) {
      return new Boolean(true);
    }

    @Override
    protected String getPropertyName() {
      return "snapshotSuccess";
    }
    
  }
 
  /**
   * Covers a single FMM4183I line. isAtBegin parses it, and because isAtEnd is always true,
   * process(reader) reads just the next line and returns it to Phase untouched.
   */
  public class FlashCopy extends Processor {
    
    private String type;
    private String operation;
    private String target;
    private String source;

    public List<PropertyProcessor> getPropertyProcessors() {
      List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
      retVal.add(new FlashCopyPropertyProcessor());
      return retVal;
    }

    public boolean isAtEnd(String line) {
      return true;
    }

    
    public boolean isAtBegin(String line) {
      if (PATTERN_FMM4183I.matcher(line).matches()) {
        process(line);
        return true;
      }
      return false;
      
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getTarget() {
      return target;
    }

    public void setTarget(String target) {
      this.target = target;
    }

    public String getSource() {
      return source;
    }

    public void setSource(String source) {
      this.source = source;
    }

    public String getOperation() {
      return operation;
    }

    public void setOperation(String operation) {
      this.operation = operation;
    }
    
    
  }
  
  /**
   * All four setters read the same match: "#INFO FMM4183I Performing A B of source volume S to
   * target volume T." gives operation A, type B, source S and target T.
   */
  protected class FlashCopyPropertyProcessor implements PropertyProcessor {
    private StringPropertySetter operationSetter = new StringPropertySetter("operation", PATTERN_FMM4183I, 1);
    private StringPropertySetter typeSetter = new StringPropertySetter("type", PATTERN_FMM4183I, 2);
    private StringPropertySetter sourceSetter = new StringPropertySetter("source", PATTERN_FMM4183I, 3);
    private StringPropertySetter targetSetter = new StringPropertySetter("target", PATTERN_FMM4183I, 4);
    public boolean process(Object instance, String value) {

      Matcher matcher = PATTERN_FMM4183I.matcher(value);
      if (matcher.matches()) {
        operationSetter.process(instance, value);
        targetSetter.process(instance, value);
        sourceSetter.process(instance, value);
        typeSetter.process(instance, value);
        return true;
      }
      return false;
   
    }
  }
  
  
  /**
   * Called before the line is tried against the properties, so the ending line is never consumed
   * here. isAtBegin must run first so that name is set.
   */
  public boolean isAtEnd(String line) {
    if (name.equals("VERIFY")) {
      return PATTERN_END.matcher(line).matches();
    }
    return !PATTERN_NOT_END.matcher(line).matches();
  }
  
  public boolean isAtBegin(String line) {
    Matcher matcher = PATTERN_BEGIN.matcher(line);
    if (matcher.matches()) {
      process(line);
      return true;
    }
    return false;
    
  }

  public String getName() {
    return name;
  }

  public String getScript() {
    return script;
  }
  
  public String getCimVersion() {
    return cimVersion;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Boolean getSnapshotSuccess() {
    return snapshotSuccess;
  }
  
  public List<Child> getChildren() {
    return children;
  }
  
  public Integer getScriptReturnCode() {
    return scriptReturnCode;
  }
  public List<FlashCopy> getFlashCopies() {
    return flashCopies;
  }
  
  public String getFlashCopyType() {
    return flashCopyType;
  }

  public List<Error> getErrors() {
    return errors;
  }

  public void setErrors(List<Error> errors) {
    this.errors = errors;
  }
 
}
