/*
 * Holds one video entry in the shape stored in the favorites and history tables. fromStream builds
 * one from a VideoFile, using the url's hashCode as the id so that the same url always maps to the
 * same row, the url as both thumbnail and link, and the current time in milliseconds. It returns
 * null if reading the VideoFile throws, including when it is null.
 */
package com.welravia.videodownloader.model;

public class SavedVideo {
	private String name;
	private String thumbUrl; 
	private String url;
	private int videoId;
	private long time;
	private String subtitlePath;
	public SavedVideo(int videoId, String name, String thumbUrl, String url, long time, String subtitlePath){
		this.videoId = videoId;
		this.name = name;
		this.thumbUrl = thumbUrl;
		this.url = url;
		this.time = time;
		this.subtitlePath = subtitlePath;
	}

	public static SavedVideo fromStream(VideoFile s){
		SavedVideo v = null;
		// Because the id is a 32-bit hash, two different urls can produce the same id and then
		// share one row.
		try{
			// the stream url also serves as the thumbnail source
			v = new SavedVideo(s.getUrl().hashCode(), s.getName(), s.getUrl(), s.getUrl(), System.currentTimeMillis(), s.getSubtitlePath());
		}catch(Exception e){
		}
		return v;
	}

	public int getVideoId() {
		return videoId;
	}

	public String getName() {
		return name;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getUrl() {
		return url;
	}

	public long getTime() {
		return time;
	}
	public String getSubtitlePath() {
		return subtitlePath;
	}
}
