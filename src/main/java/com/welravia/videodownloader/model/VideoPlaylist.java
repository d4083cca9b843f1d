/*
 * Serializable playlist of VideoFile items with a title and a fixed creation timestamp. The
 * constructor takes the first non-null url among the videos as primaryUrl and calls updateCounts,
 * which sets primaryId from the first video's folder path, along with videoCount and a "N
 * Video"/"N Videos" label. getLabel rebuilds the label lazily or on request. equals compares
 * titles, and also compares primaryId when both sides have one.
 */
package com.welravia.videodownloader.model;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class VideoPlaylist implements Serializable{
	private String title;
	private String primaryId;
	private String label;
	private int videoCount;
	private String primaryUrl;
	private final long timestamp;
	/**
	 * The list is kept by reference, so later changes to it show up through getLabel(true) and
	 * updateCounts, but primaryUrl is not recomputed.
	 */
	private ArrayList<VideoFile> videos;
	public VideoPlaylist(String title, ArrayList<VideoFile> videos, long timestamp){
		primaryUrl = findPrimaryUrl(videos);
		this.title = title;
		this.videos = videos;
		this.timestamp = timestamp;
		updateCounts();
	}

	/**
	 * Null entries and entries with a null url are skipped; a null list or no match gives null.
	 */
	private String findPrimaryUrl(ArrayList<VideoFile> v) {
		if(v==null)
			return null;
		for(int i=0;i<v.size();i++){
			VideoFile tmp = v.get(i);
			if(tmp!=null){
				if(tmp.getUrl()!=null)
					return tmp.getUrl();
			}
		}
		return null;
	}
	
	public String getPrimaryId() {
		return primaryId;
	}
	
	public String getLabel(boolean forceUpdate) {
		// The label is rebuilt when it was never set and a list exists, or whenever forceUpdate is
		// true, which expects a non-null list. Sizes 1, 3 and 0 give "1 Video", "3 Videos" and "0
		// Videos".
		if((label==null && videos!=null) || forceUpdate){
			videoCount = videos.size();
			if(videoCount==1)
				label = videoCount + " Video";
			else
				label = videoCount + " Videos";
		}
		return label;
	}
	public long getTimestamp() {
		return timestamp;
	}
	
	public int getVideoCount() {
		return videoCount;
	}

	public ArrayList<VideoFile> getVideos() {
		return videos;
	}
	public String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object obj) {
		try{
			if(obj instanceof VideoPlaylist){
				VideoPlaylist vp = (VideoPlaylist)obj;
				// Equal titles with either primaryId null count as equal, and different titles are
				// unequal. A null title on either side falls through to identity comparison.
				if(vp.getTitle()!=null && title!=null) {
					if(vp.getTitle().equals(title)){
						if(vp.getPrimaryId()!=null && primaryId!=null){
							return vp.getPrimaryId().equals(primaryId);
						}
						return true;
					}else{
						return false;
					}
				}
			}
		}catch(Exception e){}
		return super.equals(obj);
	}

	public String getPrimaryUrl() {
		return primaryUrl;
	}
	
	/**
	 * primaryId is taken once from the first video's folder path and then kept. A null or empty list
	 * leaves the count and label unchanged.
	 */
	public void updateCounts(){
		try{
			if(primaryId==null){
				if(videos!=null && videos.size()>0)
					primaryId = videos.get(0).getFolderPath();
			}
			// An empty list leaves videoCount and label as they were, so a playlist built empty
			// keeps videoCount 0 and a null label until getLabel is called.
			if(videos!=null && videos.size()>0){
				videoCount = videos.size();
				if(videoCount==1)
					label = videoCount + " Video";
				else
					label = videoCount + " Videos";
			}
		}catch(Exception e){}
	}
}
