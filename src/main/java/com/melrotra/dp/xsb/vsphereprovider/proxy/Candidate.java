/*
 * Describes one candidate host by its address, ports, site and state, and carries a WorkInfo load
 * snapshot of running tasks, available memory and cores. WorkInfo's (ip, secure) constructor sends
 * a GET with a JSON Accept header to the ip followed by the workinfo path and reads the whole
 * body. parseResults then fills the three counts from either a JSON object or colon-separated text
 * lines. Counts the response leaves unset are replaced by defaults, and a log line is written when
 * that happens.
 */
package com.melrotra.dp.xsb.vsphereprovider.proxy;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Candidate {
	
	private static final Logger logger = LoggerFactory.getLogger(Candidate.class);
	
	public static String VADPAffinityNetworkType = "VADPAffinity.networkType";

	public static String VADPProximitySiteId = "VADPProximity.siteId";
	public static String VADPInfoVersion = "VADPInfo.version";
	public static String VADPInfoIsLocal = "VADPInfo.isLocal";
	
	public static String VADP_SYSTEM_WORKINFO = "/system/workinfo";
	public static String VADP_SYSTEM_MEMORY = "/system/availablememory";
	public static String VADP_TASK_VMDK = "/task/vmdkcount";
	
	private static String METHOD_GET = "GET";
	private static String KEY_ACCEPT = "Accept";
	private static String VALUE_APP_JSON = "application/json";
	
	/**
	 * A body containing either brace anywhere is parsed as JSON; any other body is parsed as text
	 * lines.
	 */
	private static String PARAM_LEFT = "{";
	private static String PARAM_RIGHT = "}";
	/**
	 * Substrings looked for on each text line, tested in this order, so a line containing both
	 * "Tasks" and "Memory" sets only tasks.
	 */
	private static String VADP_TASKS = "Tasks";
	private static String VADP_MEMORY = "Memory";
	private static String VADP_CORES = "Cores";
	
	private static String VADP_HTTPS = "https://";
	private static String VADP_HTTP = "http://";
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the homePageUrl
	 */
	public String getHomePageUrl() {
		return homePageUrl;
	}
	/**
	 * @param homePageUrl the homePageUrl to set
	 */
	public void setHomePageUrl(String homePageUrl) {
		this.homePageUrl = homePageUrl;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * @return the ipAddr
	 */
	public String getIpAddr() {
		return ipAddr;
	}
	/**
	 * @param ipAddr the ipAddr to set
	 */
	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}
	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}
	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * @return the portEnabled
	 */
	public boolean isPortEnabled() {
		return portEnabled;
	}
	/**
	 * @param portEnabled the portEnabled to set
	 */
	public void setPortEnabled(boolean portEnabled) {
		this.portEnabled = portEnabled;
	}
	/**
	 * @return the securePort
	 */
	public int getSecurePort() {
		return securePort;
	}
	/**
	 * @param securePort the securePort to set
	 */
	public void setSecurePort(int securePort) {
		this.securePort = securePort;
	}
	/**
	 * @return the securePortEnabled
	 */
	public boolean isSecurePortEnabled() {
		return securePortEnabled;
	}
	/**
	 * @param securePortEnabled the securePortEnabled to set
	 */
	public void setSecurePortEnabled(boolean securePortEnabled) {
		this.securePortEnabled = securePortEnabled;
	}
	/**
	 * @return the siteId
	 */
	public String getSiteId() {
		return siteId;
	}
	/**
	 * @param siteId the siteId to set
	 */
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	/**
	 * @return the siteName
	 */
	public String getSiteName() {
		return siteName;
	}
	/**
	 * @param siteName the siteName to set
	 */
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * @return the hostName
	 */
	public String getHostName() {
		return hostName;
	}

	public WorkInfo getWorkerInfo() {
		return this.workerInfo;
	}
	/**
	 * @param hostName the hostName to set
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	String id;
	String ipAddr;
	int port;
	boolean portEnabled;
	int securePort;
	boolean securePortEnabled;
	String state;
	String homePageUrl;
	String hostName;
	String siteId = null;
	String siteName = null;
	String displayName;
	String version;
	public boolean isLocal;
	WorkInfo workerInfo;

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public boolean isLocal() {
		return isLocal;
	}
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setWorkerInfo(WorkInfo info){
		// Only tasks, memory and cores are copied, so the stored object has a null ipAddr and
		// securePortEnabled false; a null info throws NullPointerException.
		this.workerInfo = new WorkInfo(info.getTasks(), info.getAvailableMemory(), info.getCores());
	}
	
	public static class WorkInfo{
		private int tasks = 0;
		private int cores = 0;
		private long availableMemory = 0;
		/**
		 * Chooses HttpsURLConnection or HttpURLConnection in getVadpInfo; only the (ip, secure)
		 * constructor sets it, so instances built any other way use the plain HTTP branch.
		 */
		private boolean securePortEnabled = false;
		 private String ipAddr;
		
		public WorkInfo(){
			
		}	
		
		public WorkInfo(int inputTasks, long inputAvailableMemory, int inputCores){
			this.tasks = inputTasks;
			this.cores = inputCores;
			this.availableMemory = inputAvailableMemory;
		}
		
		/**
		 * Results from this call and generateMemoryVadp go through parseResults into the same
		 * fields, overwriting whatever the fields held before.
		 */
		public void generateTasksVadp(String ip) throws IOException {
			getVadpInfo(ip + Candidate.VADP_TASK_VMDK);
		}

		public void generateMemoryVadp(String ip) throws IOException {
			getVadpInfo(ip + Candidate.VADP_SYSTEM_MEMORY);
		}
		
		public WorkInfo(String ip, boolean securePortEnabled) throws Exception {
			this.setIpAddr(ip);
			this.securePortEnabled = securePortEnabled;
			
			try{
				// Sentinel values let the check below tell which counts the response did not set.
				// If the body only gives "Tasks: 3", the result is tasks 3, cores 4 and memory
				// 10000000, and the settings line is logged.
				this.tasks = Integer.MAX_VALUE;
				this.cores = 0;
				this.availableMemory = 0;
				
				// execute /system/workinfo
				getVadpInfo(ip + Candidate.VADP_SYSTEM_WORKINFO);
				// A response that really reports 0 cores or 0 memory cannot be told apart from a
				// missing value, so it is replaced by the default as well.
				if(this.tasks == Integer.MAX_VALUE || this.cores == 0 || this.availableMemory == 0 ){
					if(this.tasks == Integer.MAX_VALUE)
						this.tasks = 0;
					if(this.cores == 0)
						this.cores = 4;
					if(this.availableMemory == 0)
						this.availableMemory =  10000000L;
					// write message to server log
					logger.info(LogUtil.getMessage(null, LogMessages.VADP_SETTING, this.cores, this.tasks));
				}
			}catch(MalformedURLException me){
				// The message is logged and the same exception is rethrown, so the caller still
				// sees the original type.
				logger.info(me.getMessage());
				throw me;
			}catch(IOException ie){
				logger.info(ie.getMessage());
				throw ie;
			}catch(Exception e){
				throw e;
			}
		}
		
		public void getVadpInfo(String url) throws IOException{
			InputStream is = null;
			URL connUrl = new URL(url);
			Integer respCode = null;
			try{
				// With the secure flag set, the URL must use https; otherwise the cast to
				// HttpsURLConnection throws ClassCastException.
				if(this.securePortEnabled){
					HttpsURLConnection conn = (HttpsURLConnection) connUrl.openConnection();
					conn.setRequestMethod(METHOD_GET);
					conn.setRequestProperty(KEY_ACCEPT, VALUE_APP_JSON);
					// getResponseCode sends the request. The code is kept only for logging, and
					// any exception from connecting or reading propagates unchanged.
					respCode = conn.getResponseCode();
					is = conn.getInputStream();
					if(conn.getResponseCode() == 200){
						is = conn.getInputStream();
					}
				}else{
					// try HttpURLConnection
					HttpURLConnection conn = (HttpURLConnection) connUrl.openConnection();
					conn.setRequestMethod(METHOD_GET);
					conn.setRequestProperty(KEY_ACCEPT, VALUE_APP_JSON);
					respCode = conn.getResponseCode();
					is = conn.getInputStream();
					if(conn.getResponseCode() == 200){
						is = conn.getInputStream();
					}
				}
			}
			catch(Exception e){
				throw e;
			}
				// read from stream to string
				try{
					if (is != null) {
						String result = convertStreamToString(is);
						// An empty body is logged but not parsed, so the fields keep their earlier
						// values, which in the constructor are the sentinels.
						if(result.length() == 0){
							logger.info(LogUtil.getMessage(null, LogMessages.VADP, url, respCode, result));
						}
						else{
							logger.info(LogUtil.getMessage(null, LogMessages.VADP, url, respCode, result));
							parseResults(result);
						}
					} else {
						logger.info(LogUtil.getMessage(null, LogMessages.VADP, url, respCode));
					}
				}
				catch(Exception e){
					throw e;
				}
		}
	
		/**
		 * Either parsing path swallows its own parse errors, so a malformed body leaves some or
		 * all fields unchanged instead of throwing.
		 */
		public void parseResults(String result){
			if(result == null)
				return;
			
			JSONObject response = new JSONObject();
			if(result.contains(Candidate.PARAM_LEFT) || result.contains(Candidate.PARAM_RIGHT)){
				response = JSONObject.fromObject(result);
				if(response != null){
					try{
						// The keys are read in this order and the first failure stops the rest. If
						// AvailableMemory is absent, cores is set while memory and tasks keep
						// their earlier values.
						this.cores = response.getInt("AvailableCores");
						this.availableMemory = response.getLong("AvailableMemory");
						this.tasks = response.getInt("RunningTasks");
					}catch(Exception e){
					}
				}
			}else{
				// convertStreamToString ends every line with a newline, which this split relies
				// on; for example "Running Tasks: 7" sets tasks to 7.
				String[] source = result.split("\\n");
				for (String s : source) {
					try{
						// A line without a colon gives lastIndexOf -1, so the whole line becomes
						// the token and usually fails to parse, leaving the field unchanged.
						String tok = s.substring(s.lastIndexOf(":") + 1);
						if(tok != null){
							if (s.contains(VADP_TASKS)) {
								this.tasks = Integer.parseInt(tok.trim());
							} else if (s.contains(VADP_MEMORY)) {
								this.availableMemory = Long.parseLong(tok.trim());
							} else if (s.contains(VADP_CORES)) {
								this.cores = Integer.parseInt(tok.trim());
							}
						}
					}catch(Exception e){
					}
				}
			}
		}

		// reads the whole stream line by line and always closes it
		private static String convertStreamToString(InputStream is) {
			// The reader uses the platform default charset. A read error prints a stack trace and
			// returns the text read so far.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					// The appended newline also means any non-empty body produces a non-empty
					// result, so the length check in getVadpInfo only catches bodies with no
					// lines.
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}
		
		public int getCores() {
			return this.cores;
		}

		public long getAvailableMemory() {
			return this.availableMemory;
		}

		public int getTasks() {
			return this.tasks;
		}
		
		public void setCores(int c) {
			this.cores = c;
		}

		public void setAvailableMemory(long m) {
			this.availableMemory = m;
		}

		public void setTasks(int t) {
			this.tasks = t;
		}

		/**
		 * @return the ipAddr
		 */
		public String getIpAddr() {
			return ipAddr;
		}
		/**
		 * @param ipAddr the ipAddr to set
		 */
		public void setIpAddr(String ipAddr) {
			this.ipAddr = ipAddr;
		}
	}
}
