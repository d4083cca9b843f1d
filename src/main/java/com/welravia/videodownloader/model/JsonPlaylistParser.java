/*
 * Turns the "d" array of a JSON object into MethodUrlPair entries taken from each element's "m"
 * and "u". Elements that lack either key are skipped, and an element that fails is logged and
 * skipped without stopping the loop. A missing "d" or malformed top-level JSON throws
 * JSONException to the caller.
 */
package com.welravia.videodownloader.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPlaylistParser {  
	public ArrayList<MethodUrlPair> entries;
	public static JsonPlaylistParser parseJson(String jsonString) throws JSONException{
		JSONObject json = new JSONObject(jsonString);
		JsonPlaylistParser result = new JsonPlaylistParser();
		result.entries = new ArrayList<MethodUrlPair>();
		JSONArray d = json.getJSONArray("d");
		for(int i=0;i<d.length();i++){
			try{
				JSONObject ob = d.getJSONObject(i);
				if(ob.has("m") && ob.has("u")){
					String u = ob.getString("u");
					// Only the text before the first comma is kept, so "a,b,c" becomes "a".
					if(u.contains(",")){
						u = u.substring(0,u.indexOf(","));
					}
					result.entries.add(new MethodUrlPair(ob.getString("m"), u));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
}
