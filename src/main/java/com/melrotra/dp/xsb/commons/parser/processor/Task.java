/*
 * Parses one task block from the tool output, from a "#TASK count type id" header to a "#END TASK
 * n" line. isAtBegin recognises the header and hands it straight to process, where
 * TaskPropertySetter splits it into taskCount, taskType and taskId through three inner setters.
 * The other property processors take #PARAM lines and the FMM16014I return-code line.
 * callChildProcessors handles the remaining lines: it parses nested Run blocks into runs, applies
 * object parameter lines, and skips anything else.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.XSBException;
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

/**
 * Parse a task object inside the tool output
 *
 */
public class Task extends Processor {
	/**
	 * Runs are appended in the order their blocks finish parsing.
	 */
	private List<Run> runs = new ArrayList<Run>();
	
	//#TASK 0 VM_SNAPDIFF 180
	private static final String TASK_REGEX = "^#TASK (\\d+) (\\S+) (\\d+)$";
	private static final String NAME_REGEX = "^#PARAM TASK_NAME=(\\S+)$";
	private static final String BACKUP_TYPE_REGEX = "^#PARAM BACKUP_TYPE=(\\S+)$";
	private static final String VM_BACKUP_MODE_REGEX = "^#PARAM VM_BACKUP_MODE=(\\S+)$";
	private static final String DEVICE_CLASS_REGEX = "^#PARAM DEVICE_CLASS=(\\S+)$";
	/**
	 * The final "." is unescaped, so any one character after the digits is accepted; "#INFO
	 * FMM16014I The return code is 0." gives returnCode 0.
	 */
	private static final String RETURN_CODE_REGEX = "^#INFO FMM16014I The return code is (\\d+).$";
	private static final String INSTALLED_REGEX = "^#PARAM INSTALLED=(\\S+)$";
	/**
	 * PATTERN_BEGIN and PATTERN_TASK compile the same TASK_REGEX.
	 */
	private static final Pattern PATTERN_BEGIN = Pattern.compile(TASK_REGEX);
	/**
	 * Matches one or more digits after END TASK, and does not compare them with the number on the
	 * opening #TASK line.
	 */
	private static final Pattern PATTERN_END = Pattern.compile("^#END TASK (\\d+)$");
	private static final Pattern PATTERN_TASK = Pattern.compile(TASK_REGEX);

	
	private String taskName;
	private String backupType;
	private String vmBackupMode;
	private String deviceClass;

	private Integer taskCount;
	private String taskType;
	private Long taskId;
	private Integer returnCode;
	private String installed;

	@Override
	public List<PropertyProcessor> getPropertyProcessors() {
		List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
		retVal.add(new StringPropertySetter("taskName", Pattern.compile(NAME_REGEX), 1));
		retVal.add(new StringPropertySetter("backupType", Pattern.compile(BACKUP_TYPE_REGEX), 1));
		retVal.add(new StringPropertySetter("vmBackupMode", Pattern.compile(VM_BACKUP_MODE_REGEX), 1));
		retVal.add(new StringPropertySetter("deviceClass", Pattern.compile(DEVICE_CLASS_REGEX), 1));
		retVal.add(new IntegerPropertySetter("returnCode", Pattern.compile(RETURN_CODE_REGEX), 1));
		retVal.add(new StringPropertySetter("installed", Pattern.compile(INSTALLED_REGEX), 1));
		retVal.add(new TaskPropertySetter());
		return retVal;
	}


	@Override
	protected String callChildProcessors(String line, BufferedReader reader) {
		Run run = new Run();
		String retVal;
		Matcher objectMatcher = PATTERN_OBJECT.matcher(line);
		try {
			if (run.isAtBegin(line)) {
				retVal = run.process(reader);
				// Added only after run.process has consumed its whole block, so an exception there
				// leaves runs unchanged.
				runs.add(run);
			} else if (objectMatcher.matches()) {
				processObjectParam(objectMatcher);
				retVal = reader.readLine();
			} else {
				retVal = reader.readLine();
			}
			return retVal;
		} catch (IOException e) {
			// XSBException is thrown here without a throws clause, so it must be unchecked.
			throw new XSBException(e.getMessage(), e);
		}
	}
	
