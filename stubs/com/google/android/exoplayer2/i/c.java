// Stand-in for ExoPlayer's DefaultTrackSelector (2.4 API).
package com.google.android.exoplayer2.i;

public class c extends e {

    // Inside this class the simple name a means the inherited e.a, hence the full name.
    public c(com.google.android.exoplayer2.i.a.a_2 adaptiveTrackSelectionFactory) {
    }
}
