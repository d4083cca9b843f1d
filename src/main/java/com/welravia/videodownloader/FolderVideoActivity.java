/*
 * Shows one video folder, passed in the launching intent under "mediaitems", as a list, with a
 * button that plays from the first video and list callbacks that open details, play from a chosen
 * position or record a removal. Removed videos build up in deletedVideos, which is created on the
 * first removal. When the user leaves by back or the toolbar up button, that list and the folder
 * are set as an OK result only if the list exists, so a caller gets no result data when nothing
 * was removed. onCreate must read the folder before the title, subtitle and adapter use it.
 */
package com.welravia.videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DividerItemDecoration;
import android.view.MenuItem;
import android.view.View;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.videodownloader.adapter.VideoAdapter;
import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.model.VideoPlaylist;
import com.welravia.videodownloader.util.IntentLauncher;

import java.util.ArrayList;

public class FolderVideoActivity extends AdBaseActivity implements VideoAdapter.VideoActionListener {
    private VideoPlaylist mediaFolder;
    /**
     * Stays null until the first removal; the exit paths treat a non-null value as the sign that a
     * result must be returned.
     */
    private ArrayList<VideoFile> deletedVideos;

    private void returnResult() {
        Intent returnData = new Intent();
        // The folder goes back under the same "mediaitems" key it arrived with, next to the list
        // of removed videos.
        returnData.putExtra("FOLDER_DELETED_VIDEOS_EXTRA", deletedVideos);
        returnData.putExtra("mediaitems", mediaFolder);
        setResult(Activity.RESULT_OK, returnData);
    }

    @Override
    public void onDetails(VideoFile media) {
        IntentLauncher.openVideoDetails(this, media);
    }

    @Override
    public void onPlay(VideoFile video, int i) {
        IntentLauncher.openPlayerAtPosition(this, video, i, mediaFolder);
    }

    @Override
    public void onRemoved(VideoFile video, int i) {
        // Lazy creation keeps deletedVideos null as long as nothing has been removed, which is
        // what onBackPressed and the up button test.
        if (deletedVideos == null) {
            deletedVideos = new ArrayList<>();
        }
        deletedVideos.add(video);
    }

    @Override
    public void onBackPressed() {
        if (deletedVideos != null) {
            returnResult();
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_video);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mediaFolder = (VideoPlaylist) getIntent().getSerializableExtra("mediaitems");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A null or empty video list shows a toast instead of opening the player;
                    // otherwise playback starts at index 0 with the whole folder passed along.
                    if (mediaFolder.getVideos() == null || mediaFolder.getVideos().isEmpty()) {
                        DownloadUtils.showToast(R.string.error_no_video_found_in_video_folder);
                        return;
                    }
                    IntentLauncher.openPlayerAtPosition(FolderVideoActivity.this, mediaFolder.getVideos().get(0), 0, mediaFolder);
                } catch (Exception e) {
                }
            }
        });
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mediaFolder.getTitle());
            actionBar.setSubtitle(mediaFolder.getLabel(false));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, lm.getOrientation()));
        // The adapter reports play, detail and removal events back through this activity as its
        // VideoActionListener.
        recyclerView.setAdapter(new VideoAdapter(mediaFolder.getVideos(), this));
        loadBannerAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back: the result is set only when something was removed, and the
        // activity finishes in both branches.
        if (item.getItemId() == android.R.id.home) {
            if (deletedVideos != null) {
                returnResult();
                finish();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
