/*
 * Drains a reply queue of Java-serialized maps and turns each file record into a NetappFile on the
 * shared FileScanResult queue, which another thread consumes. process polls until a map with a
 * FAIL or DONE status arrives, an error occurs, or too many polls in a row come back empty. Each
 * of its exits calls setDoneMessage, which marks the result done, records the error and deletes
 * the queue. setMyCtx, setResult and open must all be called before process.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.userid;

import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.amqp.core.Message;

public class AmqpReader extends AmqpBase {

	private static final Logger logger = Logger.getLogger(AmqpReader.class.getName());

	public static final String TYPE2 = "type";
	public static final String ATIME = "atime";
	public static final String MTIME = "mtime";
	public static final String CTIME = "ctime";
	public static final String SIZE = "size";
	private static final String OWNER = "owner";
	private static final String OWNERSID = "ownersid";
	private static final String ACL = "acl";
	public static final String USER_NOT_FOUND = "User_Not_Found";
	public static final String NAME = "name";
	public static final String PARENT = "parent";
	private FileScanResult scanResult;

	/**
	 * Reads messages from the queue until a done or fail status arrives,
	 * an error occurs or no message is received within the time out.
	 */
	public void process() throws IOException {
		Message msg = null;
		// counter counts consecutive empty polls: each empty poll sleeps one second and decrements
		// it, and each message resets it to TIME_OUT, so with 300 the loop gives up after about
		// 300 seconds without a message, not 300 seconds in total.
		int counter = FileScanResult.TIME_OUT;
		do{
			try {
				msg = template.receive(params.getQueue());
				if (msg == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						setDoneMessage(e.getMessage(), null);
						return;
					}
					counter --;
				}else{
					counter = FileScanResult.TIME_OUT;
					
					// A body that is not a HashMap, or that holds a class the filter below
					// rejects, throws here and ends processing through the catch with that
					// exception's message.
					Map result = (HashMap) readMessageBody(msg.getBody());
					String status = (String) result.get("status");
					if (status != null) {
						// FAIL matches in any case but DONE only in upper case; a map with any
						// other status goes on to processMessageFromQ, which ignores it.
						if (status.equalsIgnoreCase("FAIL") || status.equals("DONE")) {
							setDoneMessage((String) result.get("error"), (String) result.get("errorcode"));
							return;
						}
					}
					processMessageFromQ(result);
				}

			} catch (Exception e) {
				e.printStackTrace();
				setDoneMessage(e.getMessage(), null);
				return;
			}
		}while(counter > 0);
		// The code is the FileScanResult timeout constant, which NetappUseridWalk turns into
		// ProxyCommunicationTimeoutException.
		setDoneMessage(" Time out occurred. ", String.valueOf(FileScanResult.TIMEOUTOCCURRED));
		return;
	}


	
	/**
	 * Sets the done message.
	 *
	 * @param message the new done message
	 * @param errorCode the errorcode
	 */
	private void setDoneMessage(String message, String errorCode){
		logger.info("Done receiving message .   : " + message);
		scanResult.setDone(true);
		scanResult.setErrorMsg(message);
		// Without a code the stored error code is left as it was; a non-numeric code makes
		// parseInt throw, and when that happens inside process's try, its catch calls this method
		// again with no code.
		if(errorCode != null){
			scanResult.setErrorCode(Integer.parseInt(errorCode));
		}
		deleteQueue();
	}
	/**
	 * Gets the result.
	 *
	 * @return the result
	 */
	public FileScanResult getResult() {
		return scanResult;
	}

	/**
	 * Sets the result.
	 *
	 * @param scanResult the new result
	 */
	public void setResult(FileScanResult scanResult) {
		this.scanResult = scanResult;
	}

	/**
	 * Process message from q.
	 *
	 * @param result the result
	 */
	private void processMessageFromQ(Map result) {
		if(result != null){
			if(result.get("status") == null){
				NetappFile fileStat = new NetappFile ();
				fileStat.setName((String)result.get(NAME));
				fileStat.setHost(params.getSrchost());
				fileStat.setVolume( params.getSrcvolume());
				fileStat.setpPath((String)result.get(PARENT));
				fileStat.setaTime(getLongValue((String)result.get(ATIME)));
				fileStat.setcTime(getLongValue((String)result.get(CTIME)));
				fileStat.setmTime(getLongValue((String)result.get(MTIME)));
				fileStat.setOwner((String)result.get(OWNER));
				if(result.containsKey(OWNERSID)){
					fileStat.setSid((String)result.get(OWNERSID));
				}
				if(result.containsKey(ACL)){
					fileStat.setAcl((List)result.get(ACL));
				}
				// fExt is the name with a leading slash, e.g. report.txt gives /report.txt.
				fileStat.setfExt("/"+ fileStat.getName());

				fileStat.setfType((String)result.get(TYPE2));
				fileStat.setSize(getLongValue((String)result.get(SIZE)));
				try {
					// put waits while the result queue has no room; if interrupted, this one
					// record is lost and processing continues.
					scanResult.getResultQueue().put(fileStat);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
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
				// Only classes directly in java.lang or java.util pass; a subpackage such as
				// java.util.concurrent has a different package string and is rejected.
				if (!pkg.equals("java.lang") && !pkg.equals("java.util")) {
					throw new InvalidClassException(name, "class not accepted in message body");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy class not accepted in message body");
			}
		};
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Returns 0 for null or for text Long.valueOf cannot parse, e.g. 12a gives 0, so a missing
	 * time or size reads as 0.
	 */
	private long getLongValue(String value){
		long lResult = 0;
		if(value != null){
			try{
				lResult = Long.valueOf(value);
			}catch(Exception e){}
		}
		return lResult;
	}



}
