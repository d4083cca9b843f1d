/*
 * An ExoPlayer DataSource that streams RTMP through RtmpClient. open fails unless the network is
 * up and the local IP matches the one from the last successful check, then opens the client with
 * an unknown length. read fails when the source is not opened and when a read returns zero or
 * less. The factory keeps the most recently created source in a public field.
 */
package com.welravia.videodownloader;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.welravia.videodownloader.helper.DeviceUtils;

import java.io.IOException;

import net.butterflytv.rtmp_client.RtmpClient;

public class RtmpDataSource implements DataSource {


    private final RtmpClient rtmpClient;
    private boolean opened;
    private Uri uri;
    /**
     * Set on the first check with a non-null address; a later open from a different address fails
     * until a new instance is created.
     */
    private String localIpAddress;

    public static class RtmpDataSourceFactory implements DataSource.Factory {
        public RtmpDataSource dataSource;
        @Override
        public DataSource createDataSource() {
           dataSource= new RtmpDataSource();
            return dataSource;
        }
    }
    public RtmpDataSource() {
        rtmpClient = new RtmpClient();
    }

    public int read(byte[] bytes, int off, int len) throws IOException {
        if (!opened) {
            throw new IOException("Stream not opened properly");
        }
        int read = rtmpClient.read(bytes, off, len);
        // A read of 0 or -1 both end in this exception, so the end of the stream reaches the
        // player as an error.
        if (read <= 0) {
            throw new IOException("Stream read complete");
        }
        return read;

    }

    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        if(!DeviceUtils.isNetworkConnected())
        {
            opened=false;
            throw new IOException("NO Coonection");
        }

        String ipAddress=DeviceUtils.getLocalIpAddress(true);
        // If either address is null the comparison is skipped and the open proceeds.
        if(localIpAddress!=null && ipAddress!=null && !localIpAddress.equalsIgnoreCase(ipAddress))
        {
            opened=false;
            throw new IOException("Connection Changed");
        }
        localIpAddress=ipAddress;
        try {
            rtmpClient.open(dataSpec.uri.toString(), false);
            opened = true;
            // -1 matches ExoPlayer's unset length, telling the player the stream size is unknown.
            return -1L;
        } catch (RtmpClient.RtmpIOException e) {
            opened = false;
            throw new IOException("Connection Error");
        }
    }
    public void close() {
        // Each instance closes its own open client
        if(opened)
        rtmpClient.close();
    }

    public Uri getUri() {
        return uri;
    }
}
