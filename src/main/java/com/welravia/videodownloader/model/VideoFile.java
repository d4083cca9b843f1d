package com.welravia.videodownloader.model;

import java.io.Serializable;

import com.welravia.videodownloader.helper.VideoFinder;

@SuppressWarnings("serial")
public class VideoFile implements Serializable{
	private String name;
	private String url;
	private String thumbUrl;
	private final long timeMillis;
	private final String formattedTime;
	private final long length;
	private String subtitlePath;
	
	/**
	 * formattedTime is computed once here, so it always reflects the constructor's timeMillis.
	 */
	public VideoFile(String name, String url, String thumbUrl, String subtitlePath, long timeMillis, long length){
		this.name = name;
		this.url = url;
		this.thumbUrl = thumbUrl;
		this.subtitlePath = subtitlePath;
		this.timeMillis = timeMillis;
		this.formattedTime = VideoFinder.formatDuration(timeMillis);
		this.length = length;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public long getLength() {
		return length;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	/**
	 * Equal when both urls are non-null and match ignoring case. Otherwise this falls back to
	 * identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof VideoFile){
			VideoFile vp = (VideoFile)obj;
			if(vp.url!=null && url!=null) {
				if(((VideoFile)obj).url.equalsIgnoreCase(url)){
					return true;
				}else{
					return false;
				}
			}
		}
		return super.equals(obj);
	}

	public String getSubtitlePath() {
		return subtitlePath;
	}
}
