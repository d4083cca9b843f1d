package com.welravia.videodownloader.model;

/**
 * One saved stream of the comments table. The id is the url's hashCode.
 */
public class StreamItem {
	private final int id;
	private final String name;
	private final String url;

	public StreamItem(int id, String name, String url){
		this.id = id;
		this.name = name;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
