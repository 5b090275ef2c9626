/*
 * Records one log collection run: its current state, completion time and two histories, one of
 * state changes and one of steps reached. The lists start empty and come back live from the
 * getters, so callers append events through them. Nothing here derives state or completedTimestamp
 * from the events, so a caller that appends an event must set those fields too.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One log collection run, keyed by collectionId. Its state follows the latest execution event,
 * and completedTimestamp (epoch millis) is set once it completes.
 */
public class LogCollectionDTO extends DTOBase {

	public enum State {
		RUNNING, COMPLETED, FAILED
	}

	/** A change of the collection's state at a time. */
	public static class ExecutionEventDTO {
		private State state;
		/**
		 * Primitive, so an event whose time was never set reads 0.
		 */
		private long timestamp;

		public State getState() {
			return state;
		}

		public void setState(State state) {
			this.state = state;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
	}

	/** One step of the collection reached at a time. */
	public static class StepEventDTO {
		private String step;
		private long timestamp;

		public String getStep() {
			return step;
		}

		public void setStep(String step) {
			this.step = step;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
	}

	private String collectionId;
	private State state;
	/**
	 * Boxed so null can mean not yet completed, unlike the event timestamps, which default to 0.
	 */
	private Long completedTimestamp;
	private List<ExecutionEventDTO> executionEvents = new ArrayList<ExecutionEventDTO>();
	private List<StepEventDTO> stepEvents = new ArrayList<StepEventDTO>();

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public Long getCompletedTimestamp() {
		return completedTimestamp;
	}

	public void setCompletedTimestamp(Long completedTimestamp) {
		this.completedTimestamp = completedTimestamp;
	}

	public List<ExecutionEventDTO> getExecutionEvents() {
		return executionEvents;
	}

	/**
	 * Replaces the list rather than copying it; passing null makes the getter return null, and
	 * appends through it then fail.
	 */
	public void setExecutionEvents(List<ExecutionEventDTO> executionEvents) {
		this.executionEvents = executionEvents;
	}

	public List<StepEventDTO> getStepEvents() {
		return stepEvents;
	}

	public void setStepEvents(List<StepEventDTO> stepEvents) {
		this.stepEvents = stepEvents;
	}
}
