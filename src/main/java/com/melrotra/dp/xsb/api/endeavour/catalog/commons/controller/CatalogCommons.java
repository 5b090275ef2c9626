package com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller;

import com.melrotra.dp.xsb.api.commons.association.AssociationRequest;
import com.melrotra.dp.xsb.api.commons.web.EcHttpOutputMessage;
import com.melrotra.dp.xsb.api.commons.web.EcJsonMessageConverter;
import com.melrotra.dp.xsb.association.AssociationResponseBuilder;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.web.client.RestTemplate;

public class CatalogCommons {
	/**
	 * Matches 
	 * http://localhost:8089 
	 * https://localhost:8089
	 * file://localhost:8089
	 * ftp://localhost:8089
	 */
	
	private static final String URLPORTTOMATCH="^(https?|ftp|file)://[\\w\\.-]+:[0-9]+";
	/**
	 * Compiled once and shared by both methods; the leading ^ means only a prefix at the very
	 * start of the URL matches.
	 */
	private static Pattern pattern = Pattern.compile(URLPORTTOMATCH);
	private static final String ASSOCIATION_URL = "http://localhost:8082/api/endeavour/association?action=transform";
	
	public static void fillRulesAndURL(AssociationResponseBuilder builder, String parentURL) {
		Matcher matcher = pattern.matcher(parentURL);
		// When nothing matches, i stays 0, so the whole URL is treated as the path and the domain
		// becomes an empty string.
		int i = 0;
		if(matcher.find())
			i = matcher.end();
		String related = parentURL.substring(i);
		int iIndex = related.lastIndexOf("/");
		if (iIndex != -1){
			related += "," + related.substring(0, iIndex);
		}
		
		builder.setRules(related);
		builder.setUrlDomain(parentURL.substring(0, i));
	}
	
	public static String getAssociationResponse(String sessionId, HttpEntity rootResponse, String urlWithPK, EcJsonMessageConverter ecJsonMessageConverter) {

		Matcher matcher = pattern.matcher(urlWithPK);
		int port = 0;
		if(matcher.find())
			port = matcher.end();
		String related = urlWithPK.substring(port);
		int iIndex = related.lastIndexOf("/");
		if (iIndex != -1){
			related += "," + related.substring(0, iIndex);
		}
		String associationURL = HttpUtil.replaceHttpsWithHttp(ASSOCIATION_URL);
		RestTemplate template = new CustomRestTemplate();
		AssociationRequest associationRequest = new AssociationRequest();
        associationRequest.setRules(related);
        associationRequest.setUrlDomain(urlWithPK.substring(0, port));
        // The root response is serialized to JSON text and sent as the request input.
        associationRequest.setInput(getHttpEntityAsJSON(rootResponse, ecJsonMessageConverter));
        HttpEntity<AssociationRequest> request = HttpUtil.getHttpRequestWithHeaders(associationRequest, sessionId);
        // A blocking POST; the reply body is returned as a raw string with no parsing.
        ResponseEntity<String> responseEntity = template.exchange(associationURL, HttpMethod.POST, request, String.class);
        return responseEntity.getBody();		
	}
	
	public static String getHttpEntityAsJSON(HttpEntity rootResponse, EcJsonMessageConverter ecJsonMessageConverter) 
	{
		EcHttpOutputMessage ecHttpOutputMessage = new EcHttpOutputMessage();
		ecHttpOutputMessage.setHttpHeaders(rootResponse.getHeaders());
		try {
			// Write failures are only printed and not rethrown, so the body read below still runs
			// on whatever was written.
			ecJsonMessageConverter.writeTo(rootResponse.getBody(), ecHttpOutputMessage);
		} catch (HttpMessageNotWritableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String jsonRequest = null;
		try {
			jsonRequest = ecHttpOutputMessage.getBody().toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when reading the body fails.
		return jsonRequest;
	}

}
