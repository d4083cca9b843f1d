package com.welravia.downloaderlib.entity;

/**
 * A video link found in a web page; its size shows once the probed Source is attached.
 */
public class ResourceInfo {
    private final String url;
    private final String fileName;
    private Source source;

    public ResourceInfo(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return fileName != null ? fileName : url;
    }

    /**
     * The size text of the attached source; null until setSource.
     */
    public String getSizeText() {
        return source != null ? source.sizeText : null;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }
}
