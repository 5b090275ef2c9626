/*
 * Tags provider objects with job and session details and writes them to an Elasticsearch index in
 * one bulk request. persistProviderObjects stamps each object, builds a newline-delimited body of
 * action header and object pairs, and hands it to persistData. persistData posts the body as JSON
 * to a fixed bulk endpoint. Any failure is caught in persistProviderObjects and printed, and it is
 * not passed back to the caller.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file.elasticsearch;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.RestClientPostException;
import com.melrotra.dp.xsb.restclient.RestClientResourceNotFoundException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import net.sf.json.JSONObject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

public class ElasticSearch
{
    @SuppressWarnings("unchecked")
    public static void persistProviderObjects(JobsessionContext jobContext, String host, DTOProviderBase[] providerObjects)
    {
        // A null or empty array returns before any object is changed or any request is sent.
        if (providerObjects == null || providerObjects.length == 0)
        {
            return;
        }

        for (DTOProviderBase obj : providerObjects)
        {
            // The job id is the policy snapshot id in hex, so an id of 255 becomes "ff".
            obj.setJobId(Long.toHexString(jobContext.getPolicySnapshot().getId()));
            obj.setSessionId(jobContext.getSessionId());
            obj.setType("file");
            // The host field keeps its existing value when no host is passed.
            if (host != null) obj.setHost(host);
            if (obj.getType() == null) obj.setType(obj.getClass().getSimpleName());
            // The UUID is cleared before the object is serialized.
            obj.setUUID(null);
        }

        // For each object the body holds a bulk action header, {"index":{"_index":"netapp","_type":"file"}},
        // on its own line, followed by the serialized object on the next line.
        ObjectMapper mapper = new ObjectMapper();
        StringBuilder sb = new StringBuilder();
        try
        {
            @SuppressWarnings("rawtypes")
            JSONObject index = new JSONObject();
            index.put("_index",  "netapp");
            index.put("_type",  "file");
            JSONObject header = new JSONObject();
            header.put("index",  index);
            @SuppressWarnings("rawtypes")
            JSONObject data = new JSONObject();

            // The header is serialized once and reused in front of every object.
            String action = mapper.writeValueAsString(header);

            for (DTOProviderBase obj : providerObjects)
            {
                sb.append(action).append("\n");
                sb.append(mapper.writeValueAsString(obj)).append("\n");
            }

            // The whole batch goes out in a single POST.
            persistData(sb.toString());
        }
        catch (Exception e)
        {
            // The body built so far is printed along with the exception, and execution returns
            // normally to the caller.
            System.out.println("RVG:Got exception:" + e);
            System.out.println(sb.toString());
        }
    }

    /**
     * The response body is read as a String because data.getClass() is passed as the response
     * type.
     */
    private static void persistData(String data) throws MalformedURLException, URISyntaxException
    {
        LinkedMultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>();
        headers.add("Content-Type", "application/json");
        HttpEntity<String> entity= new HttpEntity<String>(data, headers);

        URI targetURI = new URI(getElasticSearchURL());
        try
        {
            new CustomRestTemplate().postForEntity(targetURI, entity, data.getClass());
        }
        catch (HttpClientErrorException e)
        {
            // A 404 becomes RestClientResourceNotFoundException, and any other client error
            // becomes RestClientPostException carrying the target URI. Both are caught by the
            // caller's catch block.
            if (e.getStatusCode() == HttpStatus.NOT_FOUND)
                throw new RestClientResourceNotFoundException(e.getMessage());
            else
                throw new RestClientPostException(e.getMessage(), e, new String[]{targetURI.toString()});
        }
    }

    private static String getElasticSearchURL()
    {
        return "http://localhost:9200/_bulk";
    }
}
