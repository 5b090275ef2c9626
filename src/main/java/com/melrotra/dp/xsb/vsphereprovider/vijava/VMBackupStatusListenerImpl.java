package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupStatusListener;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class VMBackupStatusListenerImpl implements VMBackupStatusListener {

	/**
	 * Хранит сообщения о ходе выполнения задачи.
	 */
	private final LinkedList<String> statusMessageList = new LinkedList<String>();
	
	public VMBackupStatusListenerImpl() {
		super();
	}
// ----------------------------------------------------------------------------------------------------------------
	
	public synchronized void handleStatusMessage(String statusMessage) {
		// addLast appends at the tail and pop takes from the head, so messages come back
		// in arrival order.
		statusMessageList.addLast(statusMessage);		
	}
	
	@Override
	public synchronized String getNextMessage() {
		try {
			// An empty list yields null instead of an exception, so callers can poll until null.
			return statusMessageList.pop();
		} catch (NoSuchElementException ex) {
			return null;
		}
	}
	
	@Override
	public void close() {
		// do nothing for REST case
	}

	/**
	 * Возвращает тип значения объекта <b>rest</b>.
	 * @return Тип значения.
	 */
	@Override
	public String getType() {
		return "rest";
	}

}
