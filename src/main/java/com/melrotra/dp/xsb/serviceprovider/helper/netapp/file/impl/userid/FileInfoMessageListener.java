/*
 * Decodes each incoming message body as a Java-serialized HashMap and looks only at its status
 * entry: FAIL in any case, or DONE in exact case, sets hasMoreData to false, and FAIL also stores
 * the map's error text. Other statuses, maps without a status and undecodable bodies change
 * nothing. Callers read getHasMoreData and getErrorMessage for the outcome.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.userid;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.logging.Logger;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageListener;

/**
 * Message listener for file info messages. Tracks whether more data is
 * expected and keeps the error message of a failed scan.
 */
public class FileInfoMessageListener  implements MessageListener {

	private static final Logger logger = Logger.getLogger(FileInfoMessageListener.class.getName());

	/**
	 * Starts true; onMessage only ever sets it to false.
	 */
	private Boolean hasMoreData = true;
	private  String errorMessage = null;
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	FileInfoMessageListener(){

	}

	public void onMessage(Message message) {
		byte[] bytes = message.getBody();
		// Any exception here, including a body that is not a HashMap or holds a class outside
		// java.lang and java.util, is ignored, so a bad message leaves both fields as they were.
		try {
			HashMap result = (HashMap) readMessageBody(bytes);
			logger.info("result : "+result);
			String status = (String)result.get("status");
			if(status != null){
				if(status.equalsIgnoreCase("FAIL") || status.equals("DONE")){
					logger.info("Done receiving message.  So Existing ");
					setHasMoreData(false);
					if(status.equalsIgnoreCase("FAIL"))
						setErrorMessage((String) result.get("error"));
				}
			}
		} catch (Exception e) {
 
		}

	}

	/**
	 * Reads a message body that holds only java.lang and java.util types.
	 */
	private static Object readMessageBody(byte[] body) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int dims = 0;
				// Same class filter as in AmqpReader: an object array name is reduced to its
				// element class, and only classes directly in java.lang or java.util, or primitive
				// arrays, are resolved.
				while (name.charAt(dims) == '[') {
					dims++;
				}
				if (dims > 0) {
					if (name.charAt(dims) != 'L') {
						return super.resolveClass(desc);
					}
					name = name.substring(dims + 1, name.length() - 1);
				}
				int dot = name.lastIndexOf('.');
				String pkg = dot < 0 ? "" : name.substring(0, dot);
				if (!pkg.equals("java.lang") && !pkg.equals("java.util")) {
					throw new InvalidClassException(name, "class not accepted in message body");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				// A serialized dynamic proxy is refused whatever its interfaces are.
				throw new InvalidClassException("proxy class not accepted in message body");
			}
		};
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public Boolean getHasMoreData() {
		return hasMoreData;
	}

	public void setHasMoreData(Boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

}
