package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Parses a batch response: each entry of "Results" is mapped to the class at the same index.
 */

@JsonIgnoreProperties(ignoreUnknown=true)
public class BatchModel {

	/**
	 * Assigned before parsing begins, so it is never null after construction. After an error it
	 * holds only the entries mapped before the failure.
	 */
	private List<Object> object;
	
	/**
	 * JSON and IO errors are swallowed. tempArray needs at least as many classes as there are
	 * results, or an ArrayIndexOutOfBoundsException escapes.
	 */
	public BatchModel(String json, Class[] tempArray) {
		try {
			build(json, tempArray);
		} catch (JSONException e) {			
		} catch (IOException e) {					
		}
	}
	
	private void build(String json, Class[] tempArray)throws JSONException,IOException{
		object = new ArrayList<Object>();
		JSONObject body = new JSONObject(json);
	    JSONArray results = body.getJSONArray("Results");
	    for(int i = 0; i <  results.length(); i++) {
	    	JSONObject jobj = results.getJSONObject(i);
	    	ObjectMapper mapper = new ObjectMapper();
	    	// Each entry's own nested "Results" member is the one mapped.
	    	Object o = mapper.readValue(jobj.get("Results").toString(), tempArray[i]);
	    	object.add(o);
	    }
	}
	
	
	/*
	 * Objects arranged in same order of the order they are found in json
	 */
	public List<Object> getObjects() {
		return object;
	}
}
