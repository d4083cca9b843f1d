/*
 * Serializable record of one video: its name, url, folder path, subtitle path, size and
 * last-modified time. Name, url, folder path and subtitle path can't change after construction,
 * since no setters exist. Two records count as equal when their urls match ignoring case, so the
 * same file given in different case is one video.
 */
package com.welravia.videodownloader.model;

import java.io.Serializable;

import com.welravia.videodownloader.helper.VideoFinder;

@SuppressWarnings("serial")
public class VideoFile implements Serializable{
	private String name;
	private String url;
	private String folderPath;
	private final long size;
	private final String formattedTime;
	private final long lastModified;
	private String subtitlePath;
	
	/**
	 * formattedTime is computed once here, so it always reflects the constructor's size.
	 */
	public VideoFile(String name, String url, String folderPath, String subtitlePath, long size, long lastModified){
		this.name = name;
		this.url = url;
		this.folderPath = folderPath;
		this.subtitlePath = subtitlePath;
		this.size = size;
		this.formattedTime = VideoFinder.formatDuration(size);
		this.lastModified = lastModified;
	}

	public long getSize() {
		return size;
	}

	public long getLastModified() {
		return lastModified;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getFolderPath() {
		return folderPath;
	}

	/**
	 * Equal when both urls are non-null and match ignoring case. Otherwise this falls back to
	 * identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof VideoFile){
			VideoFile vp = (VideoFile)obj;
			// With a null url on either side no url test is made, and only the same object is
			// equal.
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
