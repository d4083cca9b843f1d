/*
 * Extracts one channel url from a response body into the public channelUrl field. A JSON body that
 * contains "channelsList" yields the first non-empty fmsUrl in that array; any other body yields
 * the text after its first "=", or the whole body when there is none, so "a=b" gives "b". parse
 * returns false on every path, the response is never cached, and a parse error leaves channelUrl
 * at whatever it held last.
 */
package com.welravia.videodownloader.model;

import org.json.JSONArray;
import org.json.JSONObject;

import com.welravia.videodownloader.network.CacheableResponse;

public class ChannelListParser implements CacheableResponse {
	public String channelUrl;

	@Override
	public boolean parse(String body) {
		try{
			if(body.contains("channelsList")){
				JSONObject j = new JSONObject(body);
				JSONArray channelsList = j.getJSONArray("channelsList");
				for(int i=0;i<channelsList.length();i++){
					JSONObject obj = channelsList.getJSONObject(i);
					channelUrl = obj.optString("fmsUrl", null);
					if(channelUrl!=null){
						// The loop ends at the first non-empty url; if every entry is empty or
						// missing, channelUrl keeps the last entry's "" or null.
						if(!channelUrl.isEmpty())
							return false;
					}
				}
			}else{
				int server = body.indexOf("=");
				if(server > -1){
					channelUrl = body.substring(server+1, body.length());
				}else{
					channelUrl = body;
				}
			}
		}catch(Exception e){		
		}
		return false;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}
}
