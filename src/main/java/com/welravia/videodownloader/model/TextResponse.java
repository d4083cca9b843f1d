/*
 * Keeps the raw response body for getValue; parse, like isCacheable, returns false.
 */
package com.welravia.videodownloader.model;

import com.welravia.videodownloader.network.CacheableResponse;

public class TextResponse implements CacheableResponse{
	private String value;

	public String getValue() {
		return value;
	}
	
	@Override
	public boolean parse(String body) {
		value = body;
		return false;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}
}
