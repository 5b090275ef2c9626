/*
 * Describes the searchable fields of a file catalog entry, each annotated with prompt text and a
 * value type, and, for the three times and the size, a zero minimum and range support.
 * toSchemaString turns an instance into a JSON schema through BaseSchemaResource, then adds the
 * fixed choices for the filetype field before rendering it as text.
 */
package com.melrotra.dp.xsb.api.endeavour.search.domain;

import com.melrotra.dp.xsb.api.endeavour.search.resource.BaseSchemaResource;
import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class NetappFileSchema {
	
	@ECSchemaProperty(promptText="Name", type="string")
	private String name;

	@ECSchemaProperty(promptText="Location", type="string")
	private String location;
	
	@ECSchemaProperty(promptText="Last Modified Time", type="unixdate", minValue = "0", allowRange = true)
	private Long modifyTime;
	
	@ECSchemaProperty(promptText="Creation Time", type="unixdate", minValue = "0", allowRange = true)
	private Long createTime;
	
	@ECSchemaProperty(promptText="Last Accessed Time", type="unixdate", minValue = "0", allowRange = true)
	private Long accessTime;
	
	@ECSchemaProperty(promptText="File Size", type="number", unit = "byte", unitText = "byte", minValue = "0", allowRange = true)
	private Long size;
		
	@ECSchemaProperty(promptText="File or Directory", type="string")
	private String filetype;
	
	@ECSchemaProperty(promptText="Owner", type="string")
	private String owner;	
		
	@ECSchemaProperty(promptText="Hide Duplicates", type="boolean")
	private boolean unique;
	
	/**
	 * The schema built for the instance must hold an object under the key filetype, because the
	 * choices are written into that object in place.
	 */
	public static String toSchemaString(){
		JSONObject jObj = BaseSchemaResource.getJsonSchema(new NetappFileSchema());
		addFileTypeValues(jObj);
		return jObj.toString();
	}
	
	private static void addFileTypeValues(JSONObject jsonSchema){
		JSONObject jsonFileType = jsonSchema.getJSONObject("filetype");
		JSONArray jsonFileTypeArray = new JSONArray();
		// Choices keep this order: All, then Directory, then File, each pairing a display name
		// with its value.
		jsonFileTypeArray.add(createJsonObject("All", "*"));
		jsonFileTypeArray.add(createJsonObject("Directory", "DIR"));
		jsonFileTypeArray.add(createJsonObject("File", "FILE"));
		jsonFileType.put("values", jsonFileTypeArray);
	}
	
	private static JSONObject createJsonObject(String name, String value){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", name);
		jsonObject.put("value", value);
		return jsonObject;
	}

}
