/*
 * Immutable holder of display strings set once by the constructor. Only duration, resolution and
 * file size have getters.
 */
package com.welravia.videodownloader.model;

/**
 * The details read from a video file, already formatted for display.
 */
public class MetadataInfo {
	private final String duration;
	private final String title;
	private final String mimeType;
	private final String resolution;
	private final String fileSize;

	public MetadataInfo(String duration, String title, String mimeType, String resolution, String fileSize){
		this.duration = duration;
		this.title = title;
		this.mimeType = mimeType;
		this.resolution = resolution;
		this.fileSize = fileSize;
	}

	public String getDuration() {
		return duration;
	}

	public String getResolution() {
		return resolution;
	}

	public String getFileSize() {
		return fileSize;
	}
}
