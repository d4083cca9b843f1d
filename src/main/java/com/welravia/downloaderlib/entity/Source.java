package com.welravia.downloaderlib.entity;

/**
 * What a probe of a video link found: its content type and length.
 */
public class Source {
    public final String contentType;
    public final String sizeText;
    public final long contentLength;

    public Source(String contentType, String sizeText, long contentLength) {
        this.contentType = contentType;
        this.sizeText = sizeText;
        this.contentLength = contentLength;
    }
}
