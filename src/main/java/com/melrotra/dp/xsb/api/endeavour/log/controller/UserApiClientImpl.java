/*
 * Fetches users from the security user service and turns each entry into an AuditUser.
 * getAccessibleUsers puts the caller's session id into the request headers and sends one GET
 * asking for up to 100000 users from index 0. It reads the body as a map and walks its "users"
 * array, building one AuditUser per element from the element's id, name and type fields.
 */
package com.melrotra.dp.xsb.api.endeavour.log.controller;

import com.melrotra.dp.xsb.api.endeavour.log.domain.AuditUser;
import com.melrotra.dp.xsb.commons.utility.JsonHelper;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class UserApiClientImpl implements UserApiClient {

	private static final String USER_ENDPOINT = "http://localhost:8082/api/security/user?pageSize=100000&pageStartIndex=0";

	@Override
	public List<AuditUser> getAccessibleUsers(String sessionId) {
		List<AuditUser> auditUserList = new ArrayList<>();
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId);
		CustomRestTemplate restTemplate = new CustomRestTemplate();
		ResponseEntity<? extends Object> responseEntity = restTemplate.exchange(USER_ENDPOINT, HttpMethod.GET, request,
				Map.class);
		Map<?, ?> responseBody = (Map<?, ?>) responseEntity.getBody();
		// The "users" value is converted to a JSONArray, so an empty array yields an empty list.
		JSONArray userList = (JSONArray) JSONSerializer.toJSON(responseBody.get("users"));
		for (int i = 0; i < userList.size(); i++) {
			JSONObject jsonObj = userList.getJSONObject(i);
			// The id must arrive as a numeric string: "17" becomes 17L, while a non-numeric string
			// throws NumberFormatException and aborts the whole call.
			Long id = Long.parseLong((String) JsonHelper.getJSONObjectValue(jsonObj, "id"));
			String usernaame = (String) JsonHelper.getJSONObjectValue(jsonObj, "name");
			String type = (String) JsonHelper.getJSONObjectValue(jsonObj, "type");
			AuditUser auditUser = new AuditUser(id, usernaame, type);
			auditUserList.add(auditUser);
		}
		return auditUserList;
	}

}
