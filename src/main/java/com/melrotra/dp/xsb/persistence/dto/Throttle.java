package com.melrotra.dp.xsb.persistence.dto;

import java.util.List;

/**
 * A site's transfer rate limit, applied in the given time windows.
 */
public class Throttle {
	private String rate;
	private List<Schedule> schedules;

	/** A time window from start to end. */
	public static class Schedule {
		private Long start;
		private Long end;

		public Long getStart() {
			return start;
		}

		public void setStart(Long start) {
			this.start = start;
		}

		public Long getEnd() {
			return end;
		}

		public void setEnd(Long end) {
			this.end = end;
		}
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public List<Schedule> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<Schedule> schedules) {
		this.schedules = schedules;
	}
}
