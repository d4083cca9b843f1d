/*
 * Shows details of a VideoFile received as a serializable extra: its name as the title, its url as
 * text, and a thumbnail through ImageCache. An AsyncTask reads duration, resolution and other
 * metadata with MediaMetadataRetriever off the UI thread. onPostExecute shows the result and hides
 * the progress indicator, whether or not the read succeeded. The floating button opens the player
 * for the same file at position 0.
 */
package com.welravia.videodownloader;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.ImageCache;
import com.welravia.downloaderlib.entity.ImageDownloadbleView;
import com.welravia.videodownloader.helper.DeviceUtils;
import com.welravia.videodownloader.model.MetadataInfo;
import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.util.IntentLauncher;

/**
 * Shows a VideoFile passed as the VIDEO_EXTRA extra: its url, a thumbnail, and metadata read in
 * the background.
 */
public class VideoDetailsActivity extends AppCompatActivity {

    private VideoFile videoInfo;
    private TextView fullPathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Every later step dereferences this object, so the activity depends on the extra being
        // present.
        videoInfo = (VideoFile) getIntent().getSerializableExtra("VIDEO_EXTRA");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentLauncher.openPlayerAtPosition(VideoDetailsActivity.this, videoInfo, 0, null);
            }
        });

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(videoInfo.getName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }



        ImageDownloadbleView imageView = (ImageDownloadbleView) findViewById(R.id.imgview_log);
        // The thumbnail view is keyed on the video url, and ImageCache.display loads the image
        // from that url.
        imageView.setmUrl(videoInfo.getUrl());
        ImageCache.display(imageView);

        fullPathText = (TextView) findViewById(R.id.txt_video_full_path);
        fullPathText.setText(videoInfo.getUrl());

        // The inner task reads videoInfo and looks up views of this activity when it finishes.
        new MetadataTask().execute();

    }


    class MetadataTask extends AsyncTask<Void,Void,MetadataInfo>
    {
        @Override
        protected MetadataInfo doInBackground(Void... voids) {
            return loadMetadata();
        }

        @Override
        protected void onPostExecute(MetadataInfo metadataInfo) {
            showMetadata(metadataInfo);
        }

        /**
         * Any failure leaves the result null, so only the progress indicator is hidden. Examples
         * are a source that cannot be opened, or a missing duration, since Long.parseLong of null
         * throws NumberFormatException.
         */
        protected MetadataInfo loadMetadata()
        {
            MetadataInfo metadata = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try
            {
                retriever.setDataSource(videoInfo.getUrl());


                String time = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION);

                String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                // The duration key returns milliseconds as text. For example, "125000" parses to
                // 125000 before DeviceUtils.formatTime formats it.
                String duration = DeviceUtils.formatTime(Long.parseLong(time));
                String resolution = null;

                // Resolution is set only when both dimensions are known. For example, width "1920"
                // and height "1080" give "1920 X 1080".
                if (heightStr != null && widthStr != null) {
                    resolution = widthStr + " X " + heightStr;
                }

                // The size comes from the VideoFile, not from the retriever.
                String fileSize = DownloadUtils.formatFileSize(videoInfo.getSize());

                metadata = new MetadataInfo(duration, title, mimeType, resolution, fileSize);
            }
            catch (Exception ex)
            {
                //DO NOTHING
            }
            finally
            {
                try
                {
                    // Release runs in finally so native resources are freed even after a failure.
                    // Its own exceptions are ignored so they cannot replace the result.
                    retriever.release();
                }
                catch (Exception ignore)
                {
                }
            }

            return metadata;
        }


        protected void showMetadata(MetadataInfo metadata)
        {
            // Runs on the UI thread and hides the spinner in both outcomes.
            findViewById(R.id.progess_indicator).setVisibility(View.GONE);

            if(metadata != null) {


                TextView videoDimView = (TextView) findViewById(R.id.txt_video_dimension);
                TextView fileSizeView = (TextView) findViewById(R.id.txt_file_size);

                DownloadUtils.setTextOrHide((TextView) findViewById(R.id.txt_video_size), metadata.getDuration());
                // The resolution label is passed as null when the resolution is unknown, rather
                // than as a label with no value.
                DownloadUtils.setTextOrHide(videoDimView, metadata.getResolution() != null ? "Resoultion: " + metadata.getResolution() : null);
                DownloadUtils.setTextOrHide(fileSizeView, "File size: " + metadata.getFileSize());
            }
        }
    }

}