	public class TaskPropertySetter implements PropertyProcessor {

		private TaskCountPropertySetter countSetter;
		private TaskTypePropertySetter typeSetter;
		private TaskIdPropertySetter idSetter;

		public TaskPropertySetter() {
			super();
			this.countSetter = new TaskCountPropertySetter();
			this.typeSetter = new TaskTypePropertySetter();
			this.idSetter = new TaskIdPropertySetter();
		}

		/**
		 * For "#TASK 0 VM_SNAPDIFF 180", each inner setter matches the line again and takes its
		 * own group, giving taskCount 0, taskType "VM_SNAPDIFF" and taskId 180; any other line
		 * returns false and changes nothing.
		 */
		public boolean process(Object instance, String value) {
			Matcher matcher = PATTERN_TASK.matcher(value);
			if (matcher.matches()) {
				countSetter.process(instance, value);
				typeSetter.process(instance, value);
				idSetter.process(instance, value);
				return true;
			} else {
				return false;
			}
		}

	}
	
	public class TaskCountPropertySetter extends PropertySetter implements PropertyProcessor {
		@Override
		protected Object processStringValue(String propertyValue) {
			// Integer.valueOf throws NumberFormatException when the digits exceed
			// Integer.MAX_VALUE.
			return Integer.valueOf(propertyValue);
		}
		@Override
		protected String getPropertyName() {
			return "taskCount";
		}
		@Override
		public boolean process(Object instance, String value) {
			Matcher matcher = PATTERN_TASK.matcher(value);
			if (matcher.matches()) {
			    set(instance, matcher.group(1));
				return true;
			} else {
				return false;
			}
		}
	}
	
	public class TaskTypePropertySetter extends PropertySetter implements PropertyProcessor {
		@Override
		protected Object processStringValue(String propertyValue) {
			return propertyValue;
		}
		@Override
		protected String getPropertyName() {
			return "taskType";
		}
		@Override
		public boolean process(Object instance, String value) {
			Matcher matcher = PATTERN_TASK.matcher(value);
			if (matcher.matches()) {
			    set(instance, matcher.group(2));
				return true;
			} else {
				return false;
			}
		}
	}
	
	public class TaskIdPropertySetter extends PropertySetter implements PropertyProcessor {
		@Override
		protected Object processStringValue(String propertyValue) {
			// Long.valueOf gives taskId the wider range; more than 19 digits still throws
			// NumberFormatException.
			return Long.valueOf(propertyValue);
		}
		@Override
		protected String getPropertyName() {
			return "taskId";
		}
		@Override
		public boolean process(Object instance, String value) {
			Matcher matcher = PATTERN_TASK.matcher(value);
			if (matcher.matches()) {
			    set(instance, matcher.group(3));
				return true;
			} else {
				return false;
			}
		}
	}
	@Override
	public boolean isAtEnd(String line) {
		return PATTERN_END.matcher(line).matches();
	}
	
	@Override
	public boolean isAtBegin(String line) {
		// Not a pure test: when the header matches, it also calls process(line), so the header's
		// values are stored during the begin check itself.
		boolean atBegin = PATTERN_BEGIN.matcher(line).matches();
		if (atBegin) {
		    process(line);
		    return true;
		} else {
		    return false;
		}
	}
	
	public List<Run> getRuns() {
		// Returns the list itself, so callers see and can change the runs held by this task.
		return runs;
	}
	public String getTaskName() {
		return taskName;
	}
	public String getBackupType() {
		return backupType;
	}
	public String getVmBackupMode() {
		return vmBackupMode;
	}
	public String getDeviceClass() {
		return deviceClass;
	}
	public Integer getTaskCount() {
		return taskCount;
	}
	public String getTaskType() {
		return taskType;
	}
	public Long getTaskId() {
		return taskId;
	}
	public Integer getReturnCode() {
		return returnCode;
	}

	public String getInstalled() {
		return installed;
	}

}
