package com.welravia.downloaderlib.entity;

/**
 * One byte range of a segmented download; end is inclusive and start advances as bytes are
 * written, so a re-queued segment resumes where it stopped.
 */
public class Segment {
    public int index;
    public long start;
    public long end;

    public Segment(int index, long start, long end) {
        this.index = index;
        this.start = start;
        this.end = end;
    }
}
