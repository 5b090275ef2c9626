package com.melrotra.dp.xsb.api.endeavour.task.domain;

import com.melrotra.dp.xsb.api.commons.task.TaskStatus;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTaskDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTaskDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TaskStore to provide custom interfaces e.g Create, Read, Update, Delete, listAll to
 * manage TaskDAO and Task.
 *
 */
@Component
public class TaskStore {
	/**
	 * Must be set before any other method is called.
	 */
	private EndeavourTaskDAO taskDAO;

	@Autowired
	public void setTaskDAO(EndeavourTaskDAO dao) {
		taskDAO = dao;
	}

	/**
	 * Create a task
	 * @param task
	 * @return task
	 */
	public Task create(Task task) {
		EndeavourTaskDTO dto = task2dto(task);
		// Set on the server as a decimal string of epoch milliseconds. AsyncWorker parses it to
		// find stale tasks.
		dto.setInitialTime(String.valueOf(new Date().getTime()));

		// Re-read so the returned task carries the id and values as stored.
		Long taskId = taskDAO.create(dto);
		EndeavourTaskDTO dtoAdded = readFromDB(taskId);
		return dto2task(dtoAdded);
	}

	/**
	 * Update a task by task Id
	 * @param task
	 * @param id
	 * @return task
	 */
	public Task update(Task task, String id) {
		// Throws TaskRecordDoesNotExistException before anything changes if the id is unknown.
		EndeavourTaskDTO dto = readFromDB(id);

		if (task.getName() != null) {
			dto.setName(task.getName());
		}

		if (task.getStatus() != null) {
			dto.setStatus(task.getStatus());
		}

		if (task.getType() != null) {
			dto.setType(task.getType());
		}

		if (task.getSource() != null) {
			dto.setSource(task.getSource());
		}

		if (task.getResult() != null) {
			dto.setResult(task.getResult());
		}

		if (task.getCustom() != null) {
			dto.setCustom(task.getCustom());
		}

		if (task.getCustomStatus() != null) {
			dto.setCustomStatus(task.getCustomStatus());
		}

		// once status is SUCCESS/PARTIAL/ERROR and no complete time is set yet, record the task complete time
		String status = dto.getStatus();
		// Written only once. Later status changes keep the first value, so the one-hour purge
		// counts from first completion.
		if (dto.getCompleteTime() == null && (TaskStatus.SUCCESS.name().equals(status)
				|| TaskStatus.PARTIAL.name().equals(status) || TaskStatus.ERROR.name().equals(status))) {
			dto.setCompleteTime(String.valueOf(new Date().getTime()));
		}

		taskDAO.update(dto);

		// Re-read to return the stored state after the update.
		return read(id);
	}

	/**
	 * Read a task by task Id
	 * @param id
	 * @return task
	 */
	public Task read(String id) {
		EndeavourTaskDTO dto = readFromDB(id);
		return dto2task(dto);
	}

	/**
	 * Delete a task by task Id
	 * @param id
	 */
	public void delete(String id) {
		// A non-numeric id throws NumberFormatException.
		taskDAO.delete(Long.parseLong(id));
	}

	/**
	 * List all the tasks
	 * @return tasks
	 */
	@SuppressWarnings("unchecked")
	public List<Task> listAll() {
		List<Task> tasks = new ArrayList<Task>();

		List<EndeavourTaskDTO> dtos = taskDAO.listAll();
		for (EndeavourTaskDTO dto : dtos) {
			Task task = dto2task(dto);
			tasks.add(task);
		}
		return tasks;
	}

	// Read from DB
	private EndeavourTaskDTO readFromDB(String id) {
		return readFromDB(Long.parseLong(id));
	}

	private EndeavourTaskDTO readFromDB(Long id) {
		EndeavourTaskDTO dto = null;
		try {
			dto = taskDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			// Null reason. The id goes into params for the error message built by
			// TaskControllerExceptionHandler.
			TaskRecordDoesNotExistException ex = new TaskRecordDoesNotExistException(null, e);
			String[] params = {id.toString()};
			ex.setParams(params);
			throw ex;
		}
		return dto;
	}

	// dto to task
	private Task dto2task(EndeavourTaskDTO dto) {
		Task task = new Task();

		task.setId(String.valueOf(dto.getId()));
		task.setName(dto.getName());
		task.setStatus(dto.getStatus());
		task.setType(dto.getType());
		task.setSource(dto.getSource());
		task.setResult(dto.getResult());
		task.setCustom(dto.getCustom());
		task.setCustomStatus(dto.getCustomStatus());
		task.setInitialTime(dto.getInitialTime());
		task.setCompleteTime(dto.getCompleteTime());
		return task;
	}

	// task to dto
	private EndeavourTaskDTO task2dto(Task task) {
		EndeavourTaskDTO dto = new EndeavourTaskDTO();

		dto.setName(task.getName());
		dto.setStatus(task.getStatus());
		dto.setType(task.getType());
		dto.setSource(task.getSource());
		dto.setResult(task.getResult());
		dto.setCustom(task.getCustom());
		dto.setCustomStatus(task.getCustomStatus());

		return dto;
	}
}
