/*
 * Lists the video files of one folder, each with a thumbnail drawn from the file's path. A popup
 * offers play, play from start, details, delete and add to favourites. Play, details and removal
 * are reported to a VideoActionListener, which must also be a Context because the delete dialog is
 * built on it. Each holder stores the video and the position it was bound with, and the listener
 * receives those.
 */
package com.welravia.videodownloader.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.ImageCache;
import com.welravia.downloaderlib.entity.ImageDownloadbleView;
import com.welravia.videodownloader.database.UserDataStore;
import com.welravia.videodownloader.model.SavedVideo;
import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.task.AddFavouriteTask;
import com.welravia.videodownloader.helper.DurationCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter {

    /**
     * Passed in at construction and shared with the caller, so deletions here remove entries from
     * it directly.
     */
    private final ArrayList<VideoFile> items;
    private VideoActionListener listener;

    public VideoAdapter(ArrayList<VideoFile> items, VideoActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * position is the bind-time position and is forwarded unchanged to onRemoved, even when the
     * index found by indexOf differs.
     */
    private void confirmDelete(final VideoFile item, final int position) {
        new AlertDialog.Builder((Context) listener)
                .setTitle("Confirm").setMessage(R.string.delete_video_confirmation_msg).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                VideoFile removed=null;
                final List<VideoFile> data = items;
                int removedIndex= data.indexOf(item);
                // The index is found by equals. If it is -1, the list no longer holds the item, so
                // no row is removed and onRemoved is skipped.
                if (removedIndex > -1 && removedIndex < data.size()) {
                    removed = data.remove(removedIndex);
                    notifyItemRemoved(removedIndex);
                }
                // The file at the item's url is deleted whether or not the item was still in the
                // list.
                new File(item.getUrl()).delete();
                if(listener!=null) {
                    if(removed!=null)
                        listener.onRemoved(removed, position);
                }
            }
        }).setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoViewHolder) holder, position);
    }

    /**
     * Assumes position is within items. The position is stored on the holder for the popup and is
     * also captured by the row tap listener.
     */
    public void bindItem(final VideoViewHolder holder, final int position) {
        if (items != null) {
            final VideoFile item = items.get(position);
            holder.video = item;
            holder.position = position;
            if (item != null) {
                // The thumbnail url is the video's own path, not a separate image url.
                holder.logoView.setmUrl(item.getUrl());
                ImageCache.display(holder.logoView);
                DownloadUtils.setTextOrHide(holder.nameView, item.getName());
                // Video rows show no count text.
                DownloadUtils.setTextOrHide(holder.countView, null);
                holder.moreButton.setOnClickListener(holder);
            }
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes holder.video as bound now, but the position captured at this bind.
                    listener.onPlay(holder.video, position);
                }
            }
        });
    }

    public VideoViewHolder createHolder(ViewGroup container, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_video_folder, container, false));
    }

    /**
     * Callbacks from the rows: onPlay for a row tap or either play action, onRemoved after a
     * confirmed delete, and onDetails from the details action.
     */
    public interface VideoActionListener {
        void onPlay(VideoFile stream, int position);

        void onRemoved(VideoFile stream, int position);

        void onDetails(VideoFile stream);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {

        private final View rootView;
        private final ImageDownloadbleView logoView;
        private final TextView nameView;
        private final TextView countView;
        private final ImageView moreButton;
        private final View popupAnchor;

        public VideoFile video;
        /**
         * The bind-time position, used by the popup actions.
         */
        public int position;

        public VideoViewHolder(View view) {
            super(view);
            rootView = view;
            logoView = (ImageDownloadbleView) rootView.findViewById(R.id.imgview_logo);
            nameView = (TextView) rootView.findViewById(R.id.item_name);
            countView = (TextView) rootView.findViewById(R.id.item_no_of_videos);
            moreButton = (ImageView) rootView.findViewById(R.id.item_more);
            popupAnchor = rootView.findViewById(R.id.view_popup_anchor);
        }

        private void showPopup(View view) {
            final PopupMenu popup = new PopupMenu(view.getContext(), popupAnchor);
            popup.inflate(R.menu.popup_video_options);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            if(itemId == R.id.popup_action_play) {
                if (listener != null) {
                    listener.onPlay(video, position);
                }
            } else if(itemId == R.id.popup_action_play_from_start) {
                if (listener != null) {
                    // Clears the cached entry for this path before playing, which the plain play
                    // action does not do.
                    DurationCache.removeDuration(video.getUrl());
                    if (listener != null) {
                        listener.onPlay(video, position);
                    }
                }
            } else if(itemId == R.id.popup_action_details){
                if (listener != null) {
                    listener.onDetails(video);
                }
            } else if(itemId == R.id.popup_action_delete){
                // Deletion happens only after the user confirms in the dialog.
                confirmDelete(video, position);
            } else if(itemId == R.id.popup_action_add_favourite){
                // fromStream may return null, and then nothing is saved.
                final SavedVideo favourite = SavedVideo.fromStream(video);
                if(favourite!=null) {
                    // The task is given the shared store, and adding a favourite leaves this row
                    // unchanged.
                    final AddFavouriteTask task = new AddFavouriteTask(UserDataStore.getInstance(), false);
                    task.execute(new SavedVideo[]{favourite});
                }
            }
            // Returns false for every choice, leaving the click unconsumed.
            return false;
        }
        public void onClick(View view){
            if(view.getId()==R.id.item_more){
                showPopup(view);
            }
        }
    }
}
