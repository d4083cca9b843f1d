/*
 * Immutable pair of a method string and a url, as built from one playlist entry.
 */
package com.welravia.videodownloader.model;

public class MethodUrlPair {
	public final String method;
	public final String url;
	public MethodUrlPair(String method, String url){
		this.method = method;
		this.url = url;
	}
}
