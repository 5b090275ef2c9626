/*
 * Parses one run block of a line-based report, opened by "#RUN <id> <taskId>" and closed by "#END
 * RUN <id> <taskId>". It fills the run's scalar fields from "#LANG", "#PARAM", "#PHASE_COUNT" and
 * "#INFO" lines through the pattern setters listed in getPropertyProcessors. Nested blocks such as
 * backups, sections, child entries, phases and errors are collected into lists.
 * callChildProcessors gets a line together with the shared reader and hands a matching block to a
 * fresh nested processor. That processor reads its lines from the same reader and returns the line
 * to look at next. Section blocks go through processSections, which picks the first specialised
 * Section subclass that accepts the begin line.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.exception.XSBParserException;
import com.melrotra.dp.xsb.commons.parser.property.IntegerPropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.LongPropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.PropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Run extends Processor {
	private String lang;
	private Integer id;
	private Long taskId;
	private String backend;
	private String version;
	private String start;
	private String end;
	private Integer returnCode;
	private Long elapsedTime;
	private String status;

	private String auxiliaryEsxHost;
	private String backupType;
	private String vmBackupMode;
	private String deviceClass;

	private String tsmServerName;
	private String tsmServerPort;

	private Integer phaseCount;

	/**
	 * Each list starts empty and gains one entry per nested block, in the order the blocks appear
	 * in the input.
	 */
	private List<Child> children = new ArrayList<Child>();
	private List<Backup> backups = new ArrayList<Backup>();
	private List<Phase> phases = new ArrayList<Phase>();
	private List<Section> sections = new ArrayList<Section>();
	private List<Error> errors = new ArrayList<Error>();

	private static final String LANG_REGEX = "^#LANG (\\S+)$";
	private static final String ID_REGEX = "^#RUN (\\d+) (\\d+)$"; // 1: id; ( 2: task id )
	private static final String BACKEND_REGEX = "^#PARAM BACKEND=(\\S+)$";
	private static final String VERSION_REGEX = "^#PARAM Version: (.*)$";
	private static final String START_REGEX = "^#INFO FMM0005I Start of program at: (.*)\\.$";
	private static final String STATUS_REGEX = "^#PARAM STATUS=(\\S+)$";

	private static final String AUXILIARY_ESX_HOST = "^#PARAM AUXILIARY_ESX_HOST=(.*)$";
	private static final String BACKUP_TYPE_REGEX = "^#PARAM BACKUP_TYPE=(\\S+)$";
	private static final String VM_BACKUP_MODE_REGEX = "^#PARAM VM_BACKUP_MODE=(\\S+)$";
	/**
	 * For example, "#PARAM DEVICE_CLASS=DEVICE_CLASS:STANDARD" yields "STANDARD" for deviceClass,
	 * because the repeated prefix is part of the pattern.
	 */
	private static final String DEVICE_CLASS_REGEX = "^#PARAM DEVICE_CLASS=DEVICE_CLASS:(\\S+)$";

	private static final String PHASE_COUNT_REGEX = "^#PHASE_COUNT (\\d+)$";

	private static final String ELAPSETIME_REGEX = "^#INFO FMM0021I Elapsed time: (\\d+) sec.$";

	private static final String END_REGEX = "^#INFO FMM0020I End of program at: (.*)\\.$";
	private static final String RETURNCODE_REGEX = "^#INFO FMM0024I Return code is: (\\d+).$";


	private static final String TSM_SERVER_NAME_REGEX = "^#PARAM TSM_SERVER_NAME=(\\S+)";
	private static final String TSM_SERVER_PORT_REGEX = "^#PARAM TSM_SERVER_PORT=(\\S+)";

	/**
	 * Both delimiters carry the run id and task id, for example "#RUN 12 3456" and "#END RUN 12
	 * 3456".
	 */
	private static final Pattern PATTERN_END = Pattern.compile("^#END RUN (\\d+) (\\d+)$");
	private static final Pattern PATTERN_BEGIN = Pattern.compile("^#RUN (\\d+) (\\d+)$");

	@Override
	public List<PropertyProcessor> getPropertyProcessors() {
		List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();

		retVal.add(new StringPropertySetter("lang", Pattern.compile(LANG_REGEX), 1));
		// A single "#RUN" line gives two values of different types, so one matcher cannot fill
		// both; IdPropertySetter splits the work between two setters.
		retVal.add(new IdPropertySetter());// #RUN <id> <task_id>
		retVal.add(new StringPropertySetter("backend", Pattern.compile(BACKEND_REGEX), 1));
		retVal.add(new StringPropertySetter("version", Pattern.compile(VERSION_REGEX), 1));
		retVal.add(new StringPropertySetter("start", Pattern.compile(START_REGEX), 1));
		retVal.add(new StringPropertySetter("status", Pattern.compile(STATUS_REGEX), 1));
		retVal.add(new StringPropertySetter("auxiliaryEsxHost", Pattern.compile(AUXILIARY_ESX_HOST), 1));

		retVal.add(new StringPropertySetter("backupType", Pattern.compile(BACKUP_TYPE_REGEX), 1));
		retVal.add(new StringPropertySetter("vmBackupMode", Pattern.compile(VM_BACKUP_MODE_REGEX), 1));
		retVal.add(new StringPropertySetter("deviceClass", Pattern.compile(DEVICE_CLASS_REGEX), 1));

		retVal.add(new IntegerPropertySetter("phaseCount", Pattern.compile(PHASE_COUNT_REGEX), 1));

		retVal.add(new StringPropertySetter("end", Pattern.compile(END_REGEX), 1));
		retVal.add(new IntegerPropertySetter("returnCode", Pattern.compile(RETURNCODE_REGEX), 1));

		retVal.add(new StringPropertySetter("tsmServerName", Pattern.compile(TSM_SERVER_NAME_REGEX), 1));
		retVal.add(new StringPropertySetter("tsmServerPort", Pattern.compile(TSM_SERVER_PORT_REGEX), 1));

		retVal.add(new LongPropertySetter("elapsedTime", Pattern.compile(ELAPSETIME_REGEX), 1));

		return retVal;
	}

	/**
	 * New instances are built on every call, so each section block that is found gets its own
	 * object to fill and keep. The list order decides which subclass wins when more than one would
	 * accept the same begin line.
	 */
	private List<Section> getSectionProcessors() {
		List<Section> retVal = new ArrayList<Section>();
		retVal.add(new SectionACSD());
		retVal.add(new SectionDeviceClass());
		retVal.add(new SectionGlobal());
		retVal.add(new SectionVMCLI());
		retVal.add(new SectionVMware());
		return retVal;
	}

	@Override
	public boolean isAtEnd(String line) {
		// The end line is also passed to process(line). ID_REGEX is anchored at "#RUN", so an
		// "#END RUN" line does not match it.
		if (PATTERN_END.matcher(line).matches()) {
			process(line);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isAtBegin(String line) {
		// The begin line is not skipped: it carries the run and task ids that IdPropertySetter
		// reads, so it goes through process(line).
		boolean atBegin = PATTERN_BEGIN.matcher(line).matches();
		if (atBegin) {
			process(line);
			return true;
		}
		return false;
	}

	@Override
	protected String callChildProcessors(String line, BufferedReader reader) {

		// Candidates are made fresh for each line; one that does not claim the line is simply
		// dropped. One that claims the line is kept by adding it to its list.
		String retVal;
		Backup backup = new Backup();
		Child child = new Child();
		Phase phase = new Phase();
		Section section = new Section();
		Error error = new Error();

		final Matcher objectMatcher = PATTERN_OBJECT.matcher(line);
		try {
			// The checks run in this order and only the first match is used, so a line that fits
			// several begin patterns goes to the earliest one.
			if (backup.isAtBegin(line)) {
				retVal = backup.process(reader);
				backups.add(backup);
			} else if (section.isAtBegin(line)) {
				retVal = processSections(line, reader);
			} else if (child.isAtBegin(line)) {
				retVal = child.process(reader);
				children.add(child);
			} else if (phase.isAtBegin(line)) {
				retVal = phase.process(reader);
				phases.add(phase);
			} else if (error.isAtBegin(line)) {
				retVal = error.process(reader);
				errors.add(error);
			} else if (objectMatcher.matches()) {
				processObjectParam(objectMatcher);
				retVal = reader.readLine();
			} else {
				// A line that starts no nested block is passed over by reading and returning the
				// next one.
				retVal = reader.readLine();
			}
			return retVal;
		} catch (IOException e) {
			// The IOException is wrapped because this method declares no checked exceptions.
			throw new XSBParserException(e.getMessage(), e);
		}
	}

	/**
	 * Tries each section subclass against the begin line. The first that accepts it reads the
	 * block from the reader, is added to sections, and supplies the line to look at next.
	 */
	private String processSections(String line, BufferedReader reader) throws IOException {
		for (Section section : getSectionProcessors()) {
			if (section.isAtBegin(line)) {
				String retVal = section.process(reader);
				sections.add(section);
				return retVal;
			}
		}
		// No subclass claimed the "#SECTION" line, so only that line is consumed and no section is
		// recorded.
		return reader.readLine();
	}

	/**
	 * Only when the whole line matches ID_REGEX does it run both setters on the same line, and
	 * then it reports true.
	 */
	public class IdPropertySetter implements PropertyProcessor {

		private RunIdPropertySetter idSetter = new RunIdPropertySetter();
		private TaskIdPropertySetter taskIdSetter = new TaskIdPropertySetter();
		private Pattern pattern = Pattern.compile(ID_REGEX);

		@Override
		public boolean process(Object instance, String value) {
			if (pattern.matcher(value).matches()) {
				idSetter.process(instance, value);
				taskIdSetter.process(instance, value);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Sets id from capture group 1; for "#RUN 12 3456" that is the text "12", which
	 * processStringValue turns into Integer 12.
	 */
	public class RunIdPropertySetter extends PropertySetter implements PropertyProcessor {
		private Pattern pattern = Pattern.compile(ID_REGEX);

		@Override
		public boolean process(Object instance, String value) {
			Matcher matcher = pattern.matcher(value);
			if (matcher.matches()) {
				this.set(instance, matcher.group(1));
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected Object processStringValue(String propertyValue) {
			// A digit run beyond the int range makes Integer.valueOf throw NumberFormatException.
			return Integer.valueOf(propertyValue);
		}

		@Override
		protected String getPropertyName() {
			return "id";
		}
	}

	/**
	 * Sets taskId from capture group 2; for "#RUN 12 3456" that is "3456", turned into a Long so
	 * values beyond the int range still fit.
	 */
	public class TaskIdPropertySetter extends PropertySetter implements PropertyProcessor {
		private Pattern pattern = Pattern.compile(ID_REGEX);

		@Override
		public boolean process(Object instance, String value) {
			Matcher matcher = pattern.matcher(value);
			if (matcher.matches()) {
				this.set(instance, matcher.group(2));
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected Object processStringValue(String propertyValue) {
			return Long.valueOf(propertyValue);
		}

		@Override
		protected String getPropertyName() {
			return "taskId";
		}
	}

	public String getLang() {
		return lang;
	}

	public String getBackend() {
		return backend;
	}

	public String getVersion() {
		return version;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public Integer getReturnCode() {
		return returnCode;
	}

	public Long getElapsedTime() {
		return elapsedTime;
	}

	public String getStatus() {
		return status;
	}

	public Integer getId() {
		return id;
	}

	public Long getTaskId() {
		return taskId;
	}

	public List<Backup> getBackups() {
		return backups;
	}

	public String getAuxiliaryEsxHost() {
		return auxiliaryEsxHost;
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

	public List<Child> getChildren() {
		return children;
	}

	public List<Phase> getPhases() {
		return phases;
	}

	public Integer getPhaseCount() {
		return phaseCount;
	}

	public List<Section> getSections() {
		return sections;
	}

	public List<Error> getErrors() {
		return errors;
	}

	/**
	 * Replaces the list, so error blocks found later are appended to the list passed in here.
	 */
	public void setErrors(List<Error> errors) {
		this.errors = errors;
	}

	public String getTsmServerPort() {
		return tsmServerPort;
	}

	public void setTsmServerPort(String tsmServerPort) {
		this.tsmServerPort = tsmServerPort;
	}

	public String getTsmServerName() {
		return tsmServerName;
	}

	public void setTsmServerName(String tsmServerName) {
		this.tsmServerName = tsmServerName;
	}
}
