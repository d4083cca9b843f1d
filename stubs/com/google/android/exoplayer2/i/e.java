// Stand-in for ExoPlayer's MappingTrackSelector (2.4 API).
package com.google.android.exoplayer2.i;

/**
 * The stand-in player reads no tracks, so none are ever mapped.
 */
public abstract class e {

    /**
     * getCurrentMappedTrackInfo: always null, no tracks are known.
     */
    public final a a() {
        return null;
    }

    /**
     * MappedTrackInfo: the track groups of each renderer and how well each renderer supports
     * them.
     */
    public static final class a {

        // length: the number of renderers
        public final int a;
        private final int[] rendererTrackTypes;
        private final com.google.android.exoplayer2.g.n[] trackGroups;
        private final int[] rendererSupport;

        public a(int[] rendererTrackTypes, com.google.android.exoplayer2.g.n[] trackGroups, int[] rendererSupport) {
            this.a = trackGroups.length;
            this.rendererTrackTypes = rendererTrackTypes;
            this.trackGroups = trackGroups;
            this.rendererSupport = rendererSupport;
        }

        /**
         * getTrackGroups
         */
        public com.google.android.exoplayer2.g.n a(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /**
         * getTrackTypeRendererSupport: the best support of the renderers of that track type; 0 no
         * tracks, 1 unsupported tracks, 2 exceeds capabilities, 3 plays.
         */
        public int c(int trackType) {
            int bestSupport = 0;
            for (int i = 0; i < a; i++) {
                if (rendererTrackTypes[i] == trackType) {
                    bestSupport = Math.max(bestSupport, rendererSupport[i]);
                }
            }
            return bestSupport;
        }
    }
}
