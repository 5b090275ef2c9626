package com.melrotra.dp.xsb.restclient.util;

import com.melrotra.dp.xsb.restclient.service.RestAdminClient;
import com.melrotra.dp.xsb.restclient.service.RestClientFactory;

import java.util.Map;

import net.sf.json.JSONObject;

public class AlertUtility {

	private AlertUtility() {

	}

	/**
	 * Sends SNMP notifications to the registered trap agents based on the oid.
	 * @param oid Trap OID to uniquely identify the notification to send
	 * @param parameters Parameters required by the trap identified by the OID
	 * @return The number of target trap agents the notification was sent to, or null on failure
	 */
	public static Integer sendSnmpNotification(RestClientFactory clientFactory, final String oid, final Map<String, String> parameters) {
		try {
			// Create a rest client to send the snmp notification based on the OID, and the parameters required by the OID
			RestAdminClient client = getClient(clientFactory);

			// POST at "http://localhost:8082/api/endeavour/alert/snmp?action=notify&oid=OID"
			JSONObject o = client.postRemote(parameters, "?action=notify&oid=" + oid, JSONObject.class);

			// A null response or a body without an integer "count" throws here, and the catch
			// below turns that into null.
			return o.getInt("count");
		} catch (Exception e) {
			// Any failure is ignored and reported as null
		}
		return null;
	}


	public static JSONObject getSnmpRoot(RestAdminClient client) {
		// An empty path fetches the base SNMP resource itself, read as a raw string and then
		// parsed as a JSON object.
		String s = client.getRemote("", String.class);
		return JSONObject.fromObject(s);
	}

	public static RestAdminClient getClient(RestClientFactory clientFactory) {
		// Always the local endpoint over plain http, whatever server the caller runs behind.
		return clientFactory.createRestAdminClient("http", "localhost", Constants.PORT, "/api/endeavour/alert/snmp");
	}
}
