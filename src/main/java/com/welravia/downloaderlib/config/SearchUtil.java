/*
 * Supplies the starting search URL and checks URLs against search keys, both read from
 * RemoteConfig.
 */
package com.welravia.downloaderlib.config;

import java.util.ArrayList;

public class SearchUtil {
	
	public static String getDefaultSearchUrl() {
		String urlPrefix = RemoteConfig.getSearchUrlPrefix();
		// Any prefix starting with "http", including "https", is accepted. Null or other values
		// fall back to a Google video search prefix.
		if( urlPrefix == null || ! urlPrefix.startsWith("http")) {
			urlPrefix = "https://www.google.com/search?tbm=vid&q=";
		}
		return urlPrefix;
	}
	
	public static boolean matchesFilter(String url) {
		ArrayList<String> keysToFilter = RemoteConfig.getSpecialSearchKeys();
		// With no keys configured, nothing matches.
		if( keysToFilter == null || keysToFilter.isEmpty()) {
			return false;
		}
		for( int i = 0; i < keysToFilter.size(); i ++) {
			String key = keysToFilter.get(i);
			// the key "default" stands for a built-in list of keywords
			if ( key.equalsIgnoreCase("default")) {
				if( url.contains("hot")
						|| url.contains("sex")
						|| url.contains("girl")
						|| url.contains("wife")
						|| url.contains("naked")
						|| url.contains("kiss")
						|| url.contains("aunty")) {
					return true;
				} else {
					continue;
				}
			} else {
				// Other keys match as case-sensitive substrings, and the first match ends the
				// loop.
				if ( url.contains(key) ) {
					return true;
				}
			}
		}
		return false;
	}

}
